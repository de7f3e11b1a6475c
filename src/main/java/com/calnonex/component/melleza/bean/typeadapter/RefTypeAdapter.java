package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IRef;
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
 * Reads and writes the layout file's IRef entries: each is kept as its JSON, so a layout saved
 * back holds every field it was read with.
 */
public class RefTypeAdapter implements JsonSerializer<IRef>, JsonDeserializer<IRef> {

    @Override
    public IRef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json == null || json.isJsonNull() ? null : new JsonIRef(json);
    }

    @Override
    public JsonElement serialize(IRef src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof JsonIRef) {
            return ((JsonIRef) src).json.deepCopy();
        }
        return src == null ? JsonNull.INSTANCE : context.serialize(src);
    }

    /** A IRef as read from the layout file. */
    public static final class JsonIRef implements IRef {
        public final JsonElement json;

        public JsonIRef(JsonElement json) {
            this.json = json;
        }

        @Override
        public IRef copy() {
            return new JsonIRef(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json.toString());
        }

        public static final Creator<JsonIRef> CREATOR = new Creator<JsonIRef>() {
            @Override
            public JsonIRef createFromParcel(Parcel source) {
                return new JsonIRef(JsonParser.parseString(source.readString()));
            }

            @Override
            public JsonIRef[] newArray(int size) {
                return new JsonIRef[size];
            }
        };
    }
}
