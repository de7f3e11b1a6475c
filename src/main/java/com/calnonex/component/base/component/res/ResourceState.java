package com.calnonex.component.base.component.res;

/**
 * The saved download state of one resource, keyed by its name.
 */
public class ResourceState {

    public String resName;
}
