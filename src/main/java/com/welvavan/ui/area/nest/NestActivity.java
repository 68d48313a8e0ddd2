/*
 * Reads a nest page's title, id, open style, description and uri from the launching intent. It
 * shows the title in a custom title bar whose back area closes the screen. It then places a
 * fragment chosen by the open style into the content container, passing the same four values on to
 * it.
 */
package com.welvavan.ui.area.nest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.ui.base.BaseActivity;

public class NestActivity extends BaseActivity {
    private TitleBar titleBar;
    private String mTitle;
    private int openStyle;
    private int openId;
    private String desc;
    private String uri;

    public static String EXTRA_TITLE = "NEST_TITLE";
    public static String EXTRA_OPEN_ID = "OPEN_ID";
    public static String EXTRA_OPEN_STYLE = "OPEN_STYLE";
    public static String EXTRA_DESC = "NEST_DESC";
    public static String EXTRA_URI = "NEST_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_special_zone);

        Intent intent = getIntent();
        mTitle = intent.getStringExtra(EXTRA_TITLE);
        // When the extras are absent, the style defaults to 1 and the id to 0.
        openStyle = intent.getIntExtra(EXTRA_OPEN_STYLE, 1);
        openId = intent.getIntExtra(EXTRA_OPEN_ID, 0);
        desc = intent.getStringExtra(EXTRA_DESC);
        uri = intent.getStringExtra(EXTRA_URI);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // The header title and back views below are looked up inside the title bar after this
        // centre layout is set.
        titleBar.setCenterLayoutRes(R.layout.layout_title_game_spec);

        TextView tvTitle = (TextView) titleBar.findViewById(R.id.header_title);
        tvTitle.setText(mTitle);

        View rlBack = titleBar.findViewById(R.id.rl_header_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Fragment fragment = null;

        // Style 8 shows NestOneFragment and style 9 shows NestTwoFragment, each built from the
        // same id, title, description and uri.
        switch (openStyle) {
            case 8:
                fragment = NestOneFragment.newInstance(openId, mTitle, desc, uri);
                break;
            case 9:
                fragment = NestTwoFragment.newInstance(openId, mTitle, desc, uri);
                break;
        }

        // commitAllowingStateLoss lets the transaction run even after the activity state has been
        // saved, so the change is simply lost if that saved state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();
    }

}
