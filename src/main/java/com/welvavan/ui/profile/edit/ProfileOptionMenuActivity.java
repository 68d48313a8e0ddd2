/*
 * Shows a single-choice list of strings from the intent and returns the chosen one. The adapter
 * marks the current value, and a tap only moves that mark. Leaving by the title back button or
 * system back always returns RESULT_OK with the current value, even when nothing changed. Each
 * time the activity stops, it also posts event 1284 on TopicEvents with the value and the caller's
 * request code.
 */
package com.welvavan.ui.profile.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvavan.resources.R;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.ProfileOptionMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileOptionMenuActivity extends HTBaseActivity {

    /**
     * The public constants are the intent extra keys callers set: title, option list, request code
     * and initially selected value.
     */
    public static final String TITLE = "title";
    public static final String RESOURCE_DATA_KEY = "resource_data";
    public static final String REQUEST_CODE_KEY = "request_code";
    public static final String CURRENT_STRING_KEY = "current_string";

    private ListView mListView;
    /**
     * This empty list is replaced in onCreate by the intent's list, which is null when that extra
     * is missing.
     */
    private List<String> options = new ArrayList<>();
    private ProfileOptionMenuAdapter optionAdapter;
    private String currentValue;
    /**
     * Taken from the intent, not from startActivityForResult, and sent only with the onStop event.
     */
    private int mRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_option_menu);

        String title = getIntent().getStringExtra(TITLE);
        options = getIntent().getStringArrayListExtra(RESOURCE_DATA_KEY);
        currentValue = getIntent().getStringExtra(CURRENT_STRING_KEY);
        mRequestCode = getIntent().getIntExtra(REQUEST_CODE_KEY, 0);

        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        setTitleText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        mListView = (ListView) findViewById(R.id.options_list);
        optionAdapter = new ProfileOptionMenuAdapter(this, options);

        optionAdapter.setCurrentOption(currentValue);
        mListView.setAdapter(optionAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added, so the position indexes the options list directly.
                currentValue = (String) parent.getAdapter().getItem(position);
                optionAdapter.setCurrentOption(currentValue);
                optionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This is the only exit path the screen sets up, so every close counts as a confirmed choice.
     */
    private void save() {
        Intent intent = new Intent();
        intent.putExtra("RESULT_STRING", currentValue);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        save();
    }

    /**
     * onStop can run more than once, for example when another activity covers this one, so the
     * event may be posted again with the same value.
     */
    @Override
    protected void onStop() {
        super.onStop();
        EventNotifyCenter.notifyEvent(TopicEvents.class, 1284, currentValue, mRequestCode);
    }
}
