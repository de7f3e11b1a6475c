package com.cydalin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;

import java.util.ArrayList;
import java.util.List;

import app.listener.StateListener;
import app.videocache.CacheCallback;
import app.media3.WaveformCache;
import app.media3.EditorManager;
import app.timeline.TimelineTrack;
import app.listener.ActionGuard;
import app.listener.MarketBeanProvider;
import app.timeline.TrimHandle;
import app.ui.base2.AppContext;
import ruler.Ruler;
import timeline.ruler.TimelineRuler;

/**
 * The editor's timeline: a ruler over one row per track (keyed by track level, 50 being the main
 * track), each row holding the ClipViews its adapter creates. The playhead sits at the horizontal
 * centre, so frame f is under it when scrollX == f * pixelsPerFrame.
 * The player (PlayFragment) tells it of its undo/redo buttons and of its fullscreen switch.
 */
public class TimeLineView extends View implements StateListener, CacheCallback, WaveformCache.OnWaveformReadyListener {

    public static final int MAIN_TRACK_LEVEL = 50;

    /**
     * Told when a tap selects a clip (null when the tap hits no clip) and when scrolling moves the
     * playhead.
     */
    public interface OnTimelineListener {
        void onClipSelected(ClipView clipView);

        void onScrollFrame(int frame, boolean fromUser);

        /** A tap on the transition handle between two main-track clips (their ids). */
        void onTransitionClick(int leftClipId, int rightClipId);
    }

    public TimelineAdapter adapter;
    public final SparseArray<TimelineTrack> trackViews = new SparseArray<>();
    public final List<TrimHandle> transitionViews = new ArrayList<>();
    /** For each transition handle, the ids of the clips left and right of it. */
    public final List<int[]> transitionClipIds = new ArrayList<>();
    public ClipView selectedClipView;
    public Ruler ruler;
    public OnTimelineListener listener;
    public float pixelsPerFrame = 4f;
    public int rulerHeight;
    public int trackHeight;
    public int trackSpacing;
    public final GestureDetector gestureDetector;
    /** Told of drags of the selected clip's start or end handle (trims). */
    public ActionGuard trimListener;
    /** Told where a clip dragged after a long press was dropped. */
    public MarketBeanProvider dragListener;
    /** The handle being dragged: 0 start, 1 end, -1 none. */
    public int trimType = -1;
    public float lastTrimX;
    /** Whether the handle held now has been moved: a trim starts with its first step, not with the press. */
    public boolean trimStarted;
    /** The clip dragged after a long press, and where the drag started. */
    public ClipView draggedClipView;
    public float dragStartX;

    public final TimelineAdapter.AdapterObserver observer = new TimelineAdapter.AdapterObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        rulerHeight = (int) (20 * density);
        trackHeight = (int) (48 * density);
        trackSpacing = (int) (8 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            float downScrollX;
            float downX;

            @Override
            public boolean onDown(MotionEvent e) {
                downScrollX = getScrollX();
                downX = e.getX();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectClipAt(e.getX() + getScrollX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                draggedClipView = clipViewAt(e.getX() + getScrollX(), e.getY());
                dragStartX = e.getX();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (draggedClipView != null) {
                    return true;
                }
                scrollToFrame(frameAt(downScrollX + downX - e2.getX()), true);
                return true;
            }
        });
    }

    public void setAdapter(TimelineAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(observer);
            ruler = adapter.createPreviewProvider(getContext());
        }
        rebuild();
    }

    public TimelineAdapter getAdapter() {
        return adapter;
    }

    public void setOnTimelineListener(OnTimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Re-creates the track rows and clip views from the adapter's tracks, keeping the selection
     * on the clip whose id the adapter holds as selected.
     */
    public void rebuild() {
        trackViews.clear();
        transitionViews.clear();
        transitionClipIds.clear();
        selectedClipView = null;
        if (adapter == null || adapter.getTracks() == null) {
            invalidate();
            return;
        }
        Context context = getContext();
        for (Track track : adapter.getTracks()) {
            int level = track.getLevel();
            TimelineTrack trackView = adapter.createThumbnailProvider(context, level);
            trackView.setTrack(track);
            List<Clip> clips = track.getClip();
            if (clips != null) {
                for (int i = 0; i < clips.size(); i++) {
                    Clip clip = clips.get(i);
                    ClipView clipView = adapter.createClipView(context, clip);
                    if (clipView == null) {
                        continue;
                    }
                    clipView.bind(clip, i);
                    clipView.setTimeLineView(this);
                    clipView.setDrawMode(1);
                    trackView.addClipView(clipView);
                    if (clip.getMid() == adapter.getSelectedIndex()) {
                        selectedClipView = clipView;
                        clipView.setSelectedAndTrimmable(true, true);
                    }
                    if (level == MAIN_TRACK_LEVEL && i > 0) {
                        transitionViews.add(adapter.createCoverProvider(context));
                        transitionClipIds.add(new int[]{clips.get(i - 1).getMid(), clip.getMid()});
                    }
                }
            }
            trackViews.put(level, trackView);
        }
        layoutTracks();
        invalidate();
    }

    /**
     * Main track first under the ruler, then the other levels in ascending order.
     */
    public void layoutTracks() {
        int half = getWidth() / 2;
        int top = rulerHeight + trackSpacing;
        List<Integer> order = new ArrayList<>();
        if (trackViews.get(MAIN_TRACK_LEVEL) != null) {
            order.add(MAIN_TRACK_LEVEL);
        }
        for (int i = 0; i < trackViews.size(); i++) {
            if (trackViews.keyAt(i) != MAIN_TRACK_LEVEL) {
                order.add(trackViews.keyAt(i));
            }
        }
        int handle = 0;
        for (int level : order) {
            TimelineTrack trackView = trackViews.get(level);
            int right = half;
            List<ClipView> clipViews = trackView.getClipViews();
            if (clipViews != null) {
                for (ClipView clipView : clipViews) {
                    Clip clip = clipView.getClip();
                    int left = half + (int) (clip.getPosition() * pixelsPerFrame);
                    int end = half + (int) ((clip.getPosition() + clip.getTrimLength()) * pixelsPerFrame);
                    Rect rect = new Rect(left, top, Math.max(end, left + 1), top + trackHeight);
                    clipView.setBounds(rect);
                    clipView.setContentBounds(new Rect(rect));
                    clipView.layout(rect.left, rect.top, rect.right, rect.bottom);
                    if (level == MAIN_TRACK_LEVEL && clipView.getClipIndex() > 0 && handle < transitionViews.size()) {
                        int size = trackHeight / 2;
                        transitionViews.get(handle++).setBounds(new Rect(left - size / 2, top + size / 2, left + size / 2, top + size + size / 2))
                                .setHandlePosition(left, top + trackHeight / 2);
                    }
                    right = Math.max(right, rect.right);
                }
            }
            trackView.setBounds(new Rect(half, top, right, top + trackHeight));
            top += trackHeight + trackSpacing;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutTracks();
    }

    /** The frame cache finished its queries: the clips redraw with the decoded thumbnails. */
    @Override
    public void clearQueryCache() {
        invalidate();
    }

    /** The frame cache is still decoding: the frames decoded so far are drawn. */
    @Override
    public void onIdle() {
        invalidate();
    }

    @Override
    public void removeKey(String key) {
    }

    /** A sound clip's waveform was read (on the cache's loader thread): the clips redraw with it. */
    @Override
    public void onWaveformReady() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int scrollX = getScrollX();
        Rect visible = new Rect(scrollX, 0, scrollX + getWidth(), getHeight());
        if (ruler instanceof TimelineRuler) {
            ((TimelineRuler) ruler).setStartOffset(getWidth() / 2)
                    .setBounds(new Rect(visible.left, 0, visible.right, rulerHeight));
            if (((TimelineRuler) ruler).mRulerType != null) {
                ((TimelineRuler) ruler).draw(canvas, ((TimelineRuler) ruler).getBounds(), ((TimelineRuler) ruler).mZoom);
            }
        }
        for (int i = 0; i < trackViews.size(); i++) {
            TimelineTrack trackView = trackViews.valueAt(i);
            if (trackView.getBounds() == null) {
                continue;
            }
            List<ClipView> clipViews = trackView.getClipViews();
            if (clipViews == null) {
                continue;
            }
            for (ClipView clipView : clipViews) {
                Rect bounds = clipView.getBounds();
                if (bounds == null || !Rect.intersects(bounds, visible)) {
                    continue;
                }
                // tile size (the track height) and tiles per frame: the renderers draw width * scale px a frame
                clipView.drawContent(canvas, bounds, trackHeight, pixelsPerFrame / trackHeight, false, false, 0);
                if (clipView.isSelected()) {
                    clipView.drawFrame(canvas);
                }
            }
        }
        for (TrimHandle handle : transitionViews) {
            if (handle.getBounds() != null) {
                handle.drawHandle(canvas, handle.getBounds(), true);
            }
        }
    }

    /**
     * A press on a handle of the selected clip trims it, step by step as the finger moves; a
     * release after a long press on a clip drops the clip there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() + getScrollX();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && trimListener != null && selectedClipView != null
                && selectedClipView.isTrimmable() && selectedClipView.getBounds() != null) {
            trimType = selectedClipView.hitTestLeft(x, event.getY()) ? 0
                    : selectedClipView.hitTestRight(x, event.getY()) ? 1 : -1;
            if (trimType != -1) {
                lastTrimX = x;
                trimStarted = false;
                return true;
            }
        }
        if (trimType != -1) {
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                int dx = Math.round((x - lastTrimX) / pixelsPerFrame);
                if (dx != 0 && !trimStarted) {
                    trimStarted = true;
                    trimListener.onTrimStart(selectedClipView.getClip());
                }
                if (dx != 0 && trimListener.onTrim(selectedClipView.getClipIndex(), trimType, dx)) {
                    lastTrimX = x;
                    adapter.notifyChanged();
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                trimType = -1;
            }
            return true;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (draggedClipView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            ClipView dragged = draggedClipView;
            draggedClipView = null;
            if (action == MotionEvent.ACTION_UP && dragListener != null) {
                // Along the main track clips move by slots of one clip item (AppContext.getClipItemWidth);
                // here a clip is as wide as its frames, so a slot is each clip whose middle the dragged
                // clip's middle passed. Onto another track a clip moves by frames.
                int offset = (int) (event.getX() - dragStartX);
                Clip clip = dragged.getClip();
                int level = levelAt(event.getY());
                if (clip.getLevel() == MAIN_TRACK_LEVEL && level == MAIN_TRACK_LEVEL) {
                    offset = mainTrackSlots(dragged, offset) * AppContext.getInstance().getClipItemWidth();
                } else {
                    offset = Math.round(offset / pixelsPerFrame);
                }
                dragListener.onClipDragEnd(dragged, dragged.getClipIndex(), level,
                        offset, (int) x, (int) event.getY());
                adapter.notifyChanged();
            }
            return true;
        }
        return handled || super.onTouchEvent(event);
    }

    /** The main-track clips whose middle lies between the dragged clip's middle and where it was dropped; negative leftwards. */
    public int mainTrackSlots(ClipView dragged, int offset) {
        int from = dragged.getBounds().centerX();
        int to = from + offset;
        int slots = 0;
        for (ClipView other : trackViews.get(MAIN_TRACK_LEVEL).getClipViews()) {
            int middle = other.getBounds().centerX();
            if (other != dragged && middle > Math.min(from, to) && middle < Math.max(from, to)) {
                slots++;
            }
        }
        return offset < 0 ? -slots : slots;
    }

    /** The level of the track row at y, or -2 when y is on no row. */
    public int levelAt(float y) {
        for (int i = 0; i < trackViews.size(); i++) {
            Rect bounds = trackViews.valueAt(i).getBounds();
            if (bounds != null && y >= bounds.top && y < bounds.bottom) {
                return trackViews.keyAt(i);
            }
        }
        return -2;
    }

    public ClipView clipViewAt(float x, float y) {
        for (int i = 0; i < trackViews.size(); i++) {
            List<ClipView> clipViews = trackViews.valueAt(i).getClipViews();
            if (clipViews == null) {
                continue;
            }
            for (ClipView clipView : clipViews) {
                Rect bounds = clipView.getBounds();
                if (bounds != null && bounds.contains((int) x, (int) y)) {
                    return clipView;
                }
            }
        }
        return null;
    }

    /**
     * A tap on a transition handle opens that transition; otherwise selects the clip under (x, y)
     * in content coordinates and tells the adapter its id; a tap on no clip clears the selection.
     */
    public ClipView selectClipAt(float x, float y) {
        for (int i = 0; i < transitionViews.size(); i++) {
            Rect bounds = transitionViews.get(i).getBounds();
            if (bounds != null && bounds.contains((int) x, (int) y) && listener != null) {
                listener.onTransitionClick(transitionClipIds.get(i)[0], transitionClipIds.get(i)[1]);
                return selectedClipView;
            }
        }
        ClipView hit = clipViewAt(x, y);
        setSelectedClipView(hit);
        if (listener != null) {
            listener.onClipSelected(hit);
        }
        return hit;
    }

    public void setSelectedClipView(ClipView clipView) {
        if (selectedClipView != null) {
            selectedClipView.setSelectedAndTrimmable(false, false);
        }
        selectedClipView = clipView;
        if (clipView != null) {
            clipView.setSelectedAndTrimmable(true, true);
        }
        if (adapter != null) {
            adapter.setSelectedIndex(clipView == null ? -1 : clipView.getClip().getMid());
        }
        invalidate();
    }

    /**
     * Selects the view of the clip with this id, or clears the selection when no view shows it.
     */
    public void selectClipById(int clipId) {
        ClipView found = null;
        for (int i = 0; i < trackViews.size() && found == null; i++) {
            List<ClipView> clipViews = trackViews.valueAt(i).getClipViews();
            if (clipViews == null) {
                continue;
            }
            for (ClipView clipView : clipViews) {
                if (clipView.getClip().getMid() == clipId) {
                    found = clipView;
                    break;
                }
            }
        }
        setSelectedClipView(found);
    }

    public ClipView getSelectedClipView() {
        return selectedClipView;
    }

    public List<TrimHandle> getTransitionViews() {
        return transitionViews;
    }

    public SparseArray<TimelineTrack> getTrackViews() {
        return trackViews;
    }

    public int frameAt(float scrollX) {
        return Math.max(0, Math.round(scrollX / pixelsPerFrame));
    }

    public int getCurrentFrame() {
        return frameAt(getScrollX());
    }

    public void scrollToFrame(int frame, boolean fromUser) {
        scrollTo((int) (Math.max(0, frame) * pixelsPerFrame), 0);
        if (listener != null) {
            listener.onScrollFrame(getCurrentFrame(), fromUser);
        }
    }

    /**
     * Zoom: pixels per frame, clamped to [0.25, 40]; the frame under the playhead stays under it.
     */
    public void setPixelsPerFrame(float pixelsPerFrame) {
        int frame = getCurrentFrame();
        this.pixelsPerFrame = Math.max(0.25f, Math.min(40f, pixelsPerFrame));
        layoutTracks();
        scrollTo((int) (frame * this.pixelsPerFrame), 0);
        invalidate();
    }

    public float getPixelsPerFrame() {
        return pixelsPerFrame;
    }

    /** The player's undo button: once the queued undo has run, the rows show the restored clips. */
    @Override
    public void onStart() {
        EditorManager.getEditManager().runAsync(null, () -> post(this::rebuild));
    }

    /** The player's redo button: as after an undo. */
    @Override
    public void onStop() {
        onStart();
    }

    /** The player went fullscreen (or back): the timeline's area below it is hidden (or shown). */
    @Override
    public void setFlags(boolean fullscreen, boolean landscape) {
        ((View) getParent()).setVisibility(fullscreen ? GONE : VISIBLE);
    }
}
