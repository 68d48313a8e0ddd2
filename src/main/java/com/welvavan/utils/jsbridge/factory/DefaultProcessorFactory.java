/*
 * Builds the concrete processor for each JavaScript bridge action, binding every activity-aware
 * processor to the one Activity given to the constructor. Each getter creates a new instance on
 * every call, so processors share nothing through the factory except that activity.
 * ProcessorRegistry calls each getter once to fill its action table, so one registry build yields
 * one processor per action.
 */
package com.welvavan.utils.jsbridge.factory;

import android.app.Activity;

import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.call.AccountSecurityProcessor;
import com.welvavan.utils.jsbridge.call.ActionGameDownloadProcessor;
import com.welvavan.utils.jsbridge.call.ActionGameStateProcessor;
import com.welvavan.utils.jsbridge.call.ActivityActionProcessor;
import com.welvavan.utils.jsbridge.call.ActivityNavigationProcessor;
import com.welvavan.utils.jsbridge.call.AppBrowserProcessor;
import com.welvavan.utils.jsbridge.call.AppHomeProcessor;
import com.welvavan.utils.jsbridge.call.CategoryListProcessor;
import com.welvavan.utils.jsbridge.call.FreeCdnActivationProcessor;
import com.welvavan.utils.jsbridge.call.GameDetailProcessor;
import com.welvavan.utils.jsbridge.call.GameDownloadCenterProcessor;
import com.welvavan.utils.jsbridge.call.HotTopicProcessor;
import com.welvavan.utils.jsbridge.call.InlineBrowserProcessor;
import com.welvavan.utils.jsbridge.call.LaunchActivityProcessor;
import com.welvavan.utils.jsbridge.call.OpenSinglePictureDetailProcessor;
import com.welvavan.utils.jsbridge.call.ProfileDetailProcessor;
import com.welvavan.utils.jsbridge.call.ProfileExchangeCenterProcessor;
import com.welvavan.utils.jsbridge.call.ProfileFavorProcessor;
import com.welvavan.utils.jsbridge.call.PublishTopicProcessor;
import com.welvavan.utils.jsbridge.call.RecommendImageListProcessor;
import com.welvavan.utils.jsbridge.call.RecommendTopicDetailProcessor;
import com.welvavan.utils.jsbridge.call.RecommendTopicListProcessor;
import com.welvavan.utils.jsbridge.call.RecommendVideoListProcessor;
import com.welvavan.utils.jsbridge.call.ResourceToolRingProcessor;
import com.welvavan.utils.jsbridge.call.ShareProcessor;

public class DefaultProcessorFactory implements ProcessorFactory {

    /**
     * Passed to every processor except ShareProcessor; processors whose constructors take a
     * Context receive it as a Context, so the same object serves both kinds.
     */
    private Activity mActivity;

    /**
     * The activity is stored without checks; a null would be handed on unchanged to each processor
     * built later.
     */
    public DefaultProcessorFactory(Activity activity) {
        mActivity = activity;
    }

    @Override
    public JsProcessor getInlineBrowserProcessor() {
        return new InlineBrowserProcessor(mActivity);
    }

    @Override
    public JsProcessor getRecommendTopicDetailProcessor() {
        return new RecommendTopicDetailProcessor(mActivity);
    }

    @Override
    public JsProcessor getRecommendTopicListProcessor() {
        return new RecommendTopicListProcessor(mActivity);
    }

    @Override
    public JsProcessor getRecommendVideoListProcessor() {
        return new RecommendVideoListProcessor(mActivity);
    }

    @Override
    public JsProcessor getOpenSinglePictureDetailProcessor() {
        return new OpenSinglePictureDetailProcessor(mActivity);
    }

    @Override
    public JsProcessor getRecommendImageListProcessor() {
        return new RecommendImageListProcessor(mActivity);
    }

    @Override
    public JsProcessor getCategoryListProcessor() {
        // Receives the activity as a Context, which it uses to run the category check and to open
        // the resulting screen.
        return new CategoryListProcessor(mActivity);
    }

    @Override
    public JsProcessor getActionGameDownloadProcessor() {
        // ActionGameDownloadProcessor needs a real Activity, since its result handler casts its
        // context back to Activity to build the download listener.
        return new ActionGameDownloadProcessor(mActivity);
    }

    @Override
    public JsProcessor getActionGameStateProcessor() {
        // Receives the activity as a Context and uses it only to look up installed packages.
        return new ActionGameStateProcessor(mActivity);
    }

    @Override
    public JsProcessor getPublishTopicProcessor() {
        return new PublishTopicProcessor(mActivity);
    }

    @Override
    public JsProcessor getActivityNavigationProcessor() {
        return new ActivityNavigationProcessor(mActivity);
    }

    @Override
    public JsProcessor getGameDetailProcessor() {
        return new GameDetailProcessor(mActivity);
    }

    @Override
    public JsProcessor getProfileDetailProcessor() {
        return new ProfileDetailProcessor(mActivity);
    }

    @Override
    public JsProcessor getAppBrowserProcessor() {
        return new AppBrowserProcessor(mActivity);
    }

    @Override
    public JsProcessor getResourceToolRingProcessor() {
        return new ResourceToolRingProcessor(mActivity);
    }

    @Override
    public JsProcessor getShareProcessor() {
        // The only processor here built without the activity.
        return new ShareProcessor();
    }

    @Override
    public JsProcessor getHotTopicProcessor() {
        return new HotTopicProcessor(mActivity);
    }

    @Override
    public JsProcessor getFreeCdnActivationProcessor() {
        return new FreeCdnActivationProcessor(mActivity);
    }

    @Override
    public JsProcessor getAppHomeProcessor() {
        return new AppHomeProcessor(mActivity);
    }

    @Override
    public JsProcessor getAccountSecurityProcessor() {
        return new AccountSecurityProcessor(mActivity);
    }

    @Override
    public JsProcessor getProfileExchangeCenterProcessor() {
        return new ProfileExchangeCenterProcessor(mActivity);
    }

    @Override
    public JsProcessor getGameDownloadCenterProcessor() {
        return new GameDownloadCenterProcessor(mActivity);
    }

    @Override
    public JsProcessor getProfileFavorProcessor() {
        return new ProfileFavorProcessor(mActivity);
    }

    @Override
    public JsProcessor getLaunchActivityProcessor() {
        return new LaunchActivityProcessor(mActivity);
    }

    @Override
    public JsProcessor getActivityActionProcessor() {
        return new ActivityActionProcessor(mActivity);
    }
}
