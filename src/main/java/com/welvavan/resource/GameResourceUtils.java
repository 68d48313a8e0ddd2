/*
 * Static helpers that classify games. They tell whether a game's business type is one of the
 * package or emulator-image types, which badge drawable a comma-separated tag string maps to, and
 * whether a game lacks a download URL.
 */
package com.welvavan.resource;

import android.support.annotation.DrawableRes;

import com.welvavan.res.R;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.utils.FormatUtils;
import com.welvavan.utils.UtilsEnumBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameResourceUtils {

    /**
     * gameInfo must not be null. Returns true for exactly the ten UtilsEnumBiz types listed and
     * false for any other businessType.
     */
    public static boolean isPackageGame(GameInfo gameInfo) {
        return gameInfo.businessType == UtilsEnumBiz.GAMEAPK.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.GAMEHPK.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.GBA.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.NDS.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.ISO.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.NES.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.SMD.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.N64.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.SFC.getIndex()
                || gameInfo.businessType == UtilsEnumBiz.GBC.getIndex();
    }

    @DrawableRes
    public static Integer getTagIcon(String tagString) {
        // Null, not 0, means no badge. It is returned when the tag string is null or empty, or
        // when it holds none of the tags checked below.
        Integer icon = null;
        List<String> tagList = parseTagList(tagString);
        if (!StringUtils.isEmptyList(tagList)) {
            // The checks run in this order and the first hit wins; for example, "x,畅玩" gives the
            // crack badge no matter what else the string holds.
            if (tagList.contains("畅玩") || tagList.contains("MOD版")) {
                icon = R.drawable.idc_crack_badge_larger;
            } else if (tagList.contains("腾讯新游")) {
                icon = R.drawable.ic_zone_newgame_28;
            } else if (tagList.contains("腾讯推荐")) {
                icon = R.drawable.ic_zone_recomd_28;
            } else if (tagList.contains("腾讯礼包")) {
                icon = R.drawable.ic_zone_gift_28;
            } else if (tagList.contains("腾讯预约")) {
                icon = R.drawable.ic_zone_subscribe_28;
            } else if (tagList.contains("腾讯测试")) {
                icon = R.drawable.ic_zone_test_28;
            }
        }
        return icon;
    }

    private static List<String> parseTagList(String apptags) {
        List<String> list = new ArrayList<>();
        if (null != apptags && apptags.length() > 0) {
            // Splits on commas only, and each piece then goes through FormatUtils.trim. Inner
            // empty pieces, as in "a,,b", stay in the list, while String.split drops trailing
            // ones.
            String[] strs = apptags.split(",");
            List<String> tags = Arrays.asList(strs);
            for (String tag : tags) {
                list.add(FormatUtils.trim(tag));
            }
        }
        return list;
    }

    /**
     * 是否无下载链接
     * @param gameInfo
     * @return true无下载链接，false有下载链接
     */
    public static boolean hasNoLocalUrl(GameInfo gameInfo) {
        // True when the localurl object is missing or when its url is empty.
        return gameInfo.localurl == null || StringUtils.isEmpty(gameInfo.localurl.url);
    }
}
