/*
 * Lets a developer view and overwrite a user-agent string kept in DeveloperPref under the key
 * "ua_settings". onCreate finds the views and shows the stored value. The save button writes
 * non-empty input and then re-reads it for display.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.res.R;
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
        setContentView(R.layout.activity_dev_ua);
        initTitleBar();

        saveButton = (Button) findViewById(R.id.set);
        uaEditText = (EditText) findViewById(R.id.ua_settings);
        uaTextView = (TextView) findViewById(R.id.ua);
        showCurrentUa();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = uaEditText.getText();
                // Empty or missing input leaves the stored value unchanged. Non-empty text is
                // written and then read back through showCurrentUa, so the label shows what was
                // actually stored.
                if (editable != null && StringUtils.isNotEmpty(editable.toString())) {

                    DeveloperPref.getInstance().putString("ua_settings", editable.toString());
                    showCurrentUa();
                }

                // The input field is cleared on every click, including when nothing was saved.
                uaEditText.setText("");
            }
        });
    }

    private void showCurrentUa() {
        // Reads the same key that the save button writes.
        String ua = DeveloperPref.getInstance().getString("ua_settings");
        uaTextView.setText(ua);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(R.color.progress_green);
        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));
        ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        // The click listener goes on the back icon's parent, so the whole left area, icon and text
        // together, finishes the activity.
        View getParent = (View) back.getParent();
        getParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
