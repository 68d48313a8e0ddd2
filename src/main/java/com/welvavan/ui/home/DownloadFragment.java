/*
 * Supplies a tab page whose whole view is one TextView, inflated from tab_textview and given the
 * fixed label 下载 ("download").
 */
package com.welvavan.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.ui.base.BaseFragment;

public class DownloadFragment extends BaseFragment
{
    /**
     * Takes no arguments, so no Bundle is set and every instance looks the same.
     */
    public static DownloadFragment newInstance(){
        DownloadFragment downloadFragment = new DownloadFragment();
        return downloadFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvText = (TextView)inflater.inflate(R.layout.tab_textview, container, false);
        tvText.setText("下载");
        return tvText;
    }
}
