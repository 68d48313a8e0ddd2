/*
 * Opens a category page requested by JavaScript after asking the server whether the user may see
 * it. handle reads the category id and tag count, requestCategoryList queries the category limit
 * config, and its subscriber opens the login gate, the authentication limit page or, when neither
 * applies, the category through openCategory. Failures surface as short toasts, and the JavaScript
 * callback is not called.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.ActivityLauncher;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.JsonRequestSource;
import com.welvavan.http.RequestFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.image.core.common.executors.DataExecutors;
import com.welvavan.logger.Logger;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.ui.authentication.authlimitpage.bean.AuthenticationPlateLimitInfo;
import com.welvavan.utils.ToastUtil;
import com.welvavan.utils.jsbridge.JsActionHandler;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListProcessor extends JsActionHandler {

    private final String TAG = "CategoryListProcessor";

    private Context mContext;

    public CategoryListProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, JsCallback function) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // optLong and optInt return 0 for missing keys, so a bare payload asks about category
            // 0 with a tag count of 0.
            long categoryId = dataObject.optLong("category_id");
            int tagCount = dataObject.optInt("tag_count");
            requestCategoryList(categoryId, tagCount);
        } catch (JSONException e) {
            Logger.e(TAG, "acquire category list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }

    private void requestCategoryList(final long categoryId, final int tagCount) {
        HttpRequest httpRequest = CommonParams.buildCommonParams()
                .addParam("cat_id", Long.toString(categoryId))
                .url(ApiEndpoints.categoryLimitConfigUrl)
                .build();
        // The request source is local and is not stored, so once subscribed it cannot be cancelled
        // from this class.
        JsonRequestSource<AuthenticationPlateLimitInfo> dataSource =
                RequestFactory.newJsonRequest(httpRequest, AuthenticationPlateLimitInfo.class);
        dataSource.subscribe(new DataSourceSubscriber<AuthenticationPlateLimitInfo>() {
            @Override
            protected void onNewResult(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                AuthenticationPlateLimitInfo info = dataSource.getResult();
                // Login takes precedence over the limit page; only when neither is needed does the
                // category open.
                if (info != null && info.isSucc()) {
                    if (info.isNeedJumpLogin()) {
                        ActivityLauncher.openLoginGate(mContext);
                    } else if (info.isNeedOpenLimitPage()) {
                        ActivityLauncher.openAuthenticationLimitTip(mContext, info);
                    } else {
                        openCategory(categoryId, tagCount);
                    }
                } else {
                    // Falls back to a fixed network-error text unless the server sent a non-empty
                    // message; a failed response carrying msg shows that msg instead.
                    String msg = "网络错误，跳转失败";
                    if (info != null && StringUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    ToastUtil.showShortToast(msg);
                }
            }

            @Override
            protected void onFailure(DataSource<AuthenticationPlateLimitInfo> dataSource) {
                // A transport failure always shows the fixed network-error text.
                ToastUtil.showShortToast("网络错误，跳转失败");
            }
        }, DataExecutors.defaultExecutor());
    }

    private void openCategory(long categoryId, int tagCount) {
        // More than one tag on API 16 or later opens the software category screen; tag_count 3 on
        // API 21 goes there, while tag_count 1, or any count below API 16, opens the topic list
        // drawer.
        if (tagCount > 1 && AndroidVersion.isAtLeastApi16()) {
            ActivityLauncher.openSoftwareCategory(mContext, categoryId);
        } else {
            ActivityLauncher.openTopicListDrawer(mContext, categoryId);
        }
    }
}
