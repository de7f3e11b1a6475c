/*
 * Builds a vertical row: an inflated label above a RecyclerView that is laid out horizontally and
 * backed by a MarketTemplateAdapter. When a listener is set, item clicks from the adapter go to
 * the CategoryListener, and so does the first visible position each time a scroll comes to rest.
 * At that same moment trackExpose adds a key for each on-screen card to trackMap. A set handed in
 * through setTrackMap replaces the row's own set, so rows given the same set share one record of
 * what was seen.
 */
package com.soldaza.phone.ui.homepage.recommend;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.market2.CategoryListener;
import app.market2.MarketTemplateAdapter;

import com.soldaza.R;
import com.soldaza.phone.ui.market.featured.MarketFeaturedDataItem;

import java.util.HashSet;
import java.util.List;

/**
 * A home row: a label over a horizontal strip of template cards of one category. Clicks go to the
 * category listener; trackExpose records each card shown once per track set.
 */
public class HomeTemplateScrollToMoreView extends LinearLayout {
    public final TextView labelView;
    public final RecyclerView listView;
    public final MarketTemplateAdapter adapter = new MarketTemplateAdapter();
    public CategoryListener listener;
    /**
     * Keys have the form "<category>_<position>", so category 3 and position 5 give "3_5"; a false
     * result from HashSet.add is what marks a key as already seen.
     */
    public HashSet<String> trackMap = new HashSet<>();

    public HomeTemplateScrollToMoreView(Context context) {
        this(context, null);
    }

    public HomeTemplateScrollToMoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_home_template_scroll_to_more, this);
        labelView = findViewById(R.id.tv_home_template_label);
        listView = findViewById(R.id.rv_home_template_list);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        listView.setAdapter(adapter);
        // The adapter reports (position, category, items) and the listener takes (category,
        // position, items), so the first two are passed in swapped order; a click with no listener
        // set is dropped.
        adapter.setItemClickListener((position, category, items) -> {
            if (listener != null) {
                listener.onItemClick(category, position, items);
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only the idle state is handled, so the listener and the exposure tracking run
                // once, when the list stops, and not while it is dragged or settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (listener != null && manager instanceof LinearLayoutManager) {
                        // This is RecyclerView.NO_POSITION (-1) when the list has no children, and
                        // it is passed on unchanged.
                        listener.onPositionChanged(((LinearLayoutManager) manager).findFirstVisibleItemPosition());
                    }
                    // Runs whether or not a listener is set.
                    trackExpose();
                }
            }
        });
    }

    public void setData(int category, List<MarketFeaturedDataItem> items) {
        adapter.setData(category, items);
    }

    public List<MarketFeaturedDataItem> getItems() {
        return adapter.items;
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void setTrackMap(HashSet<String> trackMap) {
        this.trackMap = trackMap;
    }

    public void setLabelVisibilisty(int visibility) {
        labelView.setVisibility(visibility);
    }

    /**
     * Records the cards now on screen that this track set has not seen; returns how many were new.
     */
    public int trackExpose() {
        // isShown is false if this view or any ancestor is not VISIBLE, or if it is not attached,
        // so a hidden row records nothing and returns 0.
        if (!isShown()) {
            return 0;
        }
        int added = 0;
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            // getLocalVisibleRect is false only for a fully clipped child, so a card that is
            // partly on screen still counts.
            if (!child.getLocalVisibleRect(rect)) {
                continue;
            }
            // A child that is being animated in or out can have no adapter position, and it is
            // skipped.
            int position = listView.getChildAdapterPosition(child);
            // The key uses the adapter's category at the time of the call, so after setData
            // changes the category, the same positions make new keys.
            if (position != RecyclerView.NO_POSITION && trackMap.add(adapter.category + "_" + position)) {
                added++;
            }
        }
        return added;
    }
}
