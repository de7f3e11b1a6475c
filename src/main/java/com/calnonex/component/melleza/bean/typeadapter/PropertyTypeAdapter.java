/*
 * Wraps each IProperty entry of the layout JSON in a JsonIProperty that keeps the JSON element.
 * KeptJsonTypeAdapter.deserialize calls wrap, and serialize writes a deep copy of that element
 * back, so fields this code never reads still survive a save.
 */
package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IProperty;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.os.Parcel;

/** The layout file's IProperty entries, each kept as its JSON (KeptJsonTypeAdapter). */
public class PropertyTypeAdapter extends KeptJsonTypeAdapter<IProperty> {

    @Override
    protected IProperty wrap(JsonElement json) {
        // Reached from deserialize only for elements that are neither null nor JsonNull.
        return new JsonIProperty(json);
    }

    /** A IProperty as read from the layout file. */
    public static final class JsonIProperty implements IProperty, Kept {
        /**
         * The element passed in, not a copy; only copy and serialize make deep copies.
         */
        public final JsonElement json;

        public JsonIProperty(JsonElement json) {
            this.json = json;
        }

        @Override
        public JsonElement json() {
            return json;
        }

        @Override
        public IProperty copy() {
            // Deep copy, so edits to the copy's tree leave this entry's tree intact.
            return new JsonIProperty(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as JSON text and parsed back in createFromParcel into an equal tree.
            dest.writeString(json.toString());
        }

        /**
         * CREATOR is the static field name Android reads to rebuild this Parcelable.
         */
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
