// Stand-in for the com.lcp DropDownMenu library (not served): a row of menu titles; tapping one
// opens its list below the row, tapping a row picks it (its text becomes the title) and tells the
// listener. With setIsCustom(true) the first menu is the area menu: a province, then one of its
// cities (setmAreaItems).
package com.lcp.dropdownmenulibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DropDownMenu extends LinearLayout {
    private final LinearLayout titleRow;
    private final ListView list;
    private int menuCount, showCount = 6, titleTextSize = 14, titleTextColor = Color.DKGRAY, listTextSize = 16,
            listTextColor = Color.BLACK, pressedTitleColor = Color.BLUE, checkIcon, upArrow, downArrow, arrowMargin;
    private boolean custom, showCheck;
    private List<String[]> menuItems = new ArrayList<>();
    private String[] provinces = new String[0];
    private Map<String, String[]> cities;
    private OnMenuSelectedListener menuListener;
    private OnAreaSelectedListener areaListener;
    private int openColumn = -1;
    private String openProvince;
    private final int[] checked = new int[16];

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleRow = new LinearLayout(context);
        addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        list = new ListView(context);
        list.setVisibility(GONE);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
    }

    public void setmMenuCount(int count) { menuCount = count; }
    public void setmShowCount(int count) { showCount = count; }
    public void setIsCustom(boolean custom) { this.custom = custom; }
    public void setShowCheck(boolean showCheck) { this.showCheck = showCheck; }
    public void setmMenuTitleTextSize(int size) { titleTextSize = size; }
    public void setmMenuTitleTextColor(int color) { titleTextColor = color; }
    public void setmMenuListTextSize(int size) { listTextSize = size; }
    public void setmMenuListTextColor(int color) { listTextColor = color; }
    public void setmMenuBackColor(int color) { titleRow.setBackgroundColor(color); }
    /**
     * In this stub the pressed background colour is ignored and the pressed title keeps the row's
     * background. The library paints the title being pressed in this colour.
     */
    public void setmMenuPressedBackColor(int color) { }
    public void setmMenuPressedTitleTextColor(int color) { pressedTitleColor = color; }
    public void setmCheckIcon(int resId) { checkIcon = resId; }
    public void setmUpArrow(int resId) { upArrow = resId; }
    public void setmDownArrow(int resId) { downArrow = resId; }
    public void setShowDivider(boolean show) { list.setDividerHeight(show ? 1 : 0); }
    public void setmMenuListBackColor(int color) { list.setBackgroundColor(color); }
    public void setmMenuListSelectorRes(int resId) { list.setSelector(resId); }
    public void setmArrowMarginTitle(int margin) { arrowMargin = margin; }
    public void setMenuSelectedListener(OnMenuSelectedListener l) { menuListener = l; }
    public void setmOnAreaSelectedListener(OnAreaSelectedListener l) { areaListener = l; }

    /** The menus' titles, one per menu (setmMenuCount of them). */
    public void setDefaultMenuTitle(String[] titles) {
        titleRow.removeAllViews();
        for (int i = 0; i < Math.min(menuCount, titles.length); i++) {
            final int column = i;
            TextView t = new TextView(getContext());
            t.setGravity(Gravity.CENTER);
            t.setSingleLine(true);
            t.setText(titles[i]);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            t.setTextColor(titleTextColor);
            t.setCompoundDrawablePadding(arrowMargin);
            t.setCompoundDrawablesWithIntrinsicBounds(0, 0, downArrow, 0);
            t.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(column);
                }
            });
            titleRow.addView(t, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Each menu's rows, in menu order. */
    public void setmMenuItems(List<String[]> items) {
        menuItems = items;
    }

    /** The area menu's provinces and each province's cities. */
    public void setmAreaItems(String[] provinces, Map<String, String[]> cities) {
        this.provinces = provinces != null ? provinces : new String[0];
        this.cities = cities;
    }

    private void open(int column) {
        if (openColumn == column) {
            close();
            return;
        }
        openColumn = column;
        openProvince = null;
        show(column == 0 && custom ? provinces : column < menuItems.size() ? menuItems.get(column) : null);
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            TextView t = (TextView) titleRow.getChildAt(i);
            t.setTextColor(i == column ? pressedTitleColor : titleTextColor);
            t.setCompoundDrawablesWithIntrinsicBounds(0, 0, i == column ? upArrow : downArrow, 0);
        }
    }

    private void show(String[] rows) {
        final List<String> items = rows == null ? new ArrayList<String>() : Arrays.asList(rows);
        final int mark = openColumn == 0 && custom ? -1 : checked[openColumn];
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView t = (TextView) super.getView(position, convertView, parent);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
                t.setTextColor(listTextColor);
                t.setCompoundDrawablesWithIntrinsicBounds(0, 0, showCheck && position == mark ? checkIcon : 0, 0);
                return t;
            }
        });
        list.setVisibility(VISIBLE);
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        lp.height = items.size() > showCount ? dp(48) * showCount : ViewGroup.LayoutParams.WRAP_CONTENT;
        list.setLayoutParams(lp);
    }

    private void pick(int row) {
        int column = openColumn;
        TextView title = (TextView) titleRow.getChildAt(column);
        String text = (String) list.getItemAtPosition(row);
        if (column == 0 && custom) {
            if (openProvince == null) {
                String[] provinceCities = cities == null ? null : cities.get(text);
                if (provinceCities != null && provinceCities.length > 0) {
                    openProvince = text;
                    show(provinceCities);
                    return;
                }
                close();
                title.setText(text);
                if (areaListener != null) areaListener.onAreaSelected(text, null);
                return;
            }
            String province = openProvince;
            close();
            title.setText(row == 0 ? province : text);
            if (areaListener != null) areaListener.onAreaSelected(province, text);
            return;
        }
        checked[column] = row;
        close();
        title.setText(text);
        if (menuListener != null) menuListener.onSelected(list, row, column);
    }

    private void close() {
        openColumn = -1;
        list.setVisibility(GONE);
        for (int i = 0; i < titleRow.getChildCount(); i++) {
            TextView t = (TextView) titleRow.getChildAt(i);
            t.setTextColor(titleTextColor);
            t.setCompoundDrawablesWithIntrinsicBounds(0, 0, downArrow, 0);
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
