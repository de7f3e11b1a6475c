/*
 * Builds a TimeLineView on a plain activity, backs it with two clips (mids 7 and 8) in a
 * NonLinearEditingDataSource behind a minimal adapter, and taps three points with selectClipAt.
 * The points are inside the first clip, on the transition view between the clips, and left of the
 * first clip. The adapter's selected index, the view's selected clip and the listener's
 * onTransitionClick arguments record each outcome. Strip draws nothing and Source returns real
 * objects only for tracks, clip views, trim handles and thumbnail tracks, so the test exercises
 * hit-testing and selection without rendering.
 */
package com.cydalin.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.timeline.TimelineTrack;
import app.timeline.TrimHandle;
import ruler.Ruler;

/** Timeline rules the editor rests on: a tap selects the clip under it, a tap on a cut names the clip pair. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeLineViewTest {

    /**
     * A ClipView with empty draw and layout methods, whose copy returns the same instance, so clip
     * views exist for hit-testing but paint nothing.
     */
    static class Strip extends ClipView {
        Strip(Context context) { super(context); }
        @Override public void drawPlaceholder(Canvas canvas, Rect bounds, TextPaint textPaint) { }
        @Override public void drawClip(Canvas c, Clip clip, Rect b, int l, float i, boolean m, boolean n, int t, TextPaint p) { }
        @Override public void drawClipCompact(Canvas c, Clip clip, Rect b, int l, float i, boolean m, boolean n, TextPaint p) { }
        @Override public void layout(int l, int t, int r, int b) { }
        @Override public Object copy() { return this; }
    }

    /**
     * Only getTracks and getTrackCount read the data source; the current, selected and indexed
     * track lookups answer null, track type is 0 and moves are refused.
     */
    static class Source extends TimelineAdapter {
        final NonLinearEditingDataSource data;
        Source(NonLinearEditingDataSource data) { this.data = data; }
        @Override public int getTrackCount() { return data.getTracks().size(); }
        @Override public Track getCurrentTrack() { return null; }
        @Override public Clip getCurrentClip() { return null; }
        @Override public List<Track> getTracks() { return data.getTracks(); }
        @Override public Track getSelectedTrack() { return null; }
        @Override public int getTrackType(int trackIndex) { return 0; }
        @Override public Track getTrackAt(int trackIndex) { return null; }
        @Override public boolean canMoveTo(int toTrack, boolean isRemove) { return false; }
        @Override public void setTrackLocked(int trackIndex, boolean locked) { }
        @Override public ClipView createTrackView(Context context, int trackType) { return null; }
        /**
         * A fresh Strip per clip, so the main track gets one clip view for each clip.
         */
        @Override public ClipView createClipView(Context context, Clip clip) { return new Strip(context); }
        @Override public Bitmap getPlaceholderBitmap() { return null; }
        @Override public TrimHandle createCoverProvider(Context context) { return new TrimHandle(context); }
        @Override public Ruler createPreviewProvider(Context context) { return null; }
        @Override public TimelineTrack createThumbnailProvider(Context context, int trackType) { return new TimelineTrack(context); }
        @Override public boolean isEditable() { return true; }
    }

    static MediaClip clip(int mid) {
        // The mid set here is the value the selection asserts compare against.
        MediaClip clip = new MediaClip(mid, "/clip" + mid + ".mp4");
        clip.setMid(mid);
        // Both clips get the same trim range, 0 to 29.
        clip.setTrimRange(new TimeRange(0, 29));
        return clip;
    }

    @Test
    public void tapSelectsTheClipUnderItAndACutNamesTheClipPair() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NonLinearEditingDataSource data = new NonLinearEditingDataSource();
        data.addClip(clip(7), new ClipLayoutParam(50, 0, 0));
        data.addClip(clip(8), new ClipLayoutParam(50, 30, 0));
        TimeLineView view = new TimeLineView(activity);
        // The view is given a 1000×400 frame directly, with no parent to measure it.
        view.layout(0, 0, 1000, 400);
        Source source = new Source(data);
        view.setAdapter(source);
        // Written by onTransitionClick; an array lets the anonymous listener store into a local
        // that must stay effectively final.
        int[] cut = new int[2];
        view.setOnTimelineListener(new TimeLineView.OnTimelineListener() {
            @Override public void onClipSelected(ClipView clipView) { }
            @Override public void onScrollFrame(int frame, boolean fromUser) { }
            @Override public void onTransitionClick(int left, int right) { cut[0] = left; cut[1] = right; }
        });

        // the playhead is at the centre: frame 0 of the first clip starts at x = 500
        Rect first = view.getTrackViews().get(TimeLineView.MAIN_TRACK_LEVEL).getClipViews().get(0).getBounds();
        // 10 px inside the first clip's left edge at mid-height, so the point falls in clip 7 and
        // nowhere else.
        view.selectClipAt(first.left + 10, first.centerY());
        // Here the adapter's selected index is expected to read 7, the first clip's mid.
        assertEquals(7, source.getSelectedIndex());
        assertEquals(7, view.getSelectedClipView().getClip().getMid());

        // The first transition view sits on the cut between the two clips; a tap on its centre
        // reports the pair instead of selecting a clip.
        Rect handle = view.getTransitionViews().get(0).getBounds();
        view.selectClipAt(handle.centerX(), handle.centerY());
        assertArrayEquals(new int[]{7, 8}, cut);

        // a tap on empty timeline clears the selection
        view.selectClipAt(first.left - 100, first.centerY());
        // -1 is the adapter's value for no selection.
        assertEquals(-1, source.getSelectedIndex());
        assertNull(view.getSelectedClipView());
    }
}
