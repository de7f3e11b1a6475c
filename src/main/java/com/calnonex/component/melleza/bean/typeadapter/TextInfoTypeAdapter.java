/*
 * Wraps each ITextInfo entry of the layout JSON in a JsonITextInfo that holds the element as read.
 * KeptJsonTypeAdapter.deserialize calls wrap, and serialize writes a deep copy of the element
 * back, so fields this code never reads survive a save.
 */
package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.ITextInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.os.Parcel;

/** The layout file's ITextInfo entries, each kept as its JSON (KeptJsonTypeAdapter). */
public class TextInfoTypeAdapter extends KeptJsonTypeAdapter<ITextInfo> {

    @Override
    protected ITextInfo wrap(JsonElement json) {
        // deserialize calls this only for elements that are neither null nor JsonNull.
        return new JsonITextInfo(json);
    }

    /** A ITextInfo as read from the layout file. */
    public static final class JsonITextInfo implements ITextInfo, Kept {
        /**
         * The element passed in, not a copy; only copy and serialize deep-copy it.
         */
        public final JsonElement json;

        public JsonITextInfo(JsonElement json) {
            this.json = json;
        }

        @Override
        public JsonElement json() {
            return json;
        }

        @Override
        public ITextInfo copy() {
            // Deep copy, so the copied entry and this one can be edited apart.
            return new JsonITextInfo(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Sent as JSON text; createFromParcel parses it back into an equal tree, not the same
            // object.
            dest.writeString(json.toString());
        }

        /**
         * Android reads a static field named CREATOR to rebuild this Parcelable.
         */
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
