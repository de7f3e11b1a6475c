/*
 * Fills one project row in one of two modes: a local project with date, duration and template tag,
 * or an online demo project not yet copied locally, shown with a download icon or progress ring.
 * The holder observes the download progress LiveData as an Observer of Float. When progress
 * reaches 1.0 it asks the helper to copy the project, then rebinds the row as a local project.
 * Selection state is shared through the id set passed to onBind, which the click handlers change
 * directly. setOnlineProjectHelper must be called before binding for download state to show, and
 * recycled must run when the row is recycled so the observer is detached.
 */
package app.homeproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.project.Project;

import app.download.item.ResourceItemData;
import app.log.LogDispatcher;
import app.ui.livedata.LiveDataViewHolder;
import app.util2.LocalProjectManager;
import app.util2.TimeFormat;
import app.widget.progress.CircleProgressDrawable;
import glide.GlideHelper;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashSet;

public final class ProjectClassifyViewHolder extends LiveDataViewHolder implements Observer<Float> {
    private static final String TAG = "ProjectClassifyViewHolder";

    public ImageView coverImage;
    public ImageView templateTag;
    public TextView nameText;
    public TextView createTimeText;
    public TextView durationText;
    public ImageView moreButton;
    public ImageView checkStateIcon;

    public ImageView downloadIcon;

    public ProjectListAdapter.ProjectEventListener listener;
    public boolean selectionMode;
    /**
     * Comes from onBind and is changed in place by the click handlers, so the set's owner sees
     * each toggle; when null, nothing shows as selected and toggles are not recorded.
     */
    public HashSet<String> selectedProjectIds;

    /**
     * The project bound last; the copy callback compares against it by identity to detect
     * rebinding.
     */
    @Nullable
    public Project project;

    /**
     * The LiveData currently observed with observeForever; it has no lifecycle, so it must be
     * removed when switching rows or recycling, or the holder keeps getting another row's
     * progress.
     */
    public LiveData<Float> downloadProgress;

    /**
     * When null, no download state is looked up and the row falls back to the static download
     * icon.
     */
    public OnlineProjectHelper onlineProjectHelper;

    public ProjectClassifyViewHolder(ViewGroup parent, LiveData<Object> selection) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_classify_project_item, parent, false), selection);
        coverImage = itemView.findViewById(R.id.iv_project_cover);
        templateTag = itemView.findViewById(R.id.iv_template_tag);
        nameText = itemView.findViewById(R.id.tv_project_name);
        createTimeText = itemView.findViewById(R.id.tv_create_time);
        durationText = itemView.findViewById(R.id.tv_project_duration);
        moreButton = itemView.findViewById(R.id.iv_more);
        checkStateIcon = itemView.findViewById(R.id.iv_check_state);
        ImageView onlineDemoTag = itemView.findViewById(R.id.iv_export_tag);
        downloadIcon = itemView.findViewById(R.id.iv_download);
    }

    /**
     * Fills the row for a project that exists locally. The cover loads only when a path is set;
     * with a null path the image view is cleared. Both click listeners are
     * replaced here, overwriting any download-mode listeners set by initDownloadView.
     */
    public final void bindProject(Project project) {
        final String coverPath = project.getCoverPath();
        final String projectId = project.getProjectId();

        // With no cover path, the pending load is cleared and the drawable removed, so a recycled
        // row does not keep the previous project's cover.
        if (coverPath != null) {
            GlideHelper.withContext(getCoverImage().getContext().getApplicationContext())
                    .asBitmap()
                    .load(coverPath)
                    .centerCrop()
                    .skipMemoryCache(false)
                    .dontAnimate()
                    .into(getCoverImage());
        } else {
            GlideHelper.withContext(getCoverImage().getContext().getApplicationContext()).clear(getCoverImage());
            getCoverImage().setImageDrawable(null);
        }

        nameText.setText(project.mName);
        // The tag shows for both template and theme projects and is hidden for all others.
        int templateTagVisibility = (project.isTemplate() || project.isTheme()) ? View.VISIBLE : View.GONE;
        templateTag.setVisibility(templateTagVisibility);

        createTimeText.setVisibility(View.VISIBLE);
        String timeString = TimeFormat.formatDateWithPattern(
                project.getModifyTime(), "yyyy/MM/dd");
        createTimeText.setText(timeString);

        durationText.setVisibility(View.VISIBLE);
        String durationTimeString = TimeFormat.formatDuration(project.getDuration());
        durationText.setText(durationTimeString);

        // Selection mode swaps the more button for the check icon; a project counts as selected
        // only when its id is in the shared set.
        if (selectionMode) {
            checkStateIcon.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);

            boolean stateSelected = selectedProjectIds != null && selectedProjectIds.contains(projectId);
            checkStateIcon.setSelected(stateSelected);
        } else {
            checkStateIcon.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // Both listeners replace any set by initDownloadView, and the item listener captures this
        // bind's project id.
        moreButton.setOnClickListener(
                view -> onMoreClick(this, view)
        );
        itemView.setOnClickListener(
                view -> onItemSelectClick(this, projectId, view)
        );
    }

    /**
     * The fields are set before any view work because bindProject, initDownloadView and the click
     * handlers read selectionMode, selectedProjectIds and listener.
     */
    public final void onBind(Project item,
                     ProjectListAdapter.ProjectEventListener l,
                     boolean selectionMode,
                     HashSet<String> selectedProjectIds,
                     ProjectListAdapter adapter) {
        LogDispatcher.debug(TAG, "onBind(), project name: " + item.getName());
        this.listener = l;
        this.selectionMode = selectionMode;
        this.selectedProjectIds = selectedProjectIds;
        this.project = item;

        // Hides the views that only one branch shows, so a recycled row does not keep the date,
        // tag or download icon of its last project.
        resetViews();
        // Online demo projects not yet copied locally show the download view
        if (item.isOnlineDemoProject()) {
            // A null result means the demo project has no local copy yet, so the row is drawn in
            // download mode.
            Project queryProject = LocalProjectManager.getInstance().getProjectById(item.getProjectId());
            if (queryProject == null) {
                initDownloadView(item);
            } else {
                bindProject(item);
            }
        } else {
            bindProject(item);
        }
    }

    @Override
    public void onItemChanged(Object payload) {
        super.onItemChanged(payload);
    }

    /**
     * Must be called when the holder is recycled, since observeForever keeps the holder registered
     * until it is removed.
     */
    public final void recycled() {
        LogDispatcher.debug(TAG, "recycled()");
        if (this.downloadProgress != null) {
            this.downloadProgress.removeObserver(this);
        }
        this.downloadProgress = null;
    }

    public final void setOnlineProjectHelper(OnlineProjectHelper onlineProjectHelper) {
        this.onlineProjectHelper = onlineProjectHelper;
    }

    /**
     * Unit serves as a found flag and is set only when item data exists; with no helper or no item
     * data, the observer is dropped and only the static icon state is shown.
     */
    public final void updateDownloadState(Project project) {
        Unit unit = null;
        if (onlineProjectHelper != null) {
            final ResourceItemData itemData = onlineProjectHelper.getItemData(project);
        if (itemData != null) {
                LiveData<Float> progressLiveData = itemData.getProgress();
                // Comparing by identity avoids subscribing twice to the same LiveData.
                // observeForever may deliver the current value at once, so onChanged can run
                // before this method returns.
                if (downloadProgress != progressLiveData) {
                    if (downloadProgress != null) {
                        downloadProgress.removeObserver(this);
                    }
                    downloadProgress = progressLiveData;
                    if (downloadProgress != null) {
                        progressLiveData.observeForever(this);
                    }
                }
            // When observing should resume, the current value drives the view; otherwise null is
            // passed, which falls through to the icon state.
            if (itemData.resumeObserving()) {
                    updateDownloadProgress(progressLiveData.getValue(), project);
                } else {
                    updateDownloadProgress(null, project);
                }
                unit = Unit.INSTANCE;
            }
        }
        if (unit == null) {
            if (downloadProgress != null) {
                downloadProgress.removeObserver(this);
            }
            downloadProgress = null;
            updateDownloadIcon(project);
        }
    }

    /**
     * Null or negative progress shows the icon state, 1 or more hides the download view, and
     * anything in between draws the ring; e.g. 0.4 shows a ring at 0.4 with the more button
     * disabled.
     */
    public final void updateDownloadProgress(Float progress, Project project) {
        if (progress == null || progress < 0) {
            updateDownloadIcon(project);
        } else if (progress >= 1f) {
            hideDownloadProgress();
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            // The ring drawable is built once per holder from color and dimension resources and
            // reused for later rows.
            if (downloadDrawable == null) {
                final Context context = downloadIcon.getContext();
                int strokeColor = ContextCompat.getColor(context, R.color.public_color_brand);
                int bgStrokeColor = ContextCompat.getColor(context, R.color.public_color_text_gray);
                int drawableWidth = context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width);
                int drawableHeight = context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height);
                float strokeWidth = context.getResources().getDimension(R.dimen.audio_common_download_size);
                downloadDrawable = new CircleProgressDrawable(strokeColor, bgStrokeColor, drawableWidth, drawableHeight, strokeWidth);
            }
            downloadIcon.setImageDrawable(downloadDrawable);
            if (downloadDrawable != null) {
                downloadDrawable.setProgress(progress);
            }
            // The more button stays disabled while downloading; hideDownloadProgress or resetViews
            // enables it again.
            moreButton.setEnabled(false);
        }
    }

    public CircleProgressDrawable downloadDrawable;

    @Override
    public void onChanged(Float progress) {
        LogDispatcher.debug(TAG, "onChanged(), progress: " + progress);
        if (Intrinsics.areEqual(progress, 1.0f)) {
            // Download finished: copy the project locally, then rebind it
            if (this.onlineProjectHelper != null) {
                // If the helper has no item data, the copy is still requested with a null path.
                String path = null;
                ResourceItemData itemData = onlineProjectHelper.getItemData(this.project);
                if (itemData != null) {
                    path = itemData.getResFilePath();
                }
                // Captured so the callback can ignore its result if the holder was bound to
                // another project in the meantime.
                final Project copyingProject = this.project;
                this.onlineProjectHelper.copyProject(this.project, path, new OnlineProjectHelper.OnCopyProjectListener() {
                    @Override
                    public void onCopyProjectFinish(boolean isSuccess, Project project) {
                            LogDispatcher.debug(TAG, "onChange(), onCopyProjectFinish isSuccess: " + isSuccess);
                        if (ProjectClassifyViewHolder.this.project != copyingProject) {
                            return;
                        }
                        if (isSuccess) {
                            Unit unit;
                            if (project == null) {
                                unit = null;
                            } else {
                                ProjectClassifyViewHolder.this.project = project;
                                // The row is reset and rebound with the copied project; passing
                                // progress, here exactly 1.0, then hides the ring and detaches the
                                // observer.
                                resetViews();
                                bindProject(project);
                                updateDownloadProgress(progress, ProjectClassifyViewHolder.this.project);
                                unit = Unit.INSTANCE;
                            }
                            // A successful copy with a null project leaves the row in download
                            // mode for the current project.
                            if (unit == null) {
                                initDownloadView(ProjectClassifyViewHolder.this.project);
                                LogDispatcher.debug(TAG, "onChange(), onCopyProjectFinish project is null");
                            }
                        } else {
                            initDownloadView(ProjectClassifyViewHolder.this.project);
                        }
                    }
                });
            }
        } else {
            updateDownloadProgress(progress, this.project);
        }
    }

    /**
     * Detaching here means a finished download stops sending updates to this row.
     */
    public final void hideDownloadProgress() {
        downloadIcon.setVisibility(View.GONE);
        moreButton.setEnabled(true);
        if (downloadProgress != null) {
            downloadProgress.removeObserver(this);
        }
        downloadProgress = null;
    }

    /**
     * The static download icon shows only when not downloading and not in selection mode; in the
     * other two cases the icon is hidden.
     */
    public final void updateDownloadIcon(Project project) {
        ResourceItemData itemData;
        boolean isDownloading = onlineProjectHelper != null
                && (itemData = onlineProjectHelper.getItemData(project)) != null
                && itemData.isDownloading();
        if (isDownloading) {
            downloadIcon.setVisibility(View.GONE);
        } else if (selectionMode) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            downloadIcon.setImageResource(R.drawable.ic_gif_down);
        }
    }

    /**
     * A null project is logged and ignored. The cover loads without the crop and cache options
     * that bindProject uses.
     */
    public final void initDownloadView(Project project) {
        if (project == null) {
            LogDispatcher.error(TAG, "initDownloadView(), project is null");
            return;
        }
        GlideHelper.withContext(coverImage.getContext().getApplicationContext())
                .load(project.getCoverPath())
                .into(coverImage);
        nameText.setText(project.getName());
        // updateDownloadState runs before the selection branch below, and that branch sets the
        // download icon's visibility last, so its choice is the one that stays.
        updateDownloadState(project);
        moreButton.setOnClickListener(null);
        moreButton.setOnClickListener(
                view -> onMoreClickOnline(this, view)
        );
        itemView.setOnClickListener(null);
        itemView.setOnClickListener(
                view -> onDownloadedItemClick(this, project, view)
        );

        if (selectionMode) {
            checkStateIcon.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            boolean selected = selectedProjectIds != null && selectedProjectIds.contains(project.getProjectId());
            checkStateIcon.setSelected(selected);
        } else {
            checkStateIcon.setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears only what varies between the two modes; callers then show what their mode needs.
     */
    public final void resetViews() {
        downloadIcon.setVisibility(View.GONE);
        moreButton.setEnabled(true);
        createTimeText.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        templateTag.setVisibility(View.GONE);
    }

    @SensorsDataInstrumented
    private void onMoreClickOnline(ProjectClassifyViewHolder holder, View view) {
        if (holder.listener != null) {
            ImageView iv = holder.getMoreButton();
            holder.listener.onMoreClick(iv, holder.getBindingAdapterPosition(),
                    (holder.project != null && holder.project.isOnlineDemoProject()));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onDownloadedItemClick(ProjectClassifyViewHolder holder, Project project, View view) {
        if (holder.selectionMode) {
            boolean selected = holder.selectedProjectIds != null && holder.selectedProjectIds.contains(
                    project.getProjectId());

            holder.getCheckStateIcon().setSelected(!selected);

            if (selected) {
                if (holder.selectedProjectIds != null) {
                    holder.selectedProjectIds.remove(project.getProjectId());
                }
                if (holder.listener != null) {
                    holder.listener.onSelectAllChanged(false);
                }
            } else {
                if (holder.selectedProjectIds != null) {
                    holder.selectedProjectIds.add(project.getProjectId());
                }
                if (holder.listener != null) {
                    holder.listener.onSelectAllChanged(true);
                }
            }
        } else {
            boolean shouldDownload = false;
            if (holder.onlineProjectHelper != null) {
                final ResourceItemData itemData = holder.onlineProjectHelper.getItemData(project);
                // A download is requested only when item data exists and its observing should not
                // resume, i.e. it is not already in progress by that measure.
                shouldDownload = itemData != null && !itemData.resumeObserving();

            }

            if (shouldDownload && holder.listener != null) {
                int position = holder.getBindingAdapterPosition();
                OnlineProjectHelper helper = holder.onlineProjectHelper;
                // The item data is fetched again because the earlier value is scoped to the block
                // above.
                ResourceItemData itemData = helper == null ? null : helper.getItemData(project);
                holder.listener.onDownloadClick(position, itemData);
            }
        }
        // Runs in both modes so the icon or progress ring reflects any download just started.
        holder.updateDownloadState(project);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onMoreClick(ProjectClassifyViewHolder holder, View view) {
        if (holder.listener != null) {
            ImageView iv = holder.getMoreButton();
            holder.listener.onMoreClick(iv, holder.getBindingAdapterPosition(),
                    (holder.project != null && holder.project.isOnlineDemoProject()));
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onItemSelectClick(ProjectClassifyViewHolder holder, String projectId, View view) {
        if (holder.listener != null) {
            if (holder.selectionMode) {
                boolean selected = holder.selectedProjectIds != null && holder.selectedProjectIds.contains(
                        projectId);
                holder.getCheckStateIcon().setSelected(!selected);
                if (selected) {
                    if (holder.selectedProjectIds != null) {
                        holder.selectedProjectIds.remove(projectId);
                    }
                    if (holder.listener != null) {
                        holder.listener.onSelectAllChanged(false);
                    }
                } else {
                    if (holder.selectedProjectIds != null) {
                        holder.selectedProjectIds.add(projectId);
                    }
                    if (holder.listener != null) {
                        holder.listener.onSelectAllChanged(true);
                    }
                }
            } else if (holder.listener != null) {
                holder.listener.onItemRemoved(holder.getBindingAdapterPosition());
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final ImageView getCheckStateIcon() {
        return checkStateIcon;
    }

    public final ImageView getMoreButton() {
        return moreButton;
    }

    public final ImageView getCoverImage() {
        return coverImage;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Has no members; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
