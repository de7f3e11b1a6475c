/*
 * Abstract holder of item data for subclasses: a string list, a count, el, path, info, url, a time
 * value and a GalriZaCallback. All fields are public, so the accessors are only one way to reach
 * them.
 */
package media.track2;

import app.galriza.GalriZaCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItem {
    /**
     * getItem hands out this same list, so callers add and remove entries in place; the reference
     * itself never changes.
     */
    public final List<String> item = new ArrayList<>();
    public int count;
    public String el;
    public String path;
    public String info;
    public GalriZaCallback mCallback;
    public float time;
    public String url;

    public final void setCallback(GalriZaCallback fusionCallback) {
        this.mCallback = fusionCallback;
    }

    /**
     * Writes the same field as setCallback, but unlike it, subclasses may override this one.
     */
    public void assignListener(GalriZaCallback fusionCallback) {
        this.mCallback = fusionCallback;
    }

    public final void setEl(String path) {
        this.el = path;
    }

    public final void setTime(float time) {
        this.time = time;
    }

    public final String getEl() {
        return this.el;
    }

    public final String getInfo() {
        return this.info;
    }

    public final String getUrl() {
        return this.url;
    }

    public final GalriZaCallback getCallback() {
        return this.mCallback;
    }

    public final float getTime() {
        return this.time;
    }

    public final int getCount() {
        return this.count;
    }

    public final List<String> getItem() {
        return this.item;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setInfo(String info) {
        this.info = info;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
