/*
 * Tab strip for the filter list: it makes one tab per run of equally named items, tracks one
 * selected tab, and converts between item indices and tab indices. A tab click selects that tab
 * and reports the first item index with its name through onCategorySelected. selectPosition works
 * the other way, from an item index to its tab, and reports through onCategoryTapped. Every
 * selection change calls notifyDataSetChanged, so colors and fonts are bound again.
 */
package camera.filter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.item.ResourceItemData;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import logging.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FilterTabAdapter extends RecyclerView.Adapter<FilterTabAdapter.TabViewHolder> {
    public final Context context;

    /**
     * Selected tabs use opaque white; unselected tabs use the same white at alpha 0xBF, about 75
     * percent.
     */
    public final String selectedColor = "#FFFFFF";

    public final String normalColor = "#BFFFFFFF";

    /**
     * Items in display order; setItems derives the tab names from them.
     */
    public List<ResourceItemData> items = new ArrayList<>();

    public List<String> categoryNames = new ArrayList<>();

    /**
     * Index into categoryNames. setItems does not reset it, so it can point past the end, and
     * isSelected then treats it as no selection.
     */
    public int selectedPosition;

    public TabListener listener;

    public FilterTabAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, then rebuilds the tab names from it.
     */
    public final void setItems(List<ResourceItemData> value) {
        this.items = value;
        this.categoryNames.clear();
        int last = this.items.size() - 1;
        if (last >= 0) {
            int i = 0;
            String currentName = "";

            // One tab per run of consecutive items sharing a category name.
            while (true) {
                int index = i++;
                String name = this.getNameAt(index);
                // Example: names A, A, B, A give tabs A, B, A, because a later run of the same
                // name gets its own tab. currentName starts empty, so leading items with an empty
                // name, or null items, add no tab.
                if (!Objects.equals(currentName, name)) {
                    this.categoryNames.add(name);
                    currentName = name;
                }

                if (i > last) {
                    break;
                }
            }
        }

        this.notifyDataSetChanged();
    }

    public final void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing if the name is already selected or matches no tab. Otherwise the first tab with
     * that name is selected, so the earliest run wins when names repeat.
     */
    public final void selectCategory(String categoryName) {
        if (!this.isSelected(categoryName)) {
            int next = 0;
            int last = this.categoryNames.size() - 1;
            if (next <= last) {
                while (true) {
                    int index = next++;
                    if (Objects.equals(this.categoryNames.get(index), categoryName)) {
                        this.selectedPosition = index;
                        this.notifyDataSetChanged();
                        break;
                    }

                    if (next > last) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Selects and returns the first tab whose name equals the filter's name; with no match it
     * selects and returns tab 0.
     */
    public final int positionOf(ResourceItemData filter) {
        String targetName = filter.getMarketCommonBean().getName();
        int next = 0;
        int last = this.categoryNames.size() - 1;
        if (next <= last) {
            while (true) {
                int index = next++;
                if (Objects.equals(this.categoryNames.get(index), targetName)) {
                    this.selectedPosition = index;
                    this.notifyDataSetChanged();
                    return index;
                }

                if (next > last) {
                    break;
                }
            }
        }

        this.selectedPosition = 0;
        this.notifyDataSetChanged();
        return 0;
    }

    /**
     * position is an item index, turned into its name; an out-of-range index gives the empty name.
     * The listener then receives the current tab index, which stays the previous one when no tab
     * matched.
     */
    public final void selectPosition(int position) {
        this.selectCategory(this.getNameAt(position));
        TabListener tabListener = this.listener;
        if (tabListener != null) {
            tabListener.onCategoryTapped(this.selectedPosition);
        }

    }

    /**
     * Maps a tab index to the first item with that name. Example: with names A, A, B, B, B and
     * tabs A, B, tab 1 reports item 2. Nothing is reported when there is no listener or no match.
     */
    public final void selectCategoryAt(int position) {
        String targetName = this.categoryNames.get(position);
        int next = 0;
        int last = this.items.size() - 1;
        if (next <= last) {
            while (true) {
                int index = next++;
                if (Objects.equals(targetName, this.getNameAt(index))) {
                    TabListener tabListener = this.listener;
                    if (tabListener == null) {
                        return;
                    }

                    tabListener.onCategorySelected(index);
                    break;
                }

                if (next > last) {
                    break;
                }
            }
        }

    }

    /**
     * Returns the empty string for out-of-range positions or null items instead of failing.
     */
    public final String getNameAt(int position) {
        int size = this.items.size();
        if (position < size && position >= 0) {
            ResourceItemData item = this.items.get(position);
            if (item != null) {
                return item.getMarketCommonBean().getName();
            }
        }

        return "";
    }

    /**
     * False when there are no tabs or when selectedPosition lies beyond the current tab list.
     */
    public final boolean isSelected(String categoryName) {
        if (this.categoryNames.size() <= 0) {
            return false;
        } else {
            return this.selectedPosition < this.categoryNames.size() ? Objects.equals(categoryNames.get(selectedPosition), categoryName) : false;
        }
    }

    @Override
    @SuppressLint({"RecyclerView"})
    public void onBindViewHolder(TabViewHolder holder, int position) {
        // The click handler captures the bound position, and every change calls
        // notifyDataSetChanged, so rows are bound again with current positions.
        holder.itemView.setOnClickListener(view -> onTabClick(this, position, view));
        holder.getTextView().setText(this.categoryNames.get(position));
        holder.getTextView().setTextColor(Color.parseColor(this.selectedPosition == position ? this.selectedColor : this.normalColor));
        holder.getTextView().setTypeface(this.selectedPosition == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @SensorsDataInstrumented
    public static final void onTabClick(FilterTabAdapter adapter, int position, View view) {
        // Selection is set before selectCategoryAt, so the highlight moves even when no item
        // matches or no listener is set.
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        adapter.selectCategoryAt(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RelativeLayout container = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins of 12dp on both sides space the tabs apart.
        layoutParams.leftMargin = DisplayUtils.dpToPx(this.context, 12.0F);
        layoutParams.rightMargin = DisplayUtils.dpToPx(this.context, 12.0F);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(this.context);
        // TabViewHolder finds the text view by this tag, so the two must change together.
        textView.setTag("txt");
        // The size is in pixels, so the dp value is converted first.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DisplayUtils.dpToPx(this.context, 14.0F));
        textView.setTextColor(Color.parseColor(this.normalColor));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setIncludeFontPadding(false);
        container.addView(textView, 0, layoutParams);
        return new TabViewHolder(container);
    }

    @Override
    public int getItemCount() {
        // Counts tabs, not items.
        return this.categoryNames.size();
    }

    public interface TabListener {
        void onCategorySelected(int position);

        void onCategoryTapped(int position);
    }

    public final class TabViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public TabViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewWithTag("txt");
            this.textView = (TextView) view;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }
}
