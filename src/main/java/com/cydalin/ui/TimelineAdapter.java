/*
 * Holds the timeline's shared state, which is two lists of track ids, a selected index and a clip
 * size, and broadcasts changes to registered observers. Subclasses supply the tracks and clips and
 * create the clip views and helper providers. Observers are notified by AdapterObservable, which
 * walks them from the last registered to the first.
 */
package com.cydalin.ui;

import android.content.Context;
import android.database.Observable;
import android.graphics.Bitmap;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import ruler.Ruler;
import app.timeline.TimelineTrack;
import app.timeline.TrimHandle;

public abstract class TimelineAdapter {

    public final AdapterObservable observers = new AdapterObservable();
    public List<Integer> primaryIds;
    public List<Integer> secondaryIds;
    /**
     * Starts at -1 until setSelectedIndex is called.
     */
    public int selectedIndex = -1;

    public int clipWidth;
    public int clipHeight;

    public TimelineAdapter() {
        this.secondaryIds = new ArrayList<>();
        this.primaryIds = new ArrayList<>();
    }

    /**
     * Copies the given ids into the held list. A null or empty argument just clears it, and the
     * null guard rebuilds the list if it was ever null.
     */
    public void setPrimaryIds(List<Integer> trackIds) {
        if (this.primaryIds == null) {
            this.primaryIds = new ArrayList<>();
        }

        this.primaryIds.clear();

        if (!CollectionUtils.isEmpty(trackIds)) {
            this.primaryIds.addAll(trackIds);
        }
    }

    /**
     * Same copy-and-clear rules as setPrimaryIds.
     */
    public void setSecondaryIds(List<Integer> trackIds) {
        if (this.secondaryIds == null) {
            this.secondaryIds = new ArrayList<>();
        }

        this.secondaryIds.clear();

        if (!CollectionUtils.isEmpty(trackIds)) {
            this.secondaryIds.addAll(trackIds);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    public abstract int getTrackCount();

    public abstract Track getCurrentTrack();

    public abstract Clip getCurrentClip();

    public abstract List<Track> getTracks();

    public abstract Track getSelectedTrack();

    public abstract int getTrackType(int trackIndex);

    public abstract Track getTrackAt(int trackIndex);

    public abstract boolean canMoveTo(int toTrack, boolean isRemove);

    public abstract void setTrackLocked(int trackIndex, boolean locked);

    public abstract ClipView createTrackView(Context context, int trackType);

    public abstract ClipView createClipView(Context context, Clip clip);

    public abstract Bitmap getPlaceholderBitmap();

    public abstract TrimHandle createCoverProvider(Context context);

    public abstract Ruler createPreviewProvider(Context context);

    public abstract TimelineTrack createThumbnailProvider(Context context, int trackType);

    public abstract boolean isEditable();

    /**
     * Binding goes through the view's setAdapter, not through a field here.
     */
    public void attachTo(TimeLineView timeLineView) {
        timeLineView.setAdapter(this);
    }

    /**
     * The underlying android.database.Observable throws if the observer is null or already
     * registered.
     */
    public void registerObserver(AdapterObserver observer) {
        observers.registerObserver(observer);
    }

    /**
     * The underlying Observable throws if the observer was never registered.
     */
    public void unregisterObserver(AdapterObserver observer) {
        observers.unregisterObserver(observer);
    }

    /**
     * Returns the held list itself, so changes by the caller change the adapter's ids.
     */
    public List<Integer> getPrimaryIds() {
        return primaryIds;
    }

    public List<Integer> getSecondaryIds() {
        return secondaryIds;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void notifyChanged() {
        observers.dispatchChanged();
    }

    public void notifyInvalidated() {
        observers.dispatchInvalidated();
    }

    public void notifyProgress(boolean playing) {
        observers.dispatchProgress(playing);
    }

    /**
     * Every callback is an empty default, so an observer overrides only the events it needs.
     */
    public static abstract class AdapterObserver {

        public void onChanged() {

        }

        public void onInvalidated() {

        }

        public void onProgress(boolean playing) {

        }
    }

    /**
     * Non-static inner class, so each instance belongs to one adapter. Each dispatch iterates from
     * the end, so an observer that unregisters itself during a callback does not cause another to
     * be skipped.
     */
    public class AdapterObservable extends Observable<AdapterObserver> {

        public void dispatchChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void dispatchInvalidated() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onInvalidated();
            }
        }

        public void dispatchProgress(boolean playing) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onProgress(playing);
            }
        }
    }
}
