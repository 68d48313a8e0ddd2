/*
 * Stream download developer toggles: onCreate binds three checkboxes, each of which writes its
 * checked state as a boolean in DeveloperPref as soon as it changes, so nothing is saved on exit.
 * The title bar is set up the same way as on the other developer screens, with its left area
 * finishing the activity.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.DeveloperPref;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseThemeActivity;

public class DeveloperStreamDownloadActivity extends HTBaseThemeActivity {
    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_stream);
        initTitleBar();

        CheckBox downloadChecked = (CheckBox) findViewById(R.id.download_checked);
        // The starting state comes from SettingsFlags.isAlwaysSupported(), while changes go to the
        // "new_download_checked" key, so SettingsFlags decides how the two relate.
        downloadChecked.setChecked(SettingsFlags.isAlwaysSupported());
        downloadChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperPref.getInstance().putBoolean("new_download_checked", isChecked);
            }
        });

        CheckBox max10MSocketChecked = (CheckBox) findViewById(R.id.max_10m_socket_checked);
        // This box and the next each read and write a single key, and start unchecked when that
        // key was never stored.
        max10MSocketChecked.setChecked(DeveloperPref.getInstance().getBoolean("max_10m_socket", false));
        max10MSocketChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperPref.getInstance().putBoolean("max_10m_socket", isChecked);
            }
        });

        CheckBox max10MWriteChecked = (CheckBox) findViewById(R.id.max_10m_write_checked);
        max10MWriteChecked.setChecked(DeveloperPref.getInstance().getBoolean("max_10m_write", false));
        max10MWriteChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DeveloperPref.getInstance().putBoolean("max_10m_write", isChecked);
            }
        });
    }

    /**
     * Puts an icon-and-text layout with fixed text on the left. The listener sits on the back
     * icon's parent, so a tap anywhere in that area finishes the activity.
     */
    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutRes(R.layout.layout_title_left_icon_and_text);
        titleBar.setBackgroundResource(R.color.progress_green);

        TextView headerTitle = (TextView) titleBar.findViewById(R.id.header_title);
        headerTitle.setText("返回");
        headerTitle.setTextColor(getResources().getColor(R.color.white));

        final ImageView back = (ImageView) titleBar.findViewById(R.id.sys_header_back);
        back.setImageResource(R.drawable.ic_nav_back);
        ((View) back.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
