/*
 * Holds a user's sign-in record as a Parcelable and turns a month's per-day sign-in statuses into
 * a calendar grid. writeToParcel and the Parcel constructor handle the same fields in the same
 * order, after BaseInfo's own fields; CREATOR rebuilds instances through that constructor.
 * getItems uses SigninMonthView's first-day offset, so the cells it builds line up with the rows
 * that view draws.
 */
package com.welvavan.ui.bbs.softwarecate;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welvavan.utils.DateUtils;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到详情
 */
public class SignDetail extends BaseInfo
{
    /**
     * 连续签到的天数
     */
    public int continueDays;

    public int lastYear;

    public int thisYear;

    public int lastMonth;

    public int thisMonth;

    private int hasMiss; // 1:存在漏签；0:无漏签

    public ArrayList<Integer> lastDay;

    public ArrayList<Integer>  thisDay;

    public int experienceVal;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format read back by the Parcel constructor, so adding or
        // reordering a field means changing both.
        super.writeToParcel(dest, flags);
        dest.writeInt(continueDays);
        dest.writeInt(lastYear);
        dest.writeInt(thisYear);
        dest.writeInt(lastMonth);
        dest.writeInt(thisMonth);
        dest.writeInt(hasMiss);
        dest.writeList(lastDay);
        dest.writeList(thisDay);
        dest.writeInt(experienceVal);
    }

    //return list of calendar date
    public List<SignCalendarDate> getItems(int year, int month, @NonNull List<Integer> signInStatusList) {
        //init current calendar
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, 1);

        // The offset is the weekday of the 1st with Sunday as 0, so a month starting on Wednesday
        // leaves 3 leading cells for the previous month's last days.
        final int mPreDiff = SigninMonthView.getFirstDayOffset(year, month);//本月第一天之前的位置，用来偏移第一天的位置
        //previous month, shown in the blank days before this month
        int prevYear = year;
        int prevMonth = month;
        //day count of the previous month, only needed when there are blank days before this month
        int prevMonthDays = 0;
        // January borrows December of the prior year. The previous month's length is looked up
        // only when leading cells exist; otherwise prevMonthDays stays 0 and is never read.
        if (month == 1) {
            --prevYear;
            prevMonth = 12;
            if (mPreDiff != 0) {
                prevMonthDays = DateUtils.getDaysInMonth(prevYear, prevMonth);
            }
        } else {
            prevMonth = month - 1;
            if (mPreDiff != 0) {
                prevMonthDays = DateUtils.getDaysInMonth(prevYear, prevMonth);
            }
        }
        //next month, shown in the blank days after this month
        int nextYear = year;
        int nextMonth = month;

        // December rolls over to January of the next year; other months just add one.
        if (month == 1) {
            nextMonth = month + 1;
        } else if (nextMonth == 12) {
            nextMonth = 1;
            ++nextYear;
        } else {
            ++nextMonth;
        }
        final int mDaysPerMonth = DateUtils.getDaysInMonth(year, month);  //月天数
        int nextDay = 1;
        final int monthRows = 6;
        // The grid is always 6 rows of 7 cells, enough for any month; SigninMonthView draws only
        // the rows the month needs.
        final int NETRES_MAX = (monthRows * 7);

        //init view data
        List<SignCalendarDate> items = new ArrayList<>();
        for (int i = 0; i < NETRES_MAX; i++) {
            SignCalendarDate calendarDate = new SignCalendarDate();
            if (i < mPreDiff) {
                calendarDate.setYear(prevYear);
                calendarDate.setMonth(prevMonth);
                // With a 30-day previous month and offset 3, cells 0, 1 and 2 get days 28, 29 and
                // 30.
                calendarDate.setDay(prevMonthDays - mPreDiff + i + 1);
                calendarDate.setCurrentMonth(false);
            }
            else if (i >= (mDaysPerMonth + mPreDiff)) {
                calendarDate.setYear(nextYear);
                calendarDate.setMonth(nextMonth);
                calendarDate.setDay(nextDay);
                calendarDate.setCurrentMonth(false);
                ++nextDay;
            }
            else {
                calendarDate.setYear(year);
                calendarDate.setMonth(month);
                calendarDate.setCurrentMonth(true);
                calendarDate.setDay(i - mPreDiff + 1);
            }
            //only days of this month carry a sign-in status
            if (calendarDate.isCurrentMonth()) {
                // The list is indexed by day of month minus one, so it needs at least as many
                // entries as the month has days, or get throws.
                int signinStatus = signInStatusList.get(i- mPreDiff);
                calendarDate.setSignStatus(signinStatus);
            }
            items.add(calendarDate);
        }
        return items;
    }

    public boolean hasMissSign()
    {
        return hasMiss == 1;
    }

    /**
     * Fresh lists are created before reading, so lastDay and thisDay are non-null after
     * unparcelling.
     */
    protected SignDetail(Parcel in) {
        super(in);
        continueDays = in.readInt();
        lastYear = in.readInt();
        thisYear = in.readInt();
        lastMonth = in.readInt();
        thisMonth = in.readInt();
        hasMiss = in.readInt();

        lastDay = new ArrayList<Integer>();
        in.readList(lastDay, Integer.class.getClassLoader());

        thisDay = new ArrayList<Integer>();
        in.readList(thisDay, Integer.class.getClassLoader());

        experienceVal = in.readInt();
    }

    public static final Parcelable.Creator<SignDetail> CREATOR = new Parcelable.Creator<SignDetail>() {
        public SignDetail newSignDetail(Parcel in)
        {
            return new SignDetail(in);
        }

        public SignDetail[] newSignDetailArray(int size)
        {
            return new SignDetail[size];
        }

        @Override
        public SignDetail createFromParcel(Parcel source)
        {
            return newSignDetail(source);
        }

        @Override
        public SignDetail[] newArray(int size)
        {
            return newSignDetailArray(size);
        }
    };
}
