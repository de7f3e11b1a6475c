/*
 * Feeds a RecyclerView with template items, optionally preceded by a header row, and tracks one
 * selected item. With the header on, adapter position 0 is the header (view type 0) and item
 * positions shift by one; every other position uses view type 1. Selection is matched with equals
 * during binding, so selectedPosition follows the row where the selected item is bound.
 */
package app.texttemplate;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ad.dialog.DownloadAdDialog;

import com.cydalin.mid.utils.CollectionUtils;

import java.util.List;
import java.util.Objects;

public class TemplateListAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<TextTemplateViewHolder> {
    public final Context context;
    public List<TemplateItem> templates;
    public TemplateListListener listener;
    public TemplateItem selectedItem;
    public int selectedPosition;
    public boolean hasHeader = false;

    @Override
    public int getItemCount() {
        // An empty list yields no rows at all, not even the header. With three templates and the
        // header on, the count is 4.
        if (templates == null || templates.size() == 0) {
            return 0;
        }
        return hasHeader ? templates.size() + 1 : templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0) {
            return 0;
        }
        return 1;
    }

    public TemplateItem getItemAt(int position) {
        if (templates == null) return null;

        if (hasHeader && position == 0) return null; //显示header
        // With the header on, position 2 maps to templates index 1. Out-of-range positions return
        // null.
        if (hasHeader) position = position - 1;

        if (position >= 0 && position < templates.size()) {
            return templates.get(position);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(TextTemplateViewHolder holder, int position) {
        if (CollectionUtils.isEmpty(templates) || position < 0) {
            return;
        }

        // Positions past the last row are ignored.
        if (!hasHeader && position >= templates.size()
                || hasHeader && position >= templates.size() + 1) {
            return;
        }

        if (holder.getItemViewType() == 0) {//Header
            holder.bind(null, false, position, listener);
        } else {
            TemplateItem item = getItemAt(position);
            // A null item matches only a null selection.
            boolean selected = Objects.equals(item, selectedItem);
            if (selected) {
                selectedPosition = position;
            }
            holder.bind(item, selected, position, listener);
        }
    }

    public TemplateListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public TextTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextTemplateViewHolder(parent);
    }

    /**
     * There is no notify call here, so the caller must refresh the list after swapping the data.
     */
    public void setTemplates(List<TemplateItem> dataList) {
        this.templates = dataList;
    }

    public void setHeaderVisible(boolean visible) {
        this.hasHeader = visible;
        notifyDataSetChanged();
    }

    public void setListener(TemplateListListener listener) {
        this.listener = listener;
    }

    public void setSelectedItem(TemplateItem key, int position) {
        int preSelected = selectedPosition;
        selectedItem = key;
        selectedPosition = position;
        // Both the old and the new rows are rebound so the previous highlight is cleared. Both
        // positions are adapter positions, including the header offset.
        notifyItemChanged(preSelected);
        notifyItemChanged(selectedPosition);
    }

    public interface TemplateListListener {
        void onItemClick(TemplateItem templateItem, int position);

        void onDownloadProgress(float progress, DownloadAdDialog.DownloadListenerAdapter resource);

        void onItemLongPress(TemplateItem templateItem, int position);

        void onCancel();
    }
}
