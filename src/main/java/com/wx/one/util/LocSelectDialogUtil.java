/*
 * Drives a three-column province, city and district picker inside an AlertDialog and reports the
 * chosen place as JSON. The constructor creates three backing lists with their NameAdapters and
 * starts the province request on LocInfoGetter, handing it this object as its IDataChange
 * callback. listChange puts each incoming list into a column by looking at the keys of its first
 * entry. A tap in a column records that level's id and name, empties the lower columns and
 * requests the next level. Call show() after construction; confirming copies locationStr into the
 * given TextView and passes getResult() to the LocResult.
 */
package com.wx.one.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.data.IDataChange;
import com.wx.one.data.LocInfoGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocSelectDialogUtil implements AdapterView.OnItemClickListener, IDataChange {
    /**
     * Header text of the dialog, also copied to the output view on confirm; it grows to "province
     * - city - district" as the user taps down the levels.
     */
    private String locationStr = "";
    private final Activity activity;
    private final LocResult locResp;
    private LocInfoGetter locGetter;
    private AlertDialog ad;
    private TextView textViewCurLocStr;
    private ListView listViewProvince, listViewCity, listViewDist;
    private List<JSONObject> saProvince, saCity, saDist;
    private NameAdapter laProvince, laCity, laDist;
    /**
     * Selected id per level, where 0 means nothing chosen; NameAdapter.checked compares row ids
     * with these to highlight rows.
     */
    private int curProvinceID = 0, curCityID = 0, curDistrictID = 0;
    private String curProvinceName = "", curCityName = "", curDistrictName = "";

    public LocSelectDialogUtil(Activity activity, LocResult result) {
        this.activity = activity;
        this.locResp = result;
        init();
    }

    private void init() {
        saProvince = new ArrayList<>();
        // Each adapter wraps the very list kept in its sa* field, so a column refreshes by
        // clearing or filling that list and calling notifyDataSetChanged. The last argument is the
        // level used for highlighting: 0 province, 1 city, 2 district.
        laProvince = new NameAdapter(activity, saProvince, 0);
        saCity = new ArrayList<>();
        laCity = new NameAdapter(activity, saCity, 1);
        saDist = new ArrayList<>();
        laDist = new NameAdapter(activity, saDist, 2);

        locGetter = new LocInfoGetter(activity, this);
        // The province request starts in the constructor, so the province column may already be
        // filled before show() is called.
        locGetter.startGetProvince();
    }

    /**
     * Inflates a fresh layout on every call but reuses the adapters and fields, so lists and
     * selection survive closing and reopening the dialog. The header view bound here is the one
     * onItemClick updates later.
     */
    public AlertDialog show(final TextView outputTextView) {
        LinearLayout dialogLayout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.activity_location, null);
        textViewCurLocStr = (TextView) dialogLayout.findViewById(R.id.textViewCurLocStr);
        textViewCurLocStr.setText(locationStr);

        listViewProvince = (ListView) dialogLayout.findViewById(R.id.listViewProvince);
        listViewCity = (ListView) dialogLayout.findViewById(R.id.listViewCity);
        listViewDist = (ListView) dialogLayout.findViewById(R.id.listViewDist);

        listViewProvince.setAdapter(laProvince);
        listViewProvince.setOnItemClickListener(this);

        listViewCity.setAdapter(laCity);
        listViewCity.setOnItemClickListener(this);

        listViewDist.setAdapter(laDist);
        listViewDist.setOnItemClickListener(this);

        ad = new AlertDialog.Builder(activity).setTitle("选择城市").setView(dialogLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Confirm writes the header text and sends the current ids and names.
                        // Cancel does nothing, so the selection is kept for the next show().
                        outputTextView.setText(locationStr);
                        locResp.echo(getResult());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();

        return ad;
    }

    /**
     * Levels not yet chosen report id 0 and an empty name; for example, picking only a province
     * gives cityid 0, cityname "", districtid 0.
     */
    private JSONObject getResult() {
        JSONObject info = new JSONObject();
        try{
            info.put("provinceid", curProvinceID);
            info.put("provincename", curProvinceName);
            info.put("cityid", curCityID);
            info.put("cityname", curCityName);
            info.put("districtid", curDistrictID);
            info.put("districtname", curDistrictName);
        }catch (JSONException ex){}
        return info;
    }

    public interface LocResult {
        public void echo(JSONObject info);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three lists share this listener, and the column is told apart by the ListView's
        // resource id.
        int parentid = parent.getId();
        if (parentid == R.id.listViewProvince) {
            saCity.clear();
            saDist.clear();
            // id comes from NameAdapter.getItemId, which returns the row position, so it indexes
            // the backing list directly.
            JSONObject province = saProvince.get((int) id);
            System.out.println("province==" + province);
            // Cities are requested by the province name, not by its id.
            locGetter.startGetCity(province.optString("name"));
            curProvinceName = province.optString("name");
            locationStr = curProvinceName;
            textViewCurLocStr.setText(locationStr);
            curProvinceID = province.optInt("id");
            // 换了省，原来选的市和区不再属于它
            curCityID = 0; curCityName = ""; curDistrictID = 0; curDistrictName = "";
            System.out.println("listViewProvince id=" + id + "  curProvinceID=" + curProvinceID);

            // All three columns are redrawn so the new province is highlighted and the emptied
            // city and district columns show no rows.
            laProvince.notifyDataSetChanged();
            laCity.notifyDataSetChanged();
            laDist.notifyDataSetChanged();
        } else if (parentid == R.id.listViewCity) {
            saDist.clear();
            JSONObject city = saCity.get((int) id);
            System.out.println("city==" + city);
            // The province name is read again from the city record, which carries it under
            // provincename.
            curProvinceName = city.optString("provincename");
            curCityName = city.optString("name");
            // Districts are requested by the province and city names.
            locGetter.startGetDistrict(curProvinceName, curCityName);
            locationStr = curProvinceName + " - " + curCityName;
            textViewCurLocStr.setText(locationStr);
            curCityID = city.optInt("id");
            // 换了市，原来选的区不再属于它
            curDistrictID = 0; curDistrictName = "";
            System.out.println("listViewCity id=" + id + "  curCityID=" + curCityID);

            laCity.notifyDataSetChanged();
            laDist.notifyDataSetChanged();
        } else if (parentid == R.id.listViewDist) {
            JSONObject dist = saDist.get((int) id);
            System.out.println("dist==" + dist);
            // A district record also carries its province and city names, and the header is
            // rebuilt from them.
            curProvinceName = dist.optString("provincename");
            curCityName = dist.optString("cityname");
            curDistrictName = dist.optString("name");
            locationStr = curProvinceName + " - " + curCityName + " - "+curDistrictName;
            textViewCurLocStr.setText(locationStr);
            curDistrictID = dist.optInt("id");
            laDist.notifyDataSetChanged();
            System.out.println("listViewDist id=" + id + "  curDistrictID=" + curDistrictID);
        }
    }

    @Override
    public void listChange(ArrayList<JSONObject> dataList) {
        // A null or empty list is ignored, so a level with no entries keeps the column that the
        // tap had already emptied.
        if (dataList == null || dataList.isEmpty())
            return;
        JSONObject jobj = dataList.get(0);
        // The level is taken from the first entry only. provincename together with cityname means
        // districts, provincename alone means cities, and neither means provinces.
        if (jobj.has("provincename")) { // city
            if (jobj.has("cityname")) {// district
                initDistrict(dataList);
            } else {
                initCity(dataList);
            }
        } else {//province
            initProvince(dataList);
        }
    }

    private void initProvince(ArrayList<JSONObject> dataList) {
        saProvince.clear();
        saProvince.addAll(dataList);
        laProvince.notifyDataSetChanged();
    }

    private void initCity(ArrayList<JSONObject> dataList) {
        saCity.clear();
        saCity.addAll(dataList);
        laCity.notifyDataSetChanged();

        // New cities also empty the district column, since any districts shown belonged to the
        // previous city.
        saDist.clear();
        laDist.notifyDataSetChanged();
    }

    private void initDistrict(ArrayList<JSONObject> dataList) {
        saDist.clear();
        saDist.addAll(dataList);
        laDist.notifyDataSetChanged();
    }

    /**
     * Shows each JSON record as a plain TextView holding its name. The level passed in decides
     * which current id a row is compared with.
     */
    private class NameAdapter extends BaseAdapter {
        protected Context mContext;
        protected List<JSONObject> mList;
        private int disLevel = 0;

        public NameAdapter(Context context, List<JSONObject> lists, int disLevel) {
            mContext = context;
            mList = lists;
            this.disLevel = disLevel;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject info = getItem(position);
            int id = info.optInt("id");
            String text = info.optString("name");
            // A new view only gets colours when it is selected and keeps the default look
            // otherwise. Recycled views always get both colours set, because they may still carry
            // another row's highlight.
            if (convertView == null) {
                TextView tv = new TextView(mContext);
                tv.setText(text);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
                tv.setWidth(LayoutParams.FILL_PARENT);
                if (checked(id)) {
                    tv.setBackgroundColor(Color.BLUE);
                    tv.setTextColor(Color.WHITE);
                }
                convertView = tv;
            } else {
                TextView tv = (TextView) convertView;
                tv.setText(text);
                if (checked(id)) {
                    tv.setBackgroundColor(Color.BLUE);
                    tv.setTextColor(Color.WHITE);
                }else {
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.BLACK);
                }
            }
            return convertView;
        }

        /**
         * Rows match on the record's id field, read with optInt. An unselected level (id 0)
         * therefore also matches any row whose id is 0 or missing.
         */
        private boolean checked(int id) {
            if (disLevel == 0) {
                return id == curProvinceID;
            } else if (disLevel == 1) {
                return id == curCityID;
            } else if (disLevel == 2) {
                return id == curDistrictID;
            }
            return false;
        }
    }
}
