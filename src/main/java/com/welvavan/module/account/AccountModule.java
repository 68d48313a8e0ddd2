package com.welvavan.module.account;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvavan.data.SessionInfo;
import com.welvavan.data.UserManager;
import com.welvavan.data.login.AppSettingsConfig;
import com.welvavan.data.profile.FreeCdnActivate;
import com.welvavan.data.profile.UserRegisterInfo;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.http.CommonParams;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.module.ApiEndpoints;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.ModuleRequest;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.TopicEvents;
import com.welvavan.module.profile.ProfileApi;
import com.welvavan.module.vcode.VCodeResult;
import com.welvavan.usercenter.UserDataManager;

import java.util.Map;

/**
 * 账号：登录、登出、刷新用户信息，以及账号安全、消息设置等请求，结果以 TopicEvents 事件发出
 */
public class AccountModule
{
	private static final String TAG = "AccountModule";

	private static AccountModule instance;

	/** 消息提醒设置：推送、免打扰、声音、震动，1 为打开 */
	public static class CheckMsgNotificationInfo extends BaseInfo
	{
		public int notify;
		public int harry;
		public int sound;
		public int vibration;

		public boolean isNotify()
		{
			return notify == 1;
		}

		public boolean isHarry()
		{
			return harry == 1;
		}

		public boolean isSound()
		{
			return sound == 1;
		}

		public boolean isVibration()
		{
			return vibration == 1;
		}
	}

	/** 是否可以申诉 */
	static class AppealStatus extends BaseInfo
	{
		public int showAppeal;
	}

	public static synchronized AccountModule getInstance()
	{
		if (instance == null)
		{
			instance = new AccountModule();
		}
		return instance;
	}

	private static HttpRequest.HttpRequestBuilder post(String url)
	{
		return CommonParams.buildCommonParams().url(url);
	}

	/** 结果交给 UserDataManager 保存会话并发出 613 */
	private void sendLogin(HttpRequest request)
	{
		ModuleRequest.send(request, SessionInfo.class, info -> UserDataManager.getInstance().saveSession(info));
	}

	/** 账号密码登录，password 为 md5 */
	public void login(String account, String password)
	{
		sendLogin(post(ApiEndpoints.loginUrl).postParam("account", account).postParam("password", password).build());
	}

	/** 手机号+验证码登录（验证码已由 /vcode/verify 校验） */
	public void loginWithVCode(String phone, String vcode)
	{
		sendLogin(post(ApiEndpoints.loginUrl).postParam("account", phone).postParam("vcode", vcode).build());
	}

	public void loginWithQQ(String openId, String accessToken)
	{
		sendLogin(post(ApiEndpoints.qqLoginUrl).postParam("openid", openId).postParam("access_token", accessToken)
				.build());
	}

	public void loginWithWeChat(String openId, String accessToken, String unionId)
	{
		sendLogin(post(ApiEndpoints.wxLoginUrl).postParam("openid", openId).postParam("access_token", accessToken)
				.postParam("unionid", unionId).build());
	}

	/** 登录成功后：刷新用户资料、同步账号配置 */
	public void onLoginSuccess()
	{
		refreshUserInfo();
		syncAccountConfig();
	}

	/** 登出：在本地会话清除前通知服务器 */
	public void onLogout()
	{
		if (UserManager.getInstance().isLogin())
		{
			ModuleRequest.send(post(ApiEndpoints.exitUrl).postParam("user_id",
					String.valueOf(UserManager.getInstance().getUserid())).build(), SimpleBaseInfo.class, info -> {
			});
		}
	}

	/** 刷新当前用户的资料和账号安全信息（563、573） */
	public void refreshUserInfo()
	{
		if (!UserManager.getInstance().isLogin())
		{
			return;
		}
		ProfileApi.getInstance().requestProfileInfo(TAG, UserManager.getInstance().getUserid(), false);
		ProfileApi.getInstance().requestAccountSecurity(TAG);
	}

	public void requestUserInfo()
	{
		refreshUserInfo();
	}

	/**
	 * 校验登录 token，结果为 779（成功、结果、用户 id、提示）；token 失效时界面会踢出用户
	 */
	public void verifyToken(String token, final long userId)
	{
		checkToken(token, userId, null);
	}

	public void checkLoginExpire()
	{
		if (UserManager.getInstance().isLogin())
		{
			verifyToken(UserManager.getInstance().getToken(), UserManager.getInstance().getUserid());
		}
	}

	/** 收到踢出推送：token 确实失效时以推送的内容提示 */
	public void handleKick(String token, Long userId, String content)
	{
		checkToken(token, userId == null ? 0 : userId, content);
	}

	private void checkToken(String token, final long userId, final String content)
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.tokenCheckUrl).param("token", token)
				.build();
		ModuleRequest.send(request, SimpleBaseInfo.class, info -> {
			boolean succ = ModuleRequest.succ(info);
			String msg = content != null ? content : (info == null ? null : info.msg);
			EventNotifyCenter.notifyEvent(TopicEvents.class, 779, succ, info, userId, msg);
		});
	}

	/** 申请临时授权 key（617） */
	public void requestAuth()
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.tmpLoginUrl).build();
		ModuleRequest.send(request, TempKeyInfo.class, info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 617,
				info, info == null ? "请求失败, 网络问题" : info.msg));
	}

	public void requestAuthInfo()
	{
		requestAuth();
	}

	/** 系统消息列表（645） */
	public void requestSysMsgs(final int msgTypeId, final String startId, int count)
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.messageNewListUrl)
				.param("type_id", String.valueOf(msgTypeId)).param("start", startId).param("count", String.valueOf(count))
				.build();
		ModuleRequest.send(request, SysMsgs.class,
				msgs -> EventNotifyCenter.notifyEvent(TopicEvents.class, 645, msgTypeId, msgs, startId));
	}

	/** 消息提醒设置（641） */
	public void checkMsgNotification()
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.userNoticeUrl).build();
		ModuleRequest.send(request, CheckMsgNotificationInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 641, ModuleRequest.succ(info), info));
	}

	/** 修改一项消息提醒：0 推送、1 免打扰、2 声音、3 震动（642） */
	public void setMsgNotification(final boolean open, final int typeId)
	{
		String url = typeId == 1 ? ApiEndpoints.userHarrySetUrl : ApiEndpoints.userNoticeSetUrl;
		HttpRequest request = post(url).postParam("type_id", String.valueOf(typeId)).postParam("open", open ? "1" : "0")
				.build();
		ModuleRequest.send(request, SimpleBaseInfo.class, info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 642,
				ModuleRequest.succ(info), open, typeId));
	}

	/** 快捷登录等账号配置（4621） */
	public void syncAccountConfig()
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.oneClickOpenCheckUrl).build();
		ModuleRequest.send(request, AppSettingsConfig.class, config -> {
			if (config != null)
			{
				EventNotifyCenter.notifyEvent(TopicEvents.class, 4621, config);
			}
		});
	}

	/** 免流：发送验证码（4623） */
	public void requestFreeCdnVerifyCode(String phone)
	{
		ModuleRequest.send(post(ApiEndpoints.kingcardSendCodeUrl).postParam("phone", phone).build(), VCodeResult.class,
				result -> EventNotifyCenter.notifyEvent(TopicEvents.class, 4623, result));
	}

	/** 免流：校验验证码并激活（4624） */
	public void activateFreeCdn(String phone, String code)
	{
		ModuleRequest.send(post(ApiEndpoints.kingcardVerifyCodeUrl).postParam("phone", phone).postParam("code", code)
				.build(), FreeCdnActivate.class, result -> EventNotifyCenter.notifyEvent(TopicEvents.class, 4624, result));
	}

	/** 免流：没有保存的免流签名时向服务器取一次 */
	public void requestFreeCdnToken()
	{
		HttpRequest request = CommonParams.buildCommonParams().url(ApiEndpoints.kingcardOpenCheckUrl).build();
		ModuleRequest.send(request, FreeCdnActivate.class, result -> {
			if (ModuleRequest.succ(result) && StringUtils.isNotEmpty(result.freeSign))
			{
				UserDataManager.getInstance().setFreeFlowCdnToken(result.freeSign);
			}
		});
	}

	/** 结果为（tag、成功、结果） */
	private void sendTagged(HttpRequest request, final int message, final String tag)
	{
		ModuleRequest.send(request, SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, message, tag, ModuleRequest.succ(info), info));
	}

	public void bindPhone(String tag, String phone)
	{
		sendTagged(post(ApiEndpoints.securityBindPhoneUrl).postParam("phone", phone).build(), 4107, tag);
	}

	public void bindNewEmail(String tag, String email)
	{
		sendTagged(post(ApiEndpoints.securityBindEmailUrl).postParam("email", email).build(), 4104, tag);
	}

	/** 通过已验证的手机换绑邮箱 */
	public void exchangeBindingEmail(String tag, String email)
	{
		sendTagged(post(ApiEndpoints.securityChangeBindEmailByPhoneUrl).postParam("email", email).build(), 4104, tag);
	}

	/** 通过已验证的旧邮箱换绑邮箱 */
	public void confirmExchangeBindingEmail(String tag, String email)
	{
		sendTagged(post(ApiEndpoints.securityChangeBindEmailUrl).postParam("email", email).build(), 4104, tag);
	}

	public void resetPasswordByPhone(String tag, String account, String password)
	{
		sendTagged(post(ApiEndpoints.securityResetPasswordUrl).postParam("account", account)
				.postParam("password", password).build(), 4100, tag);
	}

	public void resetPasswordByEmail(String tag, String account, String password)
	{
		sendTagged(post(ApiEndpoints.securityResetPasswordByMailUrl).postParam("account", account)
				.postParam("password", password).build(), 4100, tag);
	}

	public void resetPasswordBySecurityQuestion(String tag, int secretId, String answer, String password)
	{
		sendTagged(post(ApiEndpoints.securityResetPasswordBySecretUrl).postParam("secret_id", String.valueOf(secretId))
				.postParam("secret_answer", answer).postParam("password", password).build(), 4100, tag);
	}

	public void unbindQq(String tag, String openId, String accessToken)
	{
		sendTagged(post(ApiEndpoints.securityUnbindQQUrl).postParam("openid", openId)
				.postParam("access_token", accessToken).build(), 4106, tag);
	}

	public void unbindWechat(String tag, String openId, String accessToken, String unionId)
	{
		sendTagged(post(ApiEndpoints.securityUnbindWeiXinUrl).postParam("openid", openId)
				.postParam("access_token", accessToken).postParam("unionid", unionId).build(), 4109, tag);
	}

	public void unbindQqByPhone(String tag)
	{
		sendTagged(post(ApiEndpoints.securityUnbindQQByPhoneUrl).build(), 4102, tag);
	}

	public void unbindQqByEmail(String tag)
	{
		sendTagged(post(ApiEndpoints.securityUnbindQQByMailUrl).build(), 4102, tag);
	}

	public void unbindWechatByPhone(String tag)
	{
		sendTagged(post(ApiEndpoints.securityUnbindWeiXinByPhoneUrl).build(), 4103, tag);
	}

	public void unbindWechatByEmail(String tag)
	{
		sendTagged(post(ApiEndpoints.securityUnbindWeiXinByMailUrl).build(), 4103, tag);
	}

	/** 账号申诉：提交填写的注册资料（12882） */
	public void requestAccountAppeal(UserRegisterInfo registerInfo)
	{
		HttpRequest.HttpRequestBuilder builder = post(ApiEndpoints.userAppealUrl);
		JsonObject fields = new Gson().toJsonTree(registerInfo).getAsJsonObject();
		for (Map.Entry<String, JsonElement> entry : fields.entrySet())
		{
			builder.postParam(entry.getKey(), entry.getValue().getAsString());
		}
		ModuleRequest.send(builder.build(), SimpleBaseInfo.class,
				info -> EventNotifyCenter.notifyEvent(TopicEvents.class, 12882, ModuleRequest.succ(info), info));
	}

	/** 是否可以申诉（12880），请求失败时不发事件 */
	public void requestAppealStatus(String url)
	{
		ModuleRequest.send(CommonParams.buildCommonParams().url(url).build(), AppealStatus.class, info -> {
			if (ModuleRequest.succ(info))
			{
				EventNotifyCenter.notifyEvent(TopicEvents.class, 12880, info.showAppeal == 1);
			}
		});
	}
}
