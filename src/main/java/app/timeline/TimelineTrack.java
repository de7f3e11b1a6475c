/*
 * Holds the clip views for one timeline track, together with the underlying Track and the track's
 * screen bounds. Views are added to a lazily created list, which findClipView searches by clip
 * index and level. sortClipViews orders the views through compareByPosition and then asks the
 * Track to sort its own clips. copy builds a new instance with copied bounds, Track and views but
 * the same Context.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.ui.ClipView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TimelineTrack implements ICopying<TimelineTrack> {
    /**
     * Null until the first addClipView, and the methods here check for that; the list returned by
     * copy is never null.
     */
    public List<ClipView> clipViews;
    public Track track;
    public Context context;
    public Rect bounds;

    public TimelineTrack(Context context) {
        this.context = context;
    }

    /**
     * Returns the first view whose clip index and clip level both match, or null. When the indexes
     * match, both the argument and the stored view must hold a non-null clip for the level check.
     */
    public ClipView findClipView(ClipView clipView) {
        if (clipViews == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(clipViews)) {
            // 数据为空
            return null;
        }
        for (ClipView view : clipViews) {
            if (view.getClipIndex() == clipView.getClipIndex()
                    && clipView.clip.getLevel() == view.clip.getLevel()) {
                return view;
            }
        }
        return null;
    }

    /**
     * Null views and views without a clip sort before all others and tie with each other.
     * Otherwise the sign of the position difference decides, so positions 30 and 10 give 1.
     */
    public static int compareByPosition(ClipView o1, ClipView o2) {
        if (o1 == null || o1.getClip() == null) {
            return (o2 == null || o2.getClip() == null) ? 0 : -1;
        }
        if (o2 == null || o2.getClip() == null) {
            return 1;
        }
        long result = o1.getClip().getPosition() - o2.getClip().getPosition();
        if (result > 0) {
            return 1;
        }
        if (result < 0) {
            return -1;
        }
        return 0;
    }

    public void draw(Canvas canvas, Rect bounds, Paint paint) {
    }

    public TimelineTrack setTrack(Track track) {
        this.track = track;
        return this;
    }

    public TimelineTrack setBounds(Rect bounds) {
        this.bounds = bounds;
        return this;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Duplicates are not checked, so the same view can be added twice.
     */
    public void addClipView(ClipView clipView) {
        if (clipViews == null) {
            clipViews = new LinkedList<>();
        }
        clipViews.add(clipView);
    }

    /**
     * The Track is copied through its own copy and each clip view is copied, while the Context is
     * shared. A null or empty view list becomes an empty ArrayList in the copy.
     */
    @Override
    public TimelineTrack copy() {
        TimelineTrack track = new TimelineTrack(context);
        track.bounds = new Rect(bounds);
        track.track = this.track == null ? null : this.track.copy();

        List<ClipView> clipViewList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(clipViews)) {
            for (ClipView clipView : clipViews) {
                clipViewList.add((ClipView) clipView.copy());
            }
        }
        track.clipViews = clipViewList;

        return track;
    }

    public List<ClipView> getClipViews() {
        return clipViews;
    }

    /**
     * Sorts while holding the lock on the list object itself. The Track's own clip list is sorted
     * separately afterwards.
     */
    public void sortClipViews() {
        if (clipViews != null) {
            synchronized (clipViews) {
                Collections.sort(clipViews, (o1, o2) -> compareByPosition(o1, o2));
            }
        }
        if (track != null) {
            track.sortClip();
        }
    }

    public Track getTrack() {
        return track;
    }

    /**
     * Without a Track, a fixed constant is returned in place of a track type.
     */
    public int getTrackType() {
        if (track == null) {
            return 1073741823;
        } else {
            return track.getTrackType();
        }
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * List.remove(Object) drops the first element equal to the argument and does nothing if there
     * is none.
     */
    public void removeClipView(ClipView clipView) {
        // do remove
        if (clipViews == null) {
            return;
        }
        clipViews.remove(clipView);
    }

}
