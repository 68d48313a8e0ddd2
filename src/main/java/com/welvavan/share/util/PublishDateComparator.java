/*
 * Orders ApkInfo items by getLastUpdateDate, most recent first: a later first date returns -1, an
 * earlier one 1, equal dates 0.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.util.Comparator;

class PublishDateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return comparePublishDates((ApkInfo) o1, (ApkInfo) o2);
    }

    public int comparePublishDates(ApkInfo app1, ApkInfo app2) {
        long flag = app1.getLastUpdateDate().getTime() - app2.getLastUpdateDate().getTime();
        return (flag > 0) ? -1 : ((flag == 0) ? 0 : 1);
    }
}
