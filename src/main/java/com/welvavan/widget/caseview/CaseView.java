/*
 * Full-screen overlay that walks the user through a list of Case steps inside a PopupWindow.
 * show() opens the popup and displays the first case; each touch-down advances to the next one and
 * after the last the popup is dismissed and the cached bitmap released. For every case, showCase()
 * copies the target and shape into fields, positionCase() places the guide ImageView with padding
 * and gravity above or below the target, and onDraw() paints a translucent mask into an off-screen
 * bitmap and lets the shape punch a transparent hole over the target. Cases must be added before
 * show(), and the context must be an Activity.
 */
package com.welvavan.widget.caseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.widget.caseview.shape.Shape;
import com.welvavan.widget.caseview.target.Target2;

import java.util.ArrayList;
import java.util.List;

public class CaseView extends FrameLayout
{
    /**
     * Notified as the tour moves: exit for the case being left, then enter for the new one.
     */
    public interface CaseListener
    {
        void onCaseExit(int position);

        void onCaseEnter(int position);
    }

    // 默认的蒙版的Alpha为153的黑色
    private static final int defaultMaskColor = 0x99000000;

    /**
     * Off-screen layer holding mask plus hole; reused between draws while the view size stays the
     * same.
     */
    private Bitmap cacheBitmap;
    // The maskcolor of the view where the
    // highlited view is living
    private int maskColor;
    private Target2 target;
    private Canvas cacheCanvas;
    private Paint paint;

    /**
     * Steps in display order; position is the index of the case currently on screen.
     */
    private List<Case> cases;
    private int position;

    private Shape highLight;
    private ImageView imageView;
    private Activity mActivity;
    private CaseListener listener;

    /**
     * Size the cache bitmap was created with, compared in onDraw to decide whether to reallocate.
     */
    private int mOldWidth, mOldHeight;

    private PopupWindow popupWindow;

    public CaseView(Context context)
    {
        super(context);
        maskColor = defaultMaskColor;
        init(context);
    }

    public CaseView(Context context, AttributeSet attr)
    {
        super(context, attr);
        maskColor = defaultMaskColor;
        init(context);
    }

    public CaseView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
        maskColor = defaultMaskColor;
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Reallocates when there is no bitmap (first draw or after recycleCache nulled it) or the
        // view has been resized.
        if (cacheBitmap == null || cacheCanvas == null || mOldHeight != height || mOldWidth != width)
        {
            if (cacheBitmap != null)
            {
                cacheBitmap.recycle();
            }

            cacheBitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }

        // Remember the size so the next draw reuses this bitmap.
        mOldWidth = width;
        mOldHeight = height;

        /*
         * Clear the cacheCanvas
         */
        cacheCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);

        // 绘制蒙版
        cacheCanvas.drawColor(maskColor);

        // 绘制目标对象 需要清掉蒙版
        highLight.draw(popupWindow, target, cacheCanvas, paint);

        // 把修改后的内容重新绘制
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
    }

    /**
     * 初始化
     * 
     * @param cxt
     */
    private void init(Context cxt)
    {
        // The cast throws ClassCastException for a non-Activity context; the activity is needed
        // for its decor view and screen size.
        mActivity = (Activity) cxt;
        imageView = new ImageView(cxt);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The single child; its padding and gravity are set per case in positionCase.
        addView(imageView, lp);

        // 让ViewGroup调用onDraw()方法
        setWillNotDraw(false);

        // Transparent paint with CLEAR transfer mode, so whatever a Shape draws with it erases the
        // mask.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0x00000000);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        cases = new ArrayList<Case>();
    }

    /**
     * 功能描述：显示所有引导页
     */
    public void show()
    {
        // Does nothing when no case has been added.
        if (cases != null && !cases.isEmpty())
        {

            // Sized to the real screen height and with clipping off so the mask can extend across
            // the full display, not only the app area.
            popupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.getRealScreenSize(mActivity).y);
            // Focusable so the popup takes the touches that advance the tour.
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setClippingEnabled(false);
            popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

            // Must follow the popup creation because showCase passes popupWindow to the target.
            showCase(0);
        }
    }

    /**
     * 显示一个case
     * 
     * @param position_
     */
    private void showCase(int position_)
    {
        // An index past the end is ignored, leaving the current case on screen.
        if (cases == null || position_ >= cases.size())
        {
            return;
        }

        if (null != listener && position_ > 0)
        {
            // Called before position is updated, so it reports the case being left; no exit is
            // reported for the first case.
            listener.onCaseExit(position);
        }

        Case case_n = cases.get(position_);
        int imageRes = case_n.getImageRes();
        // 图片
        imageView.setImageResource(imageRes);

        position = position_;
        target = case_n.getTarget();
        highLight = case_n.getHighLight();

        RectF m = target.getBounds(popupWindow);
        RectF u = target.getMarginRect(popupWindow);
        int g = target.getGravity();

        // Bounds give the target's place, the margin rect gives padding values and g the image
        // alignment.
        positionCase(m, u, g);

        // Forces onDraw so the mask is repainted with the new hole.
        invalidate();

        if (null != listener)
        {
            listener.onCaseEnter(position_);
        }
    }

    /**
     * Puts the image below a target in the upper half of the screen and above one in the lower
     * half. Example: target from y 100 to 200 with vertical alignment and marginTop 20 gives top
     * padding 220 and gravity g|TOP; on a 1920-pixel screen a target whose top is at 1500 with
     * marginBottom 30 gives r2.bottom 1470 and bottom padding 450.
     */
    private void positionCase(RectF r1, RectF r2, int g)
    {
        final int rectY = (int) r1.centerY();
        final int screenHeight = DensityUtils.getRealScreenSize(mActivity).y;
        if (rectY < screenHeight / 2)
        {
            // Left and right margins are used directly as horizontal padding.
            setPadding((int) r2.left, (int) r2.top, (int) r2.right, 0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.gravity = g | Gravity.TOP;
            imageView.setLayoutParams(params);
        }
        else
        {
            setPadding((int) r2.left, 0, (int) r2.right, screenHeight - (int) r2.bottom);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            params.gravity = g | Gravity.BOTTOM;
            imageView.setLayoutParams(params);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only ACTION_DOWN acts; returning true for every event keeps touches from reaching the
        // activity under the overlay.
        int action = MotionEventCompat.getActionMasked(event);
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                if (hasNext())
                {
                    showCase(position + 1);
                }
                else
                {

                    popupWindow.dismiss();

                    // Releases the bitmap once the popup has closed, since nothing more will be
                    // drawn.
                    recycleCache();

                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Nulling the field makes onDraw allocate a new bitmap if the view is drawn again.
     */
    private void recycleCache()
    {
        if (cacheBitmap != null && !cacheBitmap.isRecycled())
        {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
    }

    public CaseView addCase(@NonNull Case case1)
    {
        cases.add(case1);
        return this;
    }

    /**
     * A case highlighting the rectangle, its guide image below it at the start, moved by the
     * margins.
     */
    public CaseView addHighlight(RectF rect, int imageRes, int marginLeft, int marginTop)
    {
        // Vertical alignment with a top margin turns marginTop into a gap below the rectangle's
        // bottom edge; the result is added even when build() returns null.
        return addCase(new Case.Builder().setTargetRect(rect).setImageRes(imageRes).setAlignVertical(true)
                .setGravity(Gravity.START).setMarginLeft(marginLeft).setMarginTop(marginTop).build());
    }

    private boolean hasNext()
    {
        // True while a later case remains after the current position.
        return cases != null && position + 1 < cases.size();
    }

    public void dismiss()
    {
        // Safe to call before show(); the popup is only dismissed if it exists.
        recycleCache();
        if (null != popupWindow)
        {
            popupWindow.dismiss();
        }
    }

    public void setListener(CaseListener listener)
    {
        this.listener = listener;
    }
}
