// Compile bridge, not a screen: the first commit's activity/BqDescriptionActivity (src/main/java) does
// not compile yet, and NewDoctorDetailActivity and AppointmentDoctorDetailActivity name it. This
// empty class lets them compile; it is not declared. Delete it (and bridge/ in pom.xml) when that
// file comes into the build.
package com.wx.one.activity;

public class BqDescriptionActivity extends com.wx.one.base.BaseActivity {
}
