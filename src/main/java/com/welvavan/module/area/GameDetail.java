package com.welvavan.module.area;

import android.os.Parcel;

import com.welvavan.data.JsonParcels;
import com.welvavan.data.game.RelateGameRecommendInfo;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.topic.ResourceTopicDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情：游戏信息、封面视频、相关推荐、相近游戏和相关专题
 */
public class GameDetail extends BaseInfo
{
	public GameInfo gameinfo;
	public String backgroundColorPressed;

	public boolean coverVideoEnabled;
	public String coverVideoUrl;
	public String coverVideoThumbnailUrl;
	/** 秒 */
	public int coverVideoLength;
	public int coverVideoSize;
	/** 免流量播放地址，有则优先于 coverVideoUrl */
	public String freeVideoUrl;

	public List<RelateGameRecommendInfo> relativeList = new ArrayList<>();
	public List<GameSimilarInfo> similarList = new ArrayList<>();
	public List<ResourceTopicDetail> relateTopics = new ArrayList<>();

	/** 相近游戏 */
	public static class GameSimilarInfo implements android.os.Parcelable
	{
		public String appid;
		public String applogo;
		public String apptitle;
		public int isTeenagers;

		public String getAppTitle()
		{
			return apptitle;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			JsonParcels.write(dest, this);
		}

		public static final Creator<GameSimilarInfo> CREATOR = JsonParcels.creator(GameSimilarInfo.class);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		JsonParcels.write(dest, this);
	}

	public static final Creator<GameDetail> CREATOR = JsonParcels.creator(GameDetail.class);
}
