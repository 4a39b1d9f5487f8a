/*
 * Draws each survey question as a numbered title over a column of check boxes. Every tick is
 * recorded in answers, which holds one list of flags per question and is built once in the
 * constructor. The ticks live in answers rather than in the views, so redrawing a row rebuilds its
 * boxes from them.
 */
package com.wx.one.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.base.CommonBaseAdapter;
import com.wx.one.bean.QuestAnser;
import com.wx.one.bean.ServeyQuestion;

import java.util.ArrayList;

/**
 * The survey: each question with a box per option. A single-choice question keeps one box ticked.
 * getAnswers gives, per question (by its place in the list), which options are ticked.
 */
public class QuestionAdapter extends CommonBaseAdapter<ServeyQuestion> {
	private final ArrayList<QuestAnser> answers = new ArrayList<QuestAnser>();

	public QuestionAdapter(Activity context, ArrayList<ServeyQuestion> list) {
		super(context, list);
		// Adds one entry per question, in list order, each with one false flag per option: a
		// question with 3 options starts as [false, false, false]. Questions added to the list
		// after construction get no entry.
		for (int i = 0; i < list.size(); i++) {
			ArrayList<Boolean> ticked = new ArrayList<Boolean>();
			for (int j = 0; j < list.get(i).getOptions().size(); j++) {
				ticked.add(false);
			}
			answers.add(new QuestAnser(i, ticked));
		}
	}

	public ArrayList<QuestAnser> getAnswers() {
		return answers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = View.inflate(mContext, R.layout.item_servey_question, null);
		ServeyQuestion question = mList.get(position);
		((TextView) getViewById(row, R.id.isq_tv_question)).setText((position + 1) + ". " + question.getQuestion());
		LinearLayout options = (LinearLayout) getViewById(row, R.id.isq_ll_options);
		final ArrayList<Boolean> ticked = answers.get(position).anser;
		final boolean multiple = question.isMultiple();
		// The number of boxes follows the flags, which were sized from the options when the
		// adapter was built.
		for (int i = 0; i < ticked.size(); i++) {
			final int option = i;
			CheckBox box = new CheckBox(mContext);
			box.setText(question.getOptions().get(i));
			// The state is set before the listener is attached, so restoring it writes nothing
			// back into answers.
			box.setChecked(ticked.get(i));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					// Ticking a box on a single-choice question first clears all of that
					// question's flags, so only the new one stays true.
					if (isChecked && !multiple) {
						for (int j = 0; j < ticked.size(); j++) {
							ticked.set(j, false);
						}
					}
					ticked.set(option, isChecked);
					// The redraw turns the other boxes off on screen. Unticking, or any tick on a
					// multiple-choice question, changes only this box, so no redraw is needed.
					if (isChecked && !multiple) {
						notifyDataSetChanged();
					}
				}
			});
			options.addView(box);
		}
		return row;
	}
}
