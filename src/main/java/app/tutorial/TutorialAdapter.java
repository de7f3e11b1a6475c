/*
 * Flattens a list of tutorial groups into one scrolling list, with each group's title shown above
 * its first item. setGroups rebuilds the flat items and title positions, binding hands each row
 * its item, position and title, and recycling releases the row's video player.
 */
package app.tutorial;

import app.log.LogDispatcher;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.ui.tutorial.bean.TutorialGroup;
import com.soldaza.phone.ui.tutorial.bean.TutorialItem;

import java.util.ArrayList;

public final class TutorialAdapter extends RecyclerView.Adapter<TutorialViewHolder> {

    public final ArrayList<TutorialItem> items = new ArrayList<>();

    //标题的位置和标题对应。
    public final SparseArray<String> titles = new SparseArray<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TutorialViewHolder holder, int position) {
        // titles.get returns null for positions that do not start a group, and the holder then
        // hides the title.
        holder.bind(items.get(position), position, titles.get(position));
    }

    @NonNull
    @Override
    public TutorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tutorial, parent, false);

        return new TutorialViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(@NonNull TutorialViewHolder holder) {
        super.onViewRecycled(holder);

        LogDispatcher.warn("1718test", "onViewRecycled: ");

        // Stops the video of a row that has left the screen; the holder creates a new player on
        // its next bind.
        holder.releasePlayer();
    }

    public final void setGroups(@Nullable ArrayList<TutorialGroup> groups) {
        // A null list leaves the current contents in place. Empty groups get neither items nor a
        // title: groups A with 2 items, B with none and C with 3 give 5 items, with titles at
        // position 0 for A and position 2 for C.
        if (groups != null) {
            items.clear();
            titles.clear();

            int itemIndex = 0;

            for (TutorialGroup group : groups) {
                if (group.getChildList().size() > 0) {
                    titles.put(itemIndex, group.getTitle());

                    items.addAll(group.getChildList());
                    itemIndex += group.getChildList().size();
                }
            }

            notifyDataSetChanged();
        }
    }

    public final void release() {
    }
}
