package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IProperty;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import android.os.Parcel;

import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Reads and writes the layout file's IProperty entries: each is kept as its JSON, so a layout saved
 * back holds every field it was read with.
 */
public class PropertyTypeAdapter implements JsonSerializer<IProperty>, JsonDeserializer<IProperty> {

    @Override
    public IProperty deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json == null || json.isJsonNull() ? null : new JsonIProperty(json);
    }

    @Override
    public JsonElement serialize(IProperty src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof JsonIProperty) {
            return ((JsonIProperty) src).json.deepCopy();
        }
        return src == null ? JsonNull.INSTANCE : context.serialize(src);
    }

    /** A IProperty as read from the layout file. */
    public static final class JsonIProperty implements IProperty {
        public final JsonElement json;

        public JsonIProperty(JsonElement json) {
            this.json = json;
        }

        @Override
        public IProperty copy() {
            return new JsonIProperty(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json.toString());
        }

        public static final Creator<JsonIProperty> CREATOR = new Creator<JsonIProperty>() {
            @Override
            public JsonIProperty createFromParcel(Parcel source) {
                return new JsonIProperty(JsonParser.parseString(source.readString()));
            }

            @Override
            public JsonIProperty[] newArray(int size) {
                return new JsonIProperty[size];
            }
        };
    }
}
