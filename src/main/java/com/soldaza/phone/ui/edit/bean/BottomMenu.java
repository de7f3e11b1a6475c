package com.soldaza.phone.ui.edit.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the editor's bottom menu: its type code, icon and label, either as resource ids or,
 * when the ids are 0, as a drawable and a text. menuState 0 is enabled, -2 needs a selected clip.
 */
public class BottomMenu {

    public int type;
    public int iconId;
    public int iconTextId;
    public int menuState;
    public Drawable iconDrawable;
    public String iconText;

    public BottomMenu(int type, int iconId, int iconTextId) {
        this(type, iconId, iconTextId, 0);
    }

    public BottomMenu(int type, int iconId, int iconTextId, int menuState) {
        this.type = type;
        this.iconId = iconId;
        this.iconTextId = iconTextId;
        this.menuState = menuState;
    }

    public int getType() {
        return type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconTextId() {
        return iconTextId;
    }

    public void setIconTextId(int iconTextId) {
        this.iconTextId = iconTextId;
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getIconText() {
        return iconText;
    }
}
