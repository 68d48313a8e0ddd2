/*
 * Holds the options for filtering games by label: sort orders, categories with their app types,
 * tag groups, and a cap on how many labels one category may have selected. Each nested type reads
 * itself from a Parcel in the exact order its writeToParcel writes, and the outer object writes
 * the BaseInfo fields first, then the three typed lists, then the cap. Categories and tag groups
 * each carry an int flag that isSupperMoreSelect turns into a boolean, where only 1 means multiple
 * selection is allowed.
 */
package com.welvavan.module.game;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.List;

public class GameLabelFilterConditionInfo extends BaseInfo implements Parcelable{


    public List<OrderList> orderList;

    /**
     * Each CateList carries its own app types, so the whole tree is parceled in one writeTypedList
     * call.
     */
    public List<CateList> cateList;

    public List<Tags> tags;

    /**
     * 一个分类下最多多选几个标签
     */
    public int cateMostSelectCount;


    /**
     * A single sort option, parceled as orderType then name.
     */
    public static class OrderList implements Parcelable {

        /**
         * 排序的类型
         */
        public int orderType;

        /**
         * 排序的名称
         */
        public String name;



        protected OrderList(Parcel in) {
            orderType = in.readInt();
            name = in.readString();
        }

        /**
         * Writes orderType then name, the order the Parcel constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(orderType);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OrderList> CREATOR = new Creator<OrderList>() {
            @Override
            public OrderList createFromParcel(Parcel in) {
                return new OrderList(in);
            }

            @Override
            public OrderList[] newArray(int size) {
                return new OrderList[size];
            }
        };
    }


    /**
     * 分类
     */
    public static class CateList implements Parcelable {

        /**
         * The app types listed under this category; parceled before the category's own scalar
         * fields.
         */
        public List<AppTypes> appTypes;


        /**
         * One app type within a category, parceled as type_id then type_name.
         */
        public static class AppTypes implements Parcelable{
            /**
             * 分类id
             */
            public int type_id;
            /**
             * 分类名称.
             */
            public String type_name;


            /**
             * Reads type_id then type_name, the order writeToParcel writes them.
             */
            protected AppTypes(Parcel in) {
                type_id = in.readInt();
                type_name = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(type_id);
                dest.writeString(type_name);

            }

            public static final Creator<AppTypes> CREATOR = new Creator<AppTypes>() {
                @Override
                public AppTypes createFromParcel(Parcel in) {
                    return new AppTypes(in);
                }

                @Override
                public AppTypes[] newArray(int size) {
                    return new AppTypes[size];
                }
            };
        }

        /**
         * Returns true only for isMoreSelect equal to 1; 0, 2 or a negative value all give false.
         */
        public boolean isSupperMoreSelect(){
            if(isMoreSelect == 1){
                return true;
            }else {
                return false;
            }
        }

        /**
         * 顺序
         */
        public int seq;

        /**
         * 名称
         */
        public String name;

        /**
         * 是否可以多选
         */
        public int isMoreSelect;

        /**
         * 唯一id
         */
        public int id;



        /**
         * Reads the app type list first, then seq, name, isMoreSelect and id, the same order
         * writeToParcel uses; nested AppTypes are rebuilt through their own CREATOR.
         */
        protected CateList(Parcel in) {
            appTypes = in.createTypedArrayList(AppTypes.CREATOR);
            seq = in.readInt();
            name = in.readString();
            isMoreSelect = in.readInt();
            id = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(appTypes);
            dest.writeInt(seq);
            dest.writeString(name);
            dest.writeInt(isMoreSelect);
            dest.writeInt(id);
        }

        @Override
        public int describeContents() {
            return 0;
        }



        public static final Creator<CateList> CREATOR = new Creator<CateList>() {
            @Override
            public CateList createFromParcel(Parcel in) {
                return new CateList(in);
            }

            @Override
            public CateList[] newArray(int size) {
                return new CateList[size];
            }
        };
    }



    /**
     * A titled group of tags with its own multiple-selection flag.
     */
    public static class Tags implements Parcelable {

        public static class TagVoInfos implements Parcelable {


            /**
             * 标签名称
             */
            public String tagName;

            /**
             * Builds a tag in code rather than from a Parcel; tagId is assigned even though the
             * field is declared below, which Java allows.
             */
            public TagVoInfos(String tagName, int tagId){
                this.tagName = tagName;
                this.tagId = tagId;
            }


            /**
             * 标签id
             */
            public int tagId ;

            /**
             * Reads tagName before tagId, mirroring writeToParcel.
             */
            protected TagVoInfos(Parcel in) {
                tagName = in.readString();
                tagId = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(tagName);
                dest.writeInt(tagId);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<TagVoInfos> CREATOR = new Creator<TagVoInfos>() {
                @Override
                public TagVoInfos createFromParcel(Parcel in) {
                    return new TagVoInfos(in);
                }

                @Override
                public TagVoInfos[] newArray(int size) {
                    return new TagVoInfos[size];
                }
            };
        }

        /**
         * 是否可以 多选
         */
        public int isMoreSelect;

        /**
         * 标签列表
         */
        public List<TagVoInfos> tagVoInfos;

        /**
         * Same rule as CateList: only isMoreSelect equal to 1 yields true.
         */
        public boolean isSupperMoreSelect(){
            if(isMoreSelect == 1){
                return true;
            }else {
                return false;
            }
        }
        /**
         * 标签名称
         */
        public String title;


        /**
         * Reads the tag list first, then title and isMoreSelect; writeToParcel uses the same
         * order, which differs from the declaration order of the fields.
         */
        protected Tags(Parcel in) {
            tagVoInfos = in.createTypedArrayList(TagVoInfos.CREATOR);
            title = in.readString();
            isMoreSelect = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(tagVoInfos);
            dest.writeString(title);
            dest.writeInt(isMoreSelect);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tags> CREATOR = new Creator<Tags>() {
            @Override
            public Tags createFromParcel(Parcel in) {
                return new Tags(in);
            }

            @Override
            public Tags[] newArray(int size) {
                return new Tags[size];
            }
        };
    }

    /**
     * BaseInfo's fields are read first because writeToParcel writes them first through super; each
     * list comes back as null if a null list was written.
     */
    protected GameLabelFilterConditionInfo(Parcel in) {
        super(in);
        orderList = in.createTypedArrayList(OrderList.CREATOR);
        cateList = in.createTypedArrayList(CateList.CREATOR);
        tags = in.createTypedArrayList(Tags.CREATOR);
        cateMostSelectCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the BaseInfo fields, the lists go out as orderList, cateList, tags, and the cap
        // last; the Parcel constructor depends on this order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(orderList);
        dest.writeTypedList(cateList);
        dest.writeTypedList(tags);
        dest.writeInt(cateMostSelectCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public static final Creator<GameLabelFilterConditionInfo> CREATOR = new Creator<GameLabelFilterConditionInfo>() {
        @Override
        public GameLabelFilterConditionInfo createFromParcel(Parcel in) {
            return new GameLabelFilterConditionInfo(in);
        }

        @Override
        public GameLabelFilterConditionInfo[] newArray(int size) {
            return new GameLabelFilterConditionInfo[size];
        }
    };
}
