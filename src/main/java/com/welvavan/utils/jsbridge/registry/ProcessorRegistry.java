/*
 * Builds the lookup table from action code to processor by asking a ProcessorFactory for each
 * processor and storing it under the matching ActionCodes constant. Each call produces a new
 * SparseArray and, with DefaultProcessorFactory, new processor instances, so callers own the table
 * they get back.
 */
package com.welvavan.utils.jsbridge.registry;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.welvavan.framework.base.utils.Preconditions;
import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.factory.ProcessorFactory;

/**
 * Has only a static method; nothing is kept between calls.
 */
public class ProcessorRegistry {

    public static SparseArray<JsProcessor> createProcessors(@NonNull ProcessorFactory registerProcessor) {
        // Checks the factory before any getter runs, so a null factory is rejected here rather
        // than partway through filling the table.
        Preconditions.checkNotNull(registerProcessor);

        // SparseArray stores int keys without boxing and keeps them sorted, so lookups by code do
        // not depend on the order of the puts below.
        SparseArray<JsProcessor> processors = new SparseArray<>();
        processors.put(ActionCodes.INLINE_BROWSER, registerProcessor.getInlineBrowserProcessor());
        processors.put(ActionCodes.RECOMMEND_TOPIC_DETAIL, registerProcessor.getRecommendTopicDetailProcessor());
        processors.put(ActionCodes.RECOMMEND_TOPIC_LIST, registerProcessor.getRecommendTopicListProcessor());
        processors.put(ActionCodes.RECOMMEND_VIDEO_LIST, registerProcessor.getRecommendVideoListProcessor());
        processors.put(ActionCodes.OPEN_SINGLE_PICTURE_DETAIL, registerProcessor.getOpenSinglePictureDetailProcessor());
        processors.put(ActionCodes.RECOMMEND_IMAGE_LIST, registerProcessor.getRecommendImageListProcessor());
        processors.put(ActionCodes.CATEGORY_LIST, registerProcessor.getCategoryListProcessor());
        processors.put(ActionCodes.ACTION_GAME_DOWNLOAD, registerProcessor.getActionGameDownloadProcessor());
        processors.put(ActionCodes.ACTION_GAME_STATE, registerProcessor.getActionGameStateProcessor());
        // PUBLISH_TOPIC goes in before ACTIVITY_NAVIGATION although its code is higher; the order
        // only decides when each getter runs.
        processors.put(ActionCodes.PUBLISH_TOPIC, registerProcessor.getPublishTopicProcessor());
        processors.put(ActionCodes.ACTIVITY_NAVIGATION, registerProcessor.getActivityNavigationProcessor());
        processors.put(ActionCodes.GAME_DETAIL, registerProcessor.getGameDetailProcessor());
        processors.put(ActionCodes.PROFILE_DETAIL, registerProcessor.getProfileDetailProcessor());
        processors.put(ActionCodes.APP_BROWSER, registerProcessor.getAppBrowserProcessor());
        processors.put(ActionCodes.RESOURCE_TOOL_RING, registerProcessor.getResourceToolRingProcessor());
        processors.put(ActionCodes.SHARE, registerProcessor.getShareProcessor());
        processors.put(ActionCodes.HOT_TOPIC, registerProcessor.getHotTopicProcessor());
        processors.put(ActionCodes.FREE_CDN_ACTIVATION, registerProcessor.getFreeCdnActivationProcessor());
        processors.put(ActionCodes.APP_HOME, registerProcessor.getAppHomeProcessor());
        processors.put(ActionCodes.ACCOUNT_SECURITY, registerProcessor.getAccountSecurityProcessor());
        processors.put(ActionCodes.PROFILE_EXCHANGE_CENTER, registerProcessor.getProfileExchangeCenterProcessor());
        processors.put(ActionCodes.GAME_DOWNLOAD_CENTER, registerProcessor.getGameDownloadCenterProcessor());
        processors.put(ActionCodes.PROFILE_FAVOR, registerProcessor.getProfileFavorProcessor());
        processors.put(ActionCodes.LAUNCH_ACTIVITY, registerProcessor.getLaunchActivityProcessor());
        processors.put(ActionCodes.ACTIVITY_ACTION, registerProcessor.getActivityActionProcessor());
        // The table holds 25 entries, one per constant in ActionCodes; a code with no put here
        // would have no processor in the table.
        return processors;
    }
}
