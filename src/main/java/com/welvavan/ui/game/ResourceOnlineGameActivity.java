/*
 * Shows a placeholder layout titled for online games, with a header button that opens resource
 * search; configureTheme maps that button's drawable to a theme attribute.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.View;

import com.skin.theme.ThemeDelegate;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

/**
 * 在线游戏页面
 */
public class ResourceOnlineGameActivity extends HTBaseLoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_place_holder);
        init();
    }

    private void init() {
        initHeader();
    }

    private void initHeader() {
        setTitleText(getResources().getString(R.string.online_game));

        // The header search image is made visible here because this page uses it as its search
        // entry.
        View searchBtn = findViewById(R.id.sys_header_flright_img);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openResourceSearch(ResourceOnlineGameActivity.this);
            }
        });
    }

    @Override
    protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        // Binds the button image to the theme's search drawable attribute instead of a fixed
        // resource.
        builder.setDrawableAttr(R.id.sys_header_flright_img, R.attr.drawableTitleSearch);
    }
}
