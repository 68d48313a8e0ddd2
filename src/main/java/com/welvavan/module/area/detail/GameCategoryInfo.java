package com.welvavan.module.area.detail;

import com.welvavan.module.BaseInfo;

/**
 * 专区的分类列表
 */
public class GameCategoryInfo extends BaseInfo
{
	/** 分类：id（取分类文章列表时用）与名称 */
	public java.util.List<Category> categorylist = new java.util.ArrayList<>();

	public static class Category
	{
		public int id;
		public String title;
	}
}
