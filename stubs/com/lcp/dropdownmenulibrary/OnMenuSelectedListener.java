// Stand-in for the com.lcp DropDownMenu library (not served): told which row of which menu was picked.
package com.lcp.dropdownmenulibrary;

import android.view.View;

public interface OnMenuSelectedListener {
    void onSelected(View listview, int RowIndex, int ColumnIndex);
}
