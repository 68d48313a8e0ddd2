package com.welvavan.service;

import android.content.Intent;
import android.graphics.Bitmap;

import com.welvavan.GlobalConfig;
import com.welvavan.framework.AppConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享操作实现类
 * <p>
 *     包含: 获取认证ID、AppSecret、拉起微信认证及分享调用实现
 * </p>
 */
public final class WXShareManager {

    public static final int ERR_OK = 0;
    public static final int ERR_NOT_INSTALLED = -1;
    public static final int ERR_NOT_SUPPORTED = -2;
    public static final int ERR_SEND_FAILED  = -100;

    /** 当前正在发送请求 */
    public static final int STATE_SENDING = 1;

    /** 当前正在发送授权请求 */
    public static final int STATE_AUTHORIZING = 2;

    /** 分享到聊天界面 */
    public static final int SCENE_SESSION = SendMessageToWX.Req.WXSceneSession;

    /** 分享到朋友圈 */
    public static final int SCENE_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;

    /** 分享到指定联系人 */
    public static final int SCENE_SPECIFIED = 3;

    /** 单独添加到微信收藏 */
    public static final int SCENE_FAVORITE = 2;

    /** 起到朋友圈需要的最小SDK版本 */
    private static final int MIN_TIMELINE_API_VERSION = 0x21020001;

    private static final int THUMB_SIZE = 150;

    private static final String SCOPE_USER_INFO = "snsapi_userinfo";

	public static WXShareManager getInstance() {
	    // The API is created and registered on the first call. Every use of api depends on
	    // getInstance having run first.
	    if(api == null) {
            api = WXAPIFactory.createWXAPI(AppConfig.getInstance().getAppContext(), APP_ID, false);
            api.registerApp(APP_ID);
        }
		return SingletonHolder.INSTANCE;
	}

	public ShareAttachInfo getLastAttachInfo() {
		return lastAttachInfo;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return api.handleIntent(intent, handler);
	}

	/**
	 * 获取错误工具方法
	 */
	public String getErrorMessage(int errCode) {
		String result;
		switch (errCode) {
			case WXShareManager.ERR_NOT_SUPPORTED:
				result = "当前微信不支持朋友圈，请升级微信后重试";
				break;
			case WXShareManager.ERR_NOT_INSTALLED:
				result = "微信未安装，请安装后重试";
				break;
			default:
				result = "拉起微信过程中出错了，请稍后重试";
				break;
		}
		return result;
	}

    /**
     * 发送微信授权认证请求
     *
     * @return 请求的状态
     *      <ul>
     *          <li>{@link #ERR_OK} 微信拉起成功</li>
     *          <li>{@link #ERR_SEND_FAILED} 发送失败</li>
     *          <li>{@link #ERR_NOT_INSTALLED} 微信未安装</li>
     *          <li>{@link #ERR_NOT_SUPPORTED} 微信版本太低</li>
     *      <ul>
     */
	public int sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE_USER_INFO;

        ShareAttachInfo attachInfo = new ShareAttachInfo();
        attachInfo.requestType = STATE_AUTHORIZING;
		return sendRequest(req, attachInfo);
    }

    /**
     * 调用微信分享网页
     *
     * @param url 分享网页的URL
     * @param title 消息标题
     * @param desc 消息描述
     * @param attachInfo 分享关联的实体信息
     * @return 请求的状态
     */
	public int shareWebpage(String url, String title, String desc, Bitmap thumb, ShareAttachInfo attachInfo) {
        WXMediaMessage wxMsg = buildMessage(title, desc);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        wxMsg.mediaObject = webpage;
		// Only a usable thumbnail is attached, because attachThumbnail recycles its input.
		if (null != thumb && !thumb.isRecycled()) {
			attachThumbnail(wxMsg, thumb);
		}
		return sendMessage(wxMsg, attachInfo);
	}

	/**
	 * 分享纯文本内容
	 *
     * @param text 分享文本内容
     * @param title 消息标题
     * @param desc 消息描述
     * @return 请求的状态
     */
	public int shareText(String text, String title, String desc, ShareAttachInfo attachInfo) {
		WXMediaMessage wxMsg = buildMessage(title, desc);

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        wxMsg.mediaObject = textObj;
		return sendMessage(wxMsg, attachInfo);
    }

	/**
	 * 分享图片，网络URL直接作为图片路径，否则按本地路径设置
	 *
	 * @param url 显示在微信聊天列表的图片URL
	 * @param title 消息标题
	 * @param desc 消息描述
	 * @param thumb 消息缩略图
	 * @param attachInfo 分享关联的实体信息
	 * @return 请求的状态
	 */
	public int shareImage(String url, String title, String desc, Bitmap thumb, ShareAttachInfo attachInfo) {
		WXMediaMessage wxMsg = buildMessage(title, desc);

		WXImageObject img = new WXImageObject();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			img.imagePath = url;
		} else {
			img.setImagePath(url);
		}

		wxMsg.mediaObject = img;
		// Unlike the other share methods, this has no null or recycled check, so thumb must be a
		// live bitmap.
		attachThumbnail(wxMsg, thumb);
		return sendMessage(wxMsg, attachInfo);
	}

	/**
	 * 分享音乐至微信
	 *
	 * @param url 音乐地址
	 * @param title 音乐标题
	 * @param desc 音乐描述
	 * @param thumb 缩略图
	 * @param attachInfo 分享关联的实体信息
     * @return 请求的状态
     */
	public int shareMusic(String url, String title, String desc, Bitmap thumb, ShareAttachInfo attachInfo) {
		WXMediaMessage wxMsg = buildMessage(title, desc);

		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		wxMsg.mediaObject = music;

		if (null != thumb && !thumb.isRecycled()) {
			attachThumbnail(wxMsg, thumb);
		}
		return sendMessage(wxMsg, attachInfo);
	}

	/**
	 * 分享视频至微信
	 *
	 * @param url 视频地址
	 * @param title 标题
	 * @param desc 描述
	 * @param thumb 缩略图
	 * @param attachInfo 分享关联的实体信息
     * @return 请求的状态
     */
	public int shareVideo(String url, String title, String desc, Bitmap thumb, ShareAttachInfo attachInfo) {
		WXMediaMessage wxMsg = buildMessage(title, desc);

		WXVideoObject video = new WXVideoObject();
		video.videoUrl = url;
		wxMsg.mediaObject = video;

		if (null != thumb && !thumb.isRecycled()) {
			attachThumbnail(wxMsg, thumb);
		}
		return sendMessage(wxMsg, attachInfo);
	}

	/**
	 * 组合封装WXMediaMessage对象
	 *
	 * @param title 消息标题
	 * @param desc 消息描述
	 * @return WXMediaMessage
     */
	private WXMediaMessage buildMessage(String title, String desc) {
		WXMediaMessage wxMsg = new WXMediaMessage();
		wxMsg.title = title;
		wxMsg.description = desc;
		return wxMsg;
	}

    /**
     * 将缩略图缩放后设置到消息体，并回收原图
     *
     * @param wxMsg {@link WXMediaMessage}消息体
     * @param bitmap 缩略图
     */
	private void attachThumbnail(WXMediaMessage wxMsg, Bitmap bitmap) {
		// Scales to 150x150 whatever the aspect ratio, then recycles the caller's bitmap, so the
		// caller must not use it afterwards.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
		if (thumb != bitmap) {
			bitmap.recycle();
		}

		// If scaling returned the source object itself, it is kept and set as the thumbnail.
		if (null != thumb && !thumb.isRecycled()) {
			wxMsg.setThumbImage(thumb);
		}
	}

    /**
     * 封装发送指定分享消息，根据场景发送
     *
     * @param wxMsg {@link WXMediaMessage}消息体
     * @param attachInfo 分享请求关联的实体信息
     * @return 请求的状态
     */
	private int sendMessage(WXMediaMessage wxMsg, ShareAttachInfo attachInfo) {
		// attachInfo must be non-null here. Its shareToTimeline flag chooses between timeline and
		// session, and no other scene is sent.
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Millisecond timestamp used as the transaction id, so two requests in the same
		// millisecond share an id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMsg;
		req.scene = attachInfo.shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		attachInfo.requestType = STATE_SENDING;
		return sendRequest(req, attachInfo);
	}

    /**
     * 拉起微信发送请求
     *
     * @param req 发送请求
     * @param attachInfo 分享请求关联的实体信息
     * @return 请求的状态
     */
    private int sendRequest(BaseReq req, ShareAttachInfo attachInfo) {
        int state = ERR_OK;
		// ERR_OK only when WeChat is installed, the timeline version check passes or is not
		// needed, and sendReq returns true.
		if (api.isWXAppInstalled()) {
            /** 微信版本低于最小支持版本时不能分享到朋友圈 */
			if (null == attachInfo || !attachInfo.shareToTimeline
					|| api.getWXAppSupportAPI() >= MIN_TIMELINE_API_VERSION) {
                boolean result = api.sendReq(req);
				if (!result) {
					state = ERR_SEND_FAILED;
				} else {
					// Updated only after a successful send, so getLastAttachInfo keeps the
					// previous value after a failure and is null before any success.
					lastAttachInfo = attachInfo;
				}
            } else {
                state = ERR_NOT_SUPPORTED;
            }
        } else {
            state = ERR_NOT_INSTALLED;
        }
		return state;
	}

	/**
	 * 拉起微信小程序
	 *
	 * @param userName 小程序的原始 id
	 * @param path     打开的页面, 空为首页
	 * @param extData  带给小程序的数据
	 * @return 请求的状态, 同 sendAuthRequest
	 */
	public int openWechatMiniProgram(String userName, String path, String extData) {
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		req.extData = extData;
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		return sendRequest(req, null);
	}

	private WXShareManager() {}

    /** 微信SDK应用在微信开放平台的应用信息 */
	public static final String APP_ID =
			GlobalConfig.flavor == 1 ? "YOUR_WECHAT_APP_ID" : "YOUR_WECHAT_APP_ID_ALT";
	public static final String APP_SECRET =
			GlobalConfig.flavor == 1 ?
					"YOUR_WECHAT_APP_SECRET" :
					"YOUR_WECHAT_APP_SECRET_ALT";

    private static IWXAPI api;

	/** 当前分享关联的实体信息，可为资源信息或其他需要获取的数据 */
	private ShareAttachInfo lastAttachInfo;

	private static final class SingletonHolder {
		private static final WXShareManager INSTANCE = new WXShareManager();
	}

    /**
     * 封装分享的实体关联信息
     */
    public static class ShareAttachInfo {

		/** 资源ID */
		public long resourceId;

		/** 游戏ID */
		public long gameId;

        /** 资源来源 */
        public int sourceId;

        /** 资源标记 */
        public String tag;

		/** 是否分享至朋友圈 */
        public boolean shareToTimeline = false;

        /**
         * Set only by the manager: STATE_SENDING for messages and STATE_AUTHORIZING for auth
         * requests.
         */
        private int requestType;

		public int getRequestType() {
			return requestType;
		}

	}

}
