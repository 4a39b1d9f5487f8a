/*
 * Splits a JSON object into two doctor lists: entries under signedDoctor become category 0 and
 * entries under focusDoctors become category 1, each tagged with a matching category name. Extends
 * LitePal's DataSupport and is Serializable.
 */
package com.wx.one.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MyDoctor extends DataSupport implements Serializable{

	@SerializedName("id")
	private ArrayList<Doctor> doctors;
	private ArrayList<Doctor> focusDoctors;

	public MyDoctor(JSONObject json) {
		// With a null object neither list is created, so both getters return null rather than
		// empty lists.
		if (json != null) {
			this.doctors = new ArrayList<>();
			this.focusDoctors = new ArrayList<>();
			// A missing or JSON-null key, or a value that is not an array, leaves that list empty;
			// an array of three entries yields three Doctor objects in the same order.
			if (!json.isNull("signedDoctor")) {
				JSONArray array = json.optJSONArray("signedDoctor");
				if (array != null) {
					int length = array.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							Doctor doctor = new Doctor(array.optJSONObject(i));
							doctor.setCategoryId(0);
							doctor.setCategoryName("签约的医生");
							doctors.add(doctor);
						}
					}
				}
			}
			if (!json.isNull("focusDoctors")) {
				JSONArray array = json.optJSONArray("focusDoctors");
				if (array != null) {
					int length = array.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							Doctor doctor = new Doctor(array.optJSONObject(i));
							doctor.setCategoryId(1);
							doctor.setCategoryName("关注的医生");
							focusDoctors.add(doctor);
						}
					}
				}
			}
		}
	}

	public ArrayList<Doctor> getDoctors() {
		return doctors;
	}

	public ArrayList<Doctor> getFocusDoctors() {
		return focusDoctors;
	}
}
