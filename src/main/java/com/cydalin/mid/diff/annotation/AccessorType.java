package com.cydalin.mid.diff.annotation;

/**
 * Whether a {@link DiffPropertyAccessor} marks the getter or the setter of a property.
 */
public enum AccessorType {
    Get,
    Set
}
