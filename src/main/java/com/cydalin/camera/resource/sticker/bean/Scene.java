package com.cydalin.camera.resource.sticker.bean;

/**
 * A camera sticker scene (a category of AR stickers) as the GX cloud sends it.
 */
public class Scene {
    private String scene_id;
    private String scene_icon;
    private String scene_name;

    public String getScene_id() { return scene_id; }
    public void setScene_id(String scene_id) { this.scene_id = scene_id; }
    public String getScene_icon() { return scene_icon; }
    public void setScene_icon(String scene_icon) { this.scene_icon = scene_icon; }
    public String getScene_name() { return scene_name; }
    public void setScene_name(String scene_name) { this.scene_name = scene_name; }
}
