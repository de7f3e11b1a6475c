/*
 * Lazily loads and keeps a few resource images for timeline drawing, such as add and empty icons
 * in normal and pressed states and mute and sound icons. Each getter builds its image on first
 * use, using the context from the AppContext singleton, and returns the same object afterwards.
 * Every method is static synchronized, so all of them lock the class and two threads cannot both
 * load the same image. clearCache drops the references, and the next getter call reloads that
 * image.
 */
package com.cydalin.ui;

import com.soldaza.R;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

import app.ui.base2.AppContext;
import app.core.MediaFileChecker;

public class TimelineBitmapCache {

    public static Bitmap emptyNormalBitmap;
    public static Bitmap emptyPressBitmap;

    public static Bitmap addNormalBitmap;
    public static Bitmap addPressBitmap;

    public static BitmapDrawable muteDrawable;
    public static BitmapDrawable soundDrawable;

    /**
     * Converts the vector drawable to a bitmap once and reuses it on later calls.
     */
    public static synchronized Bitmap getAddNormalBitmap() {
        if (addNormalBitmap == null) {
            addNormalBitmap = MediaFileChecker.drawableToBitmap(AppContext.getInstance().getContext(), R.drawable.vector_transition_add_normal);
        }

        return addNormalBitmap;
    }

    public static synchronized Bitmap getAddPressBitmap() {
        if (addPressBitmap == null) {
            addPressBitmap = MediaFileChecker.drawableToBitmap(AppContext.getInstance().getContext(), R.drawable.vector_transition_add_press);
        }

        return addPressBitmap;
    }

    public static synchronized Bitmap getEmptyNormalBitmap() {
        if (emptyNormalBitmap == null) {
            emptyNormalBitmap = MediaFileChecker.drawableToBitmap(AppContext.getInstance().getContext(), R.drawable.vector_transition_empty_normal);
        }

        return emptyNormalBitmap;
    }

    public static synchronized Bitmap getEmptyPressBitmap() {
        if (emptyPressBitmap == null) {
            emptyPressBitmap = MediaFileChecker.drawableToBitmap(AppContext.getInstance().getContext(), R.drawable.vector_transition_empty_press);
        }

        return emptyPressBitmap;
    }

    /**
     * The cast throws ClassCastException if the resource does not yield a BitmapDrawable.
     */
    public static synchronized BitmapDrawable getMuteDrawable() {
        if (muteDrawable == null) {
            muteDrawable = (BitmapDrawable) ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.mipmap.timeline_mute_normal);
        }

        return muteDrawable;
    }

    public static synchronized BitmapDrawable getSoundDrawable() {
        if (soundDrawable == null) {
            soundDrawable = (BitmapDrawable) ContextCompat.getDrawable(AppContext.getInstance().getContext(), R.mipmap.timeline_sound_normal);
        }

        return soundDrawable;
    }

    /**
     * Only drops this cache's references. Callers still holding a returned bitmap or drawable keep
     * using it.
     */
    public static synchronized void clearCache() {
        addNormalBitmap = null;
        addPressBitmap = null;

        emptyNormalBitmap = null;
        emptyPressBitmap = null;

        muteDrawable = null;
        soundDrawable = null;
    }
}
