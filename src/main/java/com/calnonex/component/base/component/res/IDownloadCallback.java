package com.calnonex.component.base.component.res;

/**
 * Hears the download of one resource.
 */
public interface IDownloadCallback {
}
