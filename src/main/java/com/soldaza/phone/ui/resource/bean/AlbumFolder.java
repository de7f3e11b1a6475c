/*
 * Groups media files under one album name; callers append files one at a time.
 */
package com.soldaza.phone.ui.resource.bean;

import java.util.ArrayList;

/**
 * A media store bucket (album) with its files.
 */
public class AlbumFolder {
    private String bucketName;
    private final ArrayList<MediaResourceInfo> albumFiles = new ArrayList<>();

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes show up in this folder.
     */
    public ArrayList<MediaResourceInfo> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(MediaResourceInfo file) {
        albumFiles.add(file);
    }
}
