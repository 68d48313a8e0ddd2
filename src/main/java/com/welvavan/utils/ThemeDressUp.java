/*
 * Unpacks downloaded theme archives, reads their resource.xml into an HlxTheme and keeps the
 * active theme as JSON in AppPreferences. Each theme id maps to a zip and a directory named by the
 * MD5 of the id. unzipTheme writes every non-xml entry with a header string and a position-based
 * XOR mask, then creates a LOCK file. readThemeFromDisk returns null without that LOCK, parses the
 * XML into absolute image paths, sorts by id and rejects themes with a missing image. The enabled
 * checks use the stored JSON, and the drawable helpers shift RGB by a themed brightness attribute.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.skin.theme.ThemeUtils;
import com.welvavan.resources.R;
import com.welvavan.compressor.utils.EntryEncryptor;
import com.welvavan.compressor.utils.ZipUtils;
import com.welvavan.controller.OrderController;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.DownloadRecords;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.data.UserManager;
import com.welvavan.data.theme.BackgroundTheme;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.LatestThemeInfo;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.framework.base.async.AsyncTaskCenter;
import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.FileUtils;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;
import com.welvavan.module.TopicEvents;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Theme dress-up helpers: unpacking theme archives, parsing resource.xml and storing the current theme.
 */
public class ThemeDressUp {

    private static final String TAG = "UtilsThemeDressUp";


    /**
     * XOR key bytes applied to unpacked non-xml entries
     */
    private static int keyByte0 = 0;
    /**
     * getXorKey maps positions 0, 1 and 2 to keyByte0, keyByte1 and keyByte2, and every other
     * position to keyByte3.
     */
    private static int keyByte1 = 0;
    private static int keyByte2 = 186;
    private static int keyByte3 = 252;

    /**
     * Written at the start of each unpacked non-xml entry, before its first chunk (progress 0).
     */
    private static final String themeHeader = "HLXTHEME";

    /**
     * Linear scan that returns the image path of the first background whose id is 1. It returns
     * null for a null theme or when no entry matches. The three sibling methods are identical
     * except for the id they compare.
     */
    public static String findBackgroundImage1(HlxTheme theme) {
        if (theme != null) {
            for (int i = 0; i < theme.backgroundList.size(); i += 1) {
                BackgroundTheme backgroundTheme = theme.backgroundList.get(i);
                if (backgroundTheme != null && backgroundTheme.id == 1) {
                    return backgroundTheme.backgroundImage;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findBackgroundImage1, matching id 0; the title bar wrappers below delegate
     * here.
     */
    public static String findBackgroundImage0(HlxTheme theme) {
        if (theme != null) {
            for (int i = 0; i < theme.backgroundList.size(); i += 1) {
                BackgroundTheme backgroundTheme = theme.backgroundList.get(i);
                if (backgroundTheme != null && backgroundTheme.id == 0) {
                    return backgroundTheme.backgroundImage;
                }
            }
        }
        return null;
    }

    public static String findBackgroundImage2(HlxTheme theme) {
        if (theme != null) {
            for (int i = 0; i < theme.backgroundList.size(); i += 1) {
                BackgroundTheme backgroundTheme = theme.backgroundList.get(i);
                if (backgroundTheme != null && backgroundTheme.id == 2) {
                    return backgroundTheme.backgroundImage;
                }
            }
        }
        return null;
    }

    public static String findBackgroundImage3(HlxTheme theme) {
        if (theme != null) {
            for (int i = 0; i < theme.backgroundList.size(); i += 1) {
                BackgroundTheme backgroundTheme = theme.backgroundList.get(i);
                if (backgroundTheme != null && backgroundTheme.id == 3) {
                    return backgroundTheme.backgroundImage;
                }
            }
        }
        return null;
    }

    /**
     * True only when the downloaded archive for this id is present at the path built by
     * getThemeZipPath.
     */
    public static boolean isThemeZipExists(int id) {
        String zipPath = getThemeZipPath(id);
        return FileUtils.isExist(zipPath);
    }

    private static String getThemeZipPath(int id) {
        // The cache directory plus the MD5 of the decimal id plus ".zip"; for id 7 the file name
        // is md5("7") + ".zip".
        return CacheUtil.getHttpThemeFileDir() + File.separator + Md5Utils.md5(String.valueOf(id)) + ".zip";
    }

    public static String getThemeDirPath(int id) {
        // Same name as the zip without the extension, so an archive and its unpacked directory sit
        // side by side in the cache directory.
        return CacheUtil.getHttpThemeFileDir() + File.separator + Md5Utils.md5(String.valueOf(id));
    }

    public static HlxTheme loadHlxTheme(int id) {
        // Null when the directory has no LOCK file, no readable resource.xml, bad XML or a missing
        // image.
        HlxTheme hlxTheme = readThemeFromDisk(id);
        return hlxTheme == null ? null : hlxTheme;
    }

    public static void unpackThemeAsync(final String tag, final int id) {
        // The old directory, including its LOCK file, is deleted before the task is queued, so a
        // later read cannot accept the previous unpack's files.
        FileUtils.deleteDirectory(getThemeDirPath(id));
        AsyncTaskCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                unzipTheme(getThemeZipPath(id), new File(getThemeDirPath(id)));
            }
        }, new AsyncTaskCenter.Callback() {
            @Override
            public void onCallback() {
                // The result may be null if unpacking failed; the event still carries tag, id and
                // that value so listeners can tell.
                HlxTheme hlxTheme = readThemeFromDisk(id);
                Logger.i("UtilsThemeDressUp.onCallback", "" + hlxTheme);
                EventNotifyCenter.notifyEvent(TopicEvents.class, 1280, tag, id, hlxTheme);
            }
        });
    }

    public static void unpackDownloadedTheme(String url) {
        // Nothing happens when no record exists for the url.
        DownloadRecord record = DownloadRecordManager.getInstance().getRecord(url);
        if (record != null) {
            String filePath = new File(record.dir, record.name).getAbsolutePath();
            Logger.i("UtilsThemeDressUp", "file path is " + filePath);
            String fileZip = ".zip";

            // For record name "t.zip" the target directory is "t"; for name "t" the directory is
            // also "t" and the archive path becomes ".../t.zip".
            File emptyDir = new File(record.dir, filePath.endsWith(fileZip)
                    ? record.name.substring(0, record.name.length() - fileZip.length()) : record.name);
            String fileSdcardPath = filePath.endsWith(fileZip) ? filePath : emptyDir.getAbsolutePath() + fileZip;
            if (filePath.endsWith(fileZip)) {
                Logger.i("UtilsThemeDressUp", "file exist, don't update name twice");
                // The name already ends in .zip, so a leftover directory with the stripped name is
                // removed before unpacking into it.
                if (emptyDir.exists()) {
                    FileUtils.deleteFile(emptyDir);
                }
            } else {
                // Here emptyDir has the same path as the downloaded file itself, so it exists and
                // mkdir is skipped.
                if (!emptyDir.exists()) {
                    emptyDir.mkdir();
                }
                // The rename moves the file to the .zip path, which frees the plain name for the
                // unpacked directory. Renaming the record keeps later lookups by url pointing at
                // the .zip.
                FileUtils.rename(filePath, fileSdcardPath);
                File fileSdcard = new File(fileSdcardPath);
                DownloadRecords.renameRecord(url, fileSdcard.getName());
            }

            // Events 260 and 262 bracket the unpack, which runs on the calling thread between
            // them.
            EventNotifyCenter.notifyEvent(OrderController.class, 260, url);
            unzipTheme(fileSdcardPath, emptyDir);
            EventNotifyCenter.notifyEvent(OrderController.class, 262, url);
        }
    }


    private static HlxTheme readThemeFromDisk(int id) {
        String themePath = getThemeDirPath(id);
        File lockFile = new File(themePath, "LOCK");
        // unzipTheme creates LOCK only after decompressZip returns, so its absence means this
        // directory was never fully unpacked by that method.
        if (!lockFile.exists()) {
            Logger.e("UtilsThemeDressUp.getHlxThemeFromSD", id + "  LOCK  is  not  exist");
            return null;
        }

        if (FileUtils.isExist(themePath) && FileUtils.isExist(
                themePath + File.separator + "resource.xml")) {
            //解析xml
            byte[] xmlBytes;
            try {
                xmlBytes = IoUtils.readBytes(new FileInputStream(themePath
                        + File.separator
                        + "resource.xml"));
            } catch (IOException e) {
                Logger.error(TAG, "read xml content err", e);
                return null;
            }

            if (xmlBytes != null && xmlBytes.length != 0) {
                // The bytes are decoded with the platform default charset; image paths inside
                // become absolute under themePath.
                HlxTheme theme = parseResourceXml(id, new String(xmlBytes), themePath);
                if (theme != null) {
                    //检查资源完整性
                    for (int i = 0; i < theme.tabList.size(); i += 1) {
                        TabTheme tabTheme = theme.tabList.get(i);
                        if (!FileUtils.isExist(tabTheme.image_normal) || !FileUtils.isExist(tabTheme.image_pressed)) {
                            Logger.logf("UtilsThemeDressUp.getHlxTheme", "%s or %s is not exist", tabTheme.image_normal,
                                    tabTheme.image_pressed);
                            return null;
                        }
                    }

                    // Each background image is checked the same way.
                    for (int i = 0; i < theme.backgroundList.size(); i += 1) {
                        BackgroundTheme backgroundTheme = theme.backgroundList.get(i);
                        if (!FileUtils.isExist(backgroundTheme.backgroundImage)) {
                            Logger.logf("UtilsThemeDressUp.getHlxTheme", "%s  is not exist", backgroundTheme.backgroundImage);
                            return null;
                        }
                    }

                    return theme;
                } else {
                    Logger.e("UtilsThemeDressUp.getHlxThemeFromSD", "resource.xml  content  error");
                    return null;
                }

            } else {
                Logger.e("UtilsThemeDressUp.getHlxTheme", "xml content  is  null");
                return null;
            }
        } else {
            Logger.e("UtilsThemeDressUp.getHlxThemeFromSD", "resource.xml  is not  exist");
            return null;
        }
    }


    /**
     * 解析主题的resource.xml
     */
    private static HlxTheme parseResourceXml(int themeId, String resourceXml, String themePath) {
        try {
            // Pull parser pass: tab_theme and background_theme start a new item, append it to its
            // list and take its id from the first attribute. The child elements image_normal,
            // image_pressed and background_image fill in the most recently started item. Any
            // exception, such as a non-numeric id, is caught below and yields null.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(resourceXml));
            int eventCode = xmlPullParser.getEventType();
            BackgroundTheme tempBgTheme = null;
            TabTheme tempTabTheme = null;
            HlxTheme hlxTheme = new HlxTheme();
            hlxTheme.id = themeId;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                // The string switch is only reached for START_TAG events, where the parser reports
                // a tag name.
                String currentTagName = xmlPullParser.getName();
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        switch (currentTagName) {
                            case "image_normal":
                                // nextText reads the element text and leaves the parser on its
                                // END_TAG; with themePath "/x", <image_normal>a.png</image_normal>
                                // becomes "/x/a.png".
                                tempTabTheme.image_normal = themePath + File.separator + xmlPullParser.nextText();
                                break;

                            case "background_theme":
                                tempBgTheme = new BackgroundTheme();
                                hlxTheme.backgroundList.add(tempBgTheme);
                                tempBgTheme.id = Integer.parseInt(xmlPullParser.getAttributeValue(0));
                                break;
                            case "image_pressed":
                                tempTabTheme.image_pressed = themePath + File.separator + xmlPullParser.nextText();
                                break;
                            case "tab_theme":
                                tempTabTheme = new TabTheme();
                                hlxTheme.tabList.add(tempTabTheme);
                                tempTabTheme.id = Integer.parseInt(xmlPullParser.getAttributeValue(0));
                                break;
                            case "background_image":
                                tempBgTheme.backgroundImage = themePath + File.separator + xmlPullParser.nextText();
                                break;

                            default:
                                break;
                        }
                }
                // Advances to the next event; after nextText this steps past the element's
                // END_TAG.
                eventCode = xmlPullParser.next();
            }

            // Sorting makes list order depend only on ids, not on XML order, which
            // getRootRunNormalImage and getRootRunPressedImage rely on.
            sortThemeLists(hlxTheme);

            return hlxTheme;
        } catch (Exception e) {
            Logger.e("UtilsThemeDressUp.pareseXML", "" + e);
            e.printStackTrace();
            return null;
        }
    }

    private static void sortThemeLists(final HlxTheme theme) {
        // Returns without sorting when the theme or either of its lists is null.
        if (theme == null || theme.backgroundList == null || theme.tabList == null) {
            return;
        }

        //对器升序
        Collections.sort(theme.backgroundList, new Comparator<BackgroundTheme>() {
            @Override
            public int compare(BackgroundTheme lhs, BackgroundTheme rhs) {
                // Ascending by id: backgrounds with ids 2, 0, 1 become 0, 1, 2.
                return lhs.id - rhs.id;
            }
        });
        Collections.sort(theme.tabList, new Comparator<TabTheme>() {
            @Override
            public int compare(TabTheme lhs, TabTheme rhs) {
                return lhs.id - rhs.id;
            }
        });
    }

    /**
     * Returns the normal image of the first tab whose id is 4, or null if there is none.
     */
    public static String getTabNormalImage(HlxTheme tempThemeItem) {
        if (tempThemeItem != null && tempThemeItem.tabList != null) {
            for (int i = 0; i < tempThemeItem.tabList.size(); i++) {
                TabTheme tabTheme = tempThemeItem.tabList.get(i);
                if (tempThemeItem.tabList.get(i).id == 4) {
                    return tabTheme.image_normal;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getTabNormalImage, returning the pressed image.
     */
    public static String getTabPressedImage(HlxTheme tempThemeItem) {
        if (tempThemeItem != null && tempThemeItem.tabList != null) {
            for (int i = 0; i < tempThemeItem.tabList.size(); i++) {
                TabTheme tabTheme = tempThemeItem.tabList.get(i);
                if (tempThemeItem.tabList.get(i).id == 4) {
                    return tabTheme.image_pressed;
                }
            }
        }
        return null;
    }

    public static boolean isThemeEnabled() {
        HlxTheme current = getCurrentHlxTheme();
        // Requires a logged-in user and a stored theme with a non-zero id; a stored
        // createDefaultTheme result (id 0) therefore counts as disabled.
        return UserManager.getInstance().isLogin() && current != null && current.id != 0;
    }

    /**
     * Alias of isThemeEnabled, as is isDressUpMode; getCurrentTheme below likewise only delegates.
     */
    public static boolean isDressUpEnabled() {
        return isThemeEnabled();
    }

    public static boolean isDressUpMode() {
        return isThemeEnabled();
    }

    public static HlxTheme getCurrentTheme() {
        return getCurrentHlxTheme();
    }

    /**
     * The title bar image, the background with id 0.
     */
    public static String findBackgroundImage(HlxTheme theme) {
        return findBackgroundImage0(theme);
    }

    public static String findBackgroundImagePath(HlxTheme theme) {
        return findBackgroundImage0(theme);
    }

    public static String getTitleBarImagePath(HlxTheme theme) {
        return findBackgroundImage0(theme);
    }

    /**
     * The middle button of the bottom bar uses the last tab's images.
     */
    public static String getRootRunNormalImage(HlxTheme theme) {
        // After sortThemeLists the last tab has the highest id; with tab ids 0 to 4 this returns
        // tab 4's normal image.
        return theme == null || theme.tabList == null || theme.tabList.isEmpty() ? null
                : theme.tabList.get(theme.tabList.size() - 1).image_normal;
    }

    public static String getRootRunPressedImage(HlxTheme theme) {
        return theme == null || theme.tabList == null || theme.tabList.isEmpty() ? null
                : theme.tabList.get(theme.tabList.size() - 1).image_pressed;
    }

    /**
     * A title bar button's icon with the theme's brightness, as applyThemeDrawable.
     */
    public static void setTitleButtonIcon(Context context, ImageView view, int id) {
        applyThemeDrawable(context, view, id);
    }

    public static void setThemeIcon(Context context, ImageView view, int id) {
        applyThemeDrawable(context, view, id);
    }

    public static void setThemedImage(Context context, ImageView view, int id) {
        applyThemeDrawable(context, view, id);
    }

    public static void applyIcon(Context context, ImageView view, int id) {
        applyThemeDrawable(context, view, id);
    }

    public static void applyDrawable(Context context, Drawable drawable) {
        applyBrightnessFilter(context, drawable);
    }

    /**
     * Gives a loaded title bar background the theme's brightness and colours the status bar
     * like it (its average colour), so both read as one bar.
     */
    public static void setStatusBarBackground(Activity activity, Drawable titleBackground) {
        // Both arguments are required; with either null nothing changes.
        if (activity == null || titleBackground == null) {
            return;
        }
        applyBrightnessFilter(activity, titleBackground);
        // setStatusBarColor exists from API 21. The constant state gives an independent copy, so
        // drawing it to a 1x1 bitmap leaves the shown drawable's bounds untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && titleBackground.getConstantState() != null) {
            Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Drawable copy = titleBackground.getConstantState().newDrawable().mutate();
            // The filter is set on the copy too, so the sampled pixel includes the same brightness
            // shift as the bar.
            copy.setColorFilter(createBrightnessColorFilter(activity));
            copy.setBounds(0, 0, 1, 1);
            copy.draw(new Canvas(pixel));
            // Scaling the whole drawable into one pixel blends it into a single colour; OR-ing
            // 0xFF000000 forces full alpha on the status bar.
            activity.getWindow().setStatusBarColor(pixel.getPixel(0, 0) | 0xFF000000);
            pixel.recycle();
        }
    }

    public static void applyStatusBarBackground(Activity activity, Drawable titleBackground) {
        setStatusBarBackground(activity, titleBackground);
    }

    public static void applyTitleBarBackground(Activity activity, Drawable titleBackground) {
        setStatusBarBackground(activity, titleBackground);
    }

    public static void applyTitleBackground(Activity activity, Drawable titleBackground) {
        setStatusBarBackground(activity, titleBackground);
    }

    public static void saveHlxTheme(HlxTheme theme) {
        // Stored as JSON; getCurrentHlxTheme parses it back on every call, with no in-memory
        // cache.
        String text = JsonUtils.toJson(theme);
        AppPreferences.getInstance().setThemeDressUp(text);
    }

    public static void clearHlxTheme() {
        AppPreferences.getInstance().clearThemeDressUp();
    }

    public static LatestThemeInfo getLatestThemeInfo() {
        String latestTheme = AppPreferences.getInstance().getLatestTheme();
        LatestThemeInfo latestThemeInfo = null;
        try {
            // A parse failure is logged and reported as null, the same as having nothing stored.
            latestThemeInfo = JsonUtils.fromJson(latestTheme, LatestThemeInfo.class);
        } catch (Exception e) {
            Logger.e(TAG, "latest theme info parse err " + e);
            latestThemeInfo = null;
        }

        return latestThemeInfo;
    }

    public static void saveLatestThemeInfo(LatestThemeInfo latestThemeInfo) {
        String  json = JsonUtils.toJson(latestThemeInfo);
        AppPreferences.getInstance().setLatestTheme(json);
    }

    public static HlxTheme createDefaultTheme() {
        HlxTheme defaultTheme = new HlxTheme();
        defaultTheme.id = 0;
        return defaultTheme;
    }

    public static HlxTheme getCurrentHlxTheme() {
        String raw = AppPreferences.getInstance().getThemeDressUp();
        HlxTheme hlxTheme = null;
        try {
            hlxTheme = JsonUtils.fromJson(raw, HlxTheme.class);
        } catch (Exception e) {
            Logger.e(TAG, "hlx theme parse err " + e);
            hlxTheme = null;
        }

        // A missing preference always yields null, whatever fromJson returns for null input.
        if (raw == null) {
            hlxTheme = null;
        }

        return hlxTheme;
    }

    public static int getThemeId() {
        HlxTheme theme = getCurrentHlxTheme();
        // 0 when no theme is stored, matching the default theme's id.
        return theme == null ? 0 : theme.id;
    }

    public static void applyBrightnessFilter(Context context, Drawable srcDrawable) {
        if (srcDrawable == null) {
            return;
        }

        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        srcDrawable.mutate().setColorFilter(createBrightnessColorFilter(context));
    }

    public static ColorFilter createBrightnessColorFilter(Context context) {
        int brightness = ThemeUtils.getAttrInt(context, R.attr.valBrightness);
        ColorMatrix cMatrix = new ColorMatrix();
        // Adds brightness to red, green and blue and leaves alpha alone; brightness -40 turns
        // (200, 100, 50) into (160, 60, 10), with results clamped to 0..255.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness,
                               0, 1, 0, 0, brightness,
                               0, 0, 1, 0, brightness,
                               0, 0, 0, 1, 0});
        ColorFilter filter = new ColorMatrixColorFilter(cMatrix);
        return filter;
    }

    public static void applyThemeDrawable(Context context, View view, int id) {
        if (view == null) {
            return;
        }

        // For an ImageView the resource id is loaded and then filtered. Any other view ignores id
        // and filters its existing background, and a null background is skipped.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(context.getResources().getDrawable(id));
            applyBrightnessFilter(context, ((ImageView) view).getDrawable());
        } else {
            applyBrightnessFilter(context, view.getBackground());
        }
    }

    public static void unzipTheme(String zipFilePath, File destFileIn) {
        ZipUtils.decompressZip(new File(zipFilePath), destFileIn.getAbsolutePath(), null,
                new EntryEncryptor() {
            @Override
            public boolean shouldEncrypt(ZipEntry zipEntry) {
                //所有xml不改变
                if (zipEntry.getName().endsWith(".xml")) {
                    return false;
                }

                return true;
            }

            @Override
            public void encrypt(OutputStream outputStream, byte[] bytes, long length, long progress, ZipEntry entry) throws IOException {
                //首先写
                if (progress == 0) {
                    outputStream.write(themeHeader.getBytes());
                }

                // The chunk is changed in place, and each byte's key is picked by the value
                // progress + i. With progress 0, byte 0 uses keyByte0, byte 1 keyByte1, byte 2
                // keyByte2 and the rest keyByte3; a chunk with progress 4096 uses keyByte3
                // throughout.
                for (int i = 0; i < length; i += 1) {
                    bytes[i] ^= getXorKey((int)progress + i);
                }
            }
        });
        // Created after decompressZip returns, marking the directory as complete for
        // readThemeFromDisk; a creation failure is only logged, and that read then returns null.
        File lockFile = new File(destFileIn.getAbsolutePath(),"LOCK");
        try {
            lockFile.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG,"create LOCK file ", e);
        }
    }

    /**
     * Positions 3 and above, including any larger offset, fall to the default branch.
     */
    private static byte getXorKey(int currentPos) {
        switch (currentPos) {
            case 0:
                return (byte)keyByte0;
            case 1:
                return (byte)keyByte1;
            case 2:
                return (byte)keyByte2;
            case 3:
            default:
                return (byte)keyByte3;
        }
    }

    public static void setViewGrayscale(@Nullable View mournView) {
        if (mournView != null) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns every colour to grey. Setting the paint on a hardware layer
            // applies it to the whole view, children included.
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            mournView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
}
