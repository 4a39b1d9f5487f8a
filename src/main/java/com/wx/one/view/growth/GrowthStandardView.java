/*
 * Inflates its layout once, without a parent, so the caller must add getView() to a container
 * itself. bind can then be called again for each stage, and each call overwrites all seven texts.
 */
package com.wx.one.view.growth;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.wx.one.R;
import com.wx.one.bean.GrowthStandardInfo;

/** The growth standard of an age stage: hint, height and weight standard, abilities, diet, care and play. */
public class GrowthStandardView {
    private final View view;

    public GrowthStandardView(Activity activity) {
        view = View.inflate(activity, R.layout.view_growth_standard, null);
    }

    public void bind(GrowthStandardInfo info) {
        text(R.id.gsv_tv_stage, info.getStagestr());
        text(R.id.gsv_tv_hint, info.getHint());
        text(R.id.gsv_tv_std, info.getGrowthstd());
        text(R.id.gsv_tv_capdev, info.getCapdev());
        text(R.id.gsv_tv_diet, info.getDiet());
        text(R.id.gsv_tv_daycare, info.getDaycare());
        text(R.id.gsv_tv_gametime, info.getGametime());
    }

    public View getView() {
        return view;
    }

    /**
     * Looks the view up on every call. Each id must name a TextView in view_growth_standard, or
     * the cast fails.
     */
    private void text(int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }
}
