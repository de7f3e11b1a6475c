package com.calnonex.component.melleza.bean.typeadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes the layout file's entries of one interface type: each is kept as its JSON, so a
 * layout saved back holds every field it was read with.
 */
public abstract class KeptJsonTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    /** An entry as read from the layout file. */
    public interface Kept {
        JsonElement json();
    }

    /** The entry that keeps this JSON. */
    protected abstract T wrap(JsonElement json);

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return json == null || json.isJsonNull() ? null : wrap(json);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        if (src instanceof Kept) {
            return ((Kept) src).json().deepCopy();
        }
        return src == null ? JsonNull.INSTANCE : context.serialize(src);
    }
}
