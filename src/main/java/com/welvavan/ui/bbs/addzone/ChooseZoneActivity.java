package com.welvavan.ui.bbs.addzone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.BbsZoneSubCategory;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.module.topic.ZoneCategory;
import com.welvavan.res.R;
import com.welvavan.ui.base.HTBaseLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding forums to follow: the zones on the left, the chosen zone's forums on the right, each
 * with its follow button (ZoneSubCategoryAdapter).
 */
public class ChooseZoneActivity extends HTBaseLoadingActivity {
    private final List<ZoneCategory.Zone> zones = new ArrayList<>();
    private ArrayAdapter<String> zoneAdapter;
    private ZoneSubCategoryAdapter forumAdapter;
    private ListView zoneList;
    private int zoneId;

    private CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 661)
        public void onZones(boolean succ, ZoneCategory info) {
            if (!succ || info == null || StringUtils.isEmptyList(info.categories)) {
                showError();
                return;
            }
            zones.clear();
            zones.addAll(info.categories);
            zoneAdapter.clear();
            for (ZoneCategory.Zone zone : zones) {
                zoneAdapter.add(zone.title);
            }
            showContent();
            selectZone(0);
        }

        @EventNotifyCenter.MessageHandler(message = 662)
        public void onZoneContent(boolean succ, BbsZoneSubCategory info, int id) {
            if (id != zoneId) {
                return;
            }
            setLoadingVisible(false);
            if (succ && info != null) {
                forumAdapter.setItems(info.categories, true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 640)
        public void onSubscribed(String unused) {
            // A follow changed: the zone's forums are fetched again for their new state.
            TopicRequestManager.getInstance().requestZoneContent(zoneId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_zone_page);
        setTitleText("添加版块");
        zoneList = (ListView) findViewById(R.id.lv_zone);
        zoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, new ArrayList<String>());
        zoneList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        zoneList.setAdapter(zoneAdapter);
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectZone(position);
            }
        });
        forumAdapter = new ZoneSubCategoryAdapter(this);
        ((ListView) findViewById(R.id.lv_zone_forum)).setAdapter(forumAdapter);
        EventNotifyCenter.add(TopicEvents.class, callback);
        showLoading();
        TopicRequestManager.getInstance().requestZoneCategory();
    }

    private void selectZone(int position) {
        zoneList.setItemChecked(position, true);
        zoneId = zones.get(position).id;
        forumAdapter.setItems(null, true);
        setLoadingVisible(true);
        TopicRequestManager.getInstance().requestZoneContent(zoneId);
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        TopicRequestManager.getInstance().requestZoneCategory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callback);
    }
}
