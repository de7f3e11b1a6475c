/*
 * Lists scanned files and folders with an icon, the name, the last-modified time and a check mark,
 * and keeps a set of selected paths. Tapping the check mark toggles that row's path in
 * selectedPaths and redraws the row. It then tells the FileSelectionListener whether any path is
 * still selected. Tapping the row itself only reports its position. selectAll fills or empties the
 * set from the current files list and redraws every row. Selection is keyed by path, so it
 * survives rebinding and reordering as long as the paths stay the same.
 */
package app.rallerex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.util2.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ScanFileListAdapter extends RecyclerView.Adapter<ScanFileListAdapter.FileViewHolder> {
    /**
     * Not final, so it can be replaced from outside; the adapter must then be notified before it
     * redraws.
     */
    public ArrayList<File> files;
    /**
     * Checked file paths. The HashSet holds each path at most once, and getSelectedPaths hands out
     * this same set object.
     */
    public final HashSet<String> selectedPaths;

    public ScanFileListAdapter(ArrayList<File> list) {
        files = list;
        selectedPaths = new HashSet<>();
    }

    /**
     * isSelected is the state captured at bind time, so a tap flips it: a selected path is removed
     * and an unselected one added. notifyItemChanged rebinds the row, which reads the set again
     * and captures the new state for the next tap. The listener then gets true while any path
     * remains, e.g. removing the only selected path sends false.
     */
    private void toggleSelection(boolean isSelected, String path, int position, View view) {
        if (isSelected) {
            selectedPaths.remove(path);
        } else {
            selectedPaths.add(path);
        }
        notifyItemChanged(position);

        if (listener != null) {
            listener.onSelectionChanged(!selectedPaths.isEmpty());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Row taps leave the selection untouched and only report the position.
     */
    private void handleItemClick(int position, View view) {
        if (listener != null) listener.onItemClick(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
    // 回调接口，把点击事件传给上层
    public interface FileSelectionListener {
        void onSelectionChanged(boolean hasSelection);
        void onItemClick(int position);
    }

    public FileSelectionListener listener; // 成员变量

    public void setSelectionListener(FileSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * true adds the path of every file in the current list (a null list adds nothing), and false
     * clears the set. Either way every row is redrawn and the listener is not called.
     */
    public void selectAll(boolean isSelectAll) {
        if (!isSelectAll) {
            selectedPaths.clear();
        } else {
            if (files != null) {
                for (File file : files) {
                    selectedPaths.add(file.getPath());
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Returns the live set, not a copy, so the caller's changes alter the check marks at the next
     * redraw.
     */
    public HashSet<String> getSelectedPaths() { return selectedPaths; }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        File file = files.get(position);
        String path = file.getPath();
        if (file.isDirectory()) {
            holder.coverView.setBackgroundResource(R.drawable.ic_folder);
        } else {
            holder.coverView.setBackgroundResource(R.drawable.music_default);
        }
        holder.nameView.setText(file.getName());
        // lastModified gives milliseconds since the epoch, or 0 when the file is missing or cannot
        // be read, and TimeFormat formats that value.
        holder.dateView.setText(TimeFormat.formatDateTime(file.lastModified()));
        boolean isSelect = selectedPaths.contains(file.getPath());
        holder.checkView.setSelected(isSelect);

        // Listeners are set again on every bind because holders are recycled; each one carries
        // this bind's position, path and selected state.
        holder.checkView.setOnClickListener(view -> toggleSelection(isSelect, path, position, view));
        holder.itemView.setOnClickListener(view -> handleItemClick(position, view));
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_scan_file_list, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Holds the row's four views, looked up once when the row is inflated.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView dateView;
        public ImageView checkView;
        public ImageView coverView;

        public FileViewHolder (@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_file_name);
            dateView = itemView.findViewById(R.id.tv_file_modify_date);
            checkView = itemView.findViewById(R.id.iv_check_state);
            coverView = itemView.findViewById(R.id.iv_file_cover);
        }
    }

}
