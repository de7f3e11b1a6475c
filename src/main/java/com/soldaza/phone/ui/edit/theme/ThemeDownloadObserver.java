/*
 * Tracks one theme's download by observing a LiveData of TaskState and turns each state into a
 * listener callback, while holding the theme's paths, cover, music and progress. attach registers
 * it with observeForever and detach removes it; a null, paused, canceled or successful state also
 * unregisters it and drops the LiveData. On success it scans the downloaded zip to find the theme
 * folder and reject entries that resolve outside the theme directory, sets resourcePath, unzips
 * into that directory and reports completion. Any IOException in that step becomes a failure
 * instead.
 */
package com.soldaza.phone.ui.edit.theme;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.config.StoragePaths;
import app.filter.model.FilterResourceItem;
import app.task2.TaskState;
import app.theme.ClipInfo;

import app.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeDownloadObserver implements Observer<TaskState> {

    public String themeId;
    public String resourcePath;
    public String themeName;
    public String resourceDirectory;
    public String coverPath;
    public ClipInfo music;
    public boolean downloaded;
    public boolean downloading;
    public float progress;
    /**
     * Set by attach when given a non-null source, and cleared on every terminal state and by
     * detach.
     */
    public LiveData liveData;
    public OnThemeDownloadListener listener;
    public String extra;
    /** The theme's category key (the group slug saved with a theme project). */
    public String defaultText;
    /** Where the theme's zip is downloaded from. */
    public String downloadUrl;
    public String themeTag = "";

    @Override
    public ThemeDownloadObserver clone() {
        // Copies the identity, paths, cover, music, tag and downloaded flag; listener, liveData,
        // progress, downloading, extra, defaultText and downloadUrl keep their defaults, so the
        // copy is attached to no download.
        ThemeDownloadObserver observer = new ThemeDownloadObserver();
        observer.themeId = themeId;
        observer.themeName = themeName;
        observer.downloaded = downloaded;
        observer.resourceDirectory = resourceDirectory;
        observer.resourcePath = resourcePath;
        observer.coverPath = coverPath;
        observer.music = music;
        observer.themeTag = themeTag;
        return observer;
    }

    @Override
    public void onChanged(TaskState taskState) {
        // Null, paused and canceled states all count as failure: progress resets, the observer
        // unregisters so no later state arrives, then onFailed fires.
        if (taskState == null || taskState.isPaused() || taskState.isCanceled()) {
            progress = 0;
            downloading = false;
            liveData.removeObserver(this);
            liveData = null;
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        if (taskState.isSuccess()) {
            progress = 1;
            downloaded = true;
            downloading = false;
            liveData.removeObserver(this);
            liveData = null;
            // The finished state carries the downloaded item through getError(); its resource's
            // file path is the zip on disk.
            FilterResourceItem resourceItem = (FilterResourceItem) taskState.getError();
            FileInputStream fileInputStream = null;
            ZipInputStream zipInputStream = null;
            String zipPath = resourceItem.getResource().getFilePath();
            if (!TextUtils.isEmpty(zipPath)) {
                try {
                    File file = new File(zipPath);
                    fileInputStream = new FileInputStream(file);
                    zipInputStream = new ZipInputStream(fileInputStream);
                    ZipEntry entry;
                    File themeDir = new File(String.valueOf(StoragePaths.getThemeDir()));
                    String themeDirPath = themeDir.getCanonicalPath();
                    String themeFolder = null;
                    // The first directory entry names the theme folder
                    while ((entry = zipInputStream.getNextEntry()) != null) {
                        String entryName = entry.getName();
                        String entryPath = new File(themeDir, entryName).getCanonicalPath();
                        // An entry must resolve to the theme directory itself or below it; the
                        // separator is appended so that a sibling directory named like the theme
                        // directory plus a suffix fails the prefix test. One bad entry aborts the
                        // install before anything is unzipped.
                        if (!entryPath.equals(themeDirPath) && !entryPath.startsWith(themeDirPath + File.separator)) {
                            throw new IOException("Zip entry outside theme directory: " + entryName);
                        }
                        if (themeFolder == null && entry.isDirectory()) {
                            // Directory names end with '/', so the last character is dropped:
                            // 'Sunset/' gives 'Sunset'. Only the first directory counts, but the
                            // loop still checks every entry.
                            themeFolder = entryName.substring(0, entryName.length() - 1);
                        }
                    }
                    if (themeFolder != null) {
                        // For folder Sunset this gives <themeDir>/Sunset/Sunset.theme.
                        resourcePath = StoragePaths.getThemeDir() + File.separator + themeFolder + File.separator + themeFolder + ".theme";
                        new StringBuilder().append("path:").append(resourcePath);
                    }
                    FileUtils.unzip(file, StoragePaths.getThemeDir());
                } catch (IOException e) {
                    e.printStackTrace();
                    // downloaded was already set true above, so a failed unpack reverts it; the
                    // LiveData stays detached and onComplete is not called.
                    progress = 0;
                    downloaded = false;
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                } finally {
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                        if (zipInputStream != null) {
                            zipInputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // onComplete is still called when the zip path is empty, and resourcePath may then
            // be unset.
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            // Any other state is in progress: its value is stored and forwarded unchanged.
            progress = taskState.getProgress();
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    @Override
    public String toString() {
        return "themeId:" + themeId + "\n" + ",themeName:" + themeName +
                "\n" + ",resourceDirectory:" + resourceDirectory +
                "\n" + ",resourcePath:" + resourcePath +
                "\n" + ",coverPath:" + coverPath +
                "\n" + ",music:" + music +
                "\n";
    }


    /**
     * Acts only while registered; when liveData is null the listener is kept.
     */
    public void detach() {
        if (liveData != null) {
            liveData.removeObserver(this);
            liveData = null;
            listener = null;
        }
    }

    /**
     * The listener is stored even when liveData is null, but only a non-null source is observed.
     * observeForever ignores lifecycle, so the observer stays registered until detach or a
     * terminal state removes it.
     */
    public void attach(LiveData liveData, OnThemeDownloadListener listener) {
        this.listener = listener;
        if (liveData != null) {
            this.liveData = liveData;
            liveData.observeForever(this);
        }
    }

    public interface OnThemeDownloadListener {

        void onFailed();

        void onComplete();

        void onProgress(float progress);
    }
}
