package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IAction;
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
 * Reads and writes the layout file's IAction entries: each is kept as its JSON, so a layout saved
 * back holds every field it was read with.
 */
public class ActionTypeAdapter implements JsonSerializer<IAction>, JsonDeserializer<IAction> {

    @Override
    public IAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json == null || json.isJsonNull() ? null : new JsonIAction(json);
    }

    @Override
    public JsonElement serialize(IAction src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof JsonIAction) {
            return ((JsonIAction) src).json.deepCopy();
        }
        return src == null ? JsonNull.INSTANCE : context.serialize(src);
    }

    /** A IAction as read from the layout file. */
    public static final class JsonIAction implements IAction {
        public final JsonElement json;

        public JsonIAction(JsonElement json) {
            this.json = json;
        }

        @Override
        public IAction copy() {
            return new JsonIAction(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json.toString());
        }

        public static final Creator<JsonIAction> CREATOR = new Creator<JsonIAction>() {
            @Override
            public JsonIAction createFromParcel(Parcel source) {
                return new JsonIAction(JsonParser.parseString(source.readString()));
            }

            @Override
            public JsonIAction[] newArray(int size) {
                return new JsonIAction[size];
            }
        };
    }
}
