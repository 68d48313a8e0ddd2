package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the net-disk tip pager (TipNetPanActivity): a tip picture (drawable resource id)
 * filling the page.
 */
public class TipImageFragment extends Fragment {

    private static final String ARG_IMAGE_ID = "ARG_IMAGE_ID";

    public static Fragment newInstance(int imageId) {
        TipImageFragment fragment = new TipImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int imageId = getArguments() != null ? getArguments().getInt(ARG_IMAGE_ID) : 0;
        if (imageId != 0) {
            image.setImageResource(imageId);
        }
        return image;
    }
}
