package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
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
 * Reads and writes the layout file's ITextInfo entries: each is kept as its JSON, so a layout saved
 * back holds every field it was read with.
 */
public class TextInfoTypeAdapter implements JsonSerializer<ITextInfo>, JsonDeserializer<ITextInfo> {

    @Override
    public ITextInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json == null || json.isJsonNull() ? null : new JsonITextInfo(json);
    }

    @Override
    public JsonElement serialize(ITextInfo src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof JsonITextInfo) {
            return ((JsonITextInfo) src).json.deepCopy();
        }
        return src == null ? JsonNull.INSTANCE : context.serialize(src);
    }

    /** A ITextInfo as read from the layout file. */
    public static final class JsonITextInfo implements ITextInfo {
        public final JsonElement json;

        public JsonITextInfo(JsonElement json) {
            this.json = json;
        }

        @Override
        public ITextInfo copy() {
            return new JsonITextInfo(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json.toString());
        }

        public static final Creator<JsonITextInfo> CREATOR = new Creator<JsonITextInfo>() {
            @Override
            public JsonITextInfo createFromParcel(Parcel source) {
                return new JsonITextInfo(JsonParser.parseString(source.readString()));
            }

            @Override
            public JsonITextInfo[] newArray(int size) {
                return new JsonITextInfo[size];
            }
        };
    }
}
