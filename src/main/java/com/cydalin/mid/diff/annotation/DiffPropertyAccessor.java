package com.cydalin.mid.diff.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an accessor of a diffed/serialized property; name is the key of the property in the
 * project JSON and pairs a Get with its Set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DiffPropertyAccessor {
    AccessorType type();

    String name();

    int index() default 0;
}
