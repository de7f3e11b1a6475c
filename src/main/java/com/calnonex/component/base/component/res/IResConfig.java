package com.calnonex.component.base.component.res;

/**
 * The settings a resource component is started with.
 */
public interface IResConfig {
}
