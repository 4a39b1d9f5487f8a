/*
 * Builds an AlertDialog around the DatePicker of the common_datetime layout, starting on a date
 * parsed from "x年y月z日" text. The object listens to its own picker so the title follows the chosen
 * day. It keeps the last dialog and picker in fields for that listener and the OK button. The date
 * written back is "yyyy-MM-dd", a different format from the one read in.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.wx.one.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期选择对话框。
 * 初始日期用“x年y月z日”给出（见 SafeSubStr.ymdToNYR），解析不了时取今天；
 * 点“确定”后把日期按 yyyy-MM-dd 写入目标 TextView，调用者再按这个格式读取。
 */
public class DateSelectDialogUtil implements DatePicker.OnDateChangedListener {

	/**
	 * Used with find, so text before or after the date is allowed and the first match wins.
	 */
	private static final Pattern NYR = Pattern.compile("(\\d+)年(\\d+)月(\\d+)日");

	private final Activity activity;
	private final String initDate;
	/**
	 * Overwritten on every dateTimePicKDialog call; onDateChanged always updates the latest
	 * dialog.
	 */
	private AlertDialog ad;
	private DatePicker datePicker;

	public DateSelectDialogUtil(Activity activity, String initDate) {
		this.activity = activity;
		this.initDate = initDate;
	}

	/**
	 * 弹出日期选择框，选定后写入 target
	 */
	public AlertDialog dateTimePicKDialog(final TextView target) {
		View view = View.inflate(activity, R.layout.common_datetime, null);
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);

		// Neither init nor the picker fires onDateChanged here, and ad is still null at this
		// point.
		Calendar calendar = parseNYR(initDate);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), this);

		ad = new AlertDialog.Builder(activity)
				.setTitle(initDate)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits a value still being typed into the picker's
						// fields before it is read.
						datePicker.clearFocus();
						target.setText(formatYMD(datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					}
				})
				.setNegativeButton("取消", null)
				.create();
		ad.show();
		// Replaces the initDate title with the picker's own date in the same format; it must come
		// after ad is assigned, since onDateChanged ignores calls while ad is null.
		onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth());
		return ad;
	}

	/**
	 * 日期变化时把对话框标题更新为 x年y月z日
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (ad != null) {
			// monthOfYear is 0-based, so 1 is added before formatting.
			ad.setTitle(SafeSubStr.ymdToNYR(year, monthOfYear + 1, dayOfMonth));
		}
	}

	/** x年y月z日 转为 Calendar，格式不符时为今天 */
	private static Calendar parseNYR(String nyr) {
		Calendar calendar = Calendar.getInstance();
		if (nyr != null) {
			Matcher m = NYR.matcher(nyr);
			if (m.find()) {
				// The Calendar is lenient, so an out-of-range part such as 13月 rolls into the next
				// year rather than failing.
				calendar.set(Integer.parseInt(m.group(1)),
						Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
			}
		}
		return calendar;
	}

	private static String formatYMD(int year, int month, int day) {
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
	}
}
