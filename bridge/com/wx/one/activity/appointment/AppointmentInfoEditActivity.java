// Compile bridge, not a screen: the first commit's activity/appointment/AppointmentInfoEditActivity
// (src/main/java) does not compile yet, and NewDoctorDetailActivity and AppointmentDoctorDetailActivity
// name it. This empty class lets them compile; it is not declared. Delete it (and bridge/ in pom.xml)
// when that file comes into the build.
package com.wx.one.activity.appointment;

public class AppointmentInfoEditActivity extends com.wx.one.base.BaseActivity {
}
