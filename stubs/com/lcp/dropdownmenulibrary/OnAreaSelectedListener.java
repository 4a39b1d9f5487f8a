// Stand-in for the com.lcp DropDownMenu library (not served): told which province and city the area menu picked.
package com.lcp.dropdownmenulibrary;

public interface OnAreaSelectedListener {
    void onAreaSelected(String province, String city);
}
