/*
 * Edits the user's tag selection. It loads tag groups from the profile service, shows selected
 * tags in a chip view above one flow layout per group, and uploads the selection on save. Server
 * replies and tag-delete events all arrive through callbackHandler, which is registered in
 * onCreate and removed in onDestroy. selectedTags is the shared working list: it is rebuilt from
 * the server's selected flags on each load and changed by flow-layout taps and delete events.
 * buildSubmitTags reads it for the upload and buildTitlesString for the result. TagCountHelper's
 * count is set on load and moves by one on each flow-layout select or unselect.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.welvavan.res.R;
import com.welvavan.data.UserManager;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.profile.UserTagGroup;
import com.welvavan.module.profile.UserTagInfo;
import com.welvavan.module.profile.UserTagItem;
import com.welvavan.statistics.StatisticsManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.component.swipebacklayout.SwipeBackLayout;
import com.welvavan.ui.itemadapter.profile.edit.UserTagAdapter;
import com.welvavan.utils.tag.TagCountHelper;
import com.welvavan.ActivityLauncher;
import com.welvavan.widget.profile.ChipListItemView;
import com.welvavan.widget.profile.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑界面
 */
public class LabelEditActivity extends HTBaseActivity {

    public static final String EXTRA_CUSTOM_LABEL = "custom_label";
    public static final int DEFAULT_REQUEST_CODE = 0x00;
    private static final int INITIAL_INDEX = 0;

    /**
     * 显示用户已选择的标签的view
     */
    private ChipListItemView chooseTagsView;
    /**
     * 显示通用标签
     */
    private LinearLayout commonTagsContainer;

    private BaseLoadingLayout loadingLayout;

    /**
     * Last successfully loaded tag groups. It is null before the first load, and
     * collectSelectedTags, refreshCommonTags and deselectTag return early in that case.
     */
    private UserTagInfo tagInfo;

    /**
     * 所有已选择的标签
     */
    private List<UserTagItem> selectedTags = new ArrayList<>();

    /**
     * Submit progress view, found in initViews and hidden at start; progressText holds its
     * message.
     */
    private View loadingView;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_edit);
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        initHeader();
        initViews();
    }

    private void initHeader() {
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);

        setTitleText("我的标签");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().sendEvent("click_tags_edit_back");
                finish();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.save);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is set before the progress view is shown. Both callback replies hide
                // the view again.
                progressText.setText("正在提交,请稍后...");
                setLoadingVisible(true);
                // The upload result arrives at onUserTagSubmit, and the activity closes only
                // there, on success.
                ProfileApi.getInstance().uploadUserTags(buildSubmitTags());
                StatisticsManager.getInstance().sendEvent("click_tags_edit_save");
            }
        });
    }

    /**
     * Turns selectedTags into fid:value pairs joined by ";". Custom tags (fid 0) send their title
     * and others send their id, e.g. a custom "abc" and a tag with fid 3, id 7 give "0:abc;3:7". A
     * null or empty list gives an empty string.
     */
    private String buildSubmitTags() {
        String datatosend = "";
        if (selectedTags == null || selectedTags.size() <= 0) {
            return datatosend;
        }

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < selectedTags.size(); i++) {
            UserTagItem t = selectedTags.get(i);
            if (t != null) {
                if (t.fid == 0) {
                    // 添加自定义标签的格式：fid:自定义标签的title
                    buf.append(String.valueOf(t.fid)).append(":").append(t.title);
                } else {
                    // 添加非自定义标签的格式：fid:id
                    buf.append(String.valueOf(t.fid)).append(":").append(String.valueOf(t.id));
                }
                // The separator is left out only after the last index.
                if (i != selectedTags.size() - 1) {
                    buf.append(";");
                }
            }
        }
        datatosend = buf.toString();

        return datatosend;
    }

    /**
     * Joins the selected titles with commas for the RESULT_STRING extra, e.g. "a" and "b" give
     * "a,b". An empty or null list gives "".
     */
    private String buildTitlesString() {
        String titles = "";
        if (selectedTags == null || selectedTags.size() <= 0) {
            return titles;
        }

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < selectedTags.size(); i++) {
            UserTagItem t = selectedTags.get(i);
            buf.append(t.title);
            if (i != selectedTags.size() - 1) {
                buf.append(",");
            }
        }
        titles = buf.toString();

        return titles;
    }

    @Override
    public void onBackPressed() {
        StatisticsManager.getInstance().sendEvent("click_tags_edit_back");
        finish();
    }

    private void initViews() {
        chooseTagsView = (ChipListItemView) findViewById(R.id.choose_tags);
        commonTagsContainer = (LinearLayout) findViewById(R.id.common_tags_container);
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.loading_layout);
        // Retry only sends the request again; the reply decides what the loading layout shows
        // next.
        loadingLayout.setRetryListener(new BaseLoadingLayout.OnRetryListener() {
            @Override
            public void onRetryClick(View view) {
                reload();
            }
        });

        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        progressText = (TextView) findViewById(R.id.progressTxt);
        setProgressText("正在提交");

        // Edge-swipe exits skip onBackPressed, so the back event is sent here as well.
        getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeBackListener() {
            @Override
            public void onScrollStateChange(int id, float percent) {

            }

            @Override
            public void onEdgeTouch(int edgePosition) {
                // 从左边缘滑动返回
                if (edgePosition == 1) {
                    StatisticsManager.getInstance().sendEvent("click_tags_edit_back");
                }
            }

            @Override
            public void onScrollOverThreshold() {
            }
        });

        // The loading state is shown before the first request goes out.
        loadingLayout.showLoading();

        reload();
    }

    private void reload() {
        // When not logged in, no request is sent and the loading view stays as it is.
        if (UserManager.getInstance().isLogin()) {
            ProfileApi.getInstance().requestUserTags();
        }
    }

    private void refreshTagViews() {
        // Fills the chip view from the whole working list, then rebuilds the group layouts.
        chooseTagsView.setTags(selectedTags, true);
        refreshCommonTags();
    }

    private void refreshCommonTags() {
        // Every group view is removed and created again from tagInfo on each call; old views are
        // never updated in place.
        commonTagsContainer.removeAllViews();
        final int containerHPadding = DensityUtils.dipToPx(this, 15);
        final int containerVPadding = DensityUtils.dipToPx(this, 12);
        if (tagInfo == null || tagInfo.list == null) {
            return;
        }

        for (UserTagGroup g : tagInfo.list) {
            // The fid 0 group holds custom tags and gets no flow layout, so custom tags show only
            // in the chip view.
            if (g == null || g.fid == 0) {
                continue;
            }
            if (g.userTagInfos == null) {
                continue;
            }

            LinearLayout groupLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes left, top, right, bottom, so this gives 12dp on the sides and 15dp
            // above and below.
            params.setMargins(containerVPadding, containerHPadding,
                    containerVPadding, containerHPadding);
            groupLayout.setLayoutParams(params);
            groupLayout.setOrientation(LinearLayout.VERTICAL);

            TextView labelTitle = new TextView(this);
            labelTitle.setText(g.title);
            labelTitle.setTextSize(14);
            labelTitle.setTextColor(ThemeUtils.getColor(this, R.attr.textColorPrimaryNew));
            groupLayout.addView(labelTitle);

            FlowTagLayout flowTagLayout = new FlowTagLayout(this);
            UserTagAdapter adapter = new UserTagAdapter(this);
            flowTagLayout.setAdapter(adapter);
            flowTagLayout.setSelectMode(1);
            adapter.setData(g.userTagInfos, true);
            flowTagLayout.setOnTagSelectListener(new FlowTagLayout.OnTagSelectListener() {
                @Override
                public void onTagSelected(FlowTagLayout parent, UserTagItem t) {
                    // Adds the tag to the working list and the chip view, and raises the shared
                    // count by one.
                    selectedTags.add(t);
                    chooseTagsView.addTag(t);
                    TagCountHelper.setTagCount(TagCountHelper.getTagCount() + 1);
                }

                @Override
                public void onTagUnselected(FlowTagLayout parent, UserTagItem t) {
                    selectedTags.remove(t);
                    chooseTagsView.removeTag(t);
                    // After the tag leaves the list and the chips, every group is rebuilt from
                    // tagInfo.
                    refreshCommonTags();
                    TagCountHelper.setTagCount(TagCountHelper.getTagCount() - 1);
                }
            });
            groupLayout.addView(flowTagLayout);
            commonTagsContainer.addView(groupLayout);
        }
    }

    /**
     * 扫描整个标签列表，收集所有已经选中的标签
     */
    private List<UserTagItem> collectSelectedTags() {
        // A new local list that shadows the field. The caller assigns it to the field.
        List<UserTagItem> selectedTags = new ArrayList<>();
        if (tagInfo == null || tagInfo.list == null) {
            return selectedTags;
        }

        for (UserTagGroup group : tagInfo.list) {
            if (group == null || group.userTagInfos == null || group.userTagInfos.size() <= 0) {
                continue;
            }
            for (UserTagItem tag : group.userTagInfos) {
                // Only a selected value of exactly 1 counts. Tags in the fid 0 group are collected
                // here too, unlike in refreshCommonTags.
                if (tag != null && tag.selected == 1) {
                    selectedTags.add(tag);
                }
            }
        }

        return selectedTags;
    }

    /**
     * 取消某一个UserTag的选中状态
     */
    private void deselectTag(UserTagItem cancelTag) {
        // Clears the flag on each item in the non-custom groups that matches by fid and id.
        // Matching is by value, not identity, so an equal copy of an item also works.
        if (cancelTag == null || tagInfo == null || tagInfo.list == null) {
            return;
        }

        for (UserTagGroup group : tagInfo.list) {
            // 跳过fid为0的自定义标签分组
            if (group == null || group.fid == 0) {
                continue;
            }
            if (group.userTagInfos == null) {
                continue;
            }

            for (UserTagItem tag : group.userTagInfos) {
                if (tag.fid == cancelTag.fid && tag.id == cancelTag.id) {
                    tag.selected = 0;
                }
            }
        }
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1285)
        public void onRecvUserTagList(boolean succ, UserTagInfo info) {
            // The progress view is hidden whether or not the load succeeded.
            setLoadingVisible(false);
            if (!succ || info == null) {
                int loadState = loadingLayout.getState();
                // If the loading layout is in state 0, the failure switches it to the error view.
                // In any other state, the content shown stays and only a toast appears.
                if (loadState == 0) {
                    loadingLayout.showError();
                } else {
                    ActivityLauncher.showErrorToast(LabelEditActivity.this, "加载标签失败");
                }
                return;
            }

            loadingLayout.showContent();

            tagInfo = info;
            // The working list is replaced by the server's selected flags, so changes not yet
            // saved are lost when the list reloads.
            selectedTags = collectSelectedTags();
            // isEmptyList covers both null and empty; otherwise the count equals the list size.
            TagCountHelper.setTagCount(StringUtils.isEmptyList(selectedTags) ? 0 : selectedTags.size());

            refreshTagViews();
        }

        @EventNotifyCenter.MessageHandler(message = 1286)
        public void onUserTagSubmit(boolean succ, SimpleBaseInfo info) {
            setLoadingVisible(false);
            // On failure, the server's message is shown when one is given, otherwise a default
            // network message. The screen stays open so the user can save again.
            if (!succ || info == null) {
                String tip = "标签提交失败，网络问题!";
                if (info != null && !StringUtils.isEmpty(info.msg)) {
                    tip = info.msg;
                }
                ActivityLauncher.showErrorToast(LabelEditActivity.this, tip);
            } else {
                Intent data = new Intent();
                String tagTitles = buildTitlesString();
                // The result carries only the comma-joined titles, built from selectedTags when
                // the reply arrives.
                data.putExtra("RESULT_STRING", tagTitles);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        /**
         * 删除某个通用标签的事件：去掉该标签在tagInfo中的选中状态，并刷新通用标签
         */
        @EventNotifyCenter.MessageHandler(message = 1287)
        public void onDeleteCommonTag(UserTagItem tagItem) {
            // The tag leaves the working list, then its flag is cleared in tagInfo, before
            // refreshCommonTags rebuilds the groups from tagInfo.
            selectedTags.remove(tagItem);
            deselectTag(tagItem);
            refreshCommonTags();
        }

        /**
         * 从chooseTagsView中删除某个自定义标签的事件
         */
        @EventNotifyCenter.MessageHandler(message = 1288)
        public void onDeleteCustomTag(UserTagItem tagItem) {
            // Custom tags have no group view, so only the working list and the chip view change.
            selectedTags.remove(tagItem);
            chooseTagsView.removeTag(tagItem);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the handler so replies and delete events no longer reach this activity.
        EventNotifyCenter.remove(callbackHandler);
    }
}
