package com.calnonex.component.base.component.res;

/**
 * An installed resource of a component's resource module (e.g. a font): where it lies on disk.
 */
public interface LocalResource extends app.resource4.ResourceBase {
    String getPath();
}
