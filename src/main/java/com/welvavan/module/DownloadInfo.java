package com.welvavan.module;

/**
 * 一个游戏的下载记录：正在下载的地址和数据包地址
 */
public class DownloadInfo
{
	public long appid;
	public String downloadingUrl;
	public String dataDownUrl;
}
