/*
 * Shows projects in a RecyclerView with an optional select mode. Selected rows are tracked as
 * project ids in one HashSet. That set is handed to each ProjectClassifyViewHolder along with the
 * select-mode flag, the listener and this adapter, so holders and callers of getSelectedIds share
 * the same set. setSelectMode and selectAll change the set and then redraw every row.
 * clearProjects drops observers and empties the list, after which the row count is zero.
 */
package app.homeproject;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.cydalin.mid.project.Project;

import app.download.item.ResourceItemData;
import app.ui.livedata.LiveDataAdapter;
import app.data.observable.TrackedLiveData;

import java.util.HashSet;
import java.util.List;

public class ProjectListAdapter extends LiveDataAdapter<ProjectClassifyViewHolder> {
    public List<Project> projects;
    public final Context context;
    public ProjectEventListener listener;
    /**
     * Holds project ids rather than positions, so a selection stays tied to its project when rows
     * move; because it is a set, adding the same id twice has no effect.
     */
    public final HashSet<String> selectedIds;
    public boolean selectMode = false;

    public TrackedLiveData<String> selection;
    public OnlineProjectHelper projectHelper;

    public OnlineProjectHelper getProjectHelper() {
        return projectHelper;
    }

    public ProjectListAdapter(Context context, List<Project> list) {
        this.projects = list;
        this.context = context;
        selectedIds = new HashSet<>();
        selection = new TrackedLiveData<>();
    }

    /**
     * Replaces the project at position and leaves the list size unchanged; it needs a non-null,
     * mutable list and a position within range, and sends no notify.
     */
    public void replaceProject(Project project, int position) {
        this.projects.remove(position);
        this.projects.add(position, project);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Entering select mode always starts with nothing selected, while leaving it keeps the ids
        // until the next selectAll(false) or re-entry.
        if (selectMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void setListener(ProjectEventListener listener) {
        this.listener = listener;
    }

    public void setProjectHelper(OnlineProjectHelper projectHelper) {
        this.projectHelper = projectHelper;
    }

    public void selectAll(boolean selected) {
        if (!selected) {
            selectedIds.clear();
        } else if (projects != null) {
            // With three projects whose ids are "a", "b" and "a", the set ends up holding two ids,
            // "a" and "b".
            for (Project p : projects) {
                selectedIds.add(p.getProjectId());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports zero items after clearProjects sets the list to null.
        return projects == null ? 0 : projects.size();
    }


    @Override
    public void onViewRecycled(ProjectClassifyViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycled();
    }

    @Override
    public ProjectClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProjectClassifyViewHolder viewHolder = new ProjectClassifyViewHolder(parent, getLiveData());
        viewHolder.setOnlineProjectHelper(projectHelper);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProjectClassifyViewHolder holder, int position) {
        // There is no null check here; after clearProjects the count is zero, so this is not
        // reached for a cleared list.
        holder.onBind(projects.get(position), listener, this.selectMode, selectedIds, this);
    }

    public void clearProjects() {
        // Observers are dropped first, then the caller's list is emptied and the reference set to
        // null.
        clearObservers();
        if (projects != null) {
            projects.clear();
            projects = null;
        }
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }


    public interface ProjectEventListener {
        void onMoreClick(ImageView imageView, int position, boolean isLocal);

        void onDownloadClick(int position, ResourceItemData item);

        void onItemRemoved(int totalSelect);

        void onSelectAllChanged(boolean selectAllChanged);
    }
}
