/*
 * Builds three lists of category entries from a server JSON object. Entries under "categorylist"
 * are tagged type 1, and IDs 27 and 42 are dropped. Entries under "arealist" are tagged type 0.
 * Two fixed ringtone entries with ID 0 and set image URLs are also added. The lists are created
 * empty at declaration, so a null object or absent arrays leave the getters returning empty lists,
 * not null. The parcel form carries the category list, then the area list.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCateItem implements Parcelable {
    private List<GameCateType> ringTypeList = new ArrayList<>();

    private List<GameCateType> cateTypeList = new ArrayList<>();
    private List<GameCateType> specialTypeList = new ArrayList<>();

    public List<GameCateType> getRingTypeList() {
        return ringTypeList;
    }

    public List<GameCateType> getCateTypeList() {
        return cateTypeList;
    }

    public List<GameCateType> getSpecialTypeList() {
        return specialTypeList;
    }

    public GameCateItem(JSONObject obj) throws JSONException {
        if (obj != null) {
            JSONArray arr = obj.optJSONArray("categorylist");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // optJSONObject gives null for an element that is not an object. GameCateType
                    // then keeps its defaults (ID 0, null strings), so such an entry passes the ID
                    // filter and is still added.
                    GameCateType item = new GameCateType(arr.optJSONObject(i));
                    item.setCateType(1);

                    // leave out categories 27 and 42
                    if (item.getCateID() != 27 && item.getCateID() != 42) {
                        cateTypeList.add(item);
                    }
                }
            }

            // Area entries get no ID filtering: every element of "arealist" is kept, in array
            // order.
            arr = obj.optJSONArray("arealist");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    GameCateType item = new GameCateType(arr.optJSONObject(i));
                    item.setCateType(0);
                    specialTypeList.add(item);
                }
            }

            GameCateType item4 = new GameCateType(0, "精彩铃声");
            item4.setImgUrl("http://cdn.example/g1/M00/CB/04/wKgBB1XgSe-AG3mhAAALwQuN1SE568.png");
            GameCateType item5 = new GameCateType(0, "铃声中心");
            item5.setImgUrl("http://cdn.example/g1/M00/CB/04/wKgBB1XgSgaAaO7AAAATdzek9P8465.png");
            // On the empty list, index 0 then index 1 place the two entries in order. Adding at
            // index 1 first would throw IndexOutOfBoundsException.
            ringTypeList.add(0, item4);
            ringTypeList.add(1, item5);
        }
    }

    private GameCateItem(Parcel in) {
        // readArrayList must read the lists in the same order writeToParcel wrote them. The class
        // loader lets each GameCateType be rebuilt through its CREATOR.
        cateTypeList = in.readArrayList(GameCateType.class.getClassLoader());
        specialTypeList = in.readArrayList(GameCateType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(cateTypeList);
        dest.writeList(specialTypeList);
    }

    public static final Creator<GameCateItem> CREATOR = new Creator<GameCateItem>() {
        @Override
        public GameCateItem createFromParcel(Parcel source) {
            return new GameCateItem(source);
        }

        @Override
        public GameCateItem[] newArray(int size) {
            return new GameCateItem[size];
        }
    };
}
