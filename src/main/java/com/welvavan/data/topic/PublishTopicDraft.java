/*
 * Models an unpublished post draft as a Parcelable so it can move between Android components
 * intact. The outer object carries the post type, owner, category, tag and draft key, and holds
 * three optional content shapes, Normal, App and Hybrid. Each shape is its own Parcelable and
 * nests picture, video, user and rich-text objects. Writing and reading walk the same fixed
 * sequence, outer scalars first and then the nested objects, so each writeToParcel must stay in
 * step with its Parcel constructor.
 */
package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;

import java.util.ArrayList;
import java.util.List;

public class PublishTopicDraft implements Parcelable {
    public Normal normalData;// 普通型
    public App appData;// 应用型data
    public Hybrid hybridData;//混合型

    public int topicType;// 贴子类型
    public long userId;  //用户ID
    public long catId;   // 帖子分类ID
    /**
     * Starts at -1 rather than 0 for a draft built with the no-arg constructor; the Parcel
     * constructor replaces it with whatever was written.
     */
    public long tagId = -1L;// 帖子标签ID
    public long draftId; // 用来记录草稿Id和加入草稿数据表的主索引

    public PublishTopicDraft() {
    }


    /**
     * Reads in exactly the order writeToParcel writes: tagId comes before catId here, unlike the
     * field declarations, and the nested objects come App, Hybrid, Normal; reordering only one
     * side shifts every later value.
     */
    protected PublishTopicDraft(Parcel in) {
        topicType = in.readInt();
        userId = in.readLong();
        tagId = in.readLong();
        catId = in.readLong();
        draftId = in.readLong();
        // readParcelable yields null where writeParcelable was given null, so a draft that filled
        // only one content shape comes back with the other two still null.
        appData = in.readParcelable(App.class.getClassLoader());
        hybridData = in.readParcelable(Hybrid.class.getClassLoader());
        normalData = in.readParcelable(Normal.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicType);
        dest.writeLong(userId);
        dest.writeLong(tagId);
        dest.writeLong(catId);
        dest.writeLong(draftId);
        dest.writeParcelable(appData, flags);
        dest.writeParcelable(hybridData, flags);
        dest.writeParcelable(normalData, flags);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild drafts, and arrays of drafts, from a
     * Parcel.
     */
    public static final Creator<PublishTopicDraft> CREATOR = new Creator<PublishTopicDraft>() {
        @Override
        public PublishTopicDraft createFromParcel(Parcel in) {
            return new PublishTopicDraft(in);
        }

        @Override
        public PublishTopicDraft[] newArray(int size) {
            return new PublishTopicDraft[size];
        }
    };


    // region 游戏应用草稿数据
    public static class App implements Parcelable{
        public String appName;// 应用名称
        public String appVersion;// 应用版本
        public String appSize; // 应用大小
        public String appSystem;// 版本支持
        public String appLink; // 应用下载地址
        public PictureUnit appLogo; // 应用logo
        public int appOrientation;// 应用横竖版型 0 纵向 1横向
        public String appLanguage; // 语言
        public String appIntroduce;// 应用简介
        public List<PictureUnit> photos;
        public List<RichTextInfo.RecommendTopicLocation> recommendTopicLocations;

        /**
         * Starts both lists empty so callers can add photos and topic spans without a null check.
         */
        public App() {
            photos = new ArrayList<>();
            recommendTopicLocations = new ArrayList<>();
        }


        /**
         * Strings are read with appIntroduce before appLanguage and the logo after all strings,
         * matching writeToParcel rather than the field order.
         */
        protected App(Parcel in) {
            appName = in.readString();
            appVersion = in.readString();
            appSize = in.readString();
            appSystem = in.readString();
            appLink = in.readString();
            appIntroduce = in.readString();
            appLanguage = in.readString();
            appLogo = in.readParcelable(PictureUnit.class.getClassLoader());
            appOrientation = in.readInt();
            // createTypedArrayList rebuilds each element through the given CREATOR and returns
            // null if a null list was written, so an empty list survives as empty and a null list
            // as null.
            photos = in.createTypedArrayList(PictureUnit.CREATOR);
            recommendTopicLocations = in.createTypedArrayList(RichTextInfo.RecommendTopicLocation.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appName);
            dest.writeString(appVersion);
            dest.writeString(appSize);
            dest.writeString(appSystem);
            dest.writeString(appLink);
            dest.writeString(appIntroduce);
            dest.writeString(appLanguage);
            dest.writeParcelable(appLogo, flags);
            dest.writeInt(appOrientation);
            // writeTypedList records the element count first, or -1 for a null list, then each
            // element, which is what createTypedArrayList expects on the reading side.
            dest.writeTypedList(photos);
            dest.writeTypedList(recommendTopicLocations);
        }


        public static final Creator<App> CREATOR = new Creator<App>() {
            @Override
            public App createFromParcel(Parcel in) {
                return new App(in);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };
    }
    // endregion

    // region 普通型数据
    public static class Normal implements Parcelable{
        public String title;// 标题
        public List<PictureUnit> photos ; // 图片数据
        public VideoUnit videoUnit; // 视频数据
        public PictureUnit videoCoverUnit; // 视频封面
        public List<UserBaseInfo> remindUsers; // 提醒的用户数据
        public List<RichTextInfo> richTextInfoList; //富文本数据

        /**
         * All three lists start empty; title and both video fields stay null until set.
         */
        public Normal() {
            photos = new ArrayList<>();
            remindUsers = new ArrayList<>();
            richTextInfoList = new ArrayList<>();
        }


        /**
         * The video and its cover are read as single nullable objects between the photo list and
         * the user list, mirroring writeToParcel.
         */
        protected Normal(Parcel in) {
            title = in.readString();
            photos = in.createTypedArrayList(PictureUnit.CREATOR);
            videoUnit = in.readParcelable(VideoUnit.class.getClassLoader());
            videoCoverUnit = in.readParcelable(PictureUnit.class.getClassLoader());
            remindUsers = in.createTypedArrayList(UserBaseInfo.CREATOR);
            richTextInfoList = in.createTypedArrayList(RichTextInfo.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(photos);
            dest.writeParcelable(videoUnit, flags);
            dest.writeParcelable(videoCoverUnit, flags);
            dest.writeTypedList(remindUsers);
            dest.writeTypedList(richTextInfoList);
        }

        public static final Creator<Normal> CREATOR = new Creator<Normal>() {
            @Override
            public Normal createFromParcel(Parcel in) {
                return new Normal(in);
            }

            @Override
            public Normal[] newArray(int size) {
                return new Normal[size];
            }
        };
    }
    // endregion

    // region 混合型数据
    public static class Hybrid implements Parcelable{
        public String title;// 标题
        public List<UserBaseInfo> remindUsers; // 提醒的用户数据
        public List<RichTextInfo> richTextInfoList; //富文本数据

        /**
         * Unlike Normal and App, leaves both lists null, so code reading a fresh Hybrid must
         * handle null lists; they also round-trip through a Parcel as null.
         */
        public Hybrid() {
        }


        protected Hybrid(Parcel in) {
            title = in.readString();
            remindUsers = in.createTypedArrayList(UserBaseInfo.CREATOR);
            richTextInfoList = in.createTypedArrayList(RichTextInfo.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeTypedList(remindUsers);
            dest.writeTypedList(richTextInfoList);
        }

        public static final Creator<Hybrid> CREATOR = new Creator<Hybrid>() {
            @Override
            public Hybrid createFromParcel(Parcel in) {
                return new Hybrid(in);
            }

            @Override
            public Hybrid[] newArray(int size) {
                return new Hybrid[size];
            }
        };
    }
    // endregion
}
