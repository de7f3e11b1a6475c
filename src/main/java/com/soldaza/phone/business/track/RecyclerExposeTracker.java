/*
 * Sends one analytics expose event for each visible RecyclerView position. Tracking hooks a scroll
 * listener that checks on idle and a layout-change listener, and posts a first check. checkVisible
 * walks the visible range from the layout manager and can skip items whose viewId child is not
 * shown; expose then builds an id and JSON payload from the provider. The shared exposed set
 * limits each id to one send until reset or release.
 */
package com.soldaza.phone.business.track;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends one expose event for each list item that becomes visible. An item is named by the key its
 * provider gives (a JSON text of its properties, or an id); an item whose key is empty is not sent,
 * and a key is sent once until {@link #reset()}.
 */
public class RecyclerExposeTracker {

    /** The provider forms of the screens: one method gives the key of a position, one its properties. */
    public interface ExposeProvider {
        /**
         * expose takes the id from the first non-empty of getExposeString, getExposeKey,
         * getExposeId, getExposeParams and getItemTag, in that order, so a provider overrides just
         * the one it needs.
         */
        default String getExposeString(int position) { return null; }
        default String getExposeKey(int position) { return null; }
        default String getExposeId(int position) { return null; }
        default String getExposeParams(int position) { return null; }
        default String getItemTag(int position) { return null; }
        /**
         * The payload is the first non-null of getExposeJson, getExposeData and getItemJson.
         */
        default JSONObject getExposeJson(int position) { return null; }
        default JSONObject getExposeData(int position) { return null; }
        default JSONObject getItemJson(int position) { return null; }
        default String getExposeTag(int position) { return null; }
    }

    public interface ExposeCallback extends ExposeProvider {
    }

    public interface ExposeDataProvider extends ExposeProvider {
    }

    public interface ExposeListener extends ExposeProvider {
    }

    public interface ExposeItemProvider extends ExposeProvider {
    }

    public RecyclerView recyclerView;
    public String category;
    public String event;
    public String key;
    public int viewId;
    public ExposeProvider provider;
    public final Set<String> exposed = new HashSet<>();
    private LifecycleOwner trackOwner;

    /**
     * Checks only when scrolling stops, so positions passed during a fling are not sent.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) checkVisible();
        }
    };

    /**
     * Any layout change, such as data arriving or a resize, triggers a check.
     */
    public final View.OnLayoutChangeListener layoutListener =
            (v, l, t, r, b, ol, ot, or, ob) -> checkVisible();

    public RecyclerExposeTracker() {
    }

    public RecyclerExposeTracker(RecyclerView recyclerView, String category, String event, String key, int viewId,
                                 Object provider) {
        this.recyclerView = recyclerView;
        this.category = category;
        this.event = event;
        this.key = key;
        this.viewId = viewId;
        // A provider that is not an ExposeProvider throws ClassCastException here; null leaves
        // tracking inert.
        this.provider = (ExposeProvider) provider;
    }

    public void startTracking() {
        if (recyclerView == null || provider == null) return;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutListener);
        // Posting runs the first check after the pending layout, when the layout manager has
        // positions.
        recyclerView.post(this::checkVisible);
    }

    public void startTracking(RecyclerView rv, String category, String event, String key, int viewId, Object provider) {
        startTracking(rv, category, event, key, viewId, null, provider);
    }

    public void startTracking(RecyclerView rv, String category, String event, String key, int viewId,
                              LifecycleOwner owner, Object provider) {
        // Unhooks the previous view first, so tracking the same RecyclerView again does not add
        // its listeners twice.
        stopTrack();
        this.recyclerView = rv;
        this.category = category;
        this.event = event;
        this.key = key;
        this.viewId = viewId;
        this.provider = (ExposeProvider) provider;
        this.trackOwner = owner;
        startTracking();
        if (owner != null) {
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, e) -> {
                // The trackOwner comparison stops an earlier owner's destroy from ending tracking
                // that was restarted with another owner or with none.
                if (e == Lifecycle.Event.ON_DESTROY && trackOwner == owner) stopTrack();
            });
        }
    }

    public void attach(RecyclerView rv, String category, String event, String key, int viewId, LifecycleOwner owner,
                       Object provider) {
        startTracking(rv, category, event, key, viewId, owner, provider);
    }

    public void track(RecyclerView rv, String category, String event, String key, int viewId, Object provider) {
        startTracking(rv, category, event, key, viewId, null, provider);
    }

    /** Items already sent are sent again when they show next. */
    public void reset() {
        exposed.clear();
    }

    /**
     * Keeps the exposed set and the view, so a later startTracking() resumes without resending
     * ids.
     */
    public void stopTrack() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnLayoutChangeListener(layoutListener);
        }
    }

    public void release() {
        stopTrack();
        exposed.clear();
        // With the view cleared, startTracking() and checkVisible return at once until a view is
        // given again.
        recyclerView = null;
    }

    public void checkVisible() {
        if (recyclerView == null || provider == null) return;
        int[] range = visibleRange(recyclerView.getLayoutManager());
        // For a range of {3, 7} this checks positions 3 to 7; a first value of -1 means nothing is
        // visible or the manager is unknown, so the loop ends at once.
        for (int position = range[0]; position >= 0 && position <= range[1]; position++) {
            if (viewId > 0) {
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                View child = holder == null ? null : holder.itemView.findViewById(viewId);
                // Only a child that is found but not shown is skipped; a missing holder or child
                // still counts as exposed.
                if (child != null && !child.isShown()) continue;
            }
            expose(position);
        }
    }

    public void expose(int position) {
        String id = first(provider.getExposeString(position), provider.getExposeKey(position),
                provider.getExposeId(position), provider.getExposeParams(position), provider.getItemTag(position));
        JSONObject data = provider.getExposeJson(position);
        if (data == null) data = provider.getExposeData(position);
        if (data == null) data = provider.getItemJson(position);
        // An empty id sends nothing, and add returns false for an id already sent, so repeats stop
        // here.
        if (TextUtils.isEmpty(id) || !exposed.add(id)) return;
        // With no provider JSON, the id text is converted instead; if that also gives null, the
        // event sends id and category as pairs.
        if (data == null) data = TrackEventUtils.toJsonObject(id);
        // A non-empty key is used as the event name; otherwise the event name is used.
        String name = !TextUtils.isEmpty(key) ? key : event;
        if (data != null) TrackEventUtils.send(true, name, data);
        else TrackEventUtils.send(true, name, "id", id, "category", category);
    }

    private static String first(String... values) {
        for (String v : values) if (!TextUtils.isEmpty(v)) return v;
        return null;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so it takes the first branch; any other
     * manager gives {-1, -1} and nothing is sent.
     */
    private static int[] visibleRange(RecyclerView.LayoutManager lm) {
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            return new int[]{llm.findFirstVisibleItemPosition(), llm.findLastVisibleItemPosition()};
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager s = (StaggeredGridLayoutManager) lm;
            int[] first = s.findFirstVisibleItemPositions(null);
            int[] last = s.findLastVisibleItemPositions(null);
            int min = Integer.MAX_VALUE, max = -1;
            // Across spans, the smallest non-negative first position and the largest last position
            // are taken: first {4, -1, 5} and last {9, -1, 10} give {4, 10}.
            for (int v : first) if (v >= 0) min = Math.min(min, v);
            for (int v : last) max = Math.max(max, v);
            return new int[]{min == Integer.MAX_VALUE ? -1 : min, max};
        }
        return new int[]{-1, -1};
    }
}
