/*
 * A FrameLayout that is added as an attached-dialog window over an activity's token and shows the
 * running H5 games, with a button that opens the full game list dialog. Window position lives in
 * mLayoutParams and is mirrored in mX/mY; every change goes through updateViewLayout until
 * dismiss. While attached, it listens to GameH5Manager for game list changes and to
 * EventNotifyCenter for theme changes. When the running game list is or becomes empty, it detaches
 * the whole FloatWindow. Vertical moves beyond 5 px are intercepted so that FloatWindow's drag
 * listener receives them.
 */
package com.welvavan.ui.game.h5.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.UriUtils;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.pref.PermissionResult;
import com.welvavan.res.R;
import com.welvavan.ui.game.h5.dialog.OnlineGameListDialog;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.skin.theme.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏最小化FrameLayout
 *
 */
public class GameMinimizeGestureLayout extends FrameLayout implements GameH5Manager.GameH5Listener, FloatWindowView {

    /**
     * Set by dismiss; once true, every position setter skips updateViewLayout, which needs the
     * view to still be in the window manager.
     */
    private boolean dismissed = false;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams mLayoutParams;

    private ListView gameList;
    private GameListAdapter gameAdapter;
    private OnlineGameListDialog gameListDialog;
    private FloatWindow floatWindow;
    private View mView;
    /**
     * Cached window position mirroring mLayoutParams.x/y, returned by getWindowX and getWindowY.
     */
    private int mX;
    private int mY;
    /**
     * The finger's y inside the layout at ACTION_DOWN. FloatWindow subtracts it from the finger's
     * screen y, so the window keeps the same grab offset while dragged.
     */
    public float touchDownY;
    /**
     * Raw screen y of the same ACTION_DOWN. The window follows the finger, so FloatWindow tells a
     * drag from a tap by comparing screen positions.
     */
    public float touchDownRawY;

    public GameMinimizeGestureLayout(FloatWindow floatWindow, Activity activity, IBinder appToken) {
        super(activity);
        this.floatWindow = floatWindow;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.format = PixelFormat.RGBA_8888;
        // The activity's window token makes this a sub-window of that activity, which the
        // TYPE_APPLICATION_ATTACHED_DIALOG set in init requires.
        mLayoutParams.token = appToken;
        mLayoutParams.windowAnimations = android.R.style.Animation_Translucent;
        // No limits lets the window sit partly off screen, not touch modal passes touches outside
        // it to the windows behind, and not focusable leaves key input with the activity.
        mLayoutParams.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // The dialog starts with the games running at construction time.
        gameListDialog = new OnlineGameListDialog(activity, GameH5Manager.getInstance().getRunningGames());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        GameH5Manager.getInstance().addListener(this);
        EventNotifyCenter.add(PermissionResult.class, themeHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every registration made in onAttachedToWindow is undone here. The dialog is also taken off
        // GameH5Manager's listeners, so neither object gets game updates once the window is gone.
        EventNotifyCenter.remove(themeHandler);
        GameH5Manager.getInstance().removeListener(gameListDialog);
        GameH5Manager.getInstance().removeListener(this);
    }

    @Override
    public void setSize(int w, int h) {
        mLayoutParams.width = w;
        mLayoutParams.height = h;
    }

    @Override
    public void dismiss() {
        dismissed = true;
        // The dialog opened from the list button is closed together with the window.
        windowManager.removeView(this);
        gameListDialog.dismiss();
    }

    public void removeImmediately() {
        windowManager.removeViewImmediate(this);
    }

    @Override
    public void setPosition(int x, int y) {
        if (!dismissed) {
            mLayoutParams.x = mX = x;
            mLayoutParams.y = mY = y;
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    @Override
    public void setWindowX(int x) {
        if (!dismissed) {
            mLayoutParams.x = mX = x;
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    @Override
    public void setWindowY(int y) {
        if (!dismissed) {
            mLayoutParams.y = mY = y;
            windowManager.updateViewLayout(this, mLayoutParams);
        }
    }

    @Override
    public int getWindowX() {
        return mX;
    }

    @Override
    public int getWindowY() {
        return mY;
    }

    @Override
    public void setGravity(int gravity, int x, int y) {
        mLayoutParams.gravity = gravity;
        // Only stored in the layout params; they take effect when init adds the window.
        mLayoutParams.x = mX = x;
        mLayoutParams.y = mY = y;
    }

    @Override
    public void setDimAmount(Float dimAmount) {
        mLayoutParams.dimAmount = dimAmount;
    }

    @Override
    public void init() {
        try {
            // A view can have only one parent, so it is taken off any previous parent before being
            // added here.
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            addView(mView);
            // Set just before adding, as an attached dialog over the token given in the
            // constructor.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            windowManager.addView(this, mLayoutParams);
        } catch (Exception e) {
            // If adding failed after the layout already had a parent, it is removed again; with no
            // parent there is nothing to undo.
            if (mView != null && getParent() != null) {
                windowManager.removeView(this);
            }
        }
    }

    int touchStartY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taps stay with the children (list rows, open button); only a vertical move of more than
        // 5 px is taken, which hands the gesture to FloatWindow's OnTouchListener. Example: a
        // press at y 100.7 stores 100, and a move to 106 differs by 6 and is intercepted.
        boolean isIntercept = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = (int) ev.getY();
                touchDownY = ev.getY();
                touchDownRawY = ev.getRawY();
                isIntercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - touchStartY) > 5) {
                    isIntercept = true;
                } else {
                    isIntercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return isIntercept;
    }

    @Override
    public void setView(View view) {
        // With no running game there is nothing to show, so the whole float window is detached and
        // mView stays unset, which leaves gameAdapter null for the listener callbacks.
        if (GameH5Manager.getInstance().getRunningGames().size() == 0) {
            floatWindow.detach();
            return;
        }

        mView = view;

        gameList = (ListView) mView.findViewById(R.id.lv_h5_game_list);
        ImageView ivOpenGameDetailList = (ImageView) mView.findViewById(R.id.iv_open_game_detail_list);

        mView.setBackground(ThemeUtils.isDayMode() ?
                getResources().getDrawable(R.drawable.bg_h5_popup_day) :
                getResources().getDrawable(R.drawable.bg_h5_popup_night)
        );

        // The adapter keeps its own copy of the running games; later changes arrive through
        // onGamesAdded and onGamesRemoved.
        gameAdapter = new GameListAdapter(view.getContext());
        gameAdapter.setGames(GameH5Manager.getInstance().getRunningGames());
        gameList.setAdapter(gameAdapter);

        ivOpenGameDetailList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!gameListDialog.isShowing()) {
                    gameListDialog.show();
                }
            }
        });


    }

    @Override
    public void onGamesAdded(List<GameInfo> gameList) {
        // Null while setView has not built the list, including when it returned early.
        if (gameAdapter == null) {
            return;
        }
        gameAdapter.setGames(gameList);
    }

    @Override
    public void onGamesRemoved(List<GameInfo> gameList) {
        if (gameAdapter == null) {
            return;
        }
        // 更新数据
        gameAdapter.setGames(gameList);
        if (gameList.size() == 0) {
            floatWindow.detach();// 小游戏列表为空销毁浮动窗口以及列表等基础层的view
            return;
        }
    }

    private static class GameListAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * The adapter's own list; setGames clears and refills it, so the caller's list is not
         * kept.
         */
        private final List<GameInfo> games = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getGame(position);
        }

        public GameListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return games.size();
        }

        public GameInfo getGame(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id changes when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag instead of looking up the logo
            // view again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_h5_game_logo_item, parent, false);
                holder = new ViewHolder();
                holder.logoView = (PaintView) convertView.findViewById(R.id.pv_h5_game_logo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindView(convertView, holder, getGame(position));

            return convertView;
        }

        private void bindView(View convertView, ViewHolder holder, final GameInfo item) {
            // Loads the logo in the 160 format with a placeholder chosen by theme and 8 dp rounded
            // corners.
            holder.logoView.setUriWithFormat(UriUtils.parseUrl(item.applogo), Config.NetFormat.FORMAT_160)
                    .setPlaceHolderResId(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal :
                            R.drawable.place_holder_night_normal)
                    .setRadius(DensityUtils.dipToPx(mContext, 8))
                    .loadImage();

            // Tapping a row opens that game through GameH5Manager.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameH5Manager.getInstance().openGame(v.getContext(), item);
                }
            });
        }

        public void setGames(List<GameInfo> games) {
            this.games.clear();
            // When StringUtils.isNotEmpty reports the list empty, the adapter stays cleared.
            if (StringUtils.isNotEmpty(games)) {
                this.games.addAll(games);
            }
            this.notifyDataSetChanged();
        }

        private static class ViewHolder {

            PaintView logoView;
        }
    }

    /**
     * Registered in onAttachedToWindow under the PermissionResult key and removed in
     * onDetachedFromWindow.
     */
    @SuppressLint("HandlerLeak")
    private final CallbackHandler themeHandler = new CallbackHandler() {
        // Handles message 0 of the PermissionResult notifications and passes its int argument to
        // applyTheme.
        @EventNotifyCenter.MessageHandler(message = 0)
        public void onRecvThemeChanged(int theme) {
            applyTheme(theme);
        }
    };

    /**
     * Any value other than 1 selects the day background.
     */
    private void applyTheme(int theme) {
        // 1 为夜间模式
        if (theme == 1) {
            mView.setBackground(getResources().getDrawable(R.drawable.bg_h5_popup_night));
        } else {
            mView.setBackground(getResources().getDrawable(R.drawable.bg_h5_popup_day));
        }
    }
}
