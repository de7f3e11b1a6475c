/*
 * Adds an effect's property list to the shared clip state, and the clip reads and writes itself as
 * JSON through the project serialization helpers. The three plain constructors set infiniteLength;
 * the two copying constructors leave it to the base copy constructor and then give the new clip
 * its own copy of each property. deSerializer builds a separate clip from the JSON and copies its
 * base state and properties into this one; when the result is not an EffectClip, this clip is left
 * as it was.
 */
package com.cydalin.mid.effect;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.EffectProp;
import com.cydalin.mid.base.IEffectClip;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.project.IDataSerializer;
import com.cydalin.mid.project.ProjectSerializationUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect on the timeline or a filter held by a media clip. As a filter it is written inside
 * its clip's JSON, so it serializes itself.
 */
public class EffectClip extends Clip<EffectClip> implements IEffectClip, IDataSerializer {
    /**
     * After a copy this is always a new list, but setProperties stores whatever list it is given,
     * null included, without copying it.
     */
    protected List<EffectProp> mProperties = new ArrayList<>();

    public EffectClip() {
        super(0);
        infiniteLength = true;
    }

    public EffectClip(int mid) {
        super(mid);
        infiniteLength = true;
    }

    public EffectClip(int mid, String path) {
        super(mid, path);
        infiniteLength = true;
    }

    public EffectClip(int mid, EffectClip other) {
        super(mid, other);
        copyProperties(other);
    }

    private EffectClip(EffectClip other) {
        super(other);
        copyProperties(other);
    }

    /**
     * Each property goes through its own copy() and null entries stay null, so the two clips share
     * no property objects; the list is rebuilt even when the other clip has none.
     */
    private void copyProperties(EffectClip o) {
        mProperties = new ArrayList<>();
        if (o.mProperties != null) for (EffectProp p : o.mProperties) mProperties.add(p == null ? null : p.copy());
    }

    @Override
    public List<EffectProp> getProperties() {
        return mProperties;
    }

    @Override
    public void setProperties(List<EffectProp> properties) {
        // The caller's list is kept as is, so later changes to that list show through
        // getProperties.
        mProperties = properties;
    }

    @Override
    public EffectClip copy() {
        return new EffectClip(this);
    }

    @Override
    public JSONObject toSerializer() {
        try {
            // Any exception from the helper is printed and turned into an empty JSON object
            // instead of reaching the caller.
            return ProjectSerializationUtil.serializerClip(this, DiffPropertyAccessor.class, EffectClip.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        Clip<?> read = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, json);
        if (read instanceof EffectClip) {
            EffectClip e = (EffectClip) read;
            Clip.copyState(e, this);
            // The property list is this class's own field, so it is copied in a step of its own
            // after the base state.
            copyProperties(e);
        }
    }
}
