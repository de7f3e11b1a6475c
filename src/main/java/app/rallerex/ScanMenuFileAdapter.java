/*
 * Shows a list of files in a RecyclerView: the first entry as its full absolute path and the rest
 * by name only. A row tap sends its position to the OnItemClickListener when one is set, and
 * always reports the click to analytics tracking. The files list is read directly at bind time, so
 * the caller edits or replaces it and then notifies the adapter.
 */
package app.rallerex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;

public class ScanMenuFileAdapter extends RecyclerView.Adapter<ScanMenuFileAdapter.ScanMenuViewHolder> {
    public ArrayList<File> files;

    public ScanMenuFileAdapter(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ScanMenuViewHolder holder, final int position) {
        File file = files.get(position);
        // Row 0 shows the whole path, e.g. /a/b/Music, while later rows show only the last
        // segment, e.g. Music.
        if (position == 0) {
            holder.nameView.setText(file.getAbsolutePath());
        } else  {
            holder.nameView.setText(file.getName());
        }
        // The position is captured at bind time. A null listener only skips the callback, and the
        // click is still tracked.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    @NonNull
    @Override
    public ScanMenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_scan_menu_file, parent, false);
        return new ScanMenuViewHolder(view);
    }

    /**
     * Keeps the single TextView lookup for reuse when the row is rebound.
     */
    public class ScanMenuViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public ScanMenuViewHolder (@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_menu_file);
        }
    }

    // 点击监听器接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Optional; while it is null, row taps only reach click tracking.
     */
    public OnItemClickListener listener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
