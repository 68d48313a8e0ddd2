/*
 * Combines the BaseMoreInfo fields with a list of GameCommentItem entries and carries both through
 * a Parcel. The base part goes first, then the list as one typed block.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.game.GameCommentItem;
import com.welvavan.module.BaseMoreInfo;

import java.util.List;

/**
 * 游戏评论列表
 */
public class GameCommentList extends BaseMoreInfo {

	public static final Parcelable.Creator<GameCommentList> CREATOR = new Parcelable.Creator<GameCommentList>() {

		@Override
		public GameCommentList createFromParcel(Parcel source) {
			return new GameCommentList(source);
		}

		@Override
		public GameCommentList[] newArray(int size) {
			return new GameCommentList[size];
		}
	};

	public List<GameCommentItem> gameCommentInfos;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A typed list is written as a count followed by each item. A null list is written as a
		// marker, so createTypedArrayList on the reading side gives back null, not an empty list.
		dest.writeTypedList(this.gameCommentInfos);
	}

	public GameCommentList() {
	}

	protected GameCommentList(Parcel in) {
		super(in);
		// Each entry is rebuilt through GameCommentItem.CREATOR, so that class's own write and
		// read orders must agree.
		this.gameCommentInfos = in.createTypedArrayList(GameCommentItem.CREATOR);
	}

}
