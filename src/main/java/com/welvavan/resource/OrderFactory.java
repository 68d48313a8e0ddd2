/*
 * Builds download Order objects for games, stored resources, app version packages and ringtones,
 * each from a model object. Each create method first gathers candidate Links and returns null when
 * there are none. It then maps an integer download file type to a save directory, a FileType and a
 * Suffix, and fills an Order.OrderBuilder. getSavePath, toFileType and toSuffix all read the same
 * integer codes, and a business type of 14 forces code 14 before that mapping. Update variants
 * combine links from a stored record with links from fresh info, each in a fixed order.
 */
package com.welvavan.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.controller.AppController;
import com.welvavan.controller.stream.channel.Suffix;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderNotification;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.CdnSegmentUrl;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.utils.FormatUtils;
import com.welvavan.version.VersionDbInfo;
import com.welvavan.version.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static factories; directories and the application context come from the
 * AppController and AppConfig singletons at call time.
 */
public class OrderFactory {

    /**
     * Returns null when collectGameLinks finds no usable URL, so callers must handle a missing
     * order. The directory is derived from gameInfo.filename, while the order name comes from
     * GameInfo.getFileName. The signature-check flag is set to whether the package named by
     * gameInfo.packname is installed on the device.
     */
    @Nullable
    public static Order createGameOrder(@NonNull GameInfo gameInfo) {
        Preconditions.checkNotNull(gameInfo);

        final List<Link> links = collectGameLinks(gameInfo);
        if (StringUtils.isEmptyList(links)) {
            return null;
        }

        // Goes through getDownFileType so the business-type-14 override applies before the
        // directory, file type and suffix are chosen.
        int downFileType = getDownFileType(gameInfo);

        Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(getSavePath(downFileType, gameInfo.filename))
                .setName(GameInfo.getFileName(gameInfo))
                .setFileType(toFileType(downFileType))
                .setSuffix(toSuffix(downFileType))
                .setOrderType(Order.OrderType.GAME)
                .setCrc32(gameInfo.getCrc32())
                .setNotification(OrderNotification.create(gameInfo.getAppTitle()))
                .setCheckSignature(AndroidApkPackage.isPackageInstalled(AppConfig.getInstance().getAppContext(),gameInfo.packname))
                .addLinks(links)
                .build();
    }

    /**
     * Example: downFileType 8 with businessType 14 returns 14, which toFileType maps to N64,
     * toSuffix to ZIP, and getSavePath to the default download path rather than the GBA folder.
     */
    public static int getDownFileType(@NonNull GameInfo gameInfo) {
        int downFileType = gameInfo.downFileType;
        // business type 14 always downloads as file type 14
        if (gameInfo.businessType == 14) {
            downFileType = 14;
        }
        return downFileType;
    }

    /**
     * Builds an order from a stored resource record, passing used=false so every link is marked
     * unused. Unlike the game factory, setOrderType is not called here. Returns null when the
     * record yields no links.
     */
    @Nullable
    public static Order createResOrder(@NonNull ResDbInfo dbInfo) {
        Preconditions.checkNotNull(dbInfo);

        final List<Link> links = collectResLinks(dbInfo, false);
        if (StringUtils.isEmptyList(links)) {
            return null;
        }

        // Repeats the business-type-14 override of getDownFileType on the stored record's own
        // fields.
        int downFileType = dbInfo.downFileType;
        if (dbInfo.businessType == 14) {
            downFileType = 14;
        }

        Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(getSavePath(downFileType, dbInfo.getFinalFileName()))
                .setName(GameInfo.getFileName(dbInfo))
                .setFileType(toFileType(downFileType))
                .setSuffix(toSuffix(downFileType))
                .setCrc32(dbInfo.getCrc32())
                .setNotification(OrderNotification.create(dbInfo.apptitle))
                .setCheckSignature(AndroidApkPackage.isPackageInstalled(AppConfig.getInstance().getAppContext(),dbInfo.packname))
                .addLinks(links)
                .build();
    }

    /**
     * checkArgument rejects a pair whose appid values differ. Stored links are reused only when
     * the stored versionCode equals the new one, and they carry used=true. The method returns null
     * only when both the stored and the fresh link lists are empty.
     */
    @Nullable
    public static Order createGameUpdateOrder(@NonNull GameInfo gameInfo, @NonNull ResDbInfo dbInfo) {
        Preconditions.checkNotNull(gameInfo);
        Preconditions.checkNotNull(dbInfo);
        Preconditions.checkArgument(gameInfo.appid == dbInfo.appid);

        final List<Link> newLinks = collectGameLinks(gameInfo);
        final List<Link> oldLinks = new ArrayList<>();
        // Example: stored versionCode 5 and new versionCode 6 leaves oldLinks empty, so the order
        // holds only the fresh links from gameInfo.
        if (dbInfo.versionCode == gameInfo.versionCode) {
            oldLinks.addAll(collectResLinks(dbInfo, true));
        }

        if (StringUtils.isEmptyList(newLinks) && StringUtils.isEmptyList(oldLinks)) {
            return null;
        }

        // Directory, name, file type and suffix come from the stored record, while CRC32,
        // notification title and the signature-check flag come from the fresh gameInfo.
        int downFileType = dbInfo.downFileType;
        if (dbInfo.businessType == 14) {
            downFileType = 14;
        }

        Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(getSavePath(downFileType, dbInfo.getFinalFileName()))
                .setName(GameInfo.getFileName(dbInfo))
                .setFileType(toFileType(downFileType))
                .setSuffix(toSuffix(downFileType))
                .setOrderType(Order.OrderType.GAME)
                .setCrc32(gameInfo.getCrc32())
                .setNotification(OrderNotification.create(gameInfo.getAppTitle()))
                .setCheckSignature(AndroidApkPackage.isPackageInstalled(AppConfig.getInstance().getAppContext(),gameInfo.packname))
                .addLinks(oldLinks)
                .addLinks(newLinks)
                .build();
    }

    /**
     * checkNotNull rejects a null versionInfo despite the annotation. The package is saved in the
     * download path as packname plus ".apk", always with the APK_OR_RPK type and suffix and with
     * signature checking off.
     */
    @Nullable
    public static Order createVersionOrder(@Nullable final VersionInfo versionInfo) {
        Preconditions.checkNotNull(versionInfo);

        // Null when versionInfo has neither url nor newRpkUrl, which makes the whole order null.
        Link link = buildVersionLink(versionInfo);
        if (link == null) {
            return null;
        }

        final Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(AppController.getInstance().getDownloadPath())
                .setName(versionInfo.packname + ".apk")
                .setFileType(FileType.APK_OR_RPK)
                .setSuffix(Suffix.APK_OR_RPK)
                .setOrderType(Order.OrderType.VERSION)
                .setNotification(OrderNotification.create(versionInfo.name))
                .setCheckSignature(false)
                .addLinkInstance(link)
                .build();
    }

    /**
     * Returns null only when neither the fresh nor the stored link can be built. Otherwise exactly
     * one of them may still be null when handed to addLinkInstance. The stored link goes in before
     * the fresh one. Name, directory and notification come from versionInfo alone.
     */
    @Nullable
    public static Order createVersionUpdateOrder(@Nullable VersionInfo versionInfo, @Nullable final VersionDbInfo dbInfo) {
        Preconditions.checkNotNull(versionInfo);
        Preconditions.checkNotNull(dbInfo);

        Link newLink = buildVersionLink(versionInfo);
        Link oldLink = buildVersionDbLink(dbInfo);
        if (newLink == null && oldLink == null) {
            return null;
        }

        final Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(AppController.getInstance().getDownloadPath())
                .setName(versionInfo.packname + ".apk")
                .setFileType(FileType.APK_OR_RPK)
                .setSuffix(Suffix.APK_OR_RPK)
                .setOrderType(Order.OrderType.VERSION)
                .setNotification(OrderNotification.create(versionInfo.name))
                .setCheckSignature(false)
                .addLinkInstance(oldLink)
                .addLinkInstance(newLink)
                .build();
    }

    /**
     * Requires a non-empty downUrl, otherwise null. The single NORMAL link carries no rate limit
     * and no CRC32 is set.
     */
    @Nullable
    public static Order createRingOrder(@NonNull RingInfo ringInfo) {
        Preconditions.checkNotNull(ringInfo);

        if (StringUtils.isEmpty(ringInfo.downUrl)) {
            return null;
        }

        // Code 20 maps to FileType.MP3 and Suffix.MP3. getSavePath has no case 20, so the default
        // download path is used and the name passed to it is ignored.
        int normalType = 20;

        String normalizedName = FormatUtils.normalizeFileName(ringInfo.name);
        // Falls back to the raw name when normalization yields an empty string, so the order name
        // is never the empty normalized result unless the raw name is empty too.
        if (StringUtils.isEmpty(normalizedName)) {
            normalizedName = ringInfo.name;
        }

        final Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(getSavePath(normalType, ringInfo.name))
                .setName(normalizedName)
                .setFileType(toFileType(normalType))
                .setSuffix(toSuffix(normalType))
                .setOrderType(Order.OrderType.RING)
                .setNotification(OrderNotification.create(ringInfo.getName()))
                .addLink(ringInfo.downUrl, Link.ReaderType.NORMAL)
                .build();
    }

    /**
     * checkArgument rejects records whose id values differ. The method returns null only if both
     * URLs are empty, so one of the two addLink calls may receive an empty or null URL. Here the
     * fresh URL is added before the stored one, the reverse of the game and version update
     * factories.
     */
    @Nullable
    public static Order createRingUpdateOrder(@NonNull RingInfo ringInfo, @NonNull RingDbInfo dbInfo) {
        Preconditions.checkNotNull(ringInfo);
        Preconditions.checkNotNull(dbInfo);
        Preconditions.checkArgument(ringInfo.id == dbInfo.id);

        if (StringUtils.isEmpty(ringInfo.downUrl) && StringUtils.isEmpty(dbInfo.downUrl)) {
            return null;
        }

        int normalType = 20;
        String normalizedName = FormatUtils.normalizeFileName(ringInfo.name);
        if (StringUtils.isEmpty(normalizedName)) {
            normalizedName = ringInfo.name;
        }
        final Order.OrderBuilder builder = Order.OrderBuilder.create();
        return builder.setDir(getSavePath(normalType, ringInfo.name))
                .setName(normalizedName)
                .setFileType(toFileType(normalType))
                .setSuffix(toSuffix(normalType))
                .setOrderType(Order.OrderType.RING)
                .setNotification(OrderNotification.create(ringInfo.name))
                .addLink(ringInfo.downUrl, Link.ReaderType.NORMAL)
                .addLink(dbInfo.downUrl, Link.ReaderType.NORMAL)
                .build();
    }

    /**
     * Prefers newRpkUrl, read with RPK_XOR, and falls back to url, read with NORMAL. Example: url
     * "a" with an empty newRpkUrl gives a NORMAL link to "a". With both set, url is ignored.
     */
    @Nullable
    private static Link buildVersionLink(@Nullable final VersionInfo info) {
        Preconditions.checkNotNull(info);

        if (StringUtils.isEmpty(info.url) && StringUtils.isEmpty(info.newRpkUrl)) {
            return null;
        }

        String url = StringUtils.isEmpty(info.newRpkUrl) ? info.url : info.newRpkUrl;
        Link.ReaderType type = StringUtils.isEmpty(info.newRpkUrl) ?
                Link.ReaderType.NORMAL : Link.ReaderType.RPK_XOR;

        return new Link(url, type);
    }

    /**
     * The stored record keeps only one URL, so the reader type is inferred from its ending. A URL
     * ending in ".rpk" gets RPK_XOR and any other gets NORMAL. endsWith is case-sensitive, so
     * ".RPK" counts as NORMAL.
     */
    @Nullable
    private static Link buildVersionDbLink(@Nullable final VersionDbInfo dbInfo) {
        Preconditions.checkNotNull(dbInfo);

        if (StringUtils.isEmpty(dbInfo.url)) {
            return null;
        }

        String url = dbInfo.url;
        Link.ReaderType type = dbInfo.url.endsWith(".rpk") ?
                Link.ReaderType.RPK_XOR : Link.ReaderType.NORMAL;

        return new Link(url, type);
    }

    /**
     * Link order is freeCdnUrl, then url0 to url4 from cdnUrls3, then dataDownUrl, then
     * localurl.url. Empty entries are skipped and the result is an empty list, never null, when
     * nothing qualifies. All CDN links share one reader type and rate limit taken from the
     * segment.
     */
    @NonNull
    public static List<Link> collectGameLinks(@NonNull GameInfo gameInfo) {
        Preconditions.checkNotNull(gameInfo);

        List<Link> links = new ArrayList<>();
        CdnSegmentUrl cdnUrl = gameInfo.cdnUrls3;
        if (cdnUrl != null) {
            Link.ReaderType type = getReaderType(cdnUrl);
            // Example: speed 200 gives a limit of 200000. Speed 0 gives 0, and getReaderType then
            // picks a non-rate reader type.
            int limitRate = cdnUrl.speed * 1000;
            if (!StringUtils.isEmpty(cdnUrl.freeCdnUrl)) {
                links.add(new Link(cdnUrl.freeCdnUrl, type, limitRate));
            }
            if (!StringUtils.isEmpty(cdnUrl.url0)) {
                links.add(new Link(cdnUrl.url0, type, limitRate));
            }
            if (!StringUtils.isEmpty(cdnUrl.url1)) {
                links.add(new Link(cdnUrl.url1, type, limitRate));
            }
            if (!StringUtils.isEmpty(cdnUrl.url2)) {
                links.add(new Link(cdnUrl.url2, type, limitRate));
            }
            if (!StringUtils.isEmpty(cdnUrl.url3)) {
                links.add(new Link(cdnUrl.url3, type, limitRate));
            }
            if (!StringUtils.isEmpty(cdnUrl.url4)) {
                links.add(new Link(cdnUrl.url4, type, limitRate));
            }
        }

        if (!StringUtils.isEmpty(gameInfo.dataDownUrl)) {
            // The data URL is always read as RPK_XOR, regardless of the segment's encoded flag.
            links.add(new Link(gameInfo.dataDownUrl, Link.ReaderType.RPK_XOR));
        }

        if (gameInfo.localurl != null && !StringUtils.isEmpty(gameInfo.localurl.url)) {
            links.add(new Link(gameInfo.localurl.url, Link.ReaderType.NORMAL));
        }

        return links;
    }

    /**
     * Mirrors collectGameLinks for a stored record. The CDN segment is rebuilt from the record's
     * flat fields by buildCdnSegment, the last fallback is dbInfo.cdnUrl read as NORMAL, and every
     * link carries the given used flag.
     */
    @NonNull
    public static List<Link> collectResLinks(@NonNull ResDbInfo dbInfo, boolean used) {
        Preconditions.checkNotNull(dbInfo);

        List<Link> links = new ArrayList<>();
        CdnSegmentUrl cdnUrl = buildCdnSegment(dbInfo);
        if (cdnUrl != null) {
            Link.ReaderType type = getReaderType(cdnUrl);
            int limitRate = cdnUrl.speed * 1000;
            if (!StringUtils.isEmpty(cdnUrl.freeCdnUrl)) {
                links.add(new Link(cdnUrl.freeCdnUrl, type, limitRate, used));
            }
            if (!StringUtils.isEmpty(cdnUrl.url0)) {
                links.add(new Link(cdnUrl.url0, type, limitRate, used));
            }
            if (!StringUtils.isEmpty(cdnUrl.url1)) {
                links.add(new Link(cdnUrl.url1, type, limitRate, used));
            }
            if (!StringUtils.isEmpty(cdnUrl.url2)) {
                links.add(new Link(cdnUrl.url2, type, limitRate, used));
            }
            if (!StringUtils.isEmpty(cdnUrl.url3)) {
                links.add(new Link(cdnUrl.url3, type, limitRate, used));
            }
            if (!StringUtils.isEmpty(cdnUrl.url4)) {
                links.add(new Link(cdnUrl.url4, type, limitRate, used));
            }
        }

        if (!StringUtils.isEmpty(dbInfo.dataDownUrl)) {
            links.add(new Link(dbInfo.dataDownUrl, Link.ReaderType.RPK_XOR, used));
        }

        if (!StringUtils.isEmpty(dbInfo.cdnUrl)) {
            links.add(new Link(dbInfo.cdnUrl, Link.ReaderType.NORMAL, used));
        }

        return links;
    }

    /**
     * Returns null when the record reports its CDN backups empty, and collectResLinks then skips
     * all CDN URLs. Otherwise it copies speed, encoded and url0 to url4, taking the free CDN URL
     * from reserve9.
     */
    @Nullable
    private static CdnSegmentUrl buildCdnSegment(@NonNull ResDbInfo info) {
        Preconditions.checkNotNull(info);

        if (!info.isCdnBackupsEmpty()) {
            CdnSegmentUrl segmentUrl = new CdnSegmentUrl();
            segmentUrl.speed = info.speed;
            segmentUrl.encoded = info.encoded;
            segmentUrl.url0 = info.url0;
            segmentUrl.url1 = info.url1;
            segmentUrl.url2 = info.url2;
            segmentUrl.url3 = info.url3;
            segmentUrl.url4 = info.url4;
            segmentUrl.freeCdnUrl = info.reserve9;
            return segmentUrl;
        }

        return null;
    }

    /**
     * encoded equal to 1 selects the XOR readers, and a positive speed selects the rate-limited
     * variant. Example: encoded 1 with speed 0 gives RPK_XOR. Encoded 0 with speed 50 gives
     * NORMAL_RATE. Any encoded value other than 1 counts as not encoded.
     */
    @NonNull
    private static Link.ReaderType getReaderType(@NonNull CdnSegmentUrl segmentUrl) {
        Preconditions.checkNotNull(segmentUrl);
        return segmentUrl.encoded == 1 ?
                segmentUrl.speed > 0 ? Link.ReaderType.RPK_XOR_RATE : Link.ReaderType.RPK_XOR :
                segmentUrl.speed > 0 ? Link.ReaderType.NORMAL_RATE : Link.ReaderType.NORMAL;
    }

    /**
     * Codes 8, 9, 11, 12, 13 and 15 return emulatorRoot/<system>/filename, for example 11 with
     * "x.nes" gives emulatorRoot/NES/x.nes. Codes 16 and 17 return a roms folder and 18 an Arcade
     * folder, all without the filename. Every other code, including 0, 10, 14 and 20, returns the
     * download path and ignores filename.
     */
    @NonNull
    public static String getSavePath(int downFileType, String filename) {
        String savePath;
        switch (downFileType) {
        case 8:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "GBA" + File.separator + filename;
            break;
        case 9:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "GBC" + File.separator + filename;
            break;
        case 11:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "NES" + File.separator + filename;
            break;
        case 12:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "SFC" + File.separator + filename;
            break;
        case 13:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "SMD" + File.separator + filename;
            break;
        case 15:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "NGP" + File.separator + filename;
            break;
        case 16:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "MAME4all" + File.separator + "roms";
            break;
        case 17:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "MAME4droid" + File.separator + "roms";
            break;
        case 18:
            savePath = AppController.getInstance().getEmulatorRootPath() + File.separator + "Arcade";
            break;
        default:
            savePath = AppController.getInstance().getDownloadPath();
            break;
        }
        return savePath;
    }

    /**
     * Unlisted codes such as 3, 4 and 21 map to FileType.EMPTY. The codes match those of toSuffix
     * and getSavePath, but the results are not parallel, so callers that change a code must update
     * all three switches.
     */
    @NonNull
    public static FileType toFileType(int downFileType) {
        FileType fileType;
        switch (downFileType) {
        case 0:
            fileType = FileType.APK_OR_RPK;
            break;
        case 1:
            fileType = FileType.RMVB;
            break;
        case 2:
            fileType = FileType.MP4;
            break;
        case 5:
            fileType = FileType.HPK;
            break;
        case 6:
            fileType = FileType.ISO;
            break;
        case 7:
            fileType = FileType.CSO;
            break;
        case 8:
            fileType = FileType.GBA;
            break;
        case 9:
            fileType = FileType.GBC;
            break;
        case 10:
            fileType = FileType.NDS;
            break;
        case 11:
            fileType = FileType.NES;
            break;
        case 12:
            fileType = FileType.SFC;
            break;
        case 13:
            fileType = FileType.SMD;
            break;
        case 14:
            fileType = FileType.N64;
            break;
        case 15:
            fileType = FileType.NGP;
            break;
        case 16:
            fileType = FileType.MAME;
            break;
        case 17:
            fileType = FileType.MAME4Droid;
            break;
        case 18:
            fileType = FileType.ARCADE;
            break;
        case 19:
            fileType = FileType.XAPK_OR_APKS;
            break;
        case 20:
            fileType = FileType.MP3;
            break;
        case 22:
            fileType = FileType.APKPATCH;
            break;
        case 100:
            fileType = FileType.ZIP;
            break;
        default:
            fileType = FileType.EMPTY;
            break;
        }
        return fileType;
    }

    /**
     * Several emulator codes share a suffix that differs from their file type: 9, 12, 13 and 14
     * use ZIP, while 16, 17 and 18 use EMPTY. Code 19 has a file type, XAPK_OR_APKS, but no case
     * here, so it falls to EMPTY like any unlisted code.
     */
    @NonNull
    public static Suffix toSuffix(int downFileType) {
        Suffix suffix;
        switch (downFileType) {
        case 0:
            suffix = Suffix.APK_OR_RPK;
            break;
        case 1:
            suffix = Suffix.RMVB;
            break;
        case 2:
            suffix = Suffix.MP4;
            break;
        case 5:
            suffix = Suffix.HPK;
            break;
        case 6:
            suffix = Suffix.ISO;
            break;
        case 7:
            suffix = Suffix.CSO;
            break;
        case 8:
            suffix = Suffix.GBA;
            break;
        case 9:
            suffix = Suffix.ZIP;
            break;
        case 10:
            suffix = Suffix.NDS;
            break;
        case 11:
            suffix = Suffix.NES;
            break;
        case 12:
            suffix = Suffix.ZIP;
            break;
        case 13:
            suffix = Suffix.ZIP;
            break;
        case 14:
            suffix = Suffix.ZIP;
            break;
        case 15:
            suffix = Suffix.NGP;
            break;
        case 16:
            suffix = Suffix.EMPTY;
            break;
        case 17:
            suffix = Suffix.EMPTY;
            break;
        case 18:
            suffix = Suffix.EMPTY;
            break;
        case 20:
            suffix = Suffix.MP3;
            break;
        case 22:
            suffix = Suffix.APKPATCH;
            break;
        case 100:
            suffix = Suffix.ZIP;
            break;
        default:
            suffix = Suffix.EMPTY;
            break;
        }
        return suffix;
    }

}
