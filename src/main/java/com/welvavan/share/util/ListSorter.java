/*
 * Sorts ApkInfo lists in place, each method with its own comparator; sortByUs discards exceptions
 * the sort throws, while sortByChina lets them reach the caller.
 */
package com.welvavan.share.util;

import com.welvavan.share.view.model.ApkInfo;

import java.util.Collections;
import java.util.List;

/**
 * 对文件列表进行集合排序
 */
public class ListSorter {
    private static final String TAG = ListSorter.class.getSimpleName();

    public static void sortByUs(List<ApkInfo> list) {
    	ChineseFirstComparator comparatorUS = new ChineseFirstComparator();
    	try{
    		Collections.sort(list, comparatorUS);
    	}catch (Exception e) {
    	
		}
        
    }

    public static void sortByChina(List<ApkInfo> list) {
        ChineseNameComparator comparatorChina = new ChineseNameComparator();
        Collections.sort(list, comparatorChina);
    }
}
