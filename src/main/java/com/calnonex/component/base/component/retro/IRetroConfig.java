package com.calnonex.component.base.component.retro;

/**
 * The settings of a retro edit.
 */
public interface IRetroConfig {
}
