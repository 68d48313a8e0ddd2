package com.welvavan.ui.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.utils.UtilsEnumBiz;

import java.util.ArrayList;

/**
 * Shown when a downloaded game needs an emulator that is not installed: names the emulator for the
 * game's business type, says where the game file is, and offers to search for the emulator.
 */
public class DownloadDialog extends DialogFragment {
    private static final String KEY_BUSINESS_TYPE = "business_type";
    private static final String KEY_FILE_PATH = "file_path";

    public static DownloadDialog newInstance(int businessType, String filePath) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_BUSINESS_TYPE, businessType);
        args.putString(KEY_FILE_PATH, filePath);
        dialog.setArguments(args);
        return dialog;
    }

    static String emulatorName(int businessType) {
        if (businessType == UtilsEnumBiz.ISO.getIndex()) {
            return "PSP模拟器";
        }
        for (UtilsEnumBiz biz : UtilsEnumBiz.values()) {
            if (biz.getIndex() == businessType && businessType >= UtilsEnumBiz.GBA.getIndex()) {
                return (biz == UtilsEnumBiz.MAME4DROID ? "MAME" : biz.name()) + "模拟器";
            }
        }
        return "模拟器";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final String emulator = emulatorName(args.getInt(KEY_BUSINESS_TYPE));
        String path = args.getString(KEY_FILE_PATH);
        String message = "运行该游戏需要先安装" + emulator + "，是否前往下载？";
        if (StringUtils.isNotEmpty(path)) {
            message += "\n游戏文件位置：" + path;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> keywords = new ArrayList<>();
                        keywords.add(emulator);
                        ActivityLauncher.openResourceSearchWithSuggest(getActivity(), keywords, 0);
                    }
                })
                .create();
    }
}
