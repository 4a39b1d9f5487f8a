/*
 * Plain read-only data for one survey question: its text, whether several answers may be chosen,
 * and the option texts.
 */
package com.wx.one.bean;

import java.util.List;

/**
 * A survey question with its options (answered by their 1-based numbers); multiple allows several.
 */
public class ServeyQuestion {
	private String question;
	private boolean multiple;
	private List<String> options;

	public String getQuestion() {
		return question;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public List<String> getOptions() {
		return options;
	}
}
