package com.welvavan.btpage.model;

/**
 * A card of the BT channel's head carousel: cover image, the app it opens, its welfare line and a
 * short keyword.
 */
public class HeadRecommendList {
    public long appId;
    public String appTitle;
    public String appLogo;
    public String image;
    public String appWelfareDesc;
    public String keyword = "";
}
