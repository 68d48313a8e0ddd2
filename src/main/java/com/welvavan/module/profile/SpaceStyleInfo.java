package com.welvavan.module.profile;

import java.io.Serializable;

/**
 * 个人空间的一个背景样式。model：0 免费，1 积分兑换，2 兑换码；isuse 为 1 表示已在使用
 */
public class SpaceStyleInfo implements Serializable
{
	public int id;
	public int model;
	public int isuse;
	public String integralNick;
	public int price;
	public String desc;
	public String imgurl;
	/** 昵称在该背景上的颜色，如 "#ffffff" */
	public String color;
}
