/*
 * Shows the comment list for one game inside a scrollable tab, building a CommentCuzLayout each
 * time the view is created and passing scroll checks and flings on to its inner list. The game id
 * and sort mode come from the arguments on first creation and from the saved state afterwards. A
 * callback handler is registered in onCreate and removed in onDestroy: sort events update
 * commentSort and the layout, detail events for this game go to setSubscribeDetail, and result
 * messages are toasted only for this fragment's session. The subscribe detail is cached so its
 * colors can be applied once a layout exists.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ColorUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.area.SubscribeDetail;
import com.welvavan.ui.base.ScrollableFragment;
import com.welvavan.utils.ToastUtil;

public class SubscribeCommentCuzFragment extends ScrollableFragment {

    public static final String TAG = "ResourceCommentCuzFragment";
    public static final String TITLE = "评论";

    public static final String KEY_GAME_ID = "GAME_ID";
    public static final String KEY_COMMENT_SORT = "GAME_COMMENT_SORT";

    private PullToRefreshListView listView;

    private CommentCuzLayout commentLayout;

    private long mGameId;
    /**
     * Only the handlers and onActivityResult change this, to 0 or 1; it is saved so a recreated
     * fragment keeps the chosen sort.
     */
    private int commentSort = 0;
    /**
     * Built once per instance and handed to the layout; onCompliant drops messages whose session
     * differs. It is not saved, so a recreated fragment gets a new value.
     */
    private String sessionId = String.valueOf(System.currentTimeMillis());

    /**
     * Can arrive before the view exists; onCreateView passes it to setSubscribeDetail again so the
     * colors still reach the new layout.
     */
    private SubscribeDetail subscribeDetail;

    private CallbackHandler callbackHandler = new CallbackHandler() {
        // These handlers pass true to setFlag, while the onActivityResult path passes false;
        // without a layout the event is ignored and commentSort stays unchanged.
        @EventNotifyCenter.MessageHandler(message = 1537)
        public void onRecvDefault() {
            if (commentLayout != null) {
                commentSort = 0;
                commentLayout.setFlag(0, true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1538)
        public void onRecvSorting() {
            if (commentLayout != null) {
                commentSort = 1;
                commentLayout.setFlag(1, true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 532)
        public void onRecvSubscribeDetail(boolean bSuc, SubscribeDetail detail) {
            // Each of the three checks must pass before appid is read; a detail for another game
            // is only logged, so the cached detail is not replaced.
            if (bSuc && detail != null && detail.gameinfo != null) {
                if (detail.gameinfo.appid == mGameId) {
                    setSubscribeDetail(detail);
                } else {
                    Logger.d(TAG, "onRecvSubscribeDetail gameId not match");
                }
            } else {
                Logger.e(TAG, "onRecvSubscribeDetail fail, detail = " + detail);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 600)
        public void onCompliant(String sessionId, boolean isSuccess, String msg) {
            // The field is never null, so a null sessionId argument simply fails the comparison
            // and the message is dropped.
            if (!SubscribeCommentCuzFragment.this.sessionId.equals(sessionId))
                return;

            ToastUtil.show(getActivity(), msg);
        }
    };

    public static SubscribeCommentCuzFragment newInstance(long gameId, int sort) {
        Bundle args = new Bundle();
        args.putLong(KEY_GAME_ID, gameId);
        args.putInt("arg.Color", R.color.act_person_gray);
        args.putInt(KEY_COMMENT_SORT, sort);
        SubscribeCommentCuzFragment f = new SubscribeCommentCuzFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments; a saved bundle without a sort falls back
        // to 0.
        if (savedInstanceState == null) {
            mGameId = getArguments().getLong(KEY_GAME_ID);
            commentSort = getArguments().getInt(KEY_COMMENT_SORT);
        } else {
            mGameId = savedInstanceState.getLong(KEY_GAME_ID);
            commentSort = savedInstanceState.getInt(KEY_COMMENT_SORT, 0);
        }

        // Registration is tied to the fragment, not the view, so the handlers outlive view
        // recreation; this is why each one checks commentLayout for null.
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        // When the view is rebuilt, for example after returning from the back stack, the old
        // layout's listeners are removed before it is replaced.
        if (commentLayout != null) {
            commentLayout.removeListener();
        }
        commentLayout = new CommentCuzLayout(getActivity(), getActivity(), mGameId, "", commentSort, sessionId);
        listView = commentLayout.findViewById(R.id.list);
        // A null cached detail is ignored inside setSubscribeDetail.
        setSubscribeDetail(subscribeDetail);
        return commentLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (commentLayout != null) {
            commentLayout.removeListener();
        }
        EventNotifyCenter.remove(callbackHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_GAME_ID, mGameId);
        outState.putInt(KEY_COMMENT_SORT, commentSort);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A missing COMMENT_STATUS extra reads as 0, so it also switches the list to sort 1.
        if (requestCode == 545 && resultCode == Activity.RESULT_OK &&
                data != null) {
            final int commentStatus = data.getIntExtra("COMMENT_STATUS", 0);
            if (commentStatus == 0) {
                commentSort = 1;
                commentLayout.setFlag(1, false);
            }
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return TITLE;
    }

    @Override
    public String getTabName() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // View.canScrollVertically exists only from API 14, so older devices report that the list
        // cannot scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return listView != null && listView.getRefreshableView() != null &&
                    listView.getRefreshableView().canScrollVertically(direction);
        } else {
            return false;
        }
    }

    @Override
    public void onFlingOver(int y, long duration) {
        if (listView != null && listView.getRefreshableView() != null) {
            // scroll the inner list rather than this fragment's root view
            listView.getRefreshableView().smoothScrollBy(y, (int) duration);
        }
    }

    /**
     * Does nothing until onCreateView has built the layout.
     */
    public void setColors(int backgroundColorPressed, int fontColor1st, int fontColor2nd,
                          int separatorColor, int backgroundColorQuote) {
        if (commentLayout != null) {
            commentLayout.applyColors(backgroundColorPressed, fontColor1st, fontColor2nd,
                    separatorColor, backgroundColorQuote);
        }
    }

    private void applyDetailColors(SubscribeDetail detail) {
        // All five gameinfo colors must be valid, or nothing is applied and only a warning is
        // logged; no partial theme is set.
        if (!ColorUtils.isValidColor(detail.gameinfo.backgroundColor) ||
                !ColorUtils.isValidColor(detail.gameinfo.fontColor1st) ||
                !ColorUtils.isValidColor(detail.gameinfo.fontColor2nd) ||
                !ColorUtils.isValidColor(detail.gameinfo.separatorColor) ||
                !ColorUtils.isValidColor(detail.gameinfo.backgroundColorQuote)) {
            Logger.w(TAG, "invalid color backgroundColor(%s) fontColor1st(%s) fontColor2nd(%s) separatorColor(%s) backgroundColorQuote(%s)",
                    detail.gameinfo.backgroundColor, detail.gameinfo.fontColor1st,
                    detail.gameinfo.fontColor2nd, detail.gameinfo.separatorColor,
                    detail.gameinfo.backgroundColorQuote);
            return;
        }

        int backgroundColorPressed;
        // Only the pressed background has a fallback, a translucent black, because it comes from
        // the detail itself rather than from gameinfo.
        if (!ColorUtils.isValidColor(detail.backgroundColorPressed)) {
            backgroundColorPressed = Color.parseColor("#33000000");
        } else {
            backgroundColorPressed = Color.parseColor(detail.backgroundColorPressed);
        }

        int fontColor1st = Color.parseColor(detail.gameinfo.fontColor1st);
        int fontColor2nd = Color.parseColor(detail.gameinfo.fontColor2nd);
        int separatorColor = Color.parseColor(detail.gameinfo.separatorColor);
        int backgroundColorQuote = Color.parseColor(detail.gameinfo.backgroundColorQuote);

        setColors(backgroundColorPressed, fontColor1st, fontColor2nd,
                separatorColor, backgroundColorQuote);
    }

    public void setSubscribeDetail(SubscribeDetail detail) {
        subscribeDetail = detail;

        // The detail is cached even when the layout is missing, so a later onCreateView can apply
        // it.
        if (commentLayout == null || subscribeDetail == null) {
            return;
        }

        applyDetailColors(detail);
    }
}
