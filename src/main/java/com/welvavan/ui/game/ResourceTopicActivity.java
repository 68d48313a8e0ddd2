/*
 * Hosts a single ResourceTopicFragment under a title bar with a search button. The topic type and
 * the entry source come from the intent on first creation and from saved state afterwards, with
 * GAME as the fallback type, and are passed to the fragment when it is made. init reuses a
 * fragment already restored under topicTagKey, and creates and adds a new one only when none is
 * found.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.skin.theme.ThemeDelegate;
import com.welvavan.ActivityLauncher;
import com.welvavan.res.R;
import com.welvavan.data.topic.TopicType;
import com.welvavan.ui.base.HTBaseLoadingActivity;

public class ResourceTopicActivity extends HTBaseLoadingActivity {

    private static final String topicTagKey = "TAG_TOOL_TOPIC";

    public static final String topicTypeKey = "PARAM_TOPIC_TYPE";
    public static final String enterFromKey = "PARAM_TOPIC_STAT_ENTER_FROM";

    private TopicType topicType;
    private String enterFrom;

    private ResourceTopicFragment topicFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resource_topic);

        if (savedInstanceState == null) {
            topicType = TopicType.fromValue(getIntent().getIntExtra(topicTypeKey, TopicType.GAME.value));
            enterFrom = getIntent().getStringExtra(enterFromKey);
        } else {
            topicType = TopicType.fromValue(savedInstanceState.getInt(topicTypeKey, TopicType.GAME.value));
            enterFrom = savedInstanceState.getString(enterFromKey);
        }

        init();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as its int value, matching how onCreate reads it back through fromValue.
        outState.putInt(topicTypeKey, topicType.value);
        outState.putString(enterFromKey, enterFrom);
    }

    private void init() {
        initTitleBar();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager may already hold the fragment under this tag;
        // reusing it avoids adding a second copy.
        topicFragment = (ResourceTopicFragment) getSupportFragmentManager().findFragmentByTag(topicTagKey);
        if ((topicFragment != null) && topicFragment.isAdded()) {
            // A detached fragment is re-attached, keeping its existing instance and state.
            if (topicFragment.isDetached()) {
                ft.attach(topicFragment);
            }
        } else {
            topicFragment = ResourceTopicFragment.newInstance(topicType, enterFrom, false);
            ft.replace(R.id.holder_container, topicFragment, topicTagKey);
        }

        // Committed allowing state loss, so the commit does not throw if the activity state was
        // already saved.
        ft.commitAllowingStateLoss();
    }

    private void initTitleBar() {
        setTitleText("专题");

        View searchBtn = findViewById(R.id.sys_header_flright_img);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ActivityLauncher.openResourceSearch(ResourceTopicActivity.this);
            }
        });
    }

    @Override protected void configureTheme(ThemeDelegate.ThemeBuilder builder) {
        super.configureTheme(builder);
        builder.setImageDrawable(R.id.sys_header_flright_img, R.attr.drawableTitleSearch);
    }
}
