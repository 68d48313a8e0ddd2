package com.welvavan.ui.bbs.softwarecate;

/**
 * One cell of the sign-in calendar: its date, whether it belongs to the month shown, and for days of
 * that month the sign-in status from the server (-1 for days of other months).
 */
public class SignCalendarDate {
    private int year;
    private int month;
    private int day;
    private boolean currentMonth;
    private int signStatus = -1;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(boolean currentMonth) {
        this.currentMonth = currentMonth;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }
}
