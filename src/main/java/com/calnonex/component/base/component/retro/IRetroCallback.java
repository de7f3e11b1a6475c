package com.calnonex.component.base.component.retro;

/**
 * Hears the result of a retro edit.
 */
public interface IRetroCallback {
}
