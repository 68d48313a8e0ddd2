/*
 * Keeps a single floating window that lists running H5 games over whichever activity it is
 * attached to. attach checks the builder's activity filter and detaches from any previous
 * activity. AttachHandler then polls every 100 ms until the activity's decor view has a window
 * token, and hands it to attachLayout, which builds a GameMinimizeGestureLayout from the shared
 * Builder settings. The Builder also stores the home position: setWindowX/Y write to it, and the
 * back move type animates back to it. Touch handling depends on moveType: the window is dragged
 * vertically, and on release it slides to the nearer side edge, returns home, or stays where it
 * is.
 */
package com.welvavan.ui.game.h5.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.welvavan.framework.base.utils.NavigationBarUtils;
import com.welvavan.framework.base.utils.DensityUtils;

/**
 * 浮动窗口
 * TAG {@link MoveType}
 *
 */
public class FloatWindow extends FloatWindowBase {

    /**
     * Shared with the layout setup and every position setter. setWindowX/Y and the ratio setters
     * write the new position back into it, so windowX/windowY hold the last position set through
     * those setters.
     */
    private final FloatWindowBuilder.Builder builder;
    private final LifecycleCallbacks lifecycleCallbacks = new LifecycleCallbacks(this);
    private final AttachHandler attachHandler = new AttachHandler();
    /**
     * Process-wide single instance; once it exists, create returns it and ignores any later
     * builder.
     */
    private static FloatWindow instance;
    private Activity mActivity;
    private GameMinimizeGestureLayout floatLayout;
    private boolean moved = false;
    /**
     * Stops attachLayout from building a second layout; detach clears it so the next attach builds
     * a fresh one.
     */
    private boolean attached = false;
    private float lastTouchX, lastTouchY;
    /**
     * The activity's scaled touch slop in pixels; a release farther than this from the press
     * counts as a drag.
     */
    private int mSlop;
    /**
     * The current slide or return animation; startAnimator clears it when the animation ends, and
     * the next touch cancels it through cancelAnimator.
     */
    private ValueAnimator animator;

    private FloatWindow(FloatWindowBuilder.Builder builder) {
        this.builder = builder;
    }

    /**
     * create one float window
     * 创建浮动窗
     *
     * @param builder Builder
     * @return self
     */
    public static FloatWindow create(FloatWindowBuilder.Builder builder) {
        if (instance == null) {
            instance = new FloatWindow(builder);
        }
        return instance;
    }

    private void attachLayout(final Activity activity, IBinder appToken) {
        try {
            if (!attached) {
                attached = true;
                floatLayout = new GameMinimizeGestureLayout(this, activity, appToken);
                floatLayout.setSize(builder.mWidth, builder.mHeight);
                floatLayout.setGravity(builder.gravity, builder.windowX, builder.windowY);
                floatLayout.setDimAmount(builder.dimAmount);
                // setView must run before init, because init adds the view set here to the layout
                // and then adds the layout to the window manager.
                floatLayout.setView(builder.mView);
                floatLayout.init();
                // Installed only after the layout exists, since the listener is set on
                // floatLayout.
                setupTouchListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attach the window to one activity.
     *
     * @param activity Activity
     */
    @Override
    public void attach(Activity activity) {
        // Attaching again to the activity already held does nothing, and an activity excluded by
        // the filter leaves the window where it is.
        if (shouldShow(activity) && !isCurrentActivity(activity)) {
            // The old activity's lifecycle callbacks, pending attach message and layout are
            // released before switching to the new one.
            detach();
            mActivity = activity;
            mSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
            // The layout needs the activity's window token, which may not exist yet, so
            // AttachHandler retries every 100 ms until it does.
            attachHandler.sendMessageDelayed(attachHandler.obtainMessage(), 100);
            mActivity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private boolean isCurrentActivity(Activity activity) {
        // Returns false when nothing is attached, because mActivity is then null.
        return activity.equals(mActivity);
    }

    /**
     * With showActivities {A} and showOnActivities true, an instance of A returns true and any
     * other activity false; with false the results flip. When no list is set, the window shows
     * everywhere.
     */
    private boolean shouldShow(Activity activity) {
        if (builder.showActivities != null) {
            for (Class aClass : builder.showActivities) {
                if (aClass.isInstance(activity)) {
                    return builder.showOnActivities;
                }
            }
            return !builder.showOnActivities;
        }
        return true;
    }

    /**
     * detach the floatWindow from the activity that it attached.
     */
    @Override
    public void detach() {
        try {
            if (mActivity != null) {
                attached = false;
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                // Drops any queued attach message, so a delayed attachLayout cannot run after
                // detaching.
                attachHandler.removeCallbacksAndMessages(null);
                dismiss();
                // Cleared last, so a later attach to the same activity is not treated as already
                // current.
                mActivity = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void dismiss() {
        if (floatLayout != null) {
            floatLayout.dismiss();
        }
    }

    /**
     * Removes the view synchronously through removeViewImmediate. Unlike dismiss, it neither
     * closes the game list dialog nor marks the layout dismissed.
     */
    public void removeImmediately() {
        if (floatLayout != null) {
            floatLayout.removeImmediately();
        }
    }

    @Override
    public void setWindowX(int x) {
        // Throws IllegalArgumentException for MOVE_LOCKED before anything is changed.
        checkMovable();
        builder.windowX = x;
        floatLayout.setWindowX(x);
    }

    @Override
    public void setWindowY(int y) {
        checkMovable();
        builder.windowY = y;
        floatLayout.setWindowY(y);
    }

    @Override
    public void setWindowXRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
        checkMovable();
        // screenType 0 scales the screen width and any other value the height; for example, ratio
        // 0.25 of a 1080 px width gives 270.
        builder.windowX = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mActivity) : DensityUtils
                .getScreenHeight(mActivity)) * ratio);
        floatLayout.setWindowX(builder.windowX);
    }

    @Override
    public void setWindowYRatio(@ScreenType.ScreenTypeDef int screenType, float ratio) {
        checkMovable();
        builder.windowY = (int) ((screenType == 0 ? DensityUtils.getScreenWidth(mActivity) : DensityUtils
                .getScreenHeight(mActivity)) * ratio);
        floatLayout.setWindowY(builder.windowY);
    }

    @Override
    public int getX() {
        // Read from the layout's cached position, so it also reflects drags and animations that
        // bypass the builder.
        return floatLayout.getWindowX();
    }

    @Override
    public int getY() {
        return floatLayout.getWindowY();
    }

    private void checkMovable() {
        if (builder.moveType == MoveType.MOVE_LOCKED) {
            throw new IllegalArgumentException(
                    "FloatWindow of this tag is not allowed to move!");
        }
    }

    // set drag and touch behavior
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // MOVE_FREE and MOVE_LOCKED install no listener; every other type gets the drag listener below.
        switch (builder.moveType) {
            case MoveType.MOVE_LOCKED:
            case MoveType.MOVE_FREE:
                break;
            default:
                floatLayout.setOnTouchListener(new View.OnTouchListener() {

                    float lastX;
                    float lastY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The window y the finger maps to, measured below the status bar: the raw
                        // screen y minus the status bar height.
                        lastY = event.getRawY()
                                - DensityUtils.getStatusBarHeight(v
                                .getContext());
                        // A new touch stops any running slide or return animation, so it does not
                        // fight the finger.
                        cancelAnimator();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                // For back, only the layout moves, so builder.windowY keeps the
                                // home position the release animation returns to; the other types
                                // use setWindowY, which also stores y in the builder. Example: raw
                                // y 800, status bar 60, press 40 px into the layout gives window y
                                // 700.
                                if (builder.moveType == MoveType.back) {
                                    floatLayout.setWindowY((int) (lastY - floatLayout.touchDownY));
                                } else {
                                    setWindowY((int) (lastY - floatLayout.touchDownY));
                                }
                                break;
                            case MotionEvent.ACTION_UP:// 手指松开
                                lastTouchX = event.getX();
                                lastTouchY = event.getY();
                                // Compares the up position with the down position in screen
                                // coordinates. More than the touch slop counts as a drag, and the
                                // event is then consumed.
                                moved = Math.abs(event.getRawY() - floatLayout.touchDownRawY) > mSlop;
                                switch (builder.moveType) {
                                    default:
                                    case MoveType.MOVE_LOCKED:
                                    case MoveType.MOVE_FREE:
                                    case MoveType.MOVE_DRAG:
                                        break;
                                    case MoveType.MOVE_SLIDE:// 贴边滑动动画
                                        // Compares the window's centre with the screen's middle.
                                        // On a 1080 px screen with a 200 px view, x 500 gives 1200
                                        // > 1080 and snaps to 1080 - 200 - slideRightMargin; x 300
                                        // gives 800 and snaps to slideLeftMargin.
                                        int currentX = floatLayout.getWindowX();
                                        int slideX;
                                        if (currentX * 2 + v.getWidth() > DensityUtils.getScreenWidth(mActivity)) {
                                            slideX = DensityUtils.getScreenWidth(mActivity) - v.getWidth() - builder.slideRightMargin;
                                        } else {
                                            slideX = builder.slideLeftMargin;
                                        }
                                        animator = ObjectAnimator.ofInt(currentX, slideX);// X轴的滑动动画
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int x = (int) animation.getAnimatedValue();
                                                floatLayout.setWindowX(x);
                                                setWindowX(x);
                                            }
                                        });
                                        startAnimator();

                                        // 针对Y轴的越界滑动回到指定区域
                                        int currentY = floatLayout.getWindowY();
                                        int slideY = 0;
                                        // The lowest allowed y is screen height minus view height,
                                        // status bar and navigation bar, e.g. 2340 - 300 - 80 -
                                        // 120 = 1840. A window below that is pulled up to it, a
                                        // negative y is pulled to 0, and otherwise no Y animation
                                        // starts.
                                        if (currentY + v.getHeight() + DensityUtils
                                                .getStatusBarHeight(mActivity) + NavigationBarUtils.getNavigationBarHeight(mActivity) > DensityUtils
                                                .getScreenHeight(mActivity)) {
                                            slideY = DensityUtils.getScreenHeight(mActivity) - v.getHeight() - DensityUtils
                                                    .getStatusBarHeight(mActivity) - NavigationBarUtils.getNavigationBarHeight(mActivity);
                                        }
                                        if (currentY + v.getHeight() + DensityUtils
                                                .getStatusBarHeight(mActivity) + NavigationBarUtils.getNavigationBarHeight(mActivity) > DensityUtils
                                                .getScreenHeight(mActivity) || currentY < 0) {
                                            animator = ObjectAnimator.ofInt(currentY, slideY);// Y轴的滑动动画
                                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                @Override
                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                    int y = (int) animation.getAnimatedValue();
                                                    floatLayout.setWindowY(y);
                                                    setWindowY(y);
                                                }
                                            });
                                            startAnimator();
                                        }

                                        break;
                                    case MoveType.back:
                                        // 手指离开屏幕时回到初始位置
                                        PropertyValuesHolder pvhX = PropertyValuesHolder
                                                .ofInt("x", floatLayout.getWindowX(),
                                                        builder.windowX);
                                        PropertyValuesHolder pvhY = PropertyValuesHolder
                                                .ofInt("y", floatLayout.getWindowY(),
                                                        builder.windowY);
                                        // Animates x and y together from the current position to
                                        // the builder's stored home position, moving the layout
                                        // once per frame through setPosition.
                                        animator = ObjectAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{pvhX, pvhY});
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                int x = (int) animation.getAnimatedValue("x");
                                                int y = (int) animation.getAnimatedValue("y");
                                                floatLayout.setPosition(x, y);
                                            }
                                        });
                                        startAnimator();
                                        break;
                                }
                                break;
                            default:
                                break;
                        }

                        // To distinguish whether the float window is clicked or moved.
                        return moved;
                    }
                });
                break;

        }
    }

    // 真正开始动画
    private void startAnimator() {
        // Every animation started here uses the decelerate interpolator.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ValueAnimator) animation).removeAllUpdateListeners();
                animation.removeAllListeners();
                // The field is cleared only if it still holds this animation, so a newer animator
                // stored in the meantime is kept.
                if (animator == animation) {
                    animator = null;
                }
            }
        });

        animator.setDuration(builder.mDuration).start();
    }

    // 取消动画
    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            // ValueAnimator.cancel also calls onAnimationEnd, so the listener added in
            // startAnimator clears the field.
            animator.cancel();
        }
    }

    private class AttachHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            // The decor view has no window token until the activity window is attached, and the
            // attached-dialog window cannot be added without it, so the message is posted again.
            IBinder appToken = mActivity.getWindow().getDecorView().getWindowToken();
            if (appToken == null) {
                attachHandler.sendMessageDelayed(attachHandler.obtainMessage(), 100);
            } else {
                attachLayout(mActivity, appToken);
            }
        }
    }
}
