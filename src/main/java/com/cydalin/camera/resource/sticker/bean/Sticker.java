package com.cydalin.camera.resource.sticker.bean;

/**
 * One camera sticker as the sticker server lists it (the field names are the JSON keys): its id,
 * the package to download, the thumbnail, whether it is locked and the scene of its group.
 */
public class Sticker {

    public String res_id;
    public String res_package;
    public String res_thumb;
    /** 0: free; otherwise locked (pro). */
    public int lock_type;
    /** 0: the default scene. */
    public int group_scene;

    public String getRes_id() {
        return res_id;
    }

    public String getRes_package() {
        return res_package;
    }

    public String getRes_thumb() {
        return res_thumb;
    }

    public int getLock_type() {
        return lock_type;
    }

    public int getGroup_scene() {
        return group_scene;
    }
}
