/*
 * Shows the logged-in user's history of instantly played H5 games, or a login prompt for guests.
 * For guests, onCreateView sets up the prompt. For logged-in users, it builds a header with the
 * played count, attaches PlayHistoryAdapter and requests the history from ResourceRequester. The
 * reply comes back as an event to historyCallback, which is registered in onCreate and removed in
 * onDestroy. The adapter owns the rows and a selection of at most one expanded row. A delete
 * removes the row locally first and then asks for deletion, and the delete-result event only
 * updates the count and the empty state.
 */
package com.welvavan.ui.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skin.theme.ThemeDelegate;
import com.skin.theme.ThemeUtils;
import com.welvavan.ActivityLauncher;
import com.welvavan.app.R;
import com.welvavan.data.UserManager;
import com.welvavan.data.game.ResourceActivityParameter;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.StringHelper;
import com.welvavan.module.PageGameHistoryInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.home.ResourceRequester;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.utils.DrawableUtils;
import com.welvavan.widget.dialog.BindingPhoneDialog;
import com.welvavan.widget.textview.EmojiTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 秒玩记录fragment 秒玩下载模块
 */
public class SecondsPlayFragment extends BaseLoadingFragment {
    private ListView mListView;
    private RelativeLayout emptyTipView;
    private Button goResButton;
    private TextView emptyTipText;

    /**
     * These two are created only in the logged-in branch of onCreateView and stay null for guests.
     */
    private PlayHistoryAdapter historyAdapter;
    private TextView historyCountText;

    private View mView;

    @SuppressLint("HandlerLeak")
    private final CallbackHandler historyCallback = new CallbackHandler() {

        // On success with items, the header shows the count, for example "玩过(3)" for three items,
        // and the adapter receives the list. With no items, the header's parent RelativeLayout is
        // hidden and the empty tip is shown. A failed request switches to the error state.
        @EventNotifyCenter.MessageHandler(message = 12884)
        public void onH5PageGameList(boolean success, PageGameHistoryInfo info) {
            if (success) {
                // Ends the loading state started by showLoading in onCreateView.
                showContent();
                if (info.history.size() > 0) {
                    historyCountText.setText(String.format("玩过(%d)", info.history.size()));
                    historyAdapter.setHistory(info.history);
                } else {
                    ((ViewGroup) historyCountText.getParent()).setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                }
            } else {
                showError();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 12885)
        public void onDeleteH5PageGameHistory(boolean success) {
            if (success) {
                // The adapter removed the row before the request was sent, so getCount is already
                // the new total. A failed delete changes nothing here, and the row stays removed
                // locally.
                historyCountText.setText(String.format("玩过(%d)", historyAdapter.getCount()));
                if (historyAdapter.getCount() == 0) {
                    ((ViewGroup) historyCountText.getParent()).setVisibility(View.GONE);
                    emptyTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    public static SecondsPlayFragment newInstance() {
        return new SecondsPlayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so history results are handled for the
        // fragment's whole lifetime, not just while its view exists.
        EventNotifyCenter.add(TopicEvents.class, historyCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_seconds_play, container, false);
        mListView = (ListView) mView.findViewById(R.id.listViewData);
        emptyTipView = (RelativeLayout) mView.findViewById(R.id.noResTip);
        emptyTipText = (TextView) mView.findViewById(R.id.tip1);
        goResButton = (Button) mView.findViewById(R.id.btnGoRes);
        setTitleBarVisible(false);

        // Guests see the tip and the login button, and no adapter is set. Logged-in users get the
        // header, the adapter and a history request, with the tip hidden until a result shows the
        // history is empty.
        if (!UserManager.getInstance().isLogin()) {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipText.setText("登录查看游玩记录");
            goResButton.setVisibility(View.VISIBLE);
        } else {
            goResButton.setVisibility(View.GONE);
            emptyTipText.setText("暂无数据");
            emptyTipView.setVisibility(View.GONE);

            historyAdapter = new PlayHistoryAdapter(getActivity());
            historyCountText = addHeaderTitle();
            mListView.setAdapter(historyAdapter);
            loadHistory();
            showLoading();
        }
        // The click listener is bound in both branches, although the button is visible only to
        // guests.
        bindGoResClick();
        return mView;
    }

    /**
     * Builds the header row in code: a RelativeLayout with a background picked once from
     * ThemeUtils.isDayMode, holding a 14sp TextView. The cast to RelativeLayout.LayoutParams works
     * because addView has already given the TextView params of that type, which are then edited in
     * place to match the parent width with 11dp top and bottom margins and a 12dp left margin. The
     * background is not recoloured in onThemeApplied. This runs before setAdapter in onCreateView.
     */
    private TextView addHeaderTitle() {
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setBackgroundColor(Color.parseColor(ThemeUtils.isDayMode() ? "#FAFAFA" : "#424242"));
        TextView tv = new TextView(getContext());
        rl.addView(tv);
        tv.setTextSize(14);
        tv.setTextColor(ThemeUtils.getColorStateList(getContext(), R.attr.textColorRingCategory));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        lp.topMargin = DensityUtils.dpToPx(11);
        lp.bottomMargin = DensityUtils.dpToPx(11);
        lp.leftMargin = DensityUtils.dpToPx(12);
        mListView.addHeaderView(rl);
        return tv;
    }

    private void bindGoResClick() {
        goResButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity and then opens the login gate using this
                // fragment's context.
                getActivity().finish();
                ActivityLauncher.openLoginGate(getContext());
            }
        });
    }

    @Override
    protected void configureThemer(ThemeDelegate.ThemeBuilder builder) {
        super.configureThemer(builder);

        // Looks tip1 up through mView, so it depends on onCreateView having already set mView.
        builder.textViewTextColor((TextView) mView.findViewById(R.id.tip1), R.attr.textColorTertiaryNew)
                .compoundDrawable(R.id.tip1, R.attr.backgroundDownloadGameEmpty, 0);
    }

    @Override
    protected void onThemeApplied(int themeId) {
        super.onThemeApplied(themeId);
        // Rebinds the visible rows so they pick up drawables and colours from the newly applied
        // theme. The adapter is null for guests.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(historyCallback);
    }

    private void loadHistory() {
        // Only sends the request; the list is filled when the matching event reaches
        // historyCallback.
        ResourceRequester.getInstance().requestPageGameHistory();
    }

    /**
     * Holds the rows plus selectedAppIds, which never holds more than one appid, because it is
     * cleared before every add. Tapping a row's game area expands that row's settings panel and
     * collapses any other.
     */
    static class PlayHistoryAdapter extends BaseAdapter {
        private Activity context;
        private List<PageGameHistoryInfo.PageGameHistoryItem> historyItems = new ArrayList<>();
        private HashSet<Long> selectedAppIds = new HashSet<>();

        public PlayHistoryAdapter(Activity activity) {
            this.context = activity;
        }

        @Override
        public int getCount() {
            return StringHelper.getSize(historyItems);
        }

        public PageGameHistoryInfo.PageGameHistoryItem getHistoryItem(int position) {
            return historyItems.get(position);
        }

        @Override
        public Object getItem(int i) {
            return getHistoryItem(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so ids shift when an earlier row is deleted.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            // Rows are inflated once and then reused. The holder stored in the tag avoids repeated
            // findViewById calls, and bindView sets every field so a recycled row never shows an
            // earlier item's state.
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listitem_h5_game_task,
                        null);
                holder.gameLayout = convertView.findViewById(R.id.ly_game);
                holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
                holder.nickText = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_game_desc);
                holder.settingLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_download_setting);
                holder.detailLayout = convertView.findViewById(R.id.ll_download_game_detail);
                holder.deleteLayout = convertView.findViewById(R.id.ll_download_game_delete);
                holder.playButton = (Button) convertView.findViewById(R.id.btn_seconds_play);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            final PageGameHistoryInfo.PageGameHistoryItem info = getHistoryItem(position);

            bindView(holder, info, position);

            return convertView;
        }

        private void bindView(final HistoryViewHolder holder, final PageGameHistoryInfo.PageGameHistoryItem info,
                              final int position) {
            // The logo's corner radius is 5dp converted to pixels.
            ActivityLauncher.loadImageRounded(holder.avatarView, info.gameInfo.applogo, (float) ActivityLauncher.dipToPx(context, 5));
            if (StringHelper.hasText(info.gameInfo.categoryname)) {
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setText(info.gameInfo.categoryname);
                // The item's own categoryColor is tried first. Color.parseColor throws for a
                // missing or unparseable value, and a colour derived from the category name is
                // used instead.
                try {
                    holder.categoryText.setTextColor(Color.parseColor(info.gameInfo.categoryColor));
                } catch (Exception e) {
                    holder.categoryText.setTextColor(DrawableUtils.getCategoryColor(info.gameInfo.categoryname, context));
                }
                holder.categoryText.setText(info.gameInfo.categoryname);
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }

            holder.nickText.setText(info.gameInfo.getAppTitle());
            holder.playButton.setText(R.string.second_play);
            // The button's look is fixed rather than themed: the same ARGB colour for the text and
            // for a 1dp stroke with 14dp corners, with 8dp padding on the left and 10dp on the
            // right.
            holder.playButton.setTextColor(Color.parseColor("#FFFB9644"));
            holder.playButton.setBackground(DrawableUtils.createTransparentStrokeDrawable(Color.parseColor("#FFFB9644"),
                    DensityUtils.dipToPx(context, 1), DensityUtils.dipToPx(context, 14)));
            holder.playButton.setPadding(
                    DensityUtils.dipToPx(context, 8), 0,
                    DensityUtils.dipToPx(context, 10), 0);
            holder.playButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.drawable.ic_h5_game_second_play), null);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AccountSecurityInfo accountInfo = UserDataManager.getInstance().getAccountSecurityInfo();
                    // Nothing happens when no account security info is available. A user without a
                    // bound phone gets the binding dialog instead of the game.
                    if (accountInfo != null) {
                        if (!accountInfo.hasBindPhone()) {

                            BindingPhoneDialog.newInstance(context).show();

                        } else {
                            GameH5Manager.getInstance().launchGame(context, info.gameInfo);
                        }
                    }
                }
            });

            // The expanded state comes from selectedAppIds, so a recycled view always matches the
            // item it now shows.
            if (selectedAppIds.contains(info.gameInfo.appid)) {
                holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_downcenter_option_close));
                holder.settingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_home_downcenter_option_open));
                holder.settingLayout.setVisibility(View.GONE);
            }

            // 游戏详情
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ResourceActivityParameter.ResourceActivityParameterBuilder builder =
                            ResourceActivityParameter.ResourceActivityParameterBuilder
                                    .create()
                                    .setGameId(info.gameInfo.appid);
                    ActivityLauncher.openResourceDetail(context, builder.build());
                }
            });

            // 删除游戏
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this row was bound.
                    // notifyDataSetChanged rebinds the visible rows, which refreshes their
                    // captured positions, so the row disappears at once. The delete request then
                    // uses the removed item's id.
                    PageGameHistoryInfo.PageGameHistoryItem result = historyItems.remove(position);
                    notifyDataSetChanged();
                    ResourceRequester.getInstance().requestDeletePageGameHistory(result.id);
                }
            });

            holder.gameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If this appid is the expanded one, the set is emptied; otherwise the set is
                    // replaced by this appid alone. Example: with 7 expanded, tapping 7 collapses
                    // everything, while tapping 9 expands 9 and collapses 7.
                    if (selectedAppIds.contains(info.gameInfo.appid)) {
                        selectedAppIds.clear();
                    } else {
                        selectedAppIds.clear();
                        selectedAppIds.add(info.gameInfo.appid);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void setHistory(List<PageGameHistoryInfo.PageGameHistoryItem> data) {
            // A null or empty list leaves the current rows untouched and only redraws. A non-empty
            // list replaces all rows. The fragment calls this only with a non-empty list.
            if (StringHelper.isNotEmpty(data)) {
                historyItems.clear();
                historyItems.addAll(data);
            }
            notifyDataSetChanged();
        }

        private static class HistoryViewHolder {
            /**
             * View references for one row, looked up once in getView and reused whenever the row
             * is recycled.
             */
            public PaintView avatarView;
            public TextView categoryText;
            public EmojiTextView nickText;
            public View gameLayout;
            public LinearLayout settingLayout;
            public View detailLayout;
            public View deleteLayout;
            public Button playButton;
            public ImageView arrowView;
        }
    }

}
