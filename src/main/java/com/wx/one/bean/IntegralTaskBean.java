/*
 * A read-only holder filled by field name from the reply JSON. TaskAdapter shows its title, silver
 * and finished flag.
 */
package com.wx.one.bean;

/**
 * A silver-coin task (taskid 0 sign in, 1 complete the profile, 2 add a baby, 3 answer the survey,
 * 4 first consultation, 5 a vaccination done) or a line of the silver-coin ledger.
 */
public class IntegralTaskBean {
	private int taskid;
	private String title;
	private int silver;
	private boolean finished;
	private String createdate;

	public int getTaskid() {
		return taskid;
	}

	public String getTitle() {
		return title;
	}

	public int getSilver() {
		return silver;
	}

	public boolean isFinished() {
		return finished;
	}

	public String getCreatedate() {
		return createdate;
	}
}
