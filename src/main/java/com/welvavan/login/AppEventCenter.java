/*
 * Collects the startup configuration fetched from the server and stores each answer where the rest
 * of the app reads it. The request methods only start calls through other modules. The results
 * come back later as events to callbackHandler, which init registers for TopicEvents, so init has
 * to run before any request whose answer should be kept. Each handler ignores failed or null
 * replies and then writes into its own holder: user data, identity store, post tips, juvenile
 * limits, preferences or feature switches. The style switch reply is also kept in the public
 * styleSwitchInfo field.
 */
package com.welvavan.login;

import android.annotation.SuppressLint;

import com.welvavan.data.StyleSwitchInfo;
import com.welvavan.data.UserAreaResp;
import com.welvavan.data.game.identity.AppAuthenticationSwitchInfo;
import com.welvavan.data.game.identity.IdentityInfo;
import com.welvavan.data.login.AppSettingsConfig;
import com.welvavan.data.manager.PrivacyPolicyVersionCode;
import com.welvavan.data.profile.KingCardToggle;
import com.welvavan.data.profile.safecenter.AccountSecurityInfo;
import com.welvavan.data.setup.FreeCdnTokeCheck;
import com.welvavan.data.topic.BbsCommentPostRemindInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.usercenter.UserDataManager;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.home.SpecialRequests;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.topic.TopicRequestManager;
import com.welvavan.pref.ConfigPrefs;
import com.welvavan.ui.juvenilemodel.bean.JuvenilePlateImposeInfo;
import com.welvavan.ui.juvenilemodel.usage.UsageDurationManager;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DraftPrefs;

public class AppEventCenter {

    private static AppEventCenter instance;


    private AppEventCenter(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppEventCenter getInstance() {
        if (instance == null) {
            instance = new AppEventCenter();
        }
        return instance;
    }


    /**
     * Last successful style switch reply, set by the handler for message 12869; it stays null
     * until such a reply arrives.
     */
    public StyleSwitchInfo styleSwitchInfo;

    /**
     * Without this registration none of the replies handled below reach this class, and nothing is
     * stored.
     */
    public void init() {
        EventNotifyCenter.add(TopicEvents.class, callbackHandler);
    }


    /**
     * 同步接口数据
     * */
    public void syncUserData(){
        // The free CDN token is requested only when none is stored, so an existing token is kept
        // until a token check reports it invalid and clears it.
        AccountModule.getInstance().syncAccountConfig();
        String freeSign=UserDataManager.getInstance().getFreeFlowCdnToken();
        if(StringUtils.isEmpty(freeSign)){
            AccountModule.getInstance().requestFreeCdnToken();
        }


        requestGrayActivitySwitch();
    }


    public void requestGrayActivitySwitch() {
        TopicRequestManager.getInstance().requestGrayActivitySwitch();
    }

    /**
     * Asks again for every startup config this class keeps: account sync (with the style switch),
     * privacy policy version, identity switch, posting tips and the juvenile plate limits.
     */
    public void refresh() {
        // Each call only starts a request, and replies arrive later as events to callbackHandler,
        // so none of the stored values has changed yet when this method returns.
        syncUserData();
        requestPrivacyPolicyVersion();
        requestAppAuthenticationSwitch();
        requestCommunityPostingRemind();
        requestJuvenilePlateImpose();
    }



    /**
     * Each method below is bound by its annotation to one message number and runs when that event
     * is posted to TopicEvents.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {


        @EventNotifyCenter.MessageHandler(message = 571)
        public void recvUserArea(boolean succ, UserAreaResp resp) {
            // Only a successful reply with a body overwrites the stored location key; a failed one
            // keeps the previous value.
            if (succ && resp != null) {
                DraftPrefs.getInstance().putString("user_location_key", resp.gkey);
            }
        }



        @EventNotifyCenter.MessageHandler(message = 575)
        public void recvKingCardToggle(KingCardToggle toggle) {
            // Stored only when the reply reports success, so a failed request leaves the earlier
            // toggle in place.
            if (toggle != null && toggle.isSucc()) {
                UserDataManager.getInstance().setKingCardToggle(toggle);
            }
        }


        @EventNotifyCenter.MessageHandler(message = 4621)
        public void onRecvQuickLoginToggle(AppSettingsConfig config) {
            if (config != null && config.isSucc()) {
                UserDataManager.getInstance().setAppSettingsConfig(config);
            }
        }



        /**
         * 接收 评论 发帖 提示语
         */
        @EventNotifyCenter.MessageHandler(message = 1043)
        public void onRecvBbsCommendPostingRemindInfo(BbsCommentPostRemindInfo info) {
            if (info != null && info.isSucc()) {
                // setPostTips replaces the whole tip map, so a successful reply with no tips
                // leaves no tips at all.
                CreatePostTipManager.getInstance().setPostTips(info.createPostTips);
            }
        }

        /**
         * 接收未成年人版块响应
         */
        @EventNotifyCenter.MessageHandler(message = 4649)
        public void onRecvBbsJuvenilePlateImposeInfo(boolean success, JuvenilePlateImposeInfo info) {
            if (success && info != null) {
                UsageDurationManager.getInstance().setImposeInfo(info);
            }
        }


        /**
         * 绑定手机号 成功后 同步实名认证
         * */
        @EventNotifyCenter.MessageHandler(message = 4656)
        public void onRecvBindingPhoneIdentity() {
            // Asks for the account security data again after a phone is bound, passing an empty
            // tag.
            ProfileApi.getInstance().requestAccountSecurity("");
        }



        /**
         * 查询实名认证信息结果
         */
        @EventNotifyCenter.MessageHandler(message = 573)
        public void onRecvQueryIdentityInfo(String uniqueTag, boolean success, AccountSecurityInfo info) {
            // The tag is not checked, so any successful reply for this message replaces the stored
            // identity.
            if (success && info != null) {
                // Copies the security reply into a fresh IdentityInfo and replaces the stored one
                // as a whole; fields not copied here keep their defaults instead of merging with
                // the old object.
                IdentityInfo identityInfo = new IdentityInfo();
                identityInfo.isIdentify = info.isIdentify;
                identityInfo.isAdult = info.isAdult;
                identityInfo.isBind = info.hasBindPhone;
                identityInfo.userRealName = info.userRealName;
                identityInfo.idCard = info.idCard;
                IdentityStore.getInstance().setIdentityInfo(identityInfo);
            }
        }



        @EventNotifyCenter.MessageHandler(message = 4647)
        public void onRecvAuthenticationSwitchInfo(boolean success, AppAuthenticationSwitchInfo info) {
            if (success && info != null) {
                IdentityStore.getInstance().setAuthenticationSwitchInfo(info);
            }
        }


        @EventNotifyCenter.MessageHandler(message = 4622)
        public void onRecvFreeCdnTokenCheck(FreeCdnTokeCheck tokenCheck) {
            if (tokenCheck != null && tokenCheck.isSucc()) {
                // A valid token, or a failed check, leaves the stored token as it is. Only an
                // invalid one is emptied, which makes the next syncUserData request a new token.
                if (!tokenCheck.isValid()) {
                    UserDataManager.getInstance().setFreeFlowCdnToken("");
                }
            }
        }


        @EventNotifyCenter.MessageHandler(message = 4634)
        public void onRecvPrivacyPolicyVersion(PrivacyPolicyVersionCode info) {
            if (info != null && info.isSucc()) {
                // Example: stored version 3, server version 4, look-up flag false, so the
                // agreement is reset to false. If the flag is true, or the server sends 3 or
                // lower, the agreement is kept.
                int localVersion = ConfigPrefs.getInstance().getInt("PRIVACY_POLICY_VERSION_CODE", 0);
                boolean isLookUp = ConfigPrefs.getInstance().getBoolean("IS_LOOK_UP_PRIVACY_POLICY", false);
                if (!isLookUp && info.currentVersion > localVersion) {
                    AppPreferences.getInstance().setAgreement(false);
                }

                // Runs whatever the outcome: the server version becomes the stored one even when
                // it is lower, and the look-up flag is reset. One look-up therefore spares only
                // the current reply, and the next higher version resets the agreement again.
                ConfigPrefs.getInstance().putInt("PRIVACY_POLICY_VERSION_CODE", info.currentVersion);
                ConfigPrefs.getInstance().putBoolean("IS_LOOK_UP_PRIVACY_POLICY", false);
            }
        }



        @EventNotifyCenter.MessageHandler(message = 12869)
        public void onRecvStyleSwitchInfoResult(StyleSwitchInfo info) {
            if (info != null && info.isSucc()) {
                // Both feature switches are set before event 20736 is posted on the UI thread, so
                // anything reacting to that event sees the new values.
                styleSwitchInfo = info;
                FeatureSwitch.getInstance().setOpenGame(info.isOpenGamePage());
                FeatureSwitch.getInstance().setOpenBbs(info.isOpenBbsFragmentPage());
                EventNotifyCenter.notifyEventUiThread(TopicEvents.class,
                        20736);
            }
        }


    };


    /**
     * 未成年人版块
     */
    public void requestJuvenilePlateImpose() {
        // Like the other request methods here, this returns nothing; the result only reaches
        // callbackHandler.
        TopicRequestManager.getInstance().requestJuvenilePlateImpose();
    }


    /**
     * 评论 发帖 文案提示
     */
    public void requestCommunityPostingRemind() {
        TopicRequestManager.getInstance().requestCommunityPostingRemind();
    }


    /**
     * 请求 实名认证 开关
     */
    public void requestAppAuthenticationSwitch() {
        TopicRequestManager.getInstance().requestAppAuthenticationSwitch();
    }



    public void requestPrivacyPolicyVersion(){
        SpecialRequests.requestPrivacyPolicyVersion();
    }



}
