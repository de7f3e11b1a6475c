/*
 * Shows a list of projects in a RecyclerView, with one ProjectViewHolder per row. Each holder is
 * built around the adapter's shared live data from getLiveData and is given the download helper.
 * On bind, the holder receives its project, the click listener and this adapter. setProjects swaps
 * in a list and redraws every row. clearProjects drops observers and the list, so the row count
 * falls to zero.
 */
package app.homeproject;

import android.view.View;
import android.view.ViewGroup;

import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.utils.CollectionUtils;

import app.download.item.ResourceItemData;
import app.ui.livedata.LiveDataAdapter;
import app.data.observable.TrackedLiveData;

import java.util.ArrayList;

public final class ProjectAdapter extends LiveDataAdapter<ProjectViewHolder> {
    public ArrayList<Project> projects;
    public TrackedLiveData<String> selection = new TrackedLiveData<>();

    public ItemActionListener listener;
    public OnlineProjectHelper projectHelper;

    public final void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public final void setProjectHelper(OnlineProjectHelper projectHelper) {
        this.projectHelper = projectHelper;
    }

    public final void setProjects(ArrayList<Project> projects) {
        this.projects = projects;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter reports zero rows after clearProjects or
        // before setProjects.
        return projects == null ? 0 : projects.size();
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrackedLiveData<Object> selectionLiveData = getLiveData();
        ProjectViewHolder holder = new ProjectViewHolder(parent, selectionLiveData);
        holder.setProjectHelper(projectHelper);
        return holder;
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        if (projects == null || CollectionUtils.isEmpty(projects) || position > projects.size()) {
            return;
        }
        Project project = projects.get(position);
        holder.bind(project, listener, this);
    }

    @Override
    public void onViewRecycled(ProjectViewHolder holder) {
        super.onViewRecycled(holder);
        // Holders observe download progress with an observer that is not tied to a lifecycle, so a
        // recycled row must stop listening or it would keep drawing progress for its previous
        // project.
        holder.detachProgress();
    }

    public final void clearProjects() {
        clearObservers();
        if (projects != null) {
            // The list object passed to setProjects is emptied too, not only dropped from this
            // adapter.
            projects.clear();
            projects = null;
        }
    }

    /**
     * Removes the entry at toPosition and inserts project at that same index, so the list keeps
     * its size and the old item there is replaced; no notify is sent, so the caller must refresh
     * the rows.
     */
    public final void moveProject(Project project, int toPosition) {
        if (projects != null) {
            Project remove = projects.remove(toPosition);
        }
        if (projects != null) {
            projects.add(toPosition, project);
        }
    }

    public final TrackedLiveData<String> getSelection() {
        return selection;
    }

    public interface ItemActionListener {
        void onDownloadClick(int position, ResourceItemData itemData);

        void onItemClick(View view, int position);

        void onMoreClick(View anchor, int position, boolean isOnline);
    }
}
