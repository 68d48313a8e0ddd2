/*
 * Tracks up to three H5 games, each shown in one of three fixed container activity classes.
 * activityRoutes maps the MD5 of a game's appid to the container class serving it, while
 * runningGames and runningAppIds hold the game objects and ids side by side. launchGame,
 * closeGame, closeAllGames and pruneClosedGames update all three together. Changes reach
 * registered GameH5Listener objects through a main-looper Handler, which passes along the
 * runningGames list itself. getInstance creates the singleton lazily on its first call.
 */
package com.welvavan.ui.game.h5.running;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.framework.base.utils.Toasts;
import com.welvavan.module.GameInfo;
import com.welvavan.resources.R;
import com.welvavan.ui.game.h5.H5BaseGameActivity;
import com.welvavan.ui.game.h5.container.H5GameContainerActivityOne;
import com.welvavan.ui.game.h5.container.H5GameContainerActivityThree;
import com.welvavan.ui.game.h5.container.H5GameContainerActivityTwo;
import com.welvavan.ui.game.h5.dialog.OnlineGameListDialog;
import com.welvavan.ui.game.h5.popup.FloatWindowBuilder;
import com.welvavan.ui.game.h5.stack.H5ActivityStack;
import com.welvavan.utils.DraftPrefs;
import com.welvavan.widget.dialog.DialogWindowUtil;
import com.welvavan.widget.dialog.LicenseAgreementDialog;
import com.welvavan.framework.base.utils.crypto.Md5Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameH5Manager {

    private static GameH5Manager instance;
    /**
     * Equals the number of container classes; it serves as the initial capacity and as the launch
     * limit checked against activityRoutes.
     */
    public static final int MAX_RUNNING_GAMES = 3;

    /**
     * LinkedHashMap keeps insertion order, so pruneClosedGames visits routes in the order the
     * games were started. Keys are Md5Utils.md5 of the appid's decimal string.
     */
    private final HashMap<String, Class<?>> activityRoutes = new LinkedHashMap<>(MAX_RUNNING_GAMES);
    /**
     * These two lists gain an entry together in launchGame and lose entries together in the close
     * and prune paths.
     */
    private final List<GameInfo> runningGames = new ArrayList<>(MAX_RUNNING_GAMES);
    private final List<Long> runningAppIds = new ArrayList<>(MAX_RUNNING_GAMES);

    public static final int MSG_GAMES_ADDED = 0x11;
    public static final int MSG_GAMES_REMOVED = 0x12;
    public static final int MSG_GAMES_CHANGED = 0x13;

    private final ArrayList<GameH5Listener> mListeners = new ArrayList<>();

    /**
     * Bound to the main looper so listener callbacks run on the UI thread whichever thread posted
     * the message; only the added and removed codes are dispatched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GAMES_ADDED:
                    for (GameH5Listener listener : mListeners) {
                        // msg.obj is the runningGames list itself rather than a snapshot, so
                        // listeners see its contents at delivery time, not at posting time.
                        final List<GameInfo> data = (List<GameInfo>) msg.obj;
                        listener.onGamesAdded(data);
                    }
                    break;
                case MSG_GAMES_REMOVED:
                    for (GameH5Listener listener : mListeners) {
                        final List<GameInfo> data = (List<GameInfo>) msg.obj;
                        listener.onGamesRemoved(data);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private GameH5Manager() {
    }

    public void addListener(GameH5Listener listener) {
        // Uses equals, so registering the same listener twice leaves a single entry.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(GameH5Listener listener) {
        mListeners.remove(listener);
    }

    public static GameH5Manager getInstance() {
        if (instance == null) {
            instance = new GameH5Manager();
        }
        return instance;
    }

    /**
     * Returns the internal list rather than a copy, so caller changes alter the manager's state.
     */
    public List<GameInfo> getRunningGames() {
        return runningGames;
    }

    //  启动游戏
    public void launchGame(final Activity context, final GameInfo data) {
        // When the license pref is unset or false, shows the agreement dialog; agreeing calls
        // launchGame again with the same arguments, which checks the pref again.
        if (!DraftPrefs.getInstance().getBoolean("user_read_game_serve_license", false)) {
            final Dialog gameLicenseDialog = new LicenseAgreementDialog(context, new LicenseAgreementDialog.LicenseAgreementCallback() {
                @Override
                public void onAgreed() {
                    launchGame(context, data);
                }
            });
            DialogWindowUtil.showSafely(context, gameLicenseDialog);
        } else {
            // Attaches a 71dp-wide float window flush with the right screen edge; for example, on
            // a 1080px screen at density 3 the width is 213px and x is 1080 − 213 = 867.
            FloatWindowBuilder.newBuilder(context)
                    .setLayoutId(R.layout.popup_h5_game_layout)
                    .setShowOnActivities(false, H5BaseGameActivity.class)
                    .setWidth(DensityUtils.dipToPx(context, 71))
                    .setWindowX(DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(context, 71))
                    .setWindowYRatio(1, 0.3f)
                    .setDimAmount(0.5F)
                    .build()
                    .attach(context);
            String md5 = Md5Utils.md5(String.valueOf(data.appid));
            // Counts the entries in runningAppIds equal to this appid; the comparison unboxes each
            // Long.
            List<Long> matchAppIds = new ArrayList<>();
            for (Long id : runningAppIds) {
                if (data.appid == id) {
                    matchAppIds.add(id);
                }
            }
            // Branch order: more than one match lists all running games, an existing route reopens
            // its container, a full route table shows the limit toast, and otherwise a new
            // container starts.
            if (matchAppIds.size() > 1) {
                new OnlineGameListDialog(context, runningGames).show();
            } else if (activityRoutes.containsKey(md5)) {
                Class<?> aClass = activityRoutes.get(md5);
                Intent intent = new Intent(context, aClass);
                intent.putExtra("INTENT_GAME_DATA", data);
                context.startActivity(intent);
            } else if (activityRoutes.size() == MAX_RUNNING_GAMES) {
                View view = View.inflate(context, R.layout.toast_view, null);
                TextView textView = (TextView) view.findViewById(R.id.toast_msg);
                textView.setText("最多同时运行3个游戏");
                Toast toast = new Toasts(context);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            } else {
                // The route is recorded inside startContainerActivity before the lists grow and
                // listeners are told.
                startContainerActivity(md5, data, context);
                runningAppIds.add(data.appid);
                runningGames.add(data);
                notifyListeners(MSG_GAMES_ADDED);
            }
        }
    }

    //  打开游戏
    public void openGame(Context context, GameInfo data) {
        // Unlike launchGame, this only reopens an existing route and does nothing for a game that
        // has no container.
        if (activityRoutes.containsKey(Md5Utils.md5(String.valueOf(data.appid)))) {
            Class<?> aClass = activityRoutes.get(Md5Utils.md5(String.valueOf(data.appid)));
            Intent intent = new Intent(context, aClass);
            intent.putExtra("INTENT_GAME_DATA", data);
            context.startActivity(intent);
        }
    }

    /**
     * For each route whose container class is no longer alive in H5ActivityStack, drops the first
     * game whose appid hashes to that key, removes the route and notifies once per pruned route.
     */
    public void pruneClosedGames() {
        Set<Map.Entry<String, Class<?>>> entries = activityRoutes.entrySet();
        Iterator<Map.Entry<String, Class<?>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Class<?>> item = iterator.next();
            if (!H5ActivityStack.isActivityAlive(item.getValue())) {
                String key = item.getKey();
                for (GameInfo info : runningGames) {
                    if (Md5Utils.md5(String.valueOf(info.appid)).equals(key)) {
                        // The Long cast selects List.remove(Object), removing the value; a raw
                        // long would pick remove(int) and treat the id as an index.
                        runningAppIds.remove((Long) info.appid);
                        runningGames.remove(info);
                        // Leaving the for-each right after changing runningGames avoids a
                        // ConcurrentModificationException on the next iteration.
                        break;
                    }
                }
                // Removing through the iterator is required while walking the map's entry set;
                // calling activityRoutes.remove here would break the iteration.
                iterator.remove();
                notifyListeners(MSG_GAMES_REMOVED);
            }
        }
    }

    /**
     * Acts only when a route exists and the stack returns an activity passing the finishing and
     * destroyed check; otherwise every collection stays unchanged.
     */
    public void closeGame(GameInfo data) {
        if (activityRoutes.containsKey(Md5Utils.md5(String.valueOf(data.appid)))) {
            Class<?> aClass = activityRoutes.get(Md5Utils.md5(String.valueOf(data.appid)));
            H5BaseGameActivity h5Activity = H5ActivityStack.getActivity(aClass);
            if (h5Activity != null && (!h5Activity.isFinishing() || !h5Activity.isDestroyed()) ) {
                // On API 21 and later, finishAndRemoveTask also removes the task from recents;
                // older releases fall back to finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    h5Activity.finishAndRemoveTask();
                } else {
                    h5Activity.finish();
                }
                runningAppIds.remove((Long)data.appid);
                runningGames.remove(data);
                activityRoutes.remove(Md5Utils.md5(String.valueOf(data.appid)));
                notifyListeners(MSG_GAMES_REMOVED);
            }
        }
    }

    public void closeAllGames() {
        // Walks the weak references in H5ActivityStack; for each activity still referenced and
        // passing the state check, it finishes that activity, clears all three collections and
        // posts a removal notice.
        Iterator<WeakReference<H5BaseGameActivity>> tasks = H5ActivityStack.getActivityIterator();
        while (tasks.hasNext()) {
            WeakReference<H5BaseGameActivity> h5Activity = tasks.next();
            if (h5Activity.get() != null && (!h5Activity.get().isFinishing() || !h5Activity.get().isDestroyed()) ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    h5Activity.get().finishAndRemoveTask();
                } else {
                    h5Activity.get().finish();
                }
                runningAppIds.clear();
                runningGames.clear();
                activityRoutes.clear();
                notifyListeners(MSG_GAMES_REMOVED);
            }
        }
    }

    /**
     * Takes the first container class among One, Two and Three that is not alive; for example,
     * with One alive and Two free it uses Two. launchGame calls this only while activityRoutes
     * holds fewer than MAX_RUNNING_GAMES entries.
     */
    private void startContainerActivity(String md5String, GameInfo data, Context context) {
        Class<?> routeAddress = null;
        Intent intent = null;
        if (!H5ActivityStack.isActivityAlive(H5GameContainerActivityOne.class)) {
            intent = new Intent(context, H5GameContainerActivityOne.class);
            routeAddress = H5GameContainerActivityOne.class;
        } else if (!H5ActivityStack.isActivityAlive(H5GameContainerActivityTwo.class)) {
            intent = new Intent(context, H5GameContainerActivityTwo.class);
            routeAddress = H5GameContainerActivityTwo.class;
        } else if (!H5ActivityStack.isActivityAlive(H5GameContainerActivityThree.class)) {
            intent = new Intent(context, H5GameContainerActivityThree.class);
            routeAddress = H5GameContainerActivityThree.class;
        }
        intent.putExtra("INTENT_GAME_DATA", data);
        context.startActivity(intent);
        // Stores the chosen class under the game's MD5 key so that later launches, opens and
        // closes find this container.
        activityRoutes.put(md5String, routeAddress);
    }

    private void notifyListeners(int what) {
        // obtainMessage reuses a pooled Message already targeted at this handler.
        Message message = handler.obtainMessage();
        message.what = what;
        message.obj = runningGames;
        handler.sendMessage(message);
    }

    /**
     * Both callbacks run on the main thread and receive the current runningGames list.
     */
    public interface GameH5Listener {
        void onGamesAdded(List<GameInfo> data);

        void onGamesRemoved(List<GameInfo> data);
    }
}
