/*
 * Lists the user's post drafts, opens a draft for editing and deletes drafts. init sets up the
 * title bar, list and adapter, then sends the list request. The 12866 handler fills the adapter
 * and picks the empty or content view. Ticking a row's checkbox records its draftId in the adapter
 * and sends a destroy request for that draft. The 12867 handler then removes every recorded draft,
 * shows the empty view if none are left, and broadcasts 12864 with the reply's draftCount. Results
 * from request code 1 either close the screen or reload the list.
 */
package com.welvavan.ui.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.skin.theme.ThemeUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.ActivityLauncher;
import com.welvavan.resource.R;
import com.welvavan.data.topic.PostDraftInfo;
import com.welvavan.data.topic.TopicDraftCallbackItem;
import com.welvavan.data.topic.TopicDraftListInfo;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.DateUtils;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DraftBoxListActivity extends HTBaseLoadingActivity {
    private final String TAG = DraftBoxListActivity.class.getSimpleName();

    private PullToRefreshListView listView;
    private DraftAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box_list);
        // The handler is registered before init sends the list request and is removed in
        // onDestroy.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void init() {
        initTitleBar();
        findListView();
        initAdapter();
        // The reply arrives through the 12866 handler, which moves the screen out of loading.
        requestDraftList();
        showLoading();
    }

    private void requestDraftList() {
        TopicRequestManager.getInstance().requestPostDraftBoxList();
    }

    private void initTitleBar() {
        setTitleText("草稿箱");
        bodyView.setVisibility(View.GONE);
        downloadLayout.setVisibility(View.GONE);
    }

    private void initAdapter() {
        adapter = new DraftAdapter(this);
        listView.setAdapter(adapter);
        // Pull-to-refresh is off, so the list reloads only through onRetry or onActivityResult.
        listView.setPullToRefreshEnabled(false);
    }

    private void findListView() {
        listView = (PullToRefreshListView) findViewById(R.id.pl_draft_box_list);
    }

    @Override
    protected View getEmptyView() {
        TextView emptyText = new TextView(this);
        emptyText.setText("暂时没有帖子草稿哦～");
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_draft_info, 0, 0);
        emptyText.setCompoundDrawablePadding(DensityUtils.dipToPx(this, 16));
        return emptyText;
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        requestDraftList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks need request code 1. Result 4625 passes RESULT_OK back and closes this
        // screen, and result 290 re-requests the list. Because the result codes differ, at most
        // one branch runs, and other codes are ignored.
        if (requestCode == 1 && resultCode == 4625) {
            setResult(RESULT_OK);
            finish();
        }

        if (requestCode == 1 && resultCode == 290) {
            requestDraftList();
        }
    }

    @SuppressLint("HandlerLeak")
    private final CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 12866)
        public void onRecDraftListResult(boolean success, TopicDraftListInfo info) {
            if (success && info != null) {
                // The adapter is filled whether or not the list counts as empty; only the visible
                // state differs.
                if (StringUtils.isEmpty(info.postDrafts)) {
                    showEmpty();
                } else {
                    showContent();
                }

                adapter.setDrafts(info.postDrafts);
            } else {
                // While getState() is 0 the whole screen shows the error state. Otherwise the
                // current list stays and a notice shows the server's msg, or the default text.
                if (getState() == 0) {
                    showError();
                } else {
                    String msg = "网络错误";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ActivityLauncher.showNotice(DraftBoxListActivity.this, msg);
                }
            }

        }

        @EventNotifyCenter.MessageHandler(message = 12867)
        public void onRecDraftDeleteResult(boolean success, TopicDraftCallbackItem info) {
            if (success && info != null) {
                String msg = "删除成功";
                if (StringUtils.isNotEmpty(info.msg)) {
                    msg = info.msg;
                }
                // Every draft whose id was recorded by onCheckedChanged is dropped, and the
                // recorded set is cleared.
                adapter.removeChecked();

                // The count is read after removal, so deleting the last draft switches to the
                // empty view.
                if (StringUtils.size(adapter.getDrafts()) <= 0) {
                    showEmpty();
                }

                // Other TopicEvents listeners receive info.draftCount on the UI thread.
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class, 12864, info.draftCount);
                ActivityLauncher.showMessage(DraftBoxListActivity.this, msg);
            } else {
                String msg = "删除失败";
                if (info != null && StringUtils.isNotEmpty(info.msg)) {
                    msg = info.msg;
                }
                // Clearing the ids on failure keeps them from being removed by a later successful
                // delete. The list itself is unchanged.
                adapter.checkedIds.clear();
                ActivityLauncher.showNotice(DraftBoxListActivity.this, msg);
            }
        }
    };

    /**
     * checkedIds holds the draftIds recorded by onCheckedChanged until a successful delete clears
     * them in removeChecked, or a failed delete clears them.
     */
    private static class DraftAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        private final Activity context;
        /**
         * setDrafts refills this list in place, but removeChecked swaps in a new one, so a list
         * obtained earlier from getDrafts goes stale after a delete.
         */
        private List<PostDraftInfo> drafts = new ArrayList<PostDraftInfo>();
        private Set<Integer> checkedIds;

        public DraftAdapter(Activity context) {
            this.context = context;
            checkedIds = new HashSet<Integer>();
        }

        @Override
        public int getCount() {
            return drafts.size();
        }

        @Override
        public Object getItem(int position) {
            return getDraft(position);
        }

        public PostDraftInfo getDraft(int index) {
            return drafts.get(index);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the draftId.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DraftViewHolder holder;

            // A row is inflated once and its holder is kept in the view tag. Recycled rows reuse
            // that holder.
            if (convertView == null) {
                holder = new DraftViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_draft_box_list, parent, false);
                holder.photoView = (PaintView) convertView.findViewById(R.id.pv_draft_photo);
                holder.titleView = (EmojiTextView) convertView.findViewById(R.id.tv_draft_title);
                holder.contentView = (EmojiTextView) convertView.findViewById(R.id.tv_draft_content);
                holder.itemLayout = convertView.findViewById(R.id.cl_draft_box_layout);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_createTime);
                holder.videoTagView = (ImageView) convertView.findViewById(R.id.iv_video_tag);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_delete);
                convertView.setTag(holder);
            } else {
                holder = (DraftViewHolder) convertView.getTag();
            }

            // Reset first, because a recycled row may still show the tag from its previous draft,
            // and bindItem only ever sets it VISIBLE.
            holder.videoTagView.setVisibility(View.GONE);
            bindItem(getDraft(position), holder);

            return convertView;
        }

        private void bindItem(final PostDraftInfo item, DraftViewHolder holder) {
            if (item != null) {
                holder.photoView.setUriWithFormat(UriUtils.parseUrl(item.image), Config.NetFormat.FORMAT_80)
                        .setRadius(DensityUtils.dipToPx(context, 3))
                        .setPlaceHolderResId(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                        .loadImage();
                holder.titleView.setText(item.title);
                holder.contentView.setText(item.desc);
                holder.timeView.setText(DateUtils.formatTime(item.createTime));
                // The tag carries the draft so onCheckedChanged can read its draftId. Tag and
                // listener are both re-set on every bind, so a recycled checkbox always points at
                // its current draft.
                holder.checkBox.setTag(item);
                holder.checkBox.setOnCheckedChangeListener(this);

                if (StringUtils.isNotEmpty(item.voice)) {
                    holder.videoTagView.setVisibility(View.VISIBLE);
                }

                // A CompoundButton toggles, firing onCheckedChanged, before running its click
                // listener. The id is therefore recorded before the destroy request goes out,
                // which removeChecked relies on when the 12867 reply arrives.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TopicRequestManager.getInstance().requestPostDraftDestroy(item.draftId);
                    }
                });

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere else on the row opens the draft for editing by its
                        // draftId.
                        ActivityLauncher.openCompileDraft(context, item.draftId);
                    }
                });
            }
        }

        public void removeChecked() {
            // Builds a filtered copy instead of removing in place. For example, drafts with ids 3,
            // 5 and 8 and recorded ids {5} become 3 and 8.
            List<PostDraftInfo> newData = new ArrayList<PostDraftInfo>();

            for (PostDraftInfo draft : drafts) {
                if (!checkedIds.contains(draft.draftId)) {
                    newData.add(draft);
                }
            }

            checkedIds.clear();
            drafts = newData;
            notifyDataSetChanged();
        }

        public List<PostDraftInfo> getDrafts() {
            return drafts;
        }

        public void setDrafts(List<PostDraftInfo> postDraftInfos) {
            // The existing list object is cleared and refilled.
            drafts.clear();
            drafts.addAll(postDraftInfos);
            notifyDataSetChanged();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // recorded ids are dropped from the list once a delete succeeds
            PostDraftInfo draftInfo = (PostDraftInfo) buttonView.getTag();
            // The cast relies on bindItem having tagged the checkbox with its PostDraftInfo.
            int id = draftInfo.draftId;
            // Every checked change records the id, whichever way the box moved. The set never
            // shrinks until removeChecked or a failed delete.
            checkedIds.add(id);
        }

        private static class DraftViewHolder {
            private PaintView photoView;
            private EmojiTextView titleView;
            private EmojiTextView contentView;
            private TextView timeView;
            private CheckBox checkBox;
            private ImageView videoTagView;
            private View itemLayout;
        }
    }
}
