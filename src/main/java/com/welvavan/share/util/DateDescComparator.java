/*
 * Orders ApkInfo items newest first by getDate: a later first date returns -1, an earlier one 1,
 * equal dates 0.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.util.Comparator;

class DateDescComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareDates((ApkInfo) o1, (ApkInfo) o2);
    }

    public int compareDates(ApkInfo app1, ApkInfo app2) {
        long flag = app1.getDate().getTime() - app2.getDate().getTime();
        return (flag > 0) ? -1 : ((flag == 0) ? 0 : 1);
    }

}
