/*
 * Placeholder tab whose whole view is one inflated TextView with a fixed label, created through
 * newInstance.
 */
package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.res.R;
import com.welvavan.ui.base.BaseFragment;

/**
 * 破解的碎片
 */
public class CrackFragment extends BaseFragment {

    public static CrackFragment newInstance() {
        return new CrackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only if the root of that layout is a TextView.
        TextView textView = (TextView) inflater.inflate(R.layout.tab_textview, container, false);
        textView.setText("破解");
        return textView;
    }
}
