package com.welvavan.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.res.AppResources;
import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.ui.base.HTBaseThemeActivity;

/**
 * 全局UA设置
 */
public class BrowserUaSettingsActivity extends HTBaseThemeActivity {

    private TitleBar titleBar;
    private Button saveButton;

    private EditText uaEditText;
    private TextView uaTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.activity_dev_ua);
        initTitleBar();

        saveButton = (Button) findViewById(AppResources.IdRes2.set);
        uaEditText = (EditText) findViewById(AppResources.IdRes2.ua_settings);
        uaTextView = (TextView) findViewById(AppResources.IdRes2.ua);
        showCurrentUa();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = uaEditText.getText();
                // Empty input is ignored, and the stored UA is kept unchanged.
                if (editable != null && StringUtils.isNotEmpty(editable.toString())) {

                    // The same "ua_settings" key is read back by showCurrentUa.
                    DeveloperPref.getInstance().putString("ua_settings", editable.toString());
                    showCurrentUa();
                }

                // The field is cleared whether or not anything was saved.
                uaEditText.setText("");
            }
        });
    }

    private void showCurrentUa() {
        String ua = DeveloperPref.getInstance().getString("ua_settings");
        uaTextView.setText(ua);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(AppResources.IdRes2.title_bar);
        titleBar.setLeftLayoutRes(AppResources.LayoutRes2.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(AppResources.ColorRes.progress_green);
        TextView headerTitle = (TextView) titleBar.findViewById(AppResources.IdRes2.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(AppResources.ColorRes.white));
        ImageView back = (ImageView) titleBar.findViewById(AppResources.IdRes2.sys_header_back);
        back.setImageResource(AppResources.DrawableRes2.ic_nav_back);
        // The click is set on the icon's parent so the whole left area of the title bar closes the
        // screen.
        View getParent = (View) back.getParent();
        getParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
