package com.soldaza.phone.ui.edit.aibindgroup.bean;

import com.cydalin.mid.base.Clip;

import java.util.ArrayList;

/**
 * One main-track clip (a snapshot) and the clips on other tracks that start inside it and so
 * move with it.
 */
public class AISoldeLixGroupBean {

    public Clip mainClip;
    public ArrayList<Clip> subClipList;

    public AISoldeLixGroupBean(Clip mainClip, ArrayList<Clip> subClipList) {
        this.mainClip = mainClip;
        this.subClipList = subClipList;
    }

    public Clip getMainClip() {
        return mainClip;
    }

    public ArrayList<Clip> getSubClipList() {
        return subClipList;
    }
}
