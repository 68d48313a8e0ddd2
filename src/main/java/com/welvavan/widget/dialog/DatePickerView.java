/*
 * Builds a year/month/day picker from three columns, each with an up button, a read-only text
 * field and a down button, and keeps the chosen date in the year, month and day fields. The
 * constructor only stores the start date. createView clamps that date into range, inflates a
 * container and adds the columns, with this object listening to all six buttons. Each click steps
 * one field by one, runs clampDate so the day never exceeds the month's length, and rewrites the
 * affected text fields. getDate turns the fields into a java.util.Date. setMinYear and setMaxYear
 * take effect on the next clamp, so call them before createView if the start date must respect
 * them.
 */
package com.welvavan.widget.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.welvavan.HTApplication;
import com.welvavan.resource.R;
import com.welvavan.framework.base.utils.DensityUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerView implements View.OnClickListener
{

    /**
     * The values are stored unchecked, with month 1-based, unlike Calendar; no clamping happens
     * until createView.
     */
    public DatePickerView(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    private final static int MIN_MONTH = 1;

    private final static int MONTHS_PER_YEAR = 12;

    private final static int MIN_DAY = 1;

    /**
     * Indexed by month - 1. February holds 28 here; clampDate allows 29 in leap years.
     */
    private final static int[] DAYS_IN_MONTH =
            new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    /**
     * Inclusive year bounds used by clampDate; they default to 1900 and 2100 unless changed
     * through the setters.
     */
    private int maxYear = 2100;

    private int minYear = 1900;

    /**
     * Holds the current selection; after any clamp, month runs 1 to 12 and day runs from 1 to the
     * month's length.
     */
    private int year;

    private int month;

    private int day;

    private EditText yearEdit;

    private EditText monthEdit;

    private EditText dayEdit;

    private ImageButton yearPlusButton;

    private ImageButton yearMinusButton;

    private ImageButton monthPlusButton;

    private ImageButton monthMinusButton;

    private ImageButton dayPlusButton;

    private ImageButton dayMinusButton;

    /**
     * Holds resource ids for the picker's drawables and strings; createView reads only the add,
     * sub and edit entries.
     */
    static class DatePickerTheme
    {
        public int icon;
        public int buttonText;
        public int background;
        public int addIcon;
        public int addBackground;
        public int editBackground;
        public int subIcon;
        public int subBackground;
    }

    public View createView(Context context)
    {
        // Clamps the constructor's date first so the text fields never show an out-of-range value;
        // for example, month 13 is shown as 12.
        setDate(year, month, day);
        DatePickerTheme res = buildTheme();
        View llBody = LayoutInflater.from(context)
                                    .inflate(R.layout.include_dialog_datepicker, null);

        LinearLayout llDatepicker =
                (LinearLayout) llBody.findViewById(R.id.ly_datepicker);

        LinearLayout llYear = new LinearLayout(context);
        llYear.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpYear =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        // The year column has weight 29 against 23 for month and day, so it gets the widest share
        // for its four digits.
        lpYear.weight = 29;
        llYear.setLayoutParams(lpYear);
        llDatepicker.addView(llYear);

        yearPlusButton = new ImageButton(context);
        yearPlusButton.setScaleType(ScaleType.CENTER_INSIDE);
        // All six buttons share this one LayoutParams object, so changing it later would affect
        // every button.
        LinearLayout.LayoutParams lpButton =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        yearPlusButton.setLayoutParams(lpButton);
        yearPlusButton.setOnClickListener(this);
        yearPlusButton.setImageResource(res.addIcon);
        yearPlusButton.setBackgroundResource(res.addBackground);
        llYear.addView(yearPlusButton);

        yearEdit = new EditText(context);
        yearEdit.setBackgroundResource(res.editBackground);
        yearEdit.setGravity(Gravity.CENTER);
        yearEdit.setText(String.valueOf(year));
        // TYPE_NULL keeps the soft keyboard away, so values change only through the buttons and
        // the fields never need parsing.
        yearEdit.setInputType(InputType.TYPE_NULL);
        yearEdit.setSingleLine();
        yearEdit.setMinEms(4);
        yearEdit.setMaxEms(4);
        // 5 dp is converted to pixels for the device density and used as padding on all three
        // fields.
        int p = DensityUtils.dipToPx(context, 5);
        yearEdit.setPadding(p, p, p, p);
        LinearLayout.LayoutParams lpEditText =
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lpEditText.weight = 1;
        yearEdit.setLayoutParams(lpEditText);
        llYear.addView(yearEdit);

        yearMinusButton = new ImageButton(context);
        yearMinusButton.setScaleType(ScaleType.CENTER_INSIDE);
        yearMinusButton.setLayoutParams(lpButton);
        yearMinusButton.setOnClickListener(this);
        yearMinusButton.setImageResource(res.subIcon);
        yearMinusButton.setBackgroundResource(res.subBackground);
        llYear.addView(yearMinusButton);

        LinearLayout llMonth = new LinearLayout(context);
        llMonth.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpMonth =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        lpMonth.weight = 23;
        // setMargins takes pixels, so this gap is 11 px whatever the screen density.
        lpMonth.setMargins(11, 0, 0, 0);
        llMonth.setLayoutParams(lpMonth);
        llDatepicker.addView(llMonth);

        monthPlusButton = new ImageButton(context);
        monthPlusButton.setScaleType(ScaleType.CENTER_INSIDE);
        monthPlusButton.setLayoutParams(lpButton);
        monthPlusButton.setOnClickListener(this);
        monthPlusButton.setImageResource(res.addIcon);
        monthPlusButton.setBackgroundResource(res.addBackground);
        llMonth.addView(monthPlusButton);

        monthEdit = new EditText(context);
        monthEdit.setBackgroundResource(res.editBackground);
        monthEdit.setGravity(Gravity.CENTER);
        monthEdit.setInputType(InputType.TYPE_NULL);
        monthEdit.setSingleLine();
        monthEdit.setMinEms(2);
        monthEdit.setMaxEms(2);
        monthEdit.setText(String.valueOf(month));
        monthEdit.setPadding(p, p, p, p);
        monthEdit.setLayoutParams(lpEditText);
        llMonth.addView(monthEdit);

        monthMinusButton = new ImageButton(context);
        monthMinusButton.setScaleType(ScaleType.CENTER_INSIDE);
        monthMinusButton.setLayoutParams(lpButton);
        monthMinusButton.setOnClickListener(this);
        monthMinusButton.setImageResource(res.subIcon);
        monthMinusButton.setBackgroundResource(res.subBackground);
        llMonth.addView(monthMinusButton);

        LinearLayout llDay = new LinearLayout(context);
        llDay.setOrientation(LinearLayout.VERTICAL);
        // The day column reuses lpMonth, so it gets the same weight 23 and the same left margin.
        llDay.setLayoutParams(lpMonth);
        llDatepicker.addView(llDay);

        dayPlusButton = new ImageButton(context);
        dayPlusButton.setScaleType(ScaleType.CENTER_INSIDE);
        dayPlusButton.setLayoutParams(lpButton);
        dayPlusButton.setOnClickListener(this);
        dayPlusButton.setImageResource(res.addIcon);
        dayPlusButton.setBackgroundResource(res.addBackground);
        llDay.addView(dayPlusButton);

        dayEdit = new EditText(context);
        dayEdit.setBackgroundResource(res.editBackground);
        dayEdit.setGravity(Gravity.CENTER);
        dayEdit.setInputType(InputType.TYPE_NULL);
        dayEdit.setSingleLine();
        dayEdit.setMinEms(2);
        dayEdit.setMaxEms(2);
        dayEdit.setText(String.valueOf(day));
        dayEdit.setPadding(p, p, p, p);
        dayEdit.setLayoutParams(lpEditText);
        llDay.addView(dayEdit);

        dayMinusButton = new ImageButton(context);
        dayMinusButton.setScaleType(ScaleType.CENTER_INSIDE);
        dayMinusButton.setLayoutParams(lpButton);
        dayMinusButton.setOnClickListener(this);
        dayMinusButton.setImageResource(res.subIcon);
        dayMinusButton.setBackgroundResource(res.subBackground);
        llDay.addView(dayMinusButton);

        return llBody;
    }

    /**
     * Assigns the three fields, then clamps them; only createView calls this.
     */
    private void setDate(int y, int m, int d)
    {
        this.year = y;
        this.month = m;
        this.day = d;
        clampDate();
    }

    // Keeps year, month and day inside their allowed ranges
    private void clampDate()
    {
        if (year < minYear) {
            year = minYear;
        } else if (year > maxYear) {
            year = maxYear;
        }
        if (month < MIN_MONTH) {
            month = MIN_MONTH;
        } else if (month > MONTHS_PER_YEAR) {
            month = MONTHS_PER_YEAR;
        }
        // month is already within 1..12 here, so month - 1 is a valid index into DAYS_IN_MONTH.
        int maxDays = DAYS_IN_MONTH[month - 1];
        // Applies the Gregorian leap rule: 2024 and 2000 give 29 days, while 1900 and 2100 keep
        // 28.
        if (month == 2 && ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)) {
            maxDays = 29;
        }
        // Day is clamped last because its upper bound depends on the year and month clamped above.
        if (day < MIN_DAY) {
            day = MIN_DAY;
        } else if (day > maxDays) {
            day = maxDays;
        }
    }

    /**
     * Fills a DatePickerTheme with fixed resource ids, plus the app icon from
     * HTApplication.getAppIconRes().
     */
    private DatePickerTheme buildTheme()
    {
        DatePickerTheme res = new DatePickerTheme();
        res.icon = HTApplication.getAppIconRes();
        res.buttonText = R.string.done;
        res.background = R.color.dialog_back;
        res.addIcon = R.drawable.dp_add;
        res.addBackground = R.drawable.dp_add_bg;
        res.editBackground = R.drawable.dp_dig_bg;
        res.subIcon = R.drawable.dp_sub;
        res.subBackground = R.drawable.dp_sub_bg;
        return res;
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched against the fields set in createView, so onClick depends on
        // createView having run.
        if (yearPlusButton.equals(v)) {
            // Stepping past a bound does not wrap; for example, year++ at maxYear is clamped back
            // to maxYear.
            year++;
            clampDate();
            yearEdit.setText(String.valueOf(year));
            // A year change can shorten February, so the day field is refreshed too; for example,
            // 2024-02-29 plus one year becomes 2025-02-28.
            dayEdit.setText(String.valueOf(day));
        } else if (yearMinusButton.equals(v)) {
            year--;
            clampDate();
            yearEdit.setText(String.valueOf(year));
            dayEdit.setText(String.valueOf(day));
        } else if (monthPlusButton.equals(v)) {
            // Month stops at 12 instead of wrapping to January of the next year.
            month++;
            clampDate();
            monthEdit.setText(String.valueOf(month));
            // Changing the month can shorten the day. Day 31 with month minus from 3 becomes month
            // 2, day 28 (29 in a leap year), so the day field is refreshed too.
            dayEdit.setText(String.valueOf(day));
        } else if (monthMinusButton.equals(v)) {
            month--;
            clampDate();
            monthEdit.setText(String.valueOf(month));
            dayEdit.setText(String.valueOf(day));
        } else if (dayPlusButton.equals(v)) {
            // Day does not roll into the next month; for example, day 31 in January stays 31.
            day++;
            clampDate();
            dayEdit.setText(String.valueOf(day));
        } else if (dayMinusButton.equals(v)) {
            day--;
            clampDate();
            dayEdit.setText(String.valueOf(day));
        }
    }

    /**
     * Calendar.getInstance keeps the current time of day, so the returned Date carries the present
     * hours and minutes.
     */
    public Date getDate()
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // Converts back to Calendar's 0-based month; for example, month 3 becomes Calendar.MARCH,
        // which is 2.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    /**
     * The new bound does not touch the current date until the next clamp, which happens in
     * createView or on a button click.
     */
    public void setMinYear(int minYear)
    {
        this.minYear = minYear;
    }

    public void setMaxYear(int maxYear)
    {
        this.maxYear = maxYear;
    }
}
