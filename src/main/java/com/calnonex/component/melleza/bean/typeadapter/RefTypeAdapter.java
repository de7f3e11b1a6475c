/*
 * Keeps each IRef entry of the layout JSON as a JsonIRef around the parsed element.
 * KeptJsonTypeAdapter.deserialize calls wrap, and serialize writes a deep copy of the element
 * back, so unread fields stay in the saved layout.
 */
package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IRef;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.os.Parcel;

/** The layout file's IRef entries, each kept as its JSON (KeptJsonTypeAdapter). */
public class RefTypeAdapter extends KeptJsonTypeAdapter<IRef> {

    @Override
    protected IRef wrap(JsonElement json) {
        // Called from deserialize only when the element is neither null nor JsonNull.
        return new JsonIRef(json);
    }

    /** A IRef as read from the layout file. */
    public static final class JsonIRef implements IRef, Kept {
        /**
         * The element as passed in, shared with the caller; copy and serialize deep-copy it.
         */
        public final JsonElement json;

        public JsonIRef(JsonElement json) {
            this.json = json;
        }

        @Override
        public JsonElement json() {
            return json;
        }

        @Override
        public IRef copy() {
            // Deep copy, so changes to one entry's tree never reach the other.
            return new JsonIRef(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Carried as JSON text; createFromParcel parses it back into an equal tree.
            dest.writeString(json.toString());
        }

        /**
         * Android rebuilds this Parcelable through the static field named CREATOR.
         */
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
