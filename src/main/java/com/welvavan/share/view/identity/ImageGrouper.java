/*
 * Splits a list of ImageEntry items by their folder, either as an ordered list of sections or as a
 * map from folder to its items. Both methods collect distinct folders in order of first
 * appearance, then scan the full list once per folder.
 */
package com.welvavan.share.view.identity;

import com.welvavan.share.view.model.ImageEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片数据分类
 * 
 */
public class ImageGrouper {
    private static final String TAG = ImageGrouper.class.getSimpleName();

    public static List<List<ImageEntry>> groupImagesByFolder(List<ImageEntry> data) {
        List<List<ImageEntry>> allPicList = new ArrayList<List<ImageEntry>>();

        // 图片的分类文件夹
        ArrayList<String> folderList = new ArrayList<String>();
        for (ImageEntry img : data) {
            String folder = img.getFolder();
            if (!folderList.contains(folder)) {
                folderList.add(folder);
            }
        }

        for (String fd : folderList) {
            ArrayList<ImageEntry> imgList = new ArrayList<ImageEntry>();
            for (ImageEntry imageMsg : data) {
                // Every image's folder must be non-null: a null folder becomes a key and fd.equals
                // then throws.
                if (fd.equals(imageMsg.getFolder())) {
                    imgList.add(imageMsg);
                }
            }
            allPicList.add(imgList);
        }
        return allPicList;
    }

    /**
     * Same grouping as groupImagesByFolder, but stored in a HashMap, so folder order is not kept;
     * for example images in Camera, Screenshots, Camera give a key Camera with two items and
     * Screenshots with one.
     */
    public static Map<String, List<ImageEntry>> mapImagesByFolder(List<ImageEntry> data) {
        Map<String, List<ImageEntry>> allPicMap = new HashMap<String, List<ImageEntry>>();

        // 图片的分类文件夹
        ArrayList<String> folderList = new ArrayList<String>();
        for (ImageEntry img : data) {
            String folder = img.getFolder();
            if (!folderList.contains(folder)) {
                folderList.add(folder);
            }
        }

        for (String fd : folderList) {
            ArrayList<ImageEntry> imgList = new ArrayList<ImageEntry>();
            for (ImageEntry imageMsg : data) {
                if (fd.equals(imageMsg.getFolder())) {
                    imgList.add(imageMsg);
                }
            }
            allPicMap.put(fd, imgList);
        }
        return allPicMap;
    }
}
