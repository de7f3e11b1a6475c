package com.soldaza.phone.business.resource.impl.sound;

/**
 * The info.json of a sound folder: its display name and the file, relative to the folder.
 */
public class SoundResourceInfoBean {

    private String name;
    private String source;

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }
}
