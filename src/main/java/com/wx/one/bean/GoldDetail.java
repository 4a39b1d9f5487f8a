/*
 * Groups the tally entries recorded under one date string; each TallyEntity holds an id, title,
 * user id, double value and long creation time. The accessors only store and return fields without
 * checks, so an unset tally list stays null.
 */
package com.wx.one.bean;

import java.util.List;

public class GoldDetail {

	private String date;
	private List<TallyEntity> tally;

	public void setDate(String date) {
		this.date = date;
	}

	public void setTally(List<TallyEntity> tally) {
		this.tally = tally;
	}

	public String getDate() {
		return date;
	}

	public List<TallyEntity> getTally() {
		return tally;
	}

	/**
	 * A non-static inner class, so creating one directly requires an enclosing GoldDetail
	 * instance.
	 */
	public class TallyEntity {

		/**
		 * Creation time is kept as a long, separate from the outer class's String date.
		 */
		private long createdate;
		private int id;
		private String title;
		private int userId;
		private double value;

		public void setCreatedate(long createdate) {
			this.createdate = createdate;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public long getCreatedate() {
			return createdate;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public double getValue() {
			return value;
		}

		public int getUserId() {
			return userId;
		}
	}
}
