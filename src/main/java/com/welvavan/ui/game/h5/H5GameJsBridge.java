/*
 * Exposes native calls to the game page under the name the activity registers: closing the game
 * through GameH5Manager, reading the device SDK level, and opening a payment URL in an external
 * app. It keeps the context and GameInfo from the activity until recycle clears them.
 */
package com.welvavan.ui.game.h5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import android.support.annotation.Keep;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.ui.game.h5.running.GameH5Manager;
import com.welvavan.widget.webview.WebViewCompat;

import java.util.List;

public class H5GameJsBridge implements WebViewCompat.JsInterface {

    private Context mContext;

    private GameInfo gameInfo;

    public H5GameJsBridge(Context context, GameInfo gameInfo) {
        this.mContext = context;
        this.gameInfo = gameInfo;
    }

    /**
     * js 退出游戏调用
     */
    @JavascriptInterface
    @Keep
    public void logoutTask() {
        // Closes this bridge's own game, identified by the GameInfo passed to the constructor.
        GameH5Manager.getInstance().closeGame(gameInfo);
    }

    /**
     * js 获取手机系统版本
     */
    @JavascriptInterface
    @Keep
    public int phoneBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * js 拉起支付
     */
    @JavascriptInterface
    @Keep
    public boolean startPay(String url) {
        // Resolves the URL as a default browsable VIEW intent; if any activity matches, the
        // package of the first match is started explicitly with a new intent. Returns true only
        // when that start succeeds, and false when nothing matches or the activity is not found.
        boolean res = false;
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> resolveInfoList = mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!StringUtils.isEmpty(resolveInfoList)) {
            Intent aliPayIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            aliPayIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            aliPayIntent.setPackage(resolveInfoList.get(0).activityInfo.packageName);
            try {
                mContext.startActivity(aliPayIntent);
                res = true;
            } catch (ActivityNotFoundException ignore) {
            }
        }
        return res;
    }

    @Override
    public void recycle() {
        // After recycle, any call that uses mContext or gameInfo meets null, so the bridge must
        // not be used again.
        this.mContext = null;
        this.gameInfo = null;
    }
}
