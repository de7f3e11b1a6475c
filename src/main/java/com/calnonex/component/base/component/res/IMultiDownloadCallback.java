package com.calnonex.component.base.component.res;

/**
 * Hears the download of several resources requested together.
 */
public interface IMultiDownloadCallback {
}
