/*
 * A fragment whose view is the pay_external layout, inflated without attaching it to the
 * container, since the fragment manager attaches it itself.
 */
package com.wx.one.alipay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wx.one.R;

public class ExternalFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pay_external, container, false);
    }

}
