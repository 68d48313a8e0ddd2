package com.welvavan.ui.area.spec;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.spec.SpecialZoneInfoFour;
import com.welvavan.module.area.spec.SpecialZoneManager;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A special zone: its title and description, then its articles (each opening in the browser).
 * "EXTRA_OPEN_TARGET" is the zone's page style, kept for the pages that tell styles apart.
 */
public class SpecialZoneActivity extends HTBaseLoadingActivity {
    public static final String EXTRA_OPEN_TARGET = "EXTRA_OPEN_TARGET";
    public static final String EXTRA_ZONE_ID = "EXTRA_ZONE_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_DESC = "EXTRA_DESC";
    private static final int PAGE_SIZE = 20;

    private final List<SpecialZoneInfoFour.SpecialZoneInfoSubItemFour> articles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private int zoneId;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 521)
        public void onArticles(SpecialZoneInfoFour info) {
            if (info == null || !info.isSucc()) {
                showError();
                return;
            }
            articles.clear();
            articles.addAll(info.list);
            adapter.clear();
            for (SpecialZoneInfoFour.SpecialZoneInfoSubItemFour item : articles) {
                adapter.add(item.title);
            }
            showContent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneId = getIntent().getIntExtra(EXTRA_ZONE_ID, 0);
        setContentView(R.layout.activity_move_topic_page);
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        ((TextView) findViewById(R.id.tv_move_tip)).setText(getIntent().getStringExtra(EXTRA_DESC));
        ListView list = (ListView) findViewById(R.id.lv_move_target);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpecialZoneInfoFour.SpecialZoneInfoSubItemFour item = articles.get(position);
                ActivityLauncher.openBrowser(SpecialZoneActivity.this, item.url, item.title);
            }
        });
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        SpecialZoneManager.getInstance().requestSpecialZoneFour(zoneId, 0, PAGE_SIZE);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        SpecialZoneManager.getInstance().requestSpecialZoneFour(zoneId, 0, PAGE_SIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
