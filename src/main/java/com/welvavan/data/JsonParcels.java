package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Type;

/**
 * Parcels the data beans as their JSON text, so a bean's Parcel form holds exactly the fields of
 * its JSON form. A bean's writeToParcel calls write(dest, this) and its CREATOR comes from
 * creator(Bean.class). Beans that must also travel as Serializable return a Serialized from
 * writeReplace. Beans built from a JSONObject fill themselves with fill.
 */
public final class JsonParcels {
    private static final Gson GSON = new Gson();

    private JsonParcels() {
    }

    public static void write(Parcel dest, Object bean) {
        dest.writeString(GSON.toJson(bean));
    }

    /**
     * Sets the fields of bean from the JSON text by their names; fields the text leaves out keep
     * their values.
     */
    public static void fill(final Object bean, String json) {
        new GsonBuilder().registerTypeAdapter(bean.getClass(), new InstanceCreator<Object>() {
            @Override
            public Object createInstance(Type type) {
                return bean;
            }
        }).create().fromJson(json, bean.getClass());
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    /**
     * Serialized form of a bean: its class name and JSON text. Reading it back gives a new bean
     * of that class, so the bean's own fields need not be Serializable.
     */
    public static final class Serialized implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String type;
        private final String json;

        public Serialized(Object bean) {
            type = bean.getClass().getName();
            json = GSON.toJson(bean);
        }

        private Object readResolve() throws ClassNotFoundException {
            return GSON.fromJson(json, Class.forName(type));
        }
    }
}
