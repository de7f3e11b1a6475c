/*
 * Exposes an effect clip's EffectProp list to the diff annotations through a single Get and Set
 * accessor pair, both named mProperties, so the whole list is read or replaced at once.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffBean;
import com.cydalin.mid.diff.annotation.DiffInterface;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;

import java.util.List;

/**
 * Diff interface of an effect clip (effect, filter, mosaic, adjust).
 */
@DiffBean
@DiffInterface
public interface IEffectClip {
    @DiffPropertyAccessor(type = AccessorType.Get, name = "mProperties")
    List<EffectProp> getProperties();

    @DiffPropertyAccessor(type = AccessorType.Set, name = "mProperties")
    void setProperties(List<EffectProp> properties);
}
