package com.welvavan.module.picture;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里的一个文件夹
 */
public class PictureBucket
{
	public long bucketId;
	public String bucketName;
	public List<PictureUnit> pictures = new ArrayList<>();

	public int getBucketSize()
	{
		return pictures.size();
	}
}
