package com.welvavan.ui.area.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.detail.GameCategoryInfo;
import com.welvavan.module.area.detail.GameDetailModule;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A game zone's strategy section ("game_spec"): its article categories, each opening its article
 * list.
 */
public class GameStrategyActivity extends HTBaseLoadingActivity {
    private final List<GameCategoryInfo.Category> categories = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int zoneId;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 522)
        public void onCategories(GameCategoryInfo info) {
            if (info == null || !info.isSucc()) {
                showError();
                return;
            }
            categories.clear();
            categories.addAll(info.categorylist);
            adapter.clear();
            for (GameCategoryInfo.Category category : categories) {
                adapter.add(category.title);
            }
            if (categories.isEmpty()) {
                showEmpty();
            } else {
                showContent();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSpecInfo.GameSpecItemInfo spec = getIntent().getParcelableExtra("game_spec");
        if (spec == null) {
            finish();
            return;
        }
        zoneId = spec.id;
        setContentView(R.layout.activity_choose_profile_topic_page);
        setTitleText(spec.areaName);
        ListView list = (ListView) findViewById(R.id.lv_choose_profile_topic);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameCategoryInfo.Category category = categories.get(position);
                ActivityLauncher.openGameCategory(GameStrategyActivity.this, category.id, category.title);
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        GameDetailModule.getInstance().requestCategoryList(zoneId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        GameDetailModule.getInstance().requestCategoryList(zoneId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
