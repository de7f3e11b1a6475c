/*
 * Wraps each IAction entry of the layout JSON in a JsonIAction that holds the element as read.
 * KeptJsonTypeAdapter.deserialize calls wrap, and serialize writes a deep copy of the held element
 * back, so keys this code never reads survive a save.
 */
package com.calnonex.component.melleza.bean.typeadapter;

import com.calnonex.component.base.component.static_edit.icellview.IAction;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import android.os.Parcel;

/** The layout file's IAction entries, each kept as its JSON (KeptJsonTypeAdapter). */
public class ActionTypeAdapter extends KeptJsonTypeAdapter<IAction> {

    @Override
    protected IAction wrap(JsonElement json) {
        // deserialize reaches this only for elements that are neither null nor JsonNull.
        return new JsonIAction(json);
    }

    /** A IAction as read from the layout file. */
    public static final class JsonIAction implements IAction, Kept {
        /**
         * Holds the very element passed in; only copy and serialize make deep copies of it.
         */
        public final JsonElement json;

        public JsonIAction(JsonElement json) {
            this.json = json;
        }

        @Override
        public JsonElement json() {
            return json;
        }

        @Override
        public IAction copy() {
            // A deep copy, so the two entries' trees can be edited apart.
            return new JsonIAction(json.deepCopy());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Sent as JSON text; createFromParcel parses it into an equal tree, not the same
            // object.
            dest.writeString(json.toString());
        }

        /**
         * Android reads a static field named CREATOR to rebuild this Parcelable.
         */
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
