/*
 * Holds a flat set of event keys as public static final String constants, with no methods and no
 * logic. For most fields the value is the field name rewritten in lowercase with underscores, so
 * callers use a readable identifier while the literal is the key itself. Fields sit in groups
 * under section comments, and related actions share a value prefix such as click_topic_detail_ or
 * click_publish_topic_. Each constant is set from a literal, which makes it a compile-time
 * constant that javac copies into every class reading it, so a changed value reaches callers only
 * after they are recompiled.
 */
package com.welvavan.statistics;

/**
 * Every field is a compile-time constant String, so any of them can serve as a case label in a
 * switch on a String. Once a key leaves this class, only the value tells one event from another,
 * not the field name. A new constant should therefore use a string that no other field here
 * already holds, including fields in distant sections, since some groups appear twice, such as the
 * two feedback blocks and the two add-board blocks.
 */
public class StatisticsEventNames {
    // 标签系统统计
    /**
     * 选择标签的数量
     */
    public static final String resourceLabelTagChoice = "resource_label_tag_choice";
    /**
     * 选择标签的ID号
     */
    public static final String resourceLabelSelectTagId = "resource_label_select_tag_id";
    /**
     * 选择排序方式
     */
    public static final String resourceLabelSelectOrder = "resource_label_select_order";
    /**
     * 清空标签选项设置
     */
    public static final String resourceLabelFilterReset = "resource_label_filter_reset";
    //绑定手机号
    /**
     * 首次绑定 点击了「确认绑定」按钮
     */
    public static final String clickBindPhoneButton = "click_bind_phone_button";
    /**
     * 更换绑定 点击了「立即绑定」按钮
     */
    public static final String clickChangeBindPhoneButton = "click_change_bind_phone_button";
    //首次登录论坛提醒认证的打开率
    /**
     * 点击认证入口
     */
    public static final String clickAccountAuditEntrance = "click_account_audit_entrance";
    //认证入口
    /**
     * 身份认证填好资料成功提交的点击数
     */
    public static final String clickFormMenuSubmitSuccess = "click_form_menu_submit_success";
    //左上角按钮点击
    /**
     * 游戏频道
     */
    public static final String homeGameButtonClick = "home_game_button_click";
    /**
     * 资源频道
     */
    public static final String homeResourceButtonClick = "home_resource_button_click";
    /**
     * 精选频道
     */
    public static final String homeDigestButtonClick = "home_digest_button_click";
    /**
     * 电视频道
     */
    public static final String homeTelevisionButtonClick = "home_television_button_click";
    /**
     * 电影频道
     */
    public static final String homeMovieButtonClick = "home_movie_button_click";
    /**
     * 专题频道
     */
    public static final String homeSpecialButtonClick = "home_special_button_click";
    /**
     * 愿望频道
     */
    public static final String homeWishButtonClick = "home_wish_button_click";
    //电影免费频道是否被喜欢
    /**
     * 喜欢按钮
     */
    public static final String homeMovieTabYes = "home_movie_tab_yes";
    /**
     * 不喜欢按钮
     */
    public static final String homeMovieTabNo = "home_movie_tab_no";
    //标签入口
    /**
     * 标签页没有更新数据灰色的点击数
     */
    public static final String enterResourceLabelNotOnline = "enter_resource_label_not_online";
    /**
     * 标签页在更新数据亮色（已发布版本）的点击数
     */
    public static final String enterResourceLabelOnline = "enter_resource_label_online";
    /**
     * 阅览室页面点击其他分区版块标签的点击数 
     */
    public static final String enterResourceLabelWithCateid = "enter_resource_label_with_cateid";
    //根报文版（新版）
    /**
     * 用于统计一级标签点击是否能进入二级标签
     */
    public static final String homeRootTabClick = "home_root_tab_click";
    /**
     * 用于统计一级标签点击进入二级标签中成功打开的
     */
    public static final String homeRootSuccessOpen = "home_root_success_open";

    // ==============login register==============
    /** 进入登录页面 */
    public static final String enterLoginPage = "enter_login_page";
    /** 点击「登录」按钮 */
    public static final String clickLoginButton = "click_login_button";
    /** 点击「注册新帐号」按钮 */
    public static final String clickRegisterNewAccount = "click_register_new_account";
    /** 点击「忘记密码?」按钮 */
    public static final String clickForgetPassword = "click_forget_password";
    /** 点击「QQ登录」按钮 */
    public static final String clickQqLogin = "click_qq_login";
    /** 点击「小米登录」按钮 */
    public static final String clickXiaomiLogin = "click_xiaomi_login";
    /** 小米登录时点击进入绑定注册页面 */
    public static final String clickXiaomiLoginEnterBindingRegisterPage = "click_xiaomi_login_enter_binding_register_page";
    /** 小米帐号绑定注册页面点击「返回」按钮 */
    public static final String clickXiaomiLoginBindingRegisterPageBack = "click_xiaomi_login_binding_register_page_back";
    /** 进入个人详情页点击「话题」按钮 */
    public static final String clickProfileDetailTopic = "click_profile_detail_topic";
    /** 进入个人详情页点击「游戏点评」按钮 */
    public static final String clickProfileDetailGameComment = "click_profile_detail_game_comment";
    /** 进入个人详情页点击「评论」按钮 */
    public static final String clickProfileDetailComment = "click_profile_detail_comment";
    /** 进入个人详情页点击「收藏」按钮 */
    public static final String clickProfileDetailFavorite = "click_profile_detail_favorite";
    /** 进入个人详情页点击「背景墙」按钮 */
    public static final String clickProfileDetailBackground = "click_profile_detail_background";
    /** 进入个人详情点击「编辑」按钮 */
    public static final String clickProfileDetailEditButton = "click_profile_detail_edit_button";
    /** 进入个人详情页点击「关注」按钮 */
    public static final String clickProfileDetailFollow = "click_profile_detail_follow";
    /** 进入个人详情页点击关注弹框「取消关注」 */
    public static final String clickProfileDetailFollowDialogCancelFollowing = "click_profile_detail_follow_dialog_cancel_following";
    /** 进入个人详情页点击关注弹框「取消」 */
    public static final String clickProfileDetailFollowDialogCancel = "click_profile_detail_follow_dialog_cancel";
    /** 进入个人详情页点击「举报」按钮 */
    public static final String clickProfileDetailReport = "click_profile_detail_report";
    /** 进入个人详情页点击举报弹框「确定」 */
    public static final String clickProfileDetailReportDialogConfirm = "click_profile_detail_report_dialog_confirm";
    /** 进入个人详情页点击举报弹框「取消」 */
    public static final String clickProfileDetailReportDialogCancel = "click_profile_detail_report_dialog_cancel";
    /** 进入背景墙页点击「返回」 */
    public static final String clickProfileBackgroundBack = "click_profile_background_back";
    /** 进入背景墙页点击「拍照」 */
    public static final String clickProfileBackgroundTakePhoto = "click_profile_background_take_photo";
    /** 进入背景墙页点击「从相册选择」 */
    public static final String clickProfileBackgroundPickPictureFromAlbum = "click_profile_background_pick_picture_from_album";
    /** 选择图片进入背景墙预览页 */
    public static final String enterProfileBackgroundPreviewPage = "enter_profile_background_preview_page";
    /** 进入背景墙预览页点击「返回」 */
    public static final String clickBackgroundPreviewBack = "click_background_preview_back";
    /** 进入背景墙预览页点击「保存」 */
    public static final String clickBackgroundPreviewSave = "click_background_preview_save";
    /** 进入背景墙预览页点击「保存」显示购买弹框 */
    public static final String clickBackgroundPreviewShowBuyDialog = "click_background_preview_show_buy_dialog";
    /** 进入背景墙预览页点击「保存」显示购买弹框后点「取消」 */
    public static final String clickBackgroundPreviewBugDialogCancel = "click_background_preview_bug_dialog_cancel";
    /** 进入背景墙预览页点击「保存」显示购买弹框后点「确定」 */
    public static final String clickBackgroundPreviewBugDialogConfirm = "click_background_preview_bug_dialog_confirm";
    /** 进入背景墙预览页点击「保存」显示购买弹框后点花瓣不足点「确定」 */
    public static final String clickBackgroundPreviewBugDialogConfirmHuluTip = "click_background_preview_bug_dialog_confirm_hulu_tip";
    /** 进入编辑个人信息点击「返回」 */
    public static final String clickProfileEditBack = "click_profile_edit_back";
    /** 进入编辑个人信息返回弹框点击「立即保存」 */
    public static final String clickProfileEditQuitDialogSave = "click_profile_edit_quit_dialog_save";
    /** 进入编辑个人信息返回弹框点击「不保存」 */
    public static final String clickProfileEditQuitDialogNotSave = "click_profile_edit_quit_dialog_not_save";
    /** 进入编辑个人信息点击「保存」 */
    public static final String clickProfileEditSave = "click_profile_edit_save";
    /** 小米帐号绑定注册页面点击「注册生成帐号」按钮 */
    public static final String clickXiaomiLoginBindingRegisterPageGenerateAccount = "click_xiaomi_login_binding_register_page_generate_account";
    /** 小米帐号绑定注册页面点击「绑定已有帐户」按钮 */
    public static final String clickXiaomiLoginBindingRegisterPageBindingAccount = "click_xiaomi_login_binding_register_page_binding_account";
    
    /** 进入注册验证码页面 */
    public static final String enterRegisterVerifyPage = "enter_register_verify_page";
    /** 已经有帐号弹框点击「取消」按钮 */
    public static final String clickQqAssociatedDialogCancel = "click_qq_associated_dialog_cancel";
    /** 已经有帐号弹框点击「帮我关联」按钮 */
    public static final String clickQqAssociatedDialogOk = "click_qq_associated_dialog_ok";
    /** 点击「获取校验码」按钮 */
    public static final String clickAcquireVerificationCode = "click_acquire_verification_code";
    /** 点击「立即注册」按钮 */
    public static final String clickRegisterImmediately = "click_register_immediately";
    /** 注册用户信息页面点击「返回」按钮 */
    public static final String clickRegisterBack = "click_register_back";
    /** 注册用户信息页面点击头像部分 */
    public static final String clickRegisterAvatar = "click_register_avatar";
    /** 注册用户信息页面点击修改性别 */
    public static final String clickRegisterGenderModify = "click_register_gender_modify";
    /** 注册用户信息页面点击修改生日 */
    public static final String clickRegisterBirthdayModify = "click_register_birthday_modify";
    /** 注册用户信息页面点击「上一步」按钮 */
    public static final String clickRegisterPreStep = "click_register_pre_step";
    /** 注册用户信息页面点击「提交」按钮 */
    public static final String clickRegisterSubmit = "click_register_submit";
    /** 点击找回密码页面点击「下一步」按钮 */
    public static final String clickFindPasswordNextStep = "click_find_password_next_step";
    /** 点击找回密码页面点击「返回」按钮 */
    public static final String clickFindPasswordBack = "click_find_password_back";
    /** 点击校验页面点击「立即校验」按钮 */
    public static final String clickFindPasswordValidateNow = "click_find_password_validate_now";
    /** 点击校验页面点击「暂不校验」按钮 */
    public static final String clickFindPasswordNotValidate = "click_find_password_not_validate";
    /** 点击重设密码页面点击「上一步」按钮 */
    public static final String clickResetPasswordPreStep = "click_reset_password_pre_step";
    /** 点击重设密码页面点击「保存」按钮 */
    public static final String clickResetPasswordSave = "click_reset_password_save";
    
    // ==============profile==============
    /** 首次登录进入用户详情页面 */
    public static final String enterProfileDetailPage = "enter_profile_detail_page";
    /** 进入个人详情页点击「等级」按钮 */
    public static final String clickProfileDetailLevel = "click_profile_detail_level";
    /** 进入个人详情页点击「积分」按钮 */
    public static final String clickProfileDetailIntegral = "click_profile_detail_integral";
    /** 进入个人详情页点击「葫芦」按钮 */
    public static final String clickProfileDetailHulu = "click_profile_detail_hulu";
    /** 进入个人详情页点击「身份」按钮 */
    public static final String clickProfileDetailIdentity = "click_profile_detail_identity";
    /** 进入个人详情点击「关注」按钮 */
    public static final String clickProfileDetailFollowing = "click_profile_detail_following";
    /** 进入个人详情点击「粉丝」按钮 */
    public static final String clickProfileDetailFollower = "click_profile_detail_follower";
    /** 点击→头像 */
    public static final String clickProfileFragmentAvatar = "click_profile_fragment_avatar";
    /** 点击→关注 */
    public static final String clickProfileFragmentFollowing = "click_profile_fragment_following";
    /** 点击→粉丝 */
    public static final String clickProfileFragmentFollower = "click_profile_fragment_follower";
    /** 点击→话题 */
    public static final String clickProfileFragmentTopic = "click_profile_fragment_topic";
    /** 点击→评论 */
    public static final String clickProfileFragmentComment = "click_profile_fragment_comment";
    /** 点击→收藏 */
    public static final String clickProfileFragmentFavorite = "click_profile_fragment_favorite";
    /** 点击→浏览历史 */
    public static final String clickProfileFragmentBrowsingHistory = "click_profile_fragment_browsing_history";
    /** 点击→vip */
    public static final String clickProfileFragmentVip = "click_profile_fragment_vip";
    /** 点击→下载管理器 */
    public static final String clickProfileFragmentDownloadManager = "click_profile_fragment_download_manager";
    /** 点击→游戏管理 */
    public static final String clickProfileFragmentGameManager = "click_profile_fragment_game_manager";
    /** 点击→夜间模式 */
    public static final String clickProfileFragmentNightMode = "click_profile_fragment_night_mode";
    /** 点击→设置 */
    public static final String clickProfileFragmentSettings = "click_profile_fragment_settings";
    /** 点击首页底部bar（我的）的点击数（已登录） */
    public static final String clickHomeBottomBarProfileLogin = "click_home_bottom_bar_profile_login";
    /** 点击首页底部bar（我的）的点击数（未登录） */
    public static final String clickHomeBottomBarProfileNotLogin = "click_home_bottom_bar_profile_not_login";
    /** 小概率事件：需要通知消息的详细信息 */
    public static final String clickSettingsMessageManager = "click_settings_message_manager";
    /** 点击开启推送通知 */
    public static final String clickMessageNotify = "click_message_notify";
    /** 点击开启声音 */
    public static final String clickMessageVoice = "click_message_voice";
    /** 点击开启震动 */
    public static final String clickMessageVibration = "click_message_vibration";
    /** 点击开启夜间勿扰 */
    public static final String clickMessageNightForbiddenMode = "click_message_night_forbidden_mode";

    //移动网络中显示图片点击入口
    /** 2g/3g/4g网络下话题列表图片缩略图点击数 */
    public static final String clickSettingsTopicListPictureThumbnail = "click_settings_topic_list_picture_thumbnail";
    /** 2g/3g/4g网络下话题列表图片缩略图提示框点击 显示所有网络图片 */
    public static final String clickShowPictureThumbnailAllNetwork = "click_show_picture_thumbnail_all_network";
    /** 2g/3g/4g网络下话题列表图片缩略图提示框点击 只在wifi下显示 */
    public static final String clickShowPictureThumbnailOnlyWifi = "click_show_picture_thumbnail_only_wifi";
    /** 2g/3g/4g网络下话题列表图片缩略图提示框点击 关闭图片 */
    public static final String clickShowPictureThumbnailClose = "click_show_picture_thumbnail_close";
    /** 2g/3g/4g网络下话题列表图片缩略图提示框点击 取消 */
    public static final String clickShowPictureThumbnailCancel = "click_show_picture_thumbnail_cancel";


    /** 设置->清除缓存*/
    public static final String clickSettingsClearCaches = "click_settings_clear_caches";
    /**应用缓存中apk的大小*/
    public static final String deleteApkOpen = "delete_apk_open";
    /** 不修改个人信息弹窗里点击不修改 */
    public static final String clickProfileEditNicknameDialogNotModify = "click_profile_edit_nickname_dialog_not_modify";
    /** 不修改个人信息弹窗里点击修改 */
    public static final String clickProfileEditNicknameDialogModify = "click_profile_edit_nickname_dialog_modify";
    /** 点击个人信息→姓名*/
    public static final String clickProfileEditNickname = "click_profile_edit_nickname";
    /** 点击我的昵称页→保存*/
    public static final String clickNicknameEditSave = "click_nickname_edit_save";
    /** 点击我的昵称页→返回*/
    public static final String clickNicknameEditBack = "click_nickname_edit_back";
    /** 点击个人信息→性别*/
    public static final String clickProfileEditGender = "click_profile_edit_gender";
    /** 点击个人信息→生日*/
    public static final String clickProfileEditBirthday = "click_profile_edit_birthday";
    /** 点击个人信息→签名*/
    public static final String clickProfileEditSignature = "click_profile_edit_signature";
    /** 点击签名→保存*/
    public static final String clickSignatureEditSave = "click_signature_edit_save";
    /** 点击签名→返回*/
    public static final String clickSignatureEditBack = "click_signature_edit_back";
    /** 点击个人信息→家乡*/
    public static final String clickProfileEditHomtown = "click_profile_edit_homtown";
    /** 点击家乡→保存*/
    public static final String clickHometownEditSave = "click_hometown_edit_save";
    /** 点击家乡→返回*/
    public static final String clickHometownEditBack = "click_hometown_edit_back";
    /** 点击个人信息→行业背景*/
    public static final String clickProfileEditCareer = "click_profile_edit_career";
    /** 点击行业背景→保存*/
    public static final String clickCareerEditSave = "click_career_edit_save";
    /** 点击行业背景→返回*/
    public static final String clickCareerEditBack = "click_career_edit_back";
    /** 点击个人信息→学校*/
    public static final String clickProfileEditSchool = "click_profile_edit_school";
    /** 点击学校→保存*/
    public static final String clickSchoolEditSave = "click_school_edit_save";
    /** 点击学校→返回*/
    public static final String clickSchoolEditBack = "click_school_edit_back";
    /** 点击个人信息→去过的地方*/
    public static final String clickProfileEditBenPlaces = "click_profile_edit_been_places";
    /** 点击去过的地方→新增*/
    public static final String clickBenPlacesEditAdd = "click_been_places_edit_add";
    /** 点击去过的地方→返回*/
    public static final String clickBenPlacesEditBack = "click_been_places_edit_back";
    /** 点击个人信息→我的标签*/
    public static final String clickProfileEditTags = "click_profile_edit_tags";
    /** 点击我的标签→自定义标签*/
    public static final String clickTagsEidtCustomize = "click_tags_eidt_customize";
    /** 点击我的标签→保存*/
    public static final String clickTagsEditSave = "click_tags_edit_save";
    /** 点击我的标签→返回*/
    public static final String clickTagsEditBack = "click_tags_edit_back";
    
    /**点击我的收藏的资讯条目*/
    public static final String clickPersonalFavorTabNewsItem = "click_personal_favor_tab_news_item";
    /**进入页面后点击某条游戏TAB*/
    public static final String clickPersonalFavorTabGame = "click_personal_favor_tab_game";
    /**点击某个游戏条目*/
    public static final String clickPersonalFavorTabGameItem = "click_personal_favor_tab_game_item";
    /**点击下载某个游戏*/
    public static final String clickPersonalFavorTabGameDownload = "click_personal_favor_tab_game_download";
    /**点击进入页面的某个铃声tab*/
    public static final String clickPersonalFavorTabRing = "click_personal_favor_tab_ring";
    /**点击某条铃声*/
    public static final String clickPersonalFavorTabRingItem = "click_personal_favor_tab_ring_item";
    /**点击打电话*/
    public static final String clickPersonalFavorTabRingItemCall = "click_personal_favor_tab_ring_item_call";
    /**点击发短信*/
    public static final String clickPersonalFavorTabRingItemSms = "click_personal_favor_tab_ring_item_sms";
    /**点击设闹钟*/
    public static final String clickPersonalFavorTabRingItemAlarm = "click_personal_favor_tab_ring_item_alarm";
    /**点击收藏评论*/
    public static final String clickPersonalFavorTabRingItemFavor = "click_personal_favor_tab_ring_item_favor";
    /**点击更多*/
    public static final String clickPersonalFavorTabRingItemMore = "click_personal_favor_tab_ring_item_more";
    /**点击分享*/
    public static final String clickPersonalFavorTabRingItemShare = "click_personal_favor_tab_ring_item_share";
    /**点击下载*/
    public static final String clickPersonalFavorTabRingItemDownload = "click_personal_favor_tab_ring_item_download";
    /**点击设为联系人*/
    public static final String clickPersonalFavorTabRingItemContacts = "click_personal_favor_tab_ring_item_contacts";
    /**点击关闭*/
    public static final String clickPersonalFavorTabRingItemCancel = "click_personal_favor_tab_ring_item_cancel";
    
    /**进入收藏话题页搜索*/
    public static final String enterTopicFavoriteSearchPage = "enter_topic_favorite_search_page";
    /**收藏话题列表进行搜索*/
    public static final String clickSearchTopicFavoriteSearchPage = "click_search_topic_favorite_search_page";
    /**搜索结果页，空页面的点击数*/
    public static final String searchEmptyResultTopicFavoriteSearchPage = "search_empty_result_topic_favorite_search_page";
    /**搜索结果页，把用户带入对应结果的帖子详情页*/
    public static final String enterTopicDetailTopicFavoriteSearchPage = "enter_topic_detail_topic_favorite_search_page";

    /**进入页面点击「清空」按钮 */
    public static final String clickBrowsingHistoryClear = "click_browsing_history_clear";
    /**进入页面后点击「话题」 */
    public static final String clickBrowsingHistoryTopicItem = "click_browsing_history_topic_item";
    
    /**从任何页面进入下载管理器*/
    public static final String enterDownloadManagerPage = "enter_download_manager_page";
    /**点击下载管理器游戏页签*/
    public static final String clickDownloadManagerTabGame = "click_download_manager_tab_game";
    /**点击下载管理器更新页签*/
    public static final String clickDownloadManagerTabUpdate = "click_download_manager_tab_update";
    /**点击下载管理器开始浏览*/
    public static final String clickDownloadManagerBeginExplore = "click_download_manager_begin_explore";
    /**游戏Tab的子Tab游戏下载*/
    public static final String clickDownloadManagerGameItemDownload = "click_download_manager_game_item_download";
    /**应用缓存中apk的大小*/
    public static final String deleteApkClose = "delete_apk_close";
    /**点击设置-用浏览器下载*/
    public static final String clickSettingsDownloadByBrowser = "click_settings_download_by_browser";
    /**点击设置-当前下载路径*/
    public static final String clickSettingsCurrentPath = "click_settings_current_path";
    /**点击设置-检查更新*/
    public static final String clickSettingsCheckUpdate = "click_settings_check_update";
    /**点击设置-意见反馈*/
    public static final String clickSettingsFeedback = "click_settings_feedback";
    /**点击设置-账户安全*/
    public static final String clickSettingsAccountSecurity = "click_settings_account_security";
    /**点击设置-注销*/
    public static final String clickSettingsLogout = "click_settings_logout";
    /** 用户打开锁屏插件安装自动升级功能 */
    public static final String openLockScreenAutoUpdate = "open_lock_screen_auto_update";
    /** 用户关闭锁屏自动更新提示语句 */
    public static final String closeLockScreenAutoUpgradeTip = "close_lock_screen_auto_upgrade_tip";
    //注册实名
    /** 点击实名认证 */
    public static final String clickNonageUserRealName = "click_nonage_user_real_name";
    //URL跳转
    /** 进入链接界面 */
    public static final String clickEnterLinkPage = "click_enter_link_page";
    /** 系统浏览器跳转 */
    public static final String clickOpenLinkByBrowser = "click_open_link_by_browser";
    /** 默认浏览器跳转 */
    public static final String clickOpenLinkByDefault = "click_open_link_by_default";
    /** 我关注的论坛点击数 */
    public static final String clickBbsMyFollowingTopic = "click_bbs_my_following_topic";
    
    //我的帖子
    /**点击我的帖子通过审核tab */
    public static final String clickPersonalTopicTabPassed = "click_personal_topic_tab_passed";
    /**点击我的帖子审核中tab */
    public static final String clickPersonalTopicTabUnderAudit = "click_personal_topic_tab_under_audit";
    /**进入界面选择帖子列表中的帖子条目*/
    public static final String clickPersonalTopicItem = "click_personal_topic_item";
    /**进入我的评论界面点击帖子tab*/
    public static final String clickPersonalCommentTabTopic = "click_personal_comment_tab_topic";
    /**进入我的评论界面点击帖子评论条目*/
    public static final String clickPersonalCommentTabTopicItem = "click_personal_comment_tab_topic_item";
    /**进入我的评论界面点击游戏tab*/
    public static final String clickPersonalCommentTabGame = "click_personal_comment_tab_game";
    /**进入我的评论界面点击游戏评论条目*/
    public static final String clickPersonalCommentTabGameItem = "click_personal_comment_tab_game_item";
    /**进入我的评论界面点击我的新闻tab*/
    public static final String clickPersonalCommentTabNews = "click_personal_comment_tab_news";
    /**进入我的评论界面点击新闻评论的条目*/
    public static final String clickPersonalCommentTabNewsItem = "click_personal_comment_tab_news_item";
    /**进入我的收藏点击帖子tab*/
    public static final String clickPersonalFavorTabTopic = "click_personal_favor_tab_topic";
    /**进入我的收藏的帖子条目*/
    public static final String clickPersonalFavorTabTopicItem = "click_personal_favor_tab_topic_item";
    /**进入我的收藏点击我的新闻进入*/
    public static final String clickPersonalFavorTabNews = "click_personal_favor_tab_news";

    
    //意见反馈
    /**点击意见反馈提交没有写入意见的点击数*/
    public static final String clickFeedbackCenterSubmitFailedNoWriteContent = "click_feedback_center_submit_failed_no_write_content";
    /**点击意见反馈提交没有写入联系方式的点击数*/
    public static final String clickFeedbackCenterSubmitFailedNoLeftContact = "click_feedback_center_submit_failed_no_left_contact";

    /**进入发现页面*/
    public static final String enterDiscoverPage = "enter_discover_page";
    /**点击游戏-窥视手机卡*/
    public static final String clickPlayCardGame = "click_play_card_game";
    /**进入装扮主题页*/
    public static final String enterThemeDressUpPage = "enter_theme_dress_up_page";
    /**点击赠品兑换中心*/
    public static final String clickGiftExchangeCenter = "click_gift_exchange_center";

    /**进入活动页面*/
    public static final String enterActionPage = "enter_action_page";
    /**点击活动列表项*/
    public static final String clickActionListItem = "click_action_list_item";
    
    /**点击推荐页-赠品自动领取游戏*/
    public static final String clickRecommendGiftGameMoveItem = "click_recommend_gift_game_move_item";
    
    // 主题相关
    /** 显示主题购买弹框 */
    public static final String showThemeBuyDialog = "show_theme_buy_dialog";
    /** 主题购买弹框点击确定按钮 */
    public static final String clickThemeBuyDialogConfirm = "click_theme_buy_dialog_confirm";
    /** 主题购买弹框点击确定按钮后花瓣不足的提示点击确定 */
    public static final String clickThemeBuyDialogConfirmNoEnoughHuluTip = "click_theme_buy_dialog_confirm_no_enough_hulu_tip";
    /** 主题购买弹框点击取消按钮 */
    public static final String clickThemeBuyDialogCancel = "click_theme_buy_dialog_cancel";
    /**点击装扮主题页*/
    public static final String clickThemeDressPage = "click_theme_dress_page";
    /**点击空间
     * 菜单：设置－空间推荐 */
    public static final String clickSpaceRecommendPage = "click_space_recommend_page";

    /**点击游戏窥视手机卡 -- 我的记录 */
    public static final String clickCardGameMyRecord = "click_card_game_my_record";
    /**点击游戏窥视手机卡 -- 今日记录 */
    public static final String clickCardGameTodayRecord = "click_card_game_today_record";
    /**点击游戏窥视手机卡 -- 如何获取花瓣*/
    public static final String clickCardGameHowToGetHulu = "click_card_game_how_to_get_hulu";
    
    /**点击花瓣兑换中心的花瓣item*/
    public static final String clickExchangeCenterTabHulu = "click_exchange_center_tab_hulu";
    /**点击花瓣兑换中心的徽章item*/
    public static final String clickExchangeCenterTabCredit = "click_exchange_center_tab_credit";
    /**点击花瓣兑换中心的兑换规则*/
    public static final String clickExchangeCenterTabRule = "click_exchange_center_tab_rule";
    /**点击花瓣兑换中心的兑换记录*/
    public static final String clickExchangeCenterExchageRecord = "click_exchange_center_exchage_record";
    
    // 添加版块
    /**点击论坛页底部板块*/
    public static final String clickBbsNavigation = "click_bbs_navigation";
    /**点击论坛页推荐话题*/
    public static final String clickBbsRecommendTopic = "click_bbs_recommend_topic";
    /**点击板块列表item*/
    public static final String clickBbsBoardItem = "click_bbs_board_item";
    /**点击添加版块*/
    public static final String clickBbsBoardAdd = "click_bbs_board_add";
    
    /** 应用下载管理子页 - 游戏下载部分 - 暂停下载按钮 */
    public static final String clickDownloadManagerGameItemPause = "click_download_manager_game_item_pause";
    /** 应用下载管理子页 - 游戏下载部分 - 安装按钮 */
    public static final String clickDownloadManagerGameItemInstall = "click_download_manager_game_item_install";
    /** 应用下载管理子页 - 游戏下载部分 - 详情按钮 */
    public static final String clickDownloadManagerGameItemDetail = "click_download_manager_game_item_detail";
    /** 应用下载管理子页 - 游戏下载部分 - 重新下载按钮 */
    public static final String clickDownloadManagerGameItemAfreshDownload = "click_download_manager_game_item_afresh_download";
    /** 应用下载管理子页 - 游戏下载部分 - 删除按钮 */
    public static final String clickDownloadManagerGameItemDelete = "click_download_manager_game_item_delete";
    /** 应用下载管理子页 - 游戏下载部分 - 更新按钮 */
    public static final String clickDownloadManagerGameItemUpdate = "click_download_manager_game_item_update";
    /** 应用下载管理子页 - 游戏下载部分 - 全部更新按钮 */
    public static final String clickDownloadManagerGameUpdateAll = "click_download_manager_game_update_all";
    /** 应用下载管理子页 - 游戏下载部分 - 打开按钮 */
    public static final String clickDownloadManagerGameItemOpen = "click_download_manager_game_item_open";
    /** 应用下载管理子页 - 游戏下载部分 - 忽略更新按钮 */
    public static final String clickDownloadManagerGameItemIgnoreUpdate = "click_download_manager_game_item_ignore_update";
    
    // 铃声部分
    /*进入页面的铃声tab*/
    public static final String clickDownloadManagerTabRing = "click_download_manager_tab_ring";
    /*点击铃声*/
    public static final String clickDownloadManagerRingItem = "click_download_manager_ring_item";
    /*点击打电话*/
    public static final String clickDownloadManagerRingItemCall = "click_download_manager_ring_item_call";
    /*点击发短信*/
    public static final String clickDownloadManagerRingItemSms = "click_download_manager_ring_item_sms";
    /*点击设闹钟*/
    public static final String clickDownloadManagerRingItemAlarm = "click_download_manager_ring_item_alarm";
    /*点击收藏*/
    public static final String clickDownloadManagerRingItemFavor = "click_download_manager_ring_item_favor";
    /*点击更多*/
    public static final String clickDownloadManagerRingItemMore = "click_download_manager_ring_item_more";
    /*点击分享*/
    public static final String clickDownloadManagerRingItemShare = "click_download_manager_ring_item_share";
    /*点击下载*/
    public static final String clickDownloadManagerRingItemDownload = "click_download_manager_ring_item_download";
    /*点击设为联系人*/
    public static final String clickDownloadManagerRingItemContacts = "click_download_manager_ring_item_contacts";
    /*点击下载框的关闭按钮*/
    public static final String clickDownloadManagerRingItemCancel = "click_download_manager_ring_item_cancel";
    
    //意见反馈
    /**点击QQ联系方式点击数*/
    public static final String clickFeedbackCenterContactQq = "click_feedback_center_contact_qq";
    /**点击手机联系方式点击数*/
    public static final String clickFeedbackCenterContactPhone = "click_feedback_center_contact_phone";
    /**点击意见反馈提交成功的点击数*/
    public static final String clickFeedbackCenterSubmitSuccess = "click_feedback_center_submit_success";
    /**点击意见反馈提交失败的点击数*/
    public static final String clickFeedbackCenterSubmitFailed = "click_feedback_center_submit_failed";
    /**点击意见反馈提交没有选择问题的点击数*/
    public static final String clickFeedbackCenterSubmitFailedNoSelectProblem = "click_feedback_center_submit_failed_no_select_problem";
    
    //话题列表页(免费阅览页)搜索
    
    /**进入话题列表搜索页*/
    public static final String enterSpecificTopicSearchPage = "enter_specific_topic_search_page";
    /**话题列表搜索页点击搜索按钮*/
    public static final String clickTopicSearchSubmitSpecificPage = "click_topic_search_submit_specific_page";
    /**搜索页空页面*/
    public static final String searchEmptyResultSpecificPage = "search_empty_result_specific_page";
    /**搜索结果页，把用户带入对应结果的帖子详情页*/
    public static final String enterTopicDetailInSpecificPage = "enter_topic_detail_in_specific_page";
    
    /**在话题搜索的空页面点击「求资源」按钮*/
    public static final String enterWishCategoryFromTopicSearch = "enter_wish_category_from_topic_search";
    /**在资源搜索的空页面点击「求资源」按钮*/
    public static final String enterWishCategoryFromResourceSearch = "enter_wish_category_from_resource_search";
    
    // ================= message center ===============
    // 消息中心
    /** 通过推送离线通知进入消息中心页面 */
    public static final String enterMessageCenterPage = "enter_message_center_page";
    /** 通过推送离线通知和小红点进入消息中心页面 */
    public static final String enterMessageCenterByNotificationAndRedTip = "enter_message_center_by_notification_and_red_tip";
    /** 非通知和小红点进入且要进入到消息中心的页面 */
    public static final String enterMessageCenterWithNoNotificationAndRedTip = "enter_message_center_with_no_notification_and_red_tip";
    /** 消息中心点击「用户消息」按钮 */
    public static final String clickMessageCenterTabUserMsg = "click_message_center_tab_user_msg";
    /** 消息中心点击「系统消息」按钮 */
    public static final String clickMessageCenterTabSystemMsg = "click_message_center_tab_system_msg";
    /** 消息中心点击显示更多按钮 */
    public static final String clickMessageCenterShowOptionsDialog = "click_message_center_show_options_dialog";
    /** 消息中心点击显示更多弹框「回复」按钮 */
    public static final String clickMessageCenterOptionsReply = "click_message_center_options_reply";
    /** 消息中心点击显示更多弹框「花瓣奖励」按钮 */
    public static final String clickMessageCenterOptionsRewardHulu = "click_message_center_options_reward_hulu";
    /** 消息中心点击显示更多弹框「查看话题」按钮 */
    public static final String clickMessageCenterOptionsCheckTopic = "click_message_center_options_check_topic";
    /** 消息中心点击显示更多弹框「取消」按钮 */
    public static final String clickMessageCenterOptionsCancel = "click_message_center_options_cancel";
    /** 消息中心点击头像 */
    public static final String clickMessageCenterUserAvatar = "click_message_center_user_avatar";
    
    // 新版征求意见
    
    /**进入新的征求意见页面*/
    public static final String enterNewBoardVotePage = "enter_new_board_vote_page";
    /**点击新征求意见页面的返回按钮*/
    public static final String clickNewBoardVotePageBack = "click_new_board_vote_page_back";
    /**点击新征求意见页面的每个征求意见条目*/
    public static final String clickNewBoardVoteItem = "click_new_board_vote_item";
    
    // 添加版块
    
    /**添加版块页面返回按钮*/
    public static final String clickAddBoardPageBack = "click_add_board_page_back";
    /**添加版块页面关注点击*/
    public static final String clickAddBoardPageFollowItem = "click_add_board_page_follow_item";
    /**添加版块页面取消关注点击*/
    public static final String clickAddBoardPageUnfollowItem = "click_add_board_page_unfollow_item";
    /**添加版块页面条目点击*/
    public static final String clickAddBoardPageItemDetail = "click_add_board_page_item_detail";
    
    // 话题详情页楼主分类过滤 埋点统计
    
    /** 帖子详情页-点击楼主分类*/
    public static final String enterFloorSelectionCategory = "enter_floor_selection_category";
    /** 帖子详情页-点击楼主,且过滤成功*/
    public static final String clickTopicDetailFloorMod = "click_topic_detail_floor_mod";
    
    // 话题列表页埋点（首页、版块详情页）
    
    /**点击按评论时间排序条目*/
    public static final String clickTopicListFilterCommentTime = "click_topic_list_filter_comment_time";
    /**点击按精华过滤话题*/
    public static final String clickTopicListFilterDigest = "click_topic_list_filter_digest";
    /**点击按最新发布帖子条目*/
    public static final String clickTopicListFilterPublishTime = "click_topic_list_filter_publish_time";
    /**点击发表话题按钮*/
    public static final String clickTopicListPublishTopic = "click_topic_list_publish_topic";
    /**点击话题发布规则页面*/
    public static final String clickTopicListRulePage = "click_topic_list_rule_page";
    /**点击关注版块入口*/
    public static final String clickTopicListFollowBoard = "click_topic_list_follow_board";
    /**点击进入达人中心入口*/
    public static final String clickTopicListDarenCenter = "click_topic_list_daren_center";
    /**点击签到按钮*/
    public static final String clickTopicListSign = "click_topic_list_sign";
    /**点击搜索按钮*/
    public static final String clickTopicListSearch = "click_topic_list_search";
    
    /**点击话题列表公告条目*/
    public static final String clickTopicListNoticeItem = "click_topic_list_notice_item";
    /**点击话题列表置顶条目*/
    public static final String clickTopicListStickiedItem = "click_topic_list_stickied_item";
    /**点击话题列表普通条目*/
    public static final String clickTopicListCommonItem = "click_topic_list_common_item";
    
    
    /**拖动导航栏的条目*/
    public static final String clickTopicListSlideBarMove = "click_topic_list_slide_bar_move";
    /**点击导航栏按钮*/
    public static final String clickTopicListSlideBarButton = "click_topic_list_slide_bar_button";
    /**点击侧边栏搜索*/
    public static final String clickTopicListSlideBarSearch = "click_topic_list_slide_bar_search";
    
    /**点击侧边栏社区按钮*/
    public static final String clickTopicListSlideCategory = "click_topic_list_slide_category";
    
    /**点击侧边栏夜间模式按钮*/
    public static final String clickTopicListSlideBarNightMode = "click_topic_list_slide_bar_night_mode";
    
    /**点击回到顶部按钮*/
    public static final String clickTopicListBackToTop = "click_topic_list_back_to_top";
    
    // 话题搜索，全局话题搜索，专栏搜索
    
    /**话题搜索页*/
    public static final String enterTopicSearchPage = "enter_topic_search_page";
    /**点击话题搜索提交按钮*/
    public static final String clickTopicSearchSubmit = "click_topic_search_submit";
    /**话题搜索关键字小于两个字提示*/
    public static final String clickTopicSearchWordLessTip = "click_topic_search_word_less_tip";
    /**点击快速过审按钮*/
    public static final String clickTopicSearchToFast = "click_topic_search_to_fast";
    /**点击正常搜索无结果出现空页面*/
    public static final String clickTopicSearchNoResult = "click_topic_search_no_result";
    /**点击搜索结果条目*/
    public static final String clickTopicSearchResultItem = "click_topic_search_result_item";
    
    
    /**点击专栏搜索空页面*/
    public static final String clickSpecificTopicSearchEmptyResult = "click_specific_topic_search_empty_result";
    /**进入专栏搜索且有结果*/
    public static final String clickSpecificTopicSearchHaveResult = "click_specific_topic_search_have_result";

    // 话题详情页送花瓣埋点
    /** 话题详情页送花瓣*/
    public static final String clickTopicDetailSendHulu1 = "click_topic_detail_send_hulu_1";
    /**
     * Value click_topic_detail_send_hulu_2, which differs from clickTopicDetailSendHulu1 and
     * clickTopicDetailSendHulu5 only in the trailing digit copied from the field name. Telling the
     * three apart needs the whole key, because a test such as
     * startsWith("click_topic_detail_send_hulu_") matches all three at once.
     */
    public static final String clickTopicDetailSendHulu2 = "click_topic_detail_send_hulu_2";
    /**
     * Third member of the send-hulu trio, value click_topic_detail_send_hulu_5. The suffixes run
     * 1, 2, 5 rather than 1, 2, 3, so any code that builds the key by appending a digit to the
     * shared prefix must use exactly these digits. Appending 3 would produce a string that no
     * constant here holds.
     */
    public static final String clickTopicDetailSendHulu5 = "click_topic_detail_send_hulu_5";
    /**
     * Grouped with the send-hulu keys but named for reporting, its value is
     * click_topic_detail_custom_report. It does not start with click_topic_detail_report_, the
     * prefix shared by the four reason keys further down such as
     * clickTopicDetailReportSpamAdvertisement. Filtering on that prefix therefore leaves this key
     * out, so it must be matched on its own.
     */
    public static final String clickTopicDetailCustomReport = "click_topic_detail_custom_report";
    
    // 话题 发布/回复 埋点
    /** 话题发布/回复*/
    public static final String clickPublishTopicSubmitSuccess = "click_publish_topic_submit_success";
    /**
     * Pairs with clickPublishTopicSubmitSuccess: both values begin click_publish_topic_submit_ and
     * end in failed or success. The reply screen has the same shape in
     * clickReplyTopicSubmitSuccess and clickReplyTopicSubmitFailed, but there the second segment
     * is reply_topic rather than publish_topic, so an equals or prefix check on one screen's key
     * never matches the other's.
     */
    public static final String clickPublishTopicSubmitFailed = "click_publish_topic_submit_failed";
    
    /**
     * Value click_publish_topic_title_word_not_enough. The reply screen's
     * clickReplyTopicSubmitFailedWordNotEnough puts its check under submit_failed_. The
     * publish-side checks sit directly under click_publish_topic_ instead, so the prefix
     * click_publish_topic_submit_failed matches neither this key nor the four that follow it.
     */
    public static final String clickPublishTopicTitleWordNotEnough = "click_publish_topic_title_word_not_enough";
    /**
     * Content-length counterpart of clickPublishTopicTitleWordNotEnough. The two values differ
     * only in title versus content, so the title and content cases remain separate strings. The
     * reply screen has a single word_not_enough key, so nothing there is split the same way.
     */
    public static final String clickPublishTopicContentWordNotEnough = "click_publish_topic_content_word_not_enough";
    /**
     * Value click_publish_topic_not_select_tag, with not placed before the verb. It sits beside
     * the length checks under the bare click_publish_topic_ prefix rather than under a
     * submit_failed_ segment. No reply-screen key contains a tag segment, so this one has no
     * counterpart there.
     */
    public static final String clickPublishTopicNotSelectTag = "click_publish_topic_not_select_tag";
    /**
     * Value click_publish_topic_trigger_key_word, with key and word as separate segments. The
     * reply screen's clickReplyTopicSubmitFailedTriggerKeyWord ends in the same trigger_key_word
     * tail. A test such as endsWith("trigger_key_word") therefore catches both screens, while
     * equals keeps them apart.
     */
    public static final String clickPublishTopicTriggerKeyWord = "click_publish_topic_trigger_key_word";
    /**
     * Filter-word sibling of clickPublishTopicTriggerKeyWord; the two values diverge only at key
     * versus filter. As with the key-word pair, clickReplyTopicSubmitFailedTriggerFilterWord ends
     * in the same trigger_filter_word, so the same suffix reasoning applies to this pair.
     */
    public static final String clickPublishTopicTriggerFilterWord = "click_publish_topic_trigger_filter_word";
    
    /**
     * Value click_publish_topic_emotion, the publish-screen twin of clickReplyTopicEmotion
     * (click_reply_topic_emotion). This key uses the word emotion, while the next key, for picking
     * an item, uses emoji. Both words stand as written, and a search for one does not find the
     * other.
     */
    public static final String clickPublishTopicEmotion = "click_publish_topic_emotion";
    /**
     * Value click_publish_topic_select_emoji. It pairs with clickPublishTopicEmotion just above
     * and is mirrored on the reply screen by clickReplyTopicSelectEmoji. Using the reply constant
     * here instead would yield the string click_reply_topic_select_emoji, so the two screens'
     * constants must not be swapped.
     */
    public static final String clickPublishTopicSelectEmoji = "click_publish_topic_select_emoji";

    /**
     * Value click_publish_topic_select_contact. It is a strict prefix of the next value,
     * click_publish_topic_select_contact_submit, so any startsWith test on this string also
     * matches the submit key. Only comparing with equals keeps the two apart.
     */
    public static final String clickPublishTopicSelectContact = "click_publish_topic_select_contact";
    /**
     * Value click_publish_topic_select_contact_submit, formed by adding _submit to the previous
     * key. No reply-screen constant mentions contact, so this pair exists only under the
     * click_publish_topic_ prefix.
     */
    public static final String clickPublishTopicSelectContactSubmit = "click_publish_topic_select_contact_submit";
    
    /**
     * Value click_publish_topic_enter_image_select_page, which begins with click_ even though the
     * name contains enter. Because enter_ sits between topic_ and image_, it does not share the
     * click_publish_topic_image_select_ prefix of the seven keys after it. A filter on that prefix
     * therefore skips this entry key.
     */
    public static final String clickPublishTopicEnterImageSelectPage = "click_publish_topic_enter_image_select_page";
    /**
     * First of the seven keys sharing click_publish_topic_image_select_; its value ends in
     * all_menu. The reply screen's clickReplyTopicSelectImageTakePhotoAllMenu uses a different
     * word order (select_image_take_photo_all_menu). As a result, the two screens share no common
     * suffix longer than _all_menu.
     */
    public static final String clickPublishTopicImageSelectAllMenu = "click_publish_topic_image_select_all_menu";
    /**
     * Value click_publish_topic_image_select_other_album. The reply counterpart
     * clickReplyTopicSelectImageTakePhotoOtherAlbum carries an extra take_photo segment, so the
     * two strings agree only in the trailing other_album.
     */
    public static final String clickPublishTopicImageSelectOtherAlbum = "click_publish_topic_image_select_other_album";
    /**
     * Value click_publish_topic_image_select_take_photo. It is a prefix of three later values,
     * those ending _cancel, _pick_up and _no_pick. A startsWith check on it therefore counts four
     * keys including this one, so use equals when only this key is meant.
     */
    public static final String clickPublishTopicImageSelectTakePhoto = "click_publish_topic_image_select_take_photo";
    /**
     * Value click_publish_topic_image_select_submit. The reply screen names its closing step
     * differently: clickReplyTopicSelectImageFinish ends in finish rather than submit, so no
     * single closing word covers both screens.
     */
    public static final String clickPublishTopicImageSelectSubmit = "click_publish_topic_image_select_submit";
    /**
     * Value click_publish_topic_image_select_take_photo_cancel. Together with the PickUp and
     * NoPick keys below, it extends click_publish_topic_image_select_take_photo by one more
     * segment. These four keys form a prefix family rooted at
     * clickPublishTopicImageSelectTakePhoto.
     */
    public static final String clickPublishTopicImageSelectTakePhotoCancel = "click_publish_topic_image_select_take_photo_cancel";
    /**
     * Value click_publish_topic_image_select_take_photo_pick_up, where the name's PickUp becomes
     * the two segments pick_up. It is easy to confuse with the following NoPick key, whose tail is
     * no_pick with no _up.
     */
    public static final String clickPublishTopicImageSelectTakePhotoPickUp = "click_publish_topic_image_select_take_photo_pick_up";
    /**
     * Value click_publish_topic_image_select_take_photo_no_pick, last of the take-photo family.
     * Its tail no_pick and the previous pick_up both contain pick, so a contains("pick") test
     * matches both, and only equals separates them.
     */
    public static final String clickPublishTopicImageSelectTakePhotoNoPick = "click_publish_topic_image_select_take_photo_no_pick";
    
    /**
     * Value click_publish_topic_category. It is not a prefix of the next key,
     * click_publish_topic_select_category, because select_ comes before category there. The two
     * share click_publish_topic_ and the ending category but nothing longer.
     */
    public static final String clickPublishTopicCategory = "click_publish_topic_category";
    /**
     * Value click_publish_topic_select_category, the selecting counterpart of
     * clickPublishTopicCategory. The select_ placement matches clickPublishTopicSelectEmoji and
     * clickPublishTopicSelectContact. In all three, select_ comes straight after
     * click_publish_topic_.
     */
    public static final String clickPublishTopicSelectCategory = "click_publish_topic_select_category";
    /**
     * Value enter_picture_edit. Unlike every other key in this publish group, it starts with
     * enter_ and has no topic segment, so a filter on click_publish_topic_ leaves it out. It sits
     * just above the topic-detail section marker but carries neither that section's prefix nor the
     * publish prefix.
     */
    public static final String enterPictureEdit = "enter_picture_edit";
    // 话题详情页
    public static final String clickTopicDetailBack = "click_topic_detail_back";
    /**
     * Value click_topic_detail_favor. Its opposite, clickTopicDetailNotFavor, inserts not_ after
     * detail_, so neither string is a prefix of the other, and equals or startsWith on one never
     * matches the other. The same favor and not_favor pattern appears in the news and app detail
     * keys.
     */
    public static final String clickTopicDetailFavor = "click_topic_detail_favor";
    /**
     * Value click_topic_detail_not_favor, paired with clickTopicDetailFavor. It spells favor
     * without a u, like click_news_detail_not_favor elsewhere in the file, while the profile
     * section uses favorite (click_profile_detail_favorite). Both spellings stand as written, so a
     * search for one word misses keys that use the other.
     */
    public static final String clickTopicDetailNotFavor = "click_topic_detail_not_favor";
    /**
     * Value click_topic_detail_bbs_class. The segment bbs also appears in clickBbsNavigation and
     * related keys, but there it comes right after click_. This is the only key that joins
     * topic_detail_ with bbs_.
     */
    public static final String clickTopicDetailBbsClass = "click_topic_detail_bbs_class";
    /**
     * Value click_topic_detail_picture_preview, a strict prefix of the next value,
     * click_topic_detail_picture_preview_save. startsWith on this string counts both, while equals
     * counts only this one. The app detail screen has the parallel pair
     * clickAppDetailPicturePreview and clickAppDetailPicturePreviewDownload, which ends in
     * download rather than save.
     */
    public static final String clickTopicDetailPicturePreview = "click_topic_detail_picture_preview";
    /**
     * Value click_topic_detail_picture_preview_save, the previous key plus _save. The news detail
     * screen uses a different shape for its save key, click_news_detail_save_picture, with the
     * words reversed. As a result, neither save_picture nor picture_save is shared across the two
     * screens.
     */
    public static final String clickTopicDetailPicturePreviewSave = "click_topic_detail_picture_preview_save";
    /**
     * Value click_topic_detail_user_avatar. The same user_avatar tail ends
     * clickNewsDetailUserAvatar, clickMessageCenterUserAvatar and
     * clickAppDetailTabCommentUserAvatar. An endsWith("user_avatar") test gathers all four, while
     * equals isolates this one.
     */
    public static final String clickTopicDetailUserAvatar = "click_topic_detail_user_avatar";
    /**
     * Value click_topic_detail_alt_user, with the segment alt as in the name. It ends in user
     * rather than user_avatar, so the avatar suffix test described for the previous key does not
     * pick it up.
     */
    public static final String clickTopicDetailAltUser = "click_topic_detail_alt_user";
    /**
     * Value click_topic_detail_praise. No other constant in the file contains praise, so a search
     * for that word among these keys finds only this one.
     */
    public static final String clickTopicDetailPraise = "click_topic_detail_praise";
    /**
     * Value click_topic_detail_bottom_comment, first of three bottom_ keys; the next two end in
     * pre_page and next_page. The word comment also ends clickTopicDetailOptionsMenuComment. The
     * two comment keys on this screen differ in the bottom versus options_menu segment.
     */
    public static final String clickTopicDetailBottomComment = "click_topic_detail_bottom_comment";
    /**
     * Value click_topic_detail_bottom_pre_page, using pre as written, not prev. It and
     * clickTopicDetailBottomNextPage share click_topic_detail_bottom_ and the tail _page,
     * differing only in pre versus next.
     */
    public static final String clickTopicDetailBottomPrePage = "click_topic_detail_bottom_pre_page";
    /**
     * Value click_topic_detail_bottom_next_page. The bottom paging keys stay separate from the
     * turn_page family that follows, because bottom_ and turn_ fill the same slot after
     * click_topic_detail_. A startsWith on click_topic_detail_turn_page matches neither of them.
     */
    public static final String clickTopicDetailBottomNextPage = "click_topic_detail_bottom_next_page";
    /**
     * Value click_topic_detail_turn_page, a strict prefix of the next three values, which end
     * _customize, _first and _end. Counting with startsWith on this string gives four keys, so use
     * equals when only this one is wanted. For example, the value of clickTopicDetailTurnPageFirst
     * is this string plus _first.
     */
    public static final String clickTopicDetailTurnPage = "click_topic_detail_turn_page";
    /**
     * Value click_topic_detail_turn_page_customize. The segment customize is spelled the same as
     * in clickTagsEidtCustomize (click_tags_eidt_customize), so a search for customize finds both.
     * Within the turn_page family, it is the only suffix besides first and end.
     */
    public static final String clickTopicDetailTurnPageCustomize = "click_topic_detail_turn_page_customize";
    /**
     * Value click_topic_detail_turn_page_first. The next constant names the other end with the
     * word end, not last, so the pair is first and end rather than first and last. Any code that
     * builds one of these keys from a word must use end.
     */
    public static final String clickTopicDetailTurnPageFirst = "click_topic_detail_turn_page_first";
    /**
     * Value click_topic_detail_turn_page_end, closing the turn_page family of four. Each member
     * extends click_topic_detail_turn_page by at most one segment, and no other constant in the
     * file starts with that string.
     */
    public static final String clickTopicDetailTurnPageEnd = "click_topic_detail_turn_page_end";
    /**
     * Value click_topic_detail_options_menu_comment, first of six keys under
     * click_topic_detail_options_menu_; the others end send_hulu, report, share, copy and cancel.
     * No other constant in the file uses that prefix, so startsWith on it selects exactly this
     * block of six.
     */
    public static final String clickTopicDetailOptionsMenuComment = "click_topic_detail_options_menu_comment";
    /**
     * Value click_topic_detail_options_menu_send_hulu. It ends in send_hulu like the numbered
     * clickTopicDetailSendHulu1, 2 and 5 keys, but those carry a digit after send_hulu_.
     * endsWith("send_hulu") therefore matches this key and none of the numbered ones.
     */
    public static final String clickTopicDetailOptionsMenuSendHulu = "click_topic_detail_options_menu_send_hulu";
    /**
     * Value click_topic_detail_options_menu_report. The reason keys below use
     * click_topic_detail_report_ directly, without options_menu_. This menu key and those four
     * therefore share no prefix longer than click_topic_detail_.
     */
    public static final String clickTopicDetailOptionsMenuReport = "click_topic_detail_options_menu_report";
    /**
     * Value click_topic_detail_options_menu_share. No other topic detail key mentions share. The
     * other share keys in the file, such as click_app_detail_share and the ring item share keys,
     * sit under different prefixes.
     */
    public static final String clickTopicDetailOptionsMenuShare = "click_topic_detail_options_menu_share";
    /**
     * Value click_topic_detail_options_menu_copy. No other constant in the file contains copy, so
     * a search for that word among these keys finds only this one.
     */
    public static final String clickTopicDetailOptionsMenuCopy = "click_topic_detail_options_menu_copy";
    /**
     * Value click_topic_detail_options_menu_cancel, closing the options menu block. The cancel
     * tail is shared with many dialog keys. For example, click_message_center_options_cancel has
     * message_center_options_ where this key has topic_detail_options_menu_.
     */
    public static final String clickTopicDetailOptionsMenuCancel = "click_topic_detail_options_menu_cancel";
    /**
     * Value click_topic_detail_report_spam_advertisement, first of four reason keys that each
     * extend click_topic_detail_report_ with a reason phrase. That prefix covers these four only;
     * clickTopicDetailOptionsMenuReport and clickTopicDetailCustomReport fall outside it.
     */
    public static final String clickTopicDetailReportSpamAdvertisement = "click_topic_detail_report_spam_advertisement";
    /**
     * Value click_topic_detail_report_porn_message. Like the other three reason keys, the segment
     * porn_message is taken from the field name without change.
     */
    public static final String clickTopicDetailReportPornMessage = "click_topic_detail_report_porn_message";
    /**
     * Value click_topic_detail_report_personal_attack. Like its siblings, the reason is two words
     * after report_, so all four reason keys have the shape click_topic_detail_report_ followed by
     * two underscore-joined words.
     */
    public static final String clickTopicDetailReportPersonalAttack = "click_topic_detail_report_personal_attack";
    /**
     * Value click_topic_detail_report_irrelevant_content, last of the four reason keys and of the
     * topic detail group. The game section that follows starts with click_game_page_, and no
     * constant below this one begins with click_topic_detail_.
     */
    public static final String clickTopicDetailReportIrrelevantContent = "click_topic_detail_report_irrelevant_content";

    // ==============game==============
    /** 点击「游戏」页签 */
    public static final String clickGamePageTabGame = "click_game_page_tab_game";
    /** 游戏页面点击「全部」分类按钮 */
    public static final String clickGamePageTabGameCategoryAll = "click_game_page_tab_game_category_all";
    /** 游戏页面点击「动作冒险」按钮 */
    public static final String clickGamePageTabGameCategoryActionAdventure = "click_game_page_tab_game_category_action_adventure";
    /** 游戏页面点击「休闲益智」按钮 */
    public static final String clickGamePageTabGameCategoryCasualPuzzle = "click_game_page_tab_game_category_casual_puzzle";
    /** 游戏页面点击「角色扮演」按钮 */
    public static final String clickGamePageTabGameCategoryRolePlay = "click_game_page_tab_game_category_role_play";
    /** 游戏页面点击「果冻防守」按钮 */
    public static final String clickGamePageTabGameCategoryJellyDefence = "click_game_page_tab_game_category_Jelly_defence";
    /** 游戏页面点击「射击空战」按钮 */
    public static final String clickGamePageTabGameCategoryShootingAerialCombat = "click_game_page_tab_game_category_shooting_aerial_combat";
    /** 游戏页面点击「格斗回合」按钮 */
    public static final String clickGamePageTabGameCategoryFightingRollback = "click_game_page_tab_game_category_fighting_rollback";
    /** 游戏页面点击「模拟经营」按钮 */
    public static final String clickGamePageTabGameCategorySimulationOperation = "click_game_page_tab_game_category_simulation_operation";
    /** 游戏页面点击「竞速竞技」按钮 */
    public static final String clickGamePageTabGameCategoryRacingCompetition = "click_game_page_tab_game_category_racing_competition";
    /** 游戏页面点击「跑酷移民」按钮 */
    public static final String clickGamePageTabGameCategoryParkourEmigrated = "click_game_page_tab_game_category_parkour_emigrated";
    /** 游戏页面点击「全部」按钮 */
    public static final String clickGamePageTabGameTagAll = "click_game_page_tab_game_tag_all";
    /** 游戏页面点击「大作」按钮 */
    public static final String clickGamePageTabGameTagLarge = "click_game_page_tab_game_tag_large";
    /** 游戏页面点击「精品」按钮 */
    public static final String clickGamePageTabGameTagDigest = "click_game_page_tab_game_tag_digest";
    /** 游戏页面点击「BT」按钮 */
    public static final String clickGamePageTabGameTagBT = "click_game_page_tab_game_tag_BT";
    /** 游戏页面点击「腾讯」按钮 */
    public static final String clickGamePageTabGameTagTencent = "click_game_page_tab_game_tag_tencent";
    /** 游戏页面最新游戏点击数 */
    public static final String clickGamePageTabGameListLatest = "click_game_page_tab_game_list_latest";
    /** 游戏页面最快游戏点击数 */
    public static final String clickGamePageTabGameListNewest = "click_game_page_tab_game_list_newest";
    /** 游戏页面点击「人气」排行榜按钮 */
    public static final String clickGamePageTabGameListRankingHot = "click_game_page_tab_game_list_ranking_hot";
    /** 游戏页面点击「新游」排行榜按钮 */
    public static final String clickGamePageTabGameListRankingNew = "click_game_page_tab_game_list_ranking_new";
    /** 游戏页面点击游戏列表条目点击数 */
    public static final String clickGamePageTabGameItemDetail = "click_game_page_tab_game_item_detail";
    /** 游戏频道首页游戏下载点击数 */
    public static final String clickGamePageTabGameItemDownload = "click_game_page_tab_game_item_download";
    /** 游戏列表中暂停下载游戏点击数 */
    public static final String clickGamePageTabGameItemPause = "click_game_page_tab_game_item_pause";
    /** 游戏页面列表中继续下载游戏点击数 */
    public static final String clickGamePageTabGameItemContinue = "click_game_page_tab_game_item_continue";
    /*模拟器点击进入模拟器界面*/
    public static final String clickGamePageTabEmulator = "click_game_page_tab_emulator";
    /*模拟器分类点击大牌*/
    public static final String clickGamePageTabEmulatorCategoryHandpick = "click_game_page_tab_emulator_category_handpick";
    /*模拟器分类点击联网联机*/
    public static final String clickGamePageTabEmulatorCategoryDns = "click_game_page_tab_emulator_category_dns";

    // ==============topic detail==============
    /** 帖子详情页hybrid发表评论 */
    public static final String publishHybridEditTopic = "publish_hybrid_edit_topic";
    /** 帖子详情页app发表评论 */
    public static final String publishAppEditTopic = "publish_app_edit_topic";
    /** 回复评论页点击返回按钮*/
    public static final String clickReplyTopicBack = "click_reply_topic_back";
    /** 回复评论页点击表情按钮 */
    public static final String clickReplyTopicEmotion = "click_reply_topic_emotion";
    /** 回复评论页选择表情 */
    public static final String clickReplyTopicSelectEmoji = "click_reply_topic_select_emoji";
    /** 回复评论页选择图片入口点击数 */
    public static final String clickReplyTopicEnterSelectImage = "click_reply_topic_enter_select_image";
    /** 回复评论页选择图片类型为所有图片点击数 */
    public static final String clickReplyTopicSelectImageTakePhotoAllMenu = "click_reply_topic_select_image_take_photo_all_menu";
    /** 回复评论页选择图片类型为其他应用点击数 */
    public static final String clickReplyTopicSelectImageTakePhotoOtherAlbum = "click_reply_topic_select_image_take_photo_other_album";
    /** 回复评论页选择图片参数为拍照点击数 */
    public static final String clickReplyTopicSelectImageTakePhoto = "click_reply_topic_select_image_take_photo";
    /** 回复评论页选择图片参数为完成点击数 */
    public static final String clickReplyTopicSelectImageFinish = "click_reply_topic_select_image_finish";
    /** 回复评论页提交回复成功点击数 */
    public static final String clickReplyTopicSubmitSuccess = "click_reply_topic_submit_success";
    /** 回复评论页提交回复失败点击数 */
    public static final String clickReplyTopicSubmitFailed = "click_reply_topic_submit_failed";
    /** 回复评论页提交回复时，字数过少时的点击数 */
    public static final String clickReplyTopicSubmitFailedWordNotEnough = "click_reply_topic_submit_failed_word_not_enough";
    /** 回复评论页提交回复时，触发关键字的点击数 */
    public static final String clickReplyTopicSubmitFailedTriggerKeyWord = "click_reply_topic_submit_failed_trigger_key_word";
    /** 回复评论页提交回复时，触发过滤词的点击数 */
    public static final String clickReplyTopicSubmitFailedTriggerFilterWord = "click_reply_topic_submit_failed_trigger_filter_word";

    // ==============home==============
    /** 进入首页点击了愿望按钮 */
    public static final String clickHomePageWish = "click_home_page_wish";
    /** 进入首页点击了搜索按钮 */
    public static final String clickHomePageSearch = "click_home_page_search";
    /** 进入首页点击了下载管理按钮 */
    public static final String clickHomePageDownloadManager = "click_home_page_download_manager";
    /** 进入首页点击了应用条目的点击数 */
    public static final String clickHomePageAppItemDetail = "click_home_page_app_item_detail";
    /** 进入首页点击了应用列表上的下载应用的点击数 */
    public static final String clickHomePageAppDownload = "click_home_page_app_download";
    /** 进入首页点击了应用列表上的暂停下载应用的点击数 */
    public static final String clickHomePageAppPause = "click_home_page_app_pause";
/** 进入首页点击了应用列表上的继续下载应用的点击数 */
    public static final String clickHomePageAppContinue = "click_home_page_app_continue";

    /** 弹出「杀毒引导」弹窗 */
    public static final String showAntivirusGuideDialog = "show_antivirus_guide_dialog";
    /** 杀毒引导弹窗点击「我知道了」按钮 */
    public static final String clickAntivirusGuideDialogKnownAlready = "click_antivirus_guide_dialog_known_already";
    /** 杀毒引导弹窗点击「了解详情」按钮 */
    public static final String clickAntivirusGuideDialogLearnAbout = "click_antivirus_guide_dialog_learn_about";

    // ==============app==============
    /** 进入资源频道点击「铃声」页面 */
    public static final String clickResourcePageTabRing = "click_resource_page_tab_ring";

    // ==============digest==============
    /** 进入精选频道点击资讯条目 */
    public static final String clickDigestPageNewsItemDetail = "click_digest_page_news_item_detail";

    // ==============news==============
    /** 点击「电视」页签 */
    public static final String clickNewsPageTabTelevision = "click_news_page_tab_television";
    /** 点击「游戏」页签 */
    public static final String clickNewsPageTabGame = "click_news_page_tab_game";
    /** 点击「动漫」页签 */
    public static final String clickNewsPageTabCartoon = "click_news_page_tab_cartoon";
    /** 点击「搞笑」页签 */
    public static final String clickNewsPageTabFunny = "click_news_page_tab_funny";
    /** 电视频道资讯列表点击数 */
    public static final String clickNewsPageItemDetail = "click_news_page_item_detail";
    /** 进入资讯详情页面 */
    public static final String enterNewsDetailPage = "enter_news_detail_page";
    /** 进入资讯详情页面点击「头像」按钮 */
    public static final String clickNewsDetailUserAvatar = "click_news_detail_user_avatar";
    /** 点击评论 */
    public static final String enterNewsCommentPage = "enter_news_comment_page";
    /** 点击评论时发送评论成功 */
    public static final String clickNewsDetailSendCommentSuccess = "click_news_detail_send_comment_success";
    /** 点击发送评论失败的点击数 */
    public static final String clickNewsDetailSendCommentFailed = "click_news_detail_send_comment_failed";
    /** 资讯详情页面点击收藏 */
    public static final String clickNewsDetailFavor = "click_news_detail_favor";
    /** 资讯详情页面点击取消收藏 */
    public static final String clickNewsDetailNotFavor = "click_news_detail_not_favor";
    /** 资讯详情页面点击图片显示保存图片的弹框 */
    public static final String clickNewsDetailShowSavePictureDialog = "click_news_detail_show_save_picture_dialog";
    /** 进入资讯详情页面点保存图片弹框点击「保存图片」准备下载 */
    public static final String clickNewsDetailSavePicture = "click_news_detail_save_picture";
    /** 进入资讯详情页面点击游戏版块，相关游戏，列表里面的下载按钮 */
    public static final String clickNewsDetailGameDownload = "click_news_detail_game_download";
    /** 进入资讯详情页面点击游戏版块，相关游戏，列表里面的暂停按钮 */
    public static final String clickNewsDetailGamePause = "click_news_detail_game_pause";
    /** 进入资讯详情页面点击游戏版块，相关游戏，列表里面的继续下载按钮 */
    public static final String clickNewsDetailGameContinue = "click_news_detail_game_continue";
    
    // ==============App detail==============
    /** 进入游戏详情页面 */
    public static final String enterAppDetailPage = "enter_app_detail_page";
    /** 点击详情按钮 */
    public static final String clickAppDetailTabDetail = "click_app_detail_tab_detail";
    /** 点击评论按钮 */
    public static final String clickAppDetailTabComment = "click_app_detail_tab_comment";
    /** 点击预览游戏截图点击数*/
    public static final String clickAppDetailPicturePreview = "click_app_detail_picture_preview";
    /** 点击预览游戏截图页面的下载按钮 */
    public static final String clickAppDetailPicturePreviewDownload = "click_app_detail_picture_preview_download";
    /** 游戏详情页面点击简介右边箭头 */
    public static final String clickAppDetailDescArrow = "click_app_detail_desc_arrow";
    /** 游戏详情页面点击相关游戏/ 相关应用点击数 */
    public static final String clickAppDetailReferenceApps = "click_app_detail_reference_apps";
    
    // ==============emulator==============
    /** 点击「PSP」按钮 */
    public static final String clickGamePageTabEmulatorCategoryPsp = "click_game_page_tab_emulator_category_psp";
    /** 点击「GBA」按钮 */
    public static final String clickGamePageTabEmulatorCategoryGba = "click_game_page_tab_emulator_category_gba";
    /** 点击「FC」按钮 */
    public static final String clickGamePageTabEmulatorCategoryFc = "click_game_page_tab_emulator_category_fc";
    /** 点击「MD」按钮 */
    public static final String clickGamePageTabEmulatorCategoryMd = "click_game_page_tab_emulator_category_md";
    /** 点击「N64」按钮 */
    public static final String clickGamePageTabEmulatorCategoryN64 = "click_game_page_tab_emulator_category_n64";
    /** 点击「SFC」按钮 */
    public static final String clickGamePageTabEmulatorCategorySfc = "click_game_page_tab_emulator_category_sfc";
    /** 点击「GBC」按钮 */
    public static final String clickGamePageTabEmulatorCategoryGbc = "click_game_page_tab_emulator_category_gbc";
    /** 点击「最新」按钮 */
    public static final String clickGamePageTabEmulatorListLatest = "click_game_page_tab_emulator_list_latest";
    /** 点击「最热」按钮 */
    public static final String clickGamePageTabEmulatorListHottest = "click_game_page_tab_emulator_list_hottest";
    /** 点击选中的条目 */
    public static final String clickGamePageTabEmulatorItemDetail = "click_game_page_tab_emulator_item_detail";
    /** 点击下载 */
    public static final String clickGamePageTabEmulatorItemDownload = "click_game_page_tab_emulator_item_download";
    /** 点击暂停 */
    public static final String clickGamePageTabEmulatorItemPause = "click_game_page_tab_emulator_item_pause";
    /** 点击继续 */
    public static final String clickGamePageTabEmulatorItemContinue = "click_game_page_tab_emulator_item_continue";
    
    // ==============special==============
    /** 点击「专题」页签 */
    public static final String clickGamePageTabSpecial = "click_game_page_tab_special";
    /** 点击「专题」列表点击数 */
    public static final String clickGamePageTabSpecialItemDetail = "click_game_page_tab_special_item_detail";
    /** 专题列表中游戏条目点击数 */
    public static final String clickGamePageTabSpecialItemGameItemDetail = "click_game_page_tab_special_item_game_item_detail";
    /** 专题列表中游戏下载点击数 */
    public static final String clickGamePageTabSpecialItemGameItemDownload = "click_game_page_tab_special_item_game_item_download";
    /** 专题列表中游戏暂停下载点击数 */
    public static final String clickGamePageTabSpecialItemGameItemPause = "click_game_page_tab_special_item_game_item_pause";
    /** 专题列表中游戏继续下载点击数 */
    public static final String clickGamePageTabSpecialItemGameItemContinue = "click_game_page_tab_special_item_game_item_continue";
    
    // ==============tool==============
    /** 点击「工具」页签 */
    public static final String clickResourcePageTabTool = "click_resource_page_tab_tool";
    /** 工具类最新列表点击数 */
    public static final String clickResourcePageTabToolListLatest = "click_resource_page_tab_tool_list_latest";
    /** 工具类最热列表点击数 */
    public static final String clickResourcePageTabToolListHottest = "click_resource_page_tab_tool_list_hottest";
    /** 工具类列表条目点击数 */
    public static final String clickResourcePageTabToolItemDetail = "click_resource_page_tab_tool_item_detail";
    /** 工具类列表下载点击数 */
    public static final String clickResourcePageTabToolItemDownload = "click_resource_page_tab_tool_item_download";
    /** 工具类列表暂停下载点击数 */
    public static final String clickResourcePageTabToolItemPause = "click_resource_page_tab_tool_item_pause";
    /** 工具类列表继续下载点击数 */
    public static final String clickResourcePageTabToolItemContinue = "click_resource_page_tab_tool_item_continue";
    
    // ==============app search==============
    /** 应用搜索结果点击条目 */
    public static final String clickAppSearchItemDetail = "click_app_search_item_detail";
    /** 应用搜索结果点击下载 */
    public static final String clickAppSearchItemDownload = "click_app_search_item_download";
    /** 应用搜索结果点击暂停下载 */
    public static final String clickAppSearchItemPause = "click_app_search_item_pause";
    /** 应用搜索结果点击下载继续 */
    public static final String clickAppSearchItemContinue = "click_app_search_item_continue";
    /** 应用搜索搜索关键字小于两位数点击数 */
    public static final String clickAppSearchKeyWordLessThanTwoTip = "click_app_search_key_word_less_than_two_tip";
    /** 应用搜索显示空结果页面点击数 */
    public static final String clickAppSearchShowNoResultPage = "click_app_search_show_no_result_page";
    /** 应用搜索无结果页面点击推荐应用条目点击数 */
    public static final String clickAppSearchNoResultRecommendAppItem = "click_app_search_no_result_recommend_app_item";
    /** 应用搜索无结果页面点击推荐应用条目下载点击数 */
    public static final String clickAppSearchNoResultRecommendAppItemDownload = "click_app_search_no_result_recommend_app_item_download";
    /** 应用搜索无结果页面点击推荐应用条目暂停下载点击数 */
    public static final String clickAppSearchNoResultRecommendAppItemPause = "click_app_search_no_result_recommend_app_item_pause";
    /** 应用搜索无结果页面点击推荐应用条目重新下载点击数 */
    public static final String clickAppSearchNoResultRecommendAppItemContinue = "click_app_search_no_result_recommend_app_item_continue";
    /** 点击应用搜索搜索结果的关键词 */
    public static final String clickAppSearchKeyWordContainer = "click_app_search_key_word_container";
    /** 点击搜索结果列表item */
    public static final String clickAppSearchKeyWordResultItem = "click_app_search_key_word_result_item";
    /** 点击搜索结果列表下载 */
    public static final String clickAppSearchKeyWordResultItemDownload = "click_app_search_key_word_result_item_download";
    /** 点击搜索结果列表暂停下载 */
    public static final String clickAppSearchKeyWordResultItemPause = "click_app_search_key_word_result_item_pause";
    /** 点击搜索结果列表继续下载 */
    public static final String clickAppSearchKeyWordResultItemContinue = "click_app_search_key_word_result_item_continue";
    
    // ==============sticker center==============
    /** 打开贴吧悬浮球系统通知提醒开启应用通知界面 */
    public static final String openNotifyGuideDialog = "open_notify_guide_dialog";
    /** 打开应用通知设置界面点击稍后提醒 */
    public static final String clickNotifyGuideLaterTip = "click_notify_guide_later_tip";
    /** 打开应用通知设置界面点击前往设置 */
    public static final String clickNotifyGuideGoSetting = "click_notify_guide_go_setting";
    /** 首页贴吧banner提醒打开悬浮球 */
    public static final String clickNotifyGuideBannerGoSetting = "click_notify_guide_banner_go_setting";
    /** 游戏在下载完成后进行应用分身 */
    public static final String clickDownloadVirtualGame = "click_download_virtual_game";
    /** 首页入口安装应用分身的成功个数 */
    public static final String installToVirtualAppSuccess = "install_to_virtual_app_success";
    /** 首页入口安装应用分身的失败个数 */
    public static final String installToVirtualAppFailed = "install_to_virtual_app_failed";
    /** 首页入口打开仿真应用的成功个数 */
    public static final String openVirtualGameSuccess = "open_virtual_game_success";
    /** 首页入口打开仿真应用的失败个数 */
    public static final String openVirtualGameFailed = "open_virtual_game_failed";

    /** 资源频道-点击下拉分类选项 */
    public static final String resourceLabelCategoryChoice = "resource_label_category_choice";
    /** 资源频道-发送具体选中所属分类 */
    public static final String resourceLabelSelectCategoryId = "resource_label_select_category_id";
    
    /** 游戏详情页面 收藏 */
    public static final String clickAppDetailFavor = "click_app_detail_favor";
    /** 应用详情页面 取消收藏 */
    public static final String clickAppDetailNotFavor = "click_app_detail_not_favor";
    /** 应用详情页面 分享应用 */
    public static final String clickAppDetailShare = "click_app_detail_share";
    /** 应用详情页面 下载应用 */
    public static final String clickAppDetailDownload = "click_app_detail_download";
    /** 应用详情页面 暂停下载应用 */
    public static final String clickAppDetailPause = "click_app_detail_pause";
    /** 应用详情页面 继续下载应用 */
    public static final String clickAppDetailContinue = "click_app_detail_continue";
    /** 应用详情页面 安装应用失败取消安装应用 */
    public static final String clickAppDetailCancelDownload = "click_app_detail_cancel_download";
    /** 应用详情页面评论按评论时间排序 */
    public static final String clickAppDetailTabCommentSortByDefault = "click_app_detail_tab_comment_sort_by_default";
    /** 应用详情页面评论按最新排序 */
    public static final String clickAppDetailTabCommentSortByNewest = "click_app_detail_tab_comment_sort_by_newest";
    /** 应用详情页面点击发表评论按钮 */
    public static final String clickAppDetailTabStartComment = "click_app_detail_tab_start_comment";
    /** 应用详情页面的评论点击头像 */
    public static final String clickAppDetailTabCommentUserAvatar = "click_app_detail_tab_comment_user_avatar";
    
    /** 游戏详情页面点击催更按钮 */
    public static final String gameDetailUrgeUpdate = "game_detail_urge_update";

    /** 应用评论界面点击左上角返回按钮 */
    public static final String clickAppCommentBack = "click_app_comment_back";
    /** 应用评论界面点击右上角「提交」按钮 */
    public static final String clickAppCommentSubmit = "click_app_comment_submit";
    /** 应用评论界面评论提交成功 */
    public static final String clickAppCommentSubmitSuccess = "click_app_comment_submit_success";
    /** 应用评论界面评论提交失败 */
    public static final String clickAppCommentSubmitFailed = "click_app_comment_submit_failed";
    
    //wish
    /** 愿望弹出框——求软件破解*/
    public static final String clickWishDialogCrack = "click_wish_dialog_crack";
    /** 愿望弹出框——求影片*/
    public static final String clickWishDialogMovie = "click_wish_dialog_movie";
    /** 愿望弹出框——求动漫*/
    public static final String clickWishDialogCartoon = "click_wish_dialog_cartoon";
    /** 愿望弹出框——取消按钮*/
    public static final String clickWishDialogCancel = "click_wish_dialog_cancel";
    /** 愿望弹出框——确定愿望*/
    public static final String clickWishDialogEditSubmit = "click_wish_dialog_edit_submit";
    /** 愿望弹出框——放弃愿望*/
    public static final String clickWishDialogEditCancel = "click_wish_dialog_edit_cancel";
    /** 愿望弹出框——上传图片 */
    public static final String clickWishDialogEditPicture = "click_wish_dialog_edit_picture";

    /** 搜索提交，应用搜索 */
    public static final String clickAppSearchSubmit = "click_app_search_submit";
    /** 搜索提示词，应用搜索  */
    public static final String clickAppSearchKeyWord = "click_app_search_key_word";
    /** 展示搜索结果，应用搜索  */
    public static final String clickAppSearchShowResultPage = "click_app_search_show_result_page";

}
