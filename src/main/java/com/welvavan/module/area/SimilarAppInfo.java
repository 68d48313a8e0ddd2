package com.welvavan.module.area;

/**
 * 为你推荐里的一个游戏
 */
public class SimilarAppInfo
{
	public String appid;
	public String applogo;
	public String apptitle;
}
