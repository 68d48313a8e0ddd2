/*
 * Event ids for WeChat-related notifications; WXAuthRequester posts 513 after a token request and
 * 514 after a token refresh.
 */
package com.welvavan.module.weixin;

/**
 * 微信相关事件标识
 */
public class WXEventCodes {
    public static final int WX_EVENT_257 = 257;
    public static final int WX_EVENT_258 = 258;

    public static final int WX_EVENT_513 = 513;
    public static final int WX_EVENT_514 = 514;
}
