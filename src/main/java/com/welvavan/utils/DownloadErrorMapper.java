/*
 * Turns a numeric download failure status into the string resource id of the message shown for it.
 * DownloadErrorChecker first recognizes unzip failures, and the sub-code it extracts is mapped on
 * its own. Other statuses are tested for an interrupt, then a few fixed codes, before falling back
 * to a generic message.
 */
package com.welvavan.utils;

import com.welvavan.framework.base.exception.DownloadErrorChecker;
import com.welvavan.resources.R;

public class DownloadErrorMapper {

    /**
     * 根据具体的unzip错误状态来得到具体的解压错误提示
     *
     * @param status    解压错误状态
     */
    private static int mapUnzipErrorCode(int status) {
        // Compares the sub-code extracted by getUnzipErrorCode, not the raw status; any sub-code
        // not listed gets the generic unzip message.
        if (status == 42) {
            return R.string.hpk_unzip_error_delete_exist_file;
        } else if (status == 34) {
            return R.string.hpk_unzip_error_create_dir;
        } else if (status == 21) {
            return R.string.hpk_unzip_error_disk_space_no_available;
        } else if (status == 41) {
            return R.string.hpk_unzip_error_file_no_found;
        }

        return R.string.hpk_unzip_error_known;
    }

    /**
     * 获取下载异常状态所对应的错误信息res id
     *
     * @param status    下载失败错误码
     * @return  错误信息所对应的string res id
     */
    public static int getDownloadErrorResId(int status) {
        // The checks run in a fixed order, so a status counted as an unzip error never reaches the
        // interrupt or fixed-code tests.
        if (DownloadErrorChecker.isUnzipError(status)) {
            return mapUnzipErrorCode(DownloadErrorChecker.getUnzipErrorCode(status));
        }

        if (DownloadErrorChecker.isInterruptError(status)) {
            return R.string.download_interrupt;
        }

        if (status == 64) {
            return R.string.download_err_invalid_file;
        }

        if (status == 63 || status == 71) {
            return R.string.download_err_minsdk_not_satisfy;
        }

        return R.string.download_err_delete_and_restart;
    }

}
