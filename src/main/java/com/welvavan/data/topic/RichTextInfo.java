/*
 * Models one block of rich post text as a Parcelable: a type code plus three payload slots for
 * words, a picture and a recommended game. Writing always puts all three slots into the Parcel,
 * null or not, and reading takes them back in the same order, so the type code alone tells a
 * caller which slot to use. Word blocks carry their text with two lists of spans, one pointing at
 * recommended posts and one at reminded users, and each span is itself a Parcelable.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本数据信息
 */

public class RichTextInfo implements Parcelable {
    public static final int TYPE_TEXT = 0; //默认类型 字符
    public static final int TYPE_IMAGE = 1;// 图片
    public static final int TYPE_GAME = 2; // 游戏
    public int type; // 类型
    public WordageInfo wordageInfo; //文字
    public PictureUnit pictureInfo; // 图片
    public RecommendGameInfo recommendGameInfo;//游戏


    public RichTextInfo() {
    }

    /**
     * A type outside 0 to 2 makes all three of these checks false.
     */
    public boolean isTextType() {
        return type == TYPE_TEXT;
    }

    public boolean isImageType() {
        return type == TYPE_IMAGE;
    }

    public boolean isGameType() {
        return type == TYPE_GAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every slot is written whatever the type, so a text block still carries null markers for the
     * picture and game slots; readers rely on this fixed four-step layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeParcelable(wordageInfo, flags);
        dest.writeParcelable(pictureInfo, flags);
        dest.writeParcelable(recommendGameInfo, flags);

    }

    protected RichTextInfo(Parcel in) {
        type = in.readInt();
        wordageInfo = in.readParcelable(WordageInfo.class.getClassLoader());
        pictureInfo = in.readParcelable(PictureUnit.class.getClassLoader());
        recommendGameInfo = in.readParcelable(RecommendGameInfo.class.getClassLoader());
    }

    public static final Creator<RichTextInfo> CREATOR = new Creator<RichTextInfo>() {
        @Override
        public RichTextInfo createFromParcel(Parcel in) {
            return new RichTextInfo(in);
        }

        @Override
        public RichTextInfo[] newArray(int size) {
            return new RichTextInfo[size];
        }
    };

    public static class WordageInfo implements Parcelable {
        public String content;//文字内容
        public List<RecommendTopicLocation> recommendTopicList; // 标签推贴位置和推贴数据
        /**
         * Spans for reminded users, kept alongside recommendTopicList.
         */
        public List<RecommendOthersLocation> recommendOthersLocationList;

        /**
         * Both span lists start empty; content stays null until set.
         */
        public WordageInfo() {
            recommendTopicList = new ArrayList<>();
            recommendOthersLocationList = new ArrayList<>();
        }


        /**
         * Reads content, then the topic span list, then the reminded-user span list, mirroring writeToParcel.
         */
        protected WordageInfo(Parcel in) {
            content = in.readString();
            recommendTopicList = in.createTypedArrayList(RecommendTopicLocation.CREATOR);
            recommendOthersLocationList = in.createTypedArrayList(RecommendOthersLocation.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(content);
            // Lists are written with a count prefix, -1 for null, so a null list written here
            // reads back as null.
            dest.writeTypedList(recommendTopicList);
            dest.writeTypedList(recommendOthersLocationList);
        }

        public static final Creator<WordageInfo> CREATOR = new Creator<WordageInfo>() {
            @Override
            public WordageInfo createFromParcel(Parcel in) {
                return new WordageInfo(in);
            }

            @Override
            public WordageInfo[] newArray(int size) {
                return new WordageInfo[size];
            }
        };
    }

    /**
     * 标签-推贴位置数据
     */
    public static class RecommendTopicLocation implements Parcelable {
        /**
         * Positions of the span in the text of the WordageInfo holding it; nothing here checks
         * their order or range, so editing the text means adjusting them too.
         */
        public int startPosition; // 开始位置
        public int endPosition;//结束位置
        public RecommendTopic recommendTopic; // 推贴

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Positions go first and the nested post last; RecommendTopic is written with its class
         * name so readParcelable can rebuild it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startPosition);
            dest.writeInt(endPosition);
            dest.writeParcelable(recommendTopic, flags);
        }

        public RecommendTopicLocation() {
        }

        protected RecommendTopicLocation(Parcel in) {
            startPosition = in.readInt();
            endPosition = in.readInt();
            recommendTopic = in.readParcelable(RecommendTopic.class.getClassLoader());
        }

        public static final Creator<RecommendTopicLocation> CREATOR = new Creator<RecommendTopicLocation>() {
            @Override
            public RecommendTopicLocation createFromParcel(Parcel in) {
                return new RecommendTopicLocation(in);
            }

            @Override
            public RecommendTopicLocation[] newArray(int size) {
                return new RecommendTopicLocation[size];
            }
        };

    }

    /**
     * 所有位置数据
     */
    public static class RecommendOthersLocation implements Parcelable{
        /**
         * Same position pair as RecommendTopicLocation, but the span points at a reminded user
         * instead of a post.
         */
        public int startPosition; // 开始位置
        public int endPosition;//结束位置
        public RemindTopic remindTopic;

        public RecommendOthersLocation() {
        }


        /**
         * Reads the two positions and then the nested user in the order writeToParcel writes them.
         */
        protected RecommendOthersLocation(Parcel in) {
            startPosition = in.readInt();
            endPosition = in.readInt();
            remindTopic = in.readParcelable(UserBaseInfo.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * remindTopic may be null; writeParcelable records a null marker that reads back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(startPosition);
            dest.writeInt(endPosition);
            dest.writeParcelable(remindTopic, flags);
        }

        public static final Creator<RecommendOthersLocation> CREATOR = new Creator<RecommendOthersLocation>() {
            @Override
            public RecommendOthersLocation createFromParcel(Parcel in) {
                return new RecommendOthersLocation(in);
            }

            @Override
            public RecommendOthersLocation[] newArray(int size) {
                return new RecommendOthersLocation[size];
            }
        };
    }

}
