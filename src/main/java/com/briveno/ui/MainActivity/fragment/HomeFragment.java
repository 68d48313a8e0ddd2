package com.briveno.ui.MainActivity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briveno.R;
import com.briveno.ui.MainActivity.ClassPageLayout;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    public final static String TAG = HomeFragment.class.getSimpleName();

    private final static String HOME_SCHEME = "settings";
    private final static String HOME_AUTHORITY = "home";
    public final static Uri HOME_URI =
            new Uri.Builder().scheme(HOME_SCHEME).authority(HOME_AUTHORITY).build();



    private ViewGroup mContent;
    private ArrayList<View> viewList;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContent = (ViewGroup) inflater.inflate(R.layout.sandbox, container, false);

        viewList = new ArrayList<View>();
        viewList.add(new ClassPageLayout(getActivity()));

        // Clears any children the inflated layout brings along, so the page added next is its only
        // child.
        if (mContent.getChildCount() > 0)
            mContent.removeAllViews();
        mContent.addView( viewList.get(0) );

        return mContent;
    }


    public interface OnSettingsChangedListener {
        void onSettingChanged(int key, int value);
    }

}
