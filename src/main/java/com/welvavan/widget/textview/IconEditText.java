/*
 * An EditText that draws optional bitmap icons at its left and right edges and turns quick taps on
 * them into click callbacks. Icons come from XML attributes or from resource, drawable or bitmap
 * setters, each scaled down so its longer side fits iconSize. Every change to an icon, its size,
 * padding or visibility calls updatePadding, which widens the text padding on each side that shows
 * an icon and redraws. The base paddings hold the padding without icon slots: setIconPaddings
 * changes them, while a plain setPadding is overwritten by the next updatePadding. onDraw paints
 * the icons under the text; onTouchEvent hit-tests DOWN and treats an UP within 200 ms as a click.
 */
package com.welvavan.widget.textview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.welvavan.resources.R;
import com.welvavan.framework.base.utils.DensityUtils;

public class IconEditText extends EditText {

    /**
     * Converted from dp to pixels once, when the class loads.
     */
    private static final float DEFAULT_ICON_SIZE = DensityUtils.dipToPx(24);
    private static final float DEFAULT_ICON_PADDING = DensityUtils.dipToPx(4);

    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private float iconSize = DEFAULT_ICON_SIZE;
    private float iconPadding = DEFAULT_ICON_PADDING;

    private boolean leftIconVisible;
    private boolean rightIconVisible;

    private OnClickListener leftClickListener;
    private OnClickListener rightClickListener;

    /**
     * Padding without icon slots, first taken from the padding the view has after inflation.
     */
    private int paddingLeftBase;
    private int paddingRightBase;
    private int paddingTopBase;
    private int paddingBottomBase;

    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Time of the last DOWN; a click needs the UP to come at most 200 ms later.
     */
    private long pressTime;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconEditText(Context context) {
        super(context);
        init(context, null);
    }

    public IconEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paddingLeftBase = getPaddingLeft();
        paddingTopBase = getPaddingTop();
        paddingRightBase = getPaddingRight();
        paddingBottomBase = getPaddingBottom();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
        iconSize = array.getDimension(R.styleable.IconEditText_icon_size, DEFAULT_ICON_SIZE);
        iconPadding = array.getDimension(R.styleable.IconEditText_icon_padding, DEFAULT_ICON_PADDING);
        leftIcon = toIconBitmap(array.getDrawable(R.styleable.IconEditText_icon_left));
        rightIcon = toIconBitmap(array.getDrawable(R.styleable.IconEditText_icon_right));
        // Without an explicit attribute, a side is visible exactly when it has an icon.
        leftIconVisible = array.getBoolean(R.styleable.IconEditText_icon_left_visible, leftIcon != null);
        rightIconVisible = array.getBoolean(R.styleable.IconEditText_icon_right_visible, rightIcon != null);
        array.recycle();
        updatePadding();
    }

    private void updatePadding() {
        // Each visible icon adds iconSize plus iconPadding on both sides; for example base 10,
        // size 24 and padding 4 give 10 + 24 + 8 = 42 px, truncated to int.
        float left = paddingLeftBase + (leftIcon != null && leftIconVisible ? iconSize + iconPadding * 2 : 0);
        float right = paddingRightBase + (rightIcon != null && rightIconVisible ? iconSize + iconPadding * 2 : 0);
        super.setPadding((int) left, paddingTopBase, (int) right, paddingBottomBase);
        invalidate();
    }

    /*+++++++++++++++++ All Icon Properties ++++++++++++++++++*/
    @Override
    @Deprecated
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Replaces the base paddings; the icon slots are added on top by updatePadding.
     */
    public final void setIconPaddings(int left, int top, int right, int bottom) {

        paddingLeftBase = left;
        paddingTopBase = top;
        paddingBottomBase = bottom;
        paddingRightBase = right;
        updatePadding();
    }

    public final float getIconSize() {
        return iconSize;
    }

    /**
     * Already loaded bitmaps are not rescaled; only the padding and the drawing and hit positions
     * use the new size.
     */
    public final void setIconSize(float iconSize) {
        this.iconSize = iconSize;
        updatePadding();
    }

    public final float getIconPadding() {
        return iconPadding;
    }

    public final void setIconPadding(float iconPadding) {
        this.iconPadding = iconPadding;
        updatePadding();
    }

    public final boolean isLeftIconVisible() {
        return leftIconVisible;
    }

    public final void setLeftIconVisible(boolean leftIconVisible) {
        this.leftIconVisible = leftIconVisible;
        updatePadding();
    }

    public final boolean isRightIconVisible() {
        return rightIconVisible;
    }

    public final void setRightIconVisible(boolean rightIconVisible) {
        this.rightIconVisible = rightIconVisible;
        updatePadding();
    }

    public final OnClickListener getLeftClickListener() {
        return leftClickListener;
    }

    public final void setLeftClickListener(@Nullable OnClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public final OnClickListener getRightClickListener() {
        return rightClickListener;
    }

    public final void setRightClickListener(@Nullable OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }

    /*+++++++++++++++++ All Icon Properties ++++++++++++++++++*/

    /*+++++++++++++++++ All Icon Setters ++++++++++++++++++++*/
    public final void setLeftIconRes(@DrawableRes int res) {
        // The padding is recomputed and the view redrawn at once, so a visible icon gets its slot.
        leftIcon = loadIconRes(res);
        updatePadding();
    }

    public final void setLeftIconDrawable(Drawable drawable) {
        leftIcon = toIconBitmap(drawable);
        updatePadding();
    }

    public final void setLeftIconBitmap(Bitmap icon) {
        leftIcon = scaleIcon(icon);
        updatePadding();
    }

    public final void setRightIconRes(@DrawableRes int res) {
        rightIcon = loadIconRes(res);
        updatePadding();
    }

    public final void setRightIconDrawable(Drawable drawable) {
        rightIcon = toIconBitmap(drawable);
        updatePadding();
    }

    public final void setRightIconBitmap(Bitmap bitmap) {
        rightIcon = scaleIcon(bitmap);
        updatePadding();
    }
    /*+++++++++++++++++ All Icon Setters ++++++++++++++++++++*/

    private Bitmap loadIconRes(@DrawableRes int res) {
        // A resource id of -1 clears the icon.
        if (res == -1) {
            return null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode finds the size to pick a sample factor: for a 100 px longest
            // side and iconSize 24, 100 / 24 gives 4, and scaleIcon then fits the result.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), res, options);
            int max = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = max > iconSize ? (int) (max / iconSize) : 1;
            options.inJustDecodeBounds = false;
            Bitmap origin = BitmapFactory.decodeResource(getResources(), res, options);
            // A vector or other non-bitmap drawable does not decode; it is drawn into a bitmap.
            return origin != null ? scaleIcon(origin) : toIconBitmap(getResources().getDrawable(res));
        }
    }

    private Bitmap toIconBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            // The drawable is drawn at its intrinsic size, then stretched to an iconSize square,
            // so its aspect ratio is not kept and scaleIcon leaves the square as it is.
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            Bitmap origin = Bitmap.createScaledBitmap(bitmap, (int) iconSize, (int) iconSize, false);
            return scaleIcon(origin);
        }
    }

    /**
     * Only shrinks: an icon no larger than iconSize is returned as is. For 48x32 with iconSize 24
     * the wider side wins, giving 24x16.
     */
    private Bitmap scaleIcon(Bitmap origin) {
        int originWidth = origin.getWidth();
        int originHeight = origin.getHeight();
        int max = Math.max(originWidth, originHeight);
        if (max > iconSize) {
            int dstWidth;
            int dstHeight;
            if (originWidth >= originHeight) {
                dstWidth = (int) iconSize;
                dstHeight = (int) (iconSize * ((float) originHeight / originWidth));
            } else {
                dstHeight = (int) iconSize;
                dstWidth = (int) (iconSize * ((float) originWidth / originHeight));
            }
            origin = Bitmap.createScaledBitmap(origin, dstWidth, dstHeight, false);
        }
        return origin;
    }

    @Override
    protected void onDraw(@Nullable Canvas canvas) {
        // The icon is centred vertically, then shifted by the difference between top and bottom
        // base padding; scroll offsets keep icons fixed while the text scrolls. For height 100,
        // size 24 and zero paddings the top is 38.
        float iconTop = getScrollY() + (getHeight() - iconSize) / 2 - paddingBottomBase + paddingTopBase;
        mPaint.setAlpha(255);
        if (leftIcon != null && leftIconVisible && canvas != null) {
            float iconLeft = getScrollX() + iconPadding;
            canvas.drawBitmap(leftIcon, iconLeft, iconTop, mPaint);
        }
        if (rightIcon != null && rightIconVisible && canvas != null) {
            // The right icon's left edge sits iconPadding plus iconSize inside the base right
            // padding.
            float iconLeft = getScrollX() + getWidth() - iconPadding - iconSize - paddingRightBase;
            canvas.drawBitmap(rightIcon, iconLeft, iconTop, mPaint);
        }
        // Icons are drawn first, so the text is painted on top of them.
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit tests use view coordinates without scroll, matching the on-screen position
                // of the icons. Only a visible icon with a listener takes the press.
                leftPressed = leftIcon != null && leftIconVisible && leftClickListener != null && hitLeftIcon(event);
                rightPressed = rightIcon != null && rightIconVisible && rightClickListener != null && hitRightIcon(event);
                pressTime = System.currentTimeMillis();
                // Taking the DOWN keeps it from the EditText, so a press on an icon does not move
                // the cursor.
                if (leftPressed || rightPressed) return true;
                break;
            case MotionEvent.ACTION_UP:
                // The left icon is tried first; an UP later than 200 ms after DOWN falls to the
                // last branch, which resets both flags and lets the EditText handle it.
                if (isLeftClicked()) {
                    if (leftClickListener != null) {
                        leftClickListener.onClick(this);
                    }
                    leftPressed = false;
                    return true;
                } else if (isRightClicked()) {
                    if (rightClickListener != null) {
                        rightClickListener.onClick(this);
                    }
                    rightPressed = false;
                    return true;
                } else {
                    leftPressed = false;
                    rightPressed = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While an icon is pressed, moves are consumed so the text does not scroll or
                // select.
                if (leftPressed || rightPressed) return true;
                break;
            case MotionEvent.ACTION_CANCEL:
                leftPressed = false;
                rightPressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The touch area runs from x 0 to iconSize plus twice iconPadding, and vertically one
     * iconPadding above and below the icon, clamped to the view; with size 24 and padding 4 that
     * is x 0 to 32.
     */
    private boolean hitLeftIcon(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float iconTop = (getHeight() - iconSize) / 2 - paddingBottomBase + paddingTopBase;
        float minY = Math.max(0, iconTop - iconPadding);
        float maxY = Math.min(getHeight(), iconTop + iconSize + iconPadding);
        return touchX >= 0
                && touchX <= iconSize + iconPadding * 2
                && touchY >= minY
                && touchY <= maxY;
    }

    private boolean hitRightIcon(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        float iconTop = (getHeight() - iconSize) / 2 - paddingBottomBase + paddingTopBase;
        float minY = Math.max(0, iconTop - iconPadding);
        float maxY = Math.min(getHeight(), iconTop + iconSize + iconPadding);
        // Same left edge as onDraw without the scroll; the touch area extends iconPadding on each
        // side of the icon.
        float iconLeft = getWidth() - iconPadding - iconSize - paddingRightBase;
        return touchX >= iconLeft - iconPadding
                && touchX <= iconLeft + iconSize + iconPadding
                && touchY >= minY
                && touchY <= maxY;
    }

    /**
     * The conditions are checked again at UP because the icon, its visibility or its listener may
     * have changed since DOWN.
     */
    private boolean isLeftClicked() {
        return leftPressed
                && leftIcon != null
                && leftIconVisible
                && leftClickListener != null
                && System.currentTimeMillis() - pressTime <= 200;
    }

    private boolean isRightClicked() {
        return rightPressed
                && rightIcon != null
                && rightIconVisible
                && rightClickListener != null
                && System.currentTimeMillis() - pressTime <= 200;
    }
}
