/*
 * Declares one getter per JavaScript bridge action. ProcessorRegistry stores each getter's result
 * under its code from ActionCodes, so adding an action takes a new getter here, an implementation
 * in every implementing factory and a new code.
 */
package com.welvavan.utils.jsbridge.factory;

import com.welvavan.utils.jsbridge.JsProcessor;

/**
 * Whatever a getter returns, including null, is stored as is under its action code.
 */
public interface ProcessorFactory {

    JsProcessor getInlineBrowserProcessor();

    JsProcessor getRecommendTopicDetailProcessor();

    JsProcessor getRecommendTopicListProcessor();

    JsProcessor getRecommendVideoListProcessor();

    JsProcessor getOpenSinglePictureDetailProcessor();

    JsProcessor getRecommendImageListProcessor();

    JsProcessor getCategoryListProcessor();

    JsProcessor getActionGameDownloadProcessor();

    JsProcessor getActionGameStateProcessor();

    JsProcessor getPublishTopicProcessor();

    JsProcessor getActivityNavigationProcessor();

    JsProcessor getGameDetailProcessor();

    JsProcessor getProfileDetailProcessor();

    JsProcessor getAppBrowserProcessor();

    JsProcessor getResourceToolRingProcessor();

    JsProcessor getShareProcessor();

    JsProcessor getHotTopicProcessor();

    JsProcessor getFreeCdnActivationProcessor();

    JsProcessor getAppHomeProcessor();

    JsProcessor getAccountSecurityProcessor();

    JsProcessor getProfileExchangeCenterProcessor();

    JsProcessor getGameDownloadCenterProcessor();

    JsProcessor getProfileFavorProcessor();

    JsProcessor getLaunchActivityProcessor();

    JsProcessor getActivityActionProcessor();
}
