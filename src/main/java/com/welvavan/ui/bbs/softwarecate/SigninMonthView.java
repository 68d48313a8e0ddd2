/*
 * Draws one month of a Sunday-first sign-in calendar as a 7-column grid, showing only the current
 * month's days, each styled by its sign-in status. setData must come first: it stores the cells
 * built by SignDetail.getItems, derives the row count and height, and requests layout.
 * onTouchEvent records where the finger lands and lifts and cancels the click after a drag.
 * onClick then maps that point to a cell and passes it to the OnDateClickListener if it belongs to
 * this month. onBeforeDrawDays and onDrawCellStart are empty hooks that onDraw calls for
 * subclasses.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.skin.theme.ThemeUtils;
import com.welvavan.utils.DateUtils;
import com.welvavan.framework.base.utils.DensityUtils;
import com.welvavan.resource.R;

import java.util.Calendar;
import java.util.List;

public class SigninMonthView extends View implements View.OnClickListener {
    public interface OnDateClickListener {
        void onDateClick(SignCalendarDate calendar);
    }

    /**
     * One paint serves every cell; drawDayText overwrites its size and color per cell.
     */
    protected Paint paint = new Paint();
    protected int year, month;
    protected int itemWidth;
    protected int itemHeight;
    protected int mHeight;
    protected int trailingBlankDays;
    /**
     * Number of rows the month spans, 4 to 6; it stays zero until setData runs, which leaves
     * onMeasure and onDraw on their defaults.
     */
    protected int weekRows;

    protected float textBaseline;
    protected OnDateClickListener listener;
    List<SignCalendarDate> items;
    float mX, mY;
    static final int DEFAULT_TEXT_SIZE = 14;
    /**
     * Cleared during a drag, so lifting the finger then isn't taken as a date tap.
     */
    boolean clickable = true;

    public SigninMonthView(@NonNull Context context) {
        this(context, null);
    }

    public SigninMonthView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SigninMonthView);
        int textColor = array.getColor(
                R.styleable.SigninMonthView_calendar_text_color, 0xff111111);
        int textSize = array.getDimensionPixelSize(
                R.styleable.SigninMonthView_calendar_text_size,
                DensityUtils.dpToPx(DEFAULT_TEXT_SIZE));
        // Row height comes only from this attribute; with the default 0 the view measures to zero
        // height and touches find no date.
        itemHeight = array.getDimensionPixelSize(
                R.styleable.SigninMonthView_calendar_item_height, 0);
        array.recycle();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setFakeBoldText(true);
        paint.setTextSize(textSize);
        // The view is its own click listener, so a tap reaches onClick after onTouchEvent has
        // recorded where it landed.
        setOnClickListener(this);
    }

    public final void setData(int year, int month, @NonNull List<SignCalendarDate> items) {
        this.year = year;
        this.month = month;
        this.items = items;
        // The height and row count are computed here, before updateLayoutMetrics calls invalidate
        // and requestLayout.
        mHeight = calculateHeight(year, month, itemHeight);
        updateTextMetrics();
        updateLayoutMetrics();
    }

    @SuppressLint("WrongConstant")
    private void updateLayoutMetrics() {

        trailingBlankDays = getTrailingBlankCount(year, month);
        int preDiff = getFirstDayOffset(year, month);
        int monthDayCount = DateUtils.getDaysInMonth(year, month);
        // Offset, month length and trailing blanks always fill whole weeks: a 31-day month
        // starting on Wednesday gives 3 + 31 + 1 = 35 cells, or 5 rows.
        weekRows = (preDiff + monthDayCount + trailingBlankDays) / 7;
        invalidate();
        requestLayout();
    }

    protected SignCalendarDate findTouchedDate() {

        if (itemWidth == 0 || itemHeight == 0) {
            return null;
        }
        // The column is x past the left padding divided by cell width, clamped to 6 for touches in
        // the right padding. The row uses y directly, matching onDraw, and position row*7+column
        // indexes the getItems grid.
        int indexX = (int) (mX - getPaddingLeft()) / itemWidth;

        if (indexX >= 7) {
            indexX = 6;
        }
        int indexY = (int) mY / itemHeight;
        int position = indexY * 7 + indexX;
        SignCalendarDate calendarDate = null;
        if (position >= 0 && position < items.size()) {
            calendarDate = items.get(position);
        }
        return calendarDate;
    }

    @Override
    public void onClick(View v) {
        if (clickable) {
            SignCalendarDate calendar = findTouchedDate();
            if (calendar != null && calendar.isCurrentMonth() && listener != null) {
                listener.onDateClick(calendar);
            }
        }

    }

    public final void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    void updateTextMetrics() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centers text vertically in a row using the font metrics of the paint as it stands when
        // setData runs.
        textBaseline = itemHeight / 2 - metrics.descent + (metrics.bottom - metrics.top) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        // Multi-touch events return before reaching super, so they never produce a click.
        if (event.getPointerCount() > 1) {
            return res;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mX = event.getX();
                    mY = event.getY();
                    clickable = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (clickable) {
                        float ddy = event.getY() - mY;
                        float ddx = event.getX() - mX;
                        // 移动超过50像素则不算点击
                        if ((Math.abs(ddy) > 50) || (Math.abs(ddx) > 50)) {
                            clickable = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Overwrites the down position, so the click resolves to the cell under the
                    // release point.
                    mX = event.getX();
                    mY = event.getY();
                    break;
            }
        }
        res = super.onTouchEvent(event);
        return res;
    }

    protected void onBeforeDrawDays() {

    }

    protected final int indexOfDate(SignCalendarDate calendar) {
        return items.indexOf(calendar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        // Once rows are known, height is fixed to rows times itemHeight whatever the parent asks.
        if (weekRows != 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    protected void onDrawCellStart(int x, int y) {

    }

    protected void onDestroy() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (weekRows != 0) {
            // Cell width is recomputed on each draw, so touch lookup uses the width from the last
            // draw.
            itemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
            onBeforeDrawDays();
            int index = 0;
            for (int i = 0; i < weekRows; ++i) {
                for (int j = 0; j < 7; ++j) {
                    SignCalendarDate calendarDate = items.get(index);
                    if (index > items.size() - trailingBlankDays) {
                        return;
                    }
                    // Cells from neighbouring months stay blank but still advance index, keeping
                    // it aligned with row i, column j.
                    if (!calendarDate.isCurrentMonth()) {
                        ++index;
                        continue;
                    }
                    drawDayCell(canvas, calendarDate, i, j, index);
                    ++index;
                }
            }
        }
    }

    private void drawDayCell(Canvas canvas, SignCalendarDate calendar, int row, int column, int index) {
        int x = column * itemWidth + getPaddingLeft();//左边预留间距
        int y = row * itemHeight;

        onDrawCellStart(x, y);
        drawDayText(canvas, calendar, x, y);
    }

    protected boolean shouldDrawCell(Canvas canvas, SignCalendarDate calendar, int x, int y, boolean hasScheme) {
        return true;
    }

    protected void onDrawCellExtra(Canvas canvas, SignCalendarDate calendar, int x, int y) {

    }

    protected void drawDayText(Canvas canvas, SignCalendarDate calendar, int x, int y) {
        float baselineY = textBaseline + y - DensityUtils.dipToPx(getContext(), 1);
        int cx = x + itemWidth / 2;
        String day;
        {
            // Status 0 draws a fixed label in place of the day number at 13dp; status 1 draws the
            // number at 15dp in a resource color; any other status draws it in a theme color.
            if (calendar.getSignStatus() == 0) {
                day = "补签";
                paint.setTextSize(DensityUtils.dipToPx(getContext(), 13));
                paint.setColor(getContext().getResources().getColor(R.color.signin_leakage));
            } else if (calendar.getSignStatus() == 1) {
                day = String.valueOf(calendar.getDay());
                paint.setTextSize(DensityUtils.dipToPx(getContext(), 15));
                paint.setColor(getContext().getResources().getColor(R.color.color_fourth_green));
            } else {
                day = String.valueOf(calendar.getDay());
                paint.setTextSize(DensityUtils.dipToPx(getContext(), 15));
                paint.setColor(ThemeUtils.getColor(getContext(), R.attr.textColorQuaternaryNew));
            }
        }
        canvas.drawText(day, cx, baselineY, paint);
    }

    private static int calculateHeight(int year, int month, int itemHeight) {
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, 1);
        int preDiff = getFirstDayOffset(year, month);
        int monthDaysCount = DateUtils.getDaysInMonth(year, month);
        // Trailing blanks follow from the weekday of the month's last day: a Wednesday has
        // DAY_OF_WEEK 4, so 3 blanks follow.
        int nextDiff = getRemainingDaysInWeek(year, month, monthDaysCount);
        int weekRows = (preDiff + monthDaysCount + nextDiff) / 7;
        return weekRows * itemHeight;
    }

    public static int getFirstDayOffset(int year, int month) {
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the offset is 0 for a Sunday start
        // and 6 for Saturday.
        int week = date.get(Calendar.DAY_OF_WEEK);
        return week - 1;
    }

    private static int getTrailingBlankCount(int year, int month) {
        int monthDaysCount = DateUtils.getDaysInMonth(year, month);
        return getRemainingDaysInWeek(year, month, monthDaysCount);
    }

    private static int getRemainingDaysInWeek(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, day);
        int week = date.get(Calendar.DAY_OF_WEEK);
        return 7 - week;
    }
}
