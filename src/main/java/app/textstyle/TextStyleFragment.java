/*
 * Shows text styles in a four-column grid for the text clip being edited in the parent
 * TextDetailFragment. loadStyleItems first fills the list with style files found on the template's
 * text clips, then asks the presenter to load more, and showItems appends whatever it delivers. A
 * click goes to the presenter, and an accepted click in the lite edition opens a download dialog
 * whose progress arrives through onProgressChanged. The selected style always follows the style
 * path of the parent's clip and is refreshed when a template update event arrives. After scrolling
 * stops or data changes, an exposure check runs one second later and reports each visible style
 * once per slug.
 */
package app.textstyle;

import app.log.LogDispatcher;

import android.content.Context;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.common.json.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.ad.dialog.DownloadAdDialog;

import app.textedit.TextDetailFragment;

import app.media3.EditorManager;

import app.check.EditionChecker;

import app.market6.ItemSpacingDecoration;

import sysutil.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.base2.FragmentHolder;

/**
 * Displays text style assets for the clip editor.
 */
public class TextStyleFragment extends FragmentHolder implements TextStyleView {

    /**
     * Bound to this fragment's live data when the field is initialised, so the presenter shares
     * that state with the screen.
     */
    public final TextStylePresenter viewModel = (TextStylePresenter) new TextStylePresenter().bindLiveData(getLiveData());
    public TextStyleAdapter adapter;
    /**
     * This same list object is handed to the adapter. Template styles come first and presenter
     * styles are appended after them. adapter.release clears it.
     */
    public ArrayList<TextStyleItem> styleItems = new ArrayList<>();
    /**
     * The last item and position the presenter accepted a click for. The dialog's retry and cancel
     * act on these values, not on the most recent click.
     */
    public TextStyleItem selectedItem;
    public int selectedPosition;
    public RecyclerView recyclerView;
    /**
     * Slugs already reported as exposed, mapped to true. It is created on first use and kept for
     * the fragment's life, so each slug is reported at most once.
     */
    public HashMap<Object, Object> exposedItems;
    /**
     * Created on the first accepted click in the lite edition and reused for later ones.
     */
    public DownloadAdDialog styleDialog;
    public int itemMargin;
    /**
     * The offset recorded when scrolling last stopped or data last changed. trackExposure reports
     * only if the current offset still equals it.
     */
    public int scrollOffset;

    public TextStyleFragment() {
        super(R.layout.fragment_text_styles);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerEventBus(this);
        // The layout's root view is the RecyclerView itself.
        recyclerView = (RecyclerView) view;
        Context context = requireContext();
        adapter = new TextStyleAdapter();
        adapter.setListener(new TextStyleAdapter.OnStyleActionListener() {
            @Override
            public void onItemOpen(int position, TextStyleItem item) {
                TextDetailFragment editor = findParentEditor();
                if (editor != null) {
                    editor.updateMaterialSelection(false, item, position);
                }
            }

            @Override
            public void onItemClick(int position, TextStyleItem item) {
                selectItem(position, item);
            }

            @Override
            public void onCancel() {
                TextDetailFragment editor = findParentEditor();
                if (editor != null) {
                    editor.updateMaterialSelection(true, null, 0);
                }
                postExposure();
            }

            @Override
            public void onProgressChanged(float progress, DownloadAdDialog.DownloadListenerAdapter listener) {
                // Progress is routed by range. Anything below 0 becomes -1 on the dialog, and
                // values in [0,1) pass through, so 0.4 becomes setProgress2(0.4). At 1 or above,
                // the dialog finishes with the listener. With no dialog, the listener is dismissed
                // directly so its completion path still runs.
                if (progress < 0) {
                    if (styleDialog != null) {
                        styleDialog.setProgress2(-1);
                    }
                } else if (progress >= 0 && progress < 1) {
                    if (styleDialog != null) {
                        styleDialog.setProgress2(progress);
                    }
                } else {
                    if (styleDialog != null) {
                        styleDialog.setProgressInternal(1, listener);
                    } else {
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                }
            }

        });
        // The column count must match the span count of 4 given to the decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        itemMargin = R.dimen.bottom_sticker_item_margin;
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(
                4,
                R.dimen.bottom_sticker_item_margin,
                R.color.public_color_transparent,
                false
        );
        decoration.setIncludeEdge(true);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        // Runs once the adapter exists, because it writes straight into it through updateList.
        loadStyleItems();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Records the settled offset, then schedules the delayed check. If the list
                    // moves again within that second, the offsets no longer match and the check
                    // does nothing.
                    TextStyleFragment.this.scrollOffset = TextStyleFragment.this.computeScrollOffset();
                    postExposure();
                }
            }
        });
        // Bound to the view lifecycle, so updates stop with the view. The event's integer payload
        // is not used.
        LiveEventBus.get("event_update_template", Integer.class).observe(getViewLifecycleOwner(), this::onTemplateUpdated);
    }

    private void onTemplateUpdated(@Nullable Integer value) {
        if (adapter != null) {
            adapter.selectByPath(getSelectedTextStylePath());
        }
    }

    /**
     * Walks the visible rows one row at a time by stepping spanCount positions. For each row still
     * within range, it reports every style in that row whose slug has not been reported yet. It
     * sends the same fields twice: once as the serialised bean and once as a JSON object.
     */
    private void trackExposure() {
        if (recyclerView == null) {
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int spanCount = layoutManager.getSpanCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (view == null) {
            return;
        }
        int itemTop = view.getTop();
        // Uses the same formula as computeScrollOffset. Equality means the first visible item and
        // its top are unchanged since the offset was recorded; for example, position 4 at top -20
        // gives -100.
        int maxOffset = itemTop * (firstVisibleItemPosition + 1);
        // only report once the list has settled at the recorded offset
        if (maxOffset != scrollOffset) {
            return;
        }
        int listHeight = recyclerView.getHeight();

        if (exposedItems == null) {
            exposedItems = new HashMap<>(adapter.getItemCount());
        }
        for (int i = firstVisibleItemPosition; i < adapter.getItemCount() && i <= lastVisibleItemPosition; i += spanCount) {
            // The first row is skipped once more than 60px of it has scrolled off the top. A top
            // of -40 is counted; a top of -80 is not.
            if (i != firstVisibleItemPosition || itemTop >= -60) {
                View imageView = layoutManager.findViewByPosition(i);
                if (imageView == null) {
                    break;
                }
                // Rows below this one are lower still, so the walk stops at the first row reaching
                // more than 60px past the bottom.
                if (imageView.getBottom() > listHeight + 60) {
                    break;
                }
                for (int j = 0; j < spanCount; j++) {
                    int itemPosition = i + j;
                    if (itemPosition > lastVisibleItemPosition) {
                        break;
                    }
                    // Gives null for position 0 and for positions past the end, so the leading
                    // cell is never reported.
                    TextStyleItem item = adapter.getItemAt(itemPosition);
                    if (item != null) {
                        if (exposedItems.get(item.getSlug()) == null) {
                            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
                            trackMaterialBean.element_unique_id = item.getSlug();
                            trackMaterialBean.material_unique_id = item.getGroupSlug();
                            trackMaterialBean.material_name = item.getItemName();
                            trackMaterialBean.material_type = TrackMaterialBean.getTypeName(24);
                            // Adds one to the adapter position, which already counts the leading
                            // cell. The first style, at position 1, is therefore reported as "2".
                            trackMaterialBean.material_element_loc = itemPosition + 1 + "";//数据从1开始
                            trackMaterialBean.is_pro_material = trackMaterialBean.getProValue(item.isVipOnly());
                            TrackEventUtils.track("material", "material_edit_element_expose", JsonUtils.toJsonString(trackMaterialBean));

                            JSONObject eventJson = new JSONObject();
                            try {
                                // Repeats the bean's fields in a JSON event, with the pro flag
                                // written as "1" or "0" from isVipOnly.
                                eventJson.put("is_pro_material", item.isVipOnly() ? "1" : "0");
                                eventJson.put("material_element_loc", trackMaterialBean.material_element_loc);
                                eventJson.put("element_unique_id", trackMaterialBean.element_unique_id);
                                eventJson.put("material_unique_id", trackMaterialBean.material_unique_id);
                                eventJson.put("material_name", trackMaterialBean.material_name);
                                eventJson.put("material_type", trackMaterialBean.material_type);

                                TrackEventUtils.trackJson("material_edit_element_expose", eventJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The slug is marked even when building the JSON event threw, so
                            // neither event is sent for it again.
                            exposedItems.put(item.getSlug(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns (first visible position + 1) × that item's top, so position 0 at top 0 gives 0. It
     * returns -1 when the manager is not a grid or the first visible view is missing.
     */
    public final int computeScrollOffset() {
        if (!(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            return -1;
        }
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (view != null) {
            return (firstVisibleItemPosition + 1) * view.getTop();
        }
        return -1;
    }

    public final TextDetailFragment findParentEditor() {
        if (getParentFragment() instanceof TextDetailFragment) {
            return (TextDetailFragment) getParentFragment();
        }
        return null;
    }

    /**
     * Reads the style path from the clip the parent editor is working on. A template clip is
     * followed to its inner clip through getClip(-1). The result is null without an editor or a
     * matching clip, and updateList then selects nothing.
     */
    public final String getSelectedTextStylePath() {
        TextDetailFragment editor = findParentEditor();
        if (editor == null) {
            return null;
        }
        Clip clip = EditorManager.getEditManager().getClipById(editor.getClipId());
        if (clip instanceof TextClip) {
            return ((TextClip) clip).getTextStylePath();
        } else if (clip instanceof TextTemplateClip) {
            Clip textClip = ((TextTemplateClip) clip).getClip(-1);
            if (textClip instanceof TextClip) {
                return ((TextClip) textClip).getTextStylePath();
            }
        }
        return null;
    }

    /**
     * 加载模板中的文字样式并设置adapter数据集
     */
    public final void loadStyleItems() {

        // Clearing first keeps repeated loads from duplicating entries.
        styleItems.clear();
        NonLinearEditingDataSource timeline = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
        if (timeline != null && !CollectionUtils.isEmpty(timeline.getClips())) {
            ArraySet<String> pathSet = new ArraySet<>();
            // Counts only the styles actually added and numbers the fallback names. For template
            // id "t1", the names run "t1_style_1", "t1_style_2", and so on.
            int index = 1;
            for (Clip clip : timeline.getClips()) {
                TimelineEditableTemplateResourceManger tempResMa = TimelineEditableTemplateResourceManger.INSTANCE;

                String styleTempName = tempResMa.getTemplateId() + "_style";

                if (!(clip instanceof TextClip)) {
                    continue;
                }
                String path = ((TextClip) clip).getTextStylePath();
                // Each style file appears once, and paths whose file is missing are skipped.
                if (pathSet.contains(path) || !FileUtils.fileExists(path)) {
                    continue;
                }
                pathSet.add(path);
                TemplateConfig.ResConfig resConfig = tempResMa.findResConfig(path);
                // Without a stored config for the path, the path itself serves as id and slug. The
                // group comes from the template id and the thumbnail from the template cover.
                if (resConfig == null) {
                    resConfig = new TemplateConfig.ResConfig();
                    resConfig.setPath(path);
                    resConfig.setItemId(path);
                    resConfig.setItemSlug(path);
                    resConfig.setItemName(styleTempName + "_" + index);
                    resConfig.setGroupSlug(tempResMa.getTemplateId());
                    resConfig.setGroupId(tempResMa.getTemplateId());
                    resConfig.setItemThumbnail(tempResMa.getTemplateCover());
                }
                TextStyleItem item = new TextStyleItem();
                item.bindResConfig(resConfig);
                styleItems.add(item);
                index++;
            }
        }
        // Template styles are shown before the presenter load starts. showItems later appends to
        // this same list.
        adapter.updateList(styleItems, getSelectedTextStylePath());
        viewModel.loadStyles();
    }

    public final void postExposure() {
        if (recyclerView == null) return;
        // The check waits one second so it sees the settled layout. Nothing is posted if the list
        // is gone.
        recyclerView.postDelayed(this::trackExposure, 1000);
    }

    public final void selectItem(int index, TextStyleItem item) {
        // Nothing happens unless the presenter accepts the click. The dialog shows only in the
        // lite edition, but the item and position are recorded either way.
        if (viewModel.onItemClicked(index, item)) {
            if (EditionChecker.isLiteEdition()) {
                if (styleDialog == null) {
                    styleDialog = DownloadAdDialog.newInstance();
                    styleDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {

                        @Override
                        public void onRetry() {
                            // Retries with the last accepted position and item.
                            selectItem(selectedPosition, selectedItem);
                        }

                        @Override
                        public void onCancel() {
                            if (selectedItem != null) {
                                viewModel.resetItem(selectedItem);
                            }
                        }

                    });
                }
                styleDialog.showWithIconUrl(getChildFragmentManager(), item.getThumbnail());
            }
            selectedItem = item;
            selectedPosition = index;
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        // The row shown follows a started download at once, not at the next layout: the download
        // can end before that, and only a row that follows it hands its end on.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // A row that is on screen is told to follow the download right away. A row that is off
        // screen is only marked changed and picks up the state when it is next bound.
        if (holder instanceof TextStyleViewHolder) {
            ((TextStyleViewHolder) holder).observeProgress();
        } else {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showItems(ArrayList<TextStyleItem> items) {
        if (items != null) {
            // Presenter styles go after the template ones. A null list still reapplies the
            // selection from the clip's current path.
            styleItems.addAll(items);
        }
        adapter.updateList(styleItems, getSelectedTextStylePath());
        // Records the offset for the new layout so the exposure check below can run.
        scrollOffset = computeScrollOffset();
        postExposure();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogDispatcher.error("1718test", "onDestroyView: " );
        if (adapter != null) {
            // Detaches every item's download observer and empties styleItems, because the adapter
            // holds that same list.
            adapter.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.error("1718test", "onResume: " );
    }

    @Override
    public void onEventReceived(Object event) {
        // no-op
    }
}
