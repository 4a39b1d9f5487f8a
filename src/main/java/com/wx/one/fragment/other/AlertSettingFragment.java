/*
 * Screen with three on/off switches. Each one is stored through SPUtils as the string "select" or
 * "unselect" under ALERT_BEFORE, ALERT_AFTER or ALERT_END. initSelect paints each switch from its
 * stored value when the view is built. Each tap flips the stored value and the icon together, so
 * changes are saved at once and the title's right-hand text only has to finish the activity.
 */
package com.wx.one.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.BaseOtherFragment;
import com.wx.one.util.CommonUtils;
import com.wx.one.util.SPUtils;

//闹钟设置
public class AlertSettingFragment extends BaseOtherFragment implements View.OnClickListener {

    /**
     * Root view kept from onCreateView so initView can look up its children.
     */
    private View view;
    /**
     * Preference keys; the value stored under each is "select" or "unselect".
     */
    public static final String ALERT_BEFORE="As_Before";
    public static final String ALERT_AFTER="As_After";
    public static final String ALERT_END="As_End";
    private ImageView as_iv_before;
    private ImageView as_iv_after;
    private ImageView as_iv_end;
    private ImageView title_back;
    private TextView title_name,title_right_tv;
    private ImageView title_right_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewf_alert_setting, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initView() {
        // initTitle runs first because setListener uses title_back and title_right_iv, which
        // initTitle looks up.
        initTitle();
        as_iv_before = (ImageView) getView(view,R.id.as_iv_before);
        as_iv_after = (ImageView) getView(view,R.id.as_iv_after);
        as_iv_end = (ImageView) getView(view,R.id.as_iv_end);
        initSelect();
        setListener();
    }

    private void initSelect() {
        // The default "sss" matches neither state, so a switch that was never saved keeps the
        // image from the layout.
        String flagBefore=SPUtils.getString(ALERT_BEFORE,"sss");
        if("unselect".equals(flagBefore)){
            as_iv_before.setImageResource(R.drawable.on_off_unselected);
        }else if("select".equals(flagBefore)){
            as_iv_before.setImageResource(R.drawable.on_off_selected);
        }
        String flagAfter=SPUtils.getString(ALERT_AFTER,"sss");
        if("unselect".equals(flagAfter)){
            as_iv_after.setImageResource(R.drawable.on_off_unselected);
        }else if("select".equals(flagAfter)){
            as_iv_after.setImageResource(R.drawable.on_off_selected);
        }
        String flagEnd=SPUtils.getString(ALERT_END,"sss");
        if("unselect".equals(flagEnd)){
            as_iv_end.setImageResource(R.drawable.on_off_unselected);
        }else if("select".equals(flagEnd)){
            as_iv_end.setImageResource(R.drawable.on_off_selected);
        }
    }

    private void setListener() {
        title_back.setOnClickListener(this);
        title_right_iv.setOnClickListener(this);
        as_iv_before.setOnClickListener(this);
        as_iv_after.setOnClickListener(this);
        as_iv_end.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    private void initTitle() {
        title_back = (ImageView) getView(view, R.id.title_back);
        title_name = (TextView) getView(view, R.id.title_name);
        title_right_tv=(TextView) getView(view, R.id.title_right_tv);
        title_right_iv = (ImageView) getView(view, R.id.title_right_iv);
        title_name.setText(R.string.alert_setting_text99);
        title_right_tv.setText(R.string.alert_setting_text100);
        title_right_tv.setVisibility(View.VISIBLE);
        // title_right_tv gets its listener here rather than in setListener.
        title_right_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                mContext.finish();
                mContext.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                break;
            case R.id.title_right_tv:
                // Nothing needs saving here because each toggle has already written its value.
                mContext.finish();
                break;
            case R.id.title_right_iv:
                // The right-hand icon only shows a toast.
                CommonUtils.showT("right");
                break;
            case R.id.as_iv_before:
               setBeforeSelect();
                break;
            case R.id.as_iv_after:
                setAfterSelect();
                break;
            case R.id.as_iv_end:
                setEndSelect();
                break;
        }
    }

    private void setEndSelect() {
        // A missing value counts as "unselect", so the first tap turns the switch on and saves
        // "select". A stored value other than the two states matches neither branch, and then the
        // tap changes nothing.
        String flagEnd=SPUtils.getString(ALERT_END,"unselect");
        if("unselect".equals(flagEnd)){
            as_iv_end.setImageResource(R.drawable.on_off_selected);
            SPUtils.saveString(ALERT_END, "select");
        }else if("select".equals(flagEnd)){
            as_iv_end.setImageResource(R.drawable.on_off_unselected);
            SPUtils.saveString(ALERT_END, "unselect");
        }
    }

    private void setAfterSelect() {
        // Same toggle as setEndSelect, applied to the ALERT_AFTER key and its icon.
        String flagAfter=SPUtils.getString(ALERT_AFTER,"unselect");
        if("unselect".equals(flagAfter)){
            as_iv_after.setImageResource(R.drawable.on_off_selected);
            SPUtils.saveString(ALERT_AFTER, "select");
        }else if("select".equals(flagAfter)){
            as_iv_after.setImageResource(R.drawable.on_off_unselected);
            SPUtils.saveString(ALERT_AFTER, "unselect");
        }
    }

    private void setBeforeSelect() {
        // Same toggle as setEndSelect, applied to the ALERT_BEFORE key and its icon.
        String flagBefore=SPUtils.getString(ALERT_BEFORE,"unselect");
        if("unselect".equals(flagBefore)){
            as_iv_before.setImageResource(R.drawable.on_off_selected);
            SPUtils.saveString(ALERT_BEFORE, "select");
        }else if("select".equals(flagBefore)){
            as_iv_before.setImageResource(R.drawable.on_off_unselected);
            SPUtils.saveString(ALERT_BEFORE, "unselect");
        }
    }
}
