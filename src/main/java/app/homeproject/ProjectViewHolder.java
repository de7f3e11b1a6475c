/*
 * Binds one project row. An online demo project with no local copy gets a cover, a name and a
 * download icon or progress circle. Any other project shows its cover, name, template tag, update
 * date and duration. For a download row, the holder observes the resource item's Float progress
 * LiveData through observeForever. Values below 1 redraw the circle; 1.0 asks the helper to copy
 * the project, and on success the row is rebound as a local project. setProjectHelper must run
 * before bind, otherwise download rows show only the plain icon and never track progress.
 * detachProgress must run on recycle, because forever-observers are not removed automatically.
 */
package app.homeproject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.onlineproject.OnlineProjectHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.project.Project;

import app.download.item.ResourceItemData;
import glide.GlideHelper;
import app.ui.livedata.LiveDataViewHolder;
import app.log.LogDispatcher;
import app.widget.progress.CircleProgressDrawable;
import app.util2.LocalProjectManager;
import app.util2.TimeFormat;

public final class ProjectViewHolder extends LiveDataViewHolder implements Observer<Float> {
    public ProjectAdapter.ItemActionListener listener;
    /**
     * The project currently shown; onChanged replaces it with the copied local project once a
     * download finishes and the copy succeeds.
     */
    public Project project;
    public ImageView coverView;
    public TextView nameView;
    public TextView updateTimeView;
    public TextView durationView;
    public ImageView downloadIcon;
    public ImageButton moreButton;
    /**
     * Created lazily on the first progress value and then reused for later updates of this holder.
     */
    public CircleProgressDrawable downloadDrawable;
    /**
     * The LiveData this holder currently observes forever, or null; it is kept so that exact
     * source can be removed when the row changes or is recycled.
     */
    public LiveData<Float> progressSource;
    public OnlineProjectHelper projectHelper;

    public ProjectViewHolder(ViewGroup parent, LiveData<Object> selection) {
        // The row is inflated without attaching it to the parent, because RecyclerView attaches
        // the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_project, parent, false), selection);
        View cover = this.itemView.findViewById(R.id.iv_project_cover);
        this.coverView = (ImageView) cover;
        View name = this.itemView.findViewById(R.id.tv_project_name);
        this.nameView = (TextView) name;
        View updateTime = this.itemView.findViewById(R.id.tv_update_time);
        this.updateTimeView = (TextView) updateTime;
        View duration = this.itemView.findViewById(R.id.tv_duration);
        this.durationView = (TextView) duration;
        View download = this.itemView.findViewById(R.id.iv_download);
        this.downloadIcon = (ImageView) download;
        View more = this.itemView.findViewById(R.id.btn_more);
        this.moreButton = (ImageButton) more;
    }

    public final void bind(Project item, ProjectAdapter.ItemActionListener listener, ProjectAdapter adapter) {
        this.listener = listener;
        this.project = item;
        // Resets the time, duration and download views first, so a recycled row shows nothing left
        // over from its previous project.
        hideViews();
        if (item.isOnlineDemoProject()) {
            // A demo project already found locally by id is shown as a normal project instead of a
            // download row.
            if (LocalProjectManager.getInstance().getProjectById(item.getProjectId()) == null) {
                bindDownloadView(item);
            } else {
                bindProjectInfo(item);
            }
        } else {
            bindProjectInfo(item);
        }
    }

    @Override
    public void onItemChanged(Object item) {
        super.onItemChanged(item);
    }

    public final void detachProgress() {
        LiveData<Float> liveData = this.progressSource;
        if (liveData != null) {
            liveData.removeObserver(this);
        }
        this.progressSource = null;
    }

    @Override
    public void onChanged(Float progress) {
        LogDispatcher.debug("HomeProjectViewHolder", "onChanged(), progress: " + progress);
        // A finished download is copied into a local project before its info is shown
        if (progress != null && progress == 1.0f) {
            OnlineProjectHelper helper = this.projectHelper;
            if (helper != null) {
                // Stays null when the helper has no resource item for the project, and is passed
                // to copyProject as null in that case.
                String resFilePath = null;
                ResourceItemData resourceItem = helper.getResourceItem(this.project);
                if (resourceItem != null) {
                    resFilePath = resourceItem.getResFilePath();
                }
                // The copy result may arrive after the holder is rebound, so the callback is
                // ignored unless the holder still holds the copied project.
                final Project source = this.project;
                helper.copyProject(this.project, resFilePath, new OnlineProjectHelper.OnCopyListener() {
                    @Override
                    public final void onCopyFinish(boolean success, Project project) {
                        LogDispatcher.debug("HomeProjectViewHolder", "onChange(), onCopyProjectFinish isSuccess: " + success);
                        if (ProjectViewHolder.this.project != source) {
                            return;
                        }
                        if (success) {
                            if (project != null) {
                                ProjectViewHolder projectViewHolder = ProjectViewHolder.this;
                                Float f = progress;
                                projectViewHolder.project = project;
                                projectViewHolder.hideViews();
                                projectViewHolder.bindProjectInfo(project);
                                // Passing the 1.0 value here routes through hideProgress, which
                                // hides the icon, enables the more button and stops observing.
                                projectViewHolder.updateProgress(f, projectViewHolder.project);
                            } else {
                                // A success with no resulting project is handled like a failure:
                                // the download row is redrawn and observation is set up again.
                                ProjectViewHolder.this.bindDownloadView(ProjectViewHolder.this.project);
                                LogDispatcher.debug("HomeProjectViewHolder", "onChange(), onCopyProjectFinish project is null");
                            }
                        } else {
                            ProjectViewHolder.this.bindDownloadView(ProjectViewHolder.this.project);
                        }
                    }
                });
            }
            return;
        }
        updateProgress(progress, this.project);
    }

    public final void observeDownload(Project project) {
        ResourceItemData downloadItem;
        if (this.projectHelper != null && (downloadItem = this.projectHelper.getResourceItem(project)) != null) {
            LiveData<Float> progressLiveData = downloadItem.getProgress();
            // Observation is switched only when the source differs, so the same LiveData is never
            // registered twice; observeForever may call onChanged at once if the LiveData already
            // holds a value.
            if (this.progressSource != progressLiveData) {
                LiveData<Float> liveData = this.progressSource;
                if (liveData != null) {
                    liveData.removeObserver(this);
                }
                this.progressSource = progressLiveData;
                if (progressLiveData != null) {
                    progressLiveData.observeForever(this);
                }
            }
            // When resumeObserving is true, the current value is drawn; otherwise null is passed,
            // which leads to updateDownloadIcon.
            if (downloadItem.resumeObserving()) {
                updateProgress(progressLiveData.getValue(), project);
            } else {
                updateProgress(null, project);
            }
        } else {
            // With no helper or no resource item there is nothing to track, so any old source is
            // released and only the static icon logic runs.
            LiveData<Float> liveData2 = this.progressSource;
            if (liveData2 != null) {
                liveData2.removeObserver(this);
            }
            this.progressSource = null;
            updateDownloadIcon(project);
        }
    }

    public final void setProjectHelper(OnlineProjectHelper projectHelper) {
        this.projectHelper = projectHelper;
    }

    /**
     * For example, null or -0.1 goes to updateDownloadIcon, 0.4 shows the circle at 0.4 with the
     * more button disabled, and 1.0 or more calls hideProgress.
     */
    public final void updateProgress(Float progress, Project project) {
        if (progress != null) {
            if (!(progress < 0.0f)) {
                if (progress >= 1.0f) {
                    hideProgress();
                    return;
                }
                this.downloadIcon.setVisibility(View.VISIBLE);
                if (this.downloadDrawable == null) {
                    Context context = this.downloadIcon.getContext();
                    // The brand and gray colors and the icon sizes come from resources, and the
                    // drawable is built once per holder.
                    this.downloadDrawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand), ContextCompat.getColor(context, R.color.public_color_text_gray), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height), context.getResources().getDimension(R.dimen.audio_common_download_size));
                }
                this.downloadIcon.setImageDrawable(this.downloadDrawable);
                CircleProgressDrawable progressDrawable = this.downloadDrawable;
                if (progressDrawable != null) {
                    progressDrawable.setProgress(progress);
                }
                // The more button stays disabled while a download is in progress; hideProgress or
                // bindProjectInfo enables it again.
                this.moreButton.setEnabled(false);
                return;
            }
        }
        updateDownloadIcon(project);
    }

    public final void hideProgress() {
        this.downloadIcon.setVisibility(View.GONE);
        this.moreButton.setEnabled(true);
        LiveData<Float> liveData = this.progressSource;
        if (liveData != null) {
            liveData.removeObserver(this);
        }
        this.progressSource = null;
    }

    public final void updateDownloadIcon(Project project) {
        ResourceItemData downloadItem;
        boolean isDownloading = false;
        // An item that is downloading hides the icon; otherwise, or with no helper or item, the
        // static download icon is shown.
        if (this.projectHelper != null && (downloadItem = this.projectHelper.getResourceItem(project)) != null && downloadItem.isDownloading()) {
            isDownloading = true;
        }
        if (isDownloading) {
            this.downloadIcon.setVisibility(View.GONE);
            return;
        }
        this.downloadIcon.setVisibility(View.VISIBLE);
        this.downloadIcon.setImageResource(R.drawable.ic_gif_down);
    }

    /**
     * Only the download, time and duration views are hidden; cover and name stay as they were, and
     * bindProjectInfo sets all of them visible again.
     */
    public final void hideViews() {
        this.downloadIcon.setVisibility(View.GONE);
        this.updateTimeView.setVisibility(View.GONE);
        this.durationView.setVisibility(View.GONE);
    }

    public final void bindDownloadView(Project project) {
        if (project == null) {
            LogDispatcher.error("HomeProjectViewHolder", "initDownloadView(), project is null");
            return;
        }
        // The image load uses the application context, so the request is not bound to the row
        // view's context.
        GlideHelper.withContext(this.coverView.getContext().getApplicationContext()).load(project.getCoverPath()).into(this.coverView);
        this.nameView.setText(project.getName());
        observeDownload(project);
        this.moreButton.setOnClickListener(null);
        this.moreButton.setOnClickListener(view -> onDownloadMoreClick(this, view));
        this.itemView.setOnClickListener(null);
        // The lambda captures this project, so a click reports the project bound here even if the
        // field is later replaced.
        this.itemView.setOnClickListener(view -> onDownloadItemClick(this, project, view));
    }

    @SensorsDataInstrumented
    public static final void onDownloadMoreClick(ProjectViewHolder this$0, View it) {
        if (this$0.listener != null) {
            // The position comes from getBindingAdapterPosition, and the last flag is true only
            // for an online demo project.
            this$0.listener.onMoreClick(it, this$0.getBindingAdapterPosition(), this$0.project != null && this$0.project.isOnlineDemoProject());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }

    @SensorsDataInstrumented
    public static final void onDownloadItemClick(ProjectViewHolder this$0, Project project, View it) {
        boolean isStarted = false;
        if (this$0.projectHelper != null) {
            ResourceItemData resourceItemData = this$0.projectHelper.getResourceItem(project);
            // The download click is forwarded only when a resource item exists and resumeObserving
            // is false; observeDownload then runs in every case to attach to the item's progress.
            if (resourceItemData != null && !resourceItemData.resumeObserving()) {
                isStarted = true;
            }
            if (isStarted && this$0.listener != null) {
                this$0.listener.onDownloadClick(this$0.getBindingAdapterPosition(), this$0.projectHelper.getResourceItem(project));
            }
        }
        this$0.observeDownload(project);
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }

    public final void bindProjectInfo(Project project) {
        this.coverView.setVisibility(View.VISIBLE);
        String coverFile = project.getCoverPath();
        if (coverFile != null) {
            GlideHelper.withContext(this.coverView.getContext().getApplicationContext()).load(coverFile).into(this.coverView);
        } else {
            GlideHelper.withContext(this.coverView.getContext().getApplicationContext()).clear(this.coverView);
            this.coverView.setImageDrawable(null);
        }
        this.nameView.setVisibility(View.VISIBLE);
        this.nameView.setText(project.getName());
        // Templates and themes get a tag drawable at the start of the name; 0 means no drawable in
        // the other slots.
        this.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(project.isTemplate() || project.isTheme() ? R.drawable.ic_template_tag : 0, 0, 0, 0);
        this.updateTimeView.setVisibility(View.VISIBLE);
        // The modify time is formatted as year/month/day and placed into the updated_on string.
        this.updateTimeView.setText(this.updateTimeView.getContext().getString(R.string.updated_on, TimeFormat.formatDateWithPattern(project.getModifyTime(), "yyyy/MM/dd")));
        this.durationView.setVisibility(View.VISIBLE);
        this.durationView.setText(TimeFormat.formatDuration(project.getDuration()));
        this.moreButton.setEnabled(true);
        if (!this.moreButton.hasOnClickListeners()) {
            this.moreButton.setOnClickListener(view -> onProjectMoreClick(this, view));
        }
        this.itemView.setOnClickListener(null);
        this.itemView.setOnClickListener(view -> onProjectItemClick(this, view));
    }

    @SensorsDataInstrumented
    public static final void onProjectMoreClick(ProjectViewHolder this$0, View it) {
        if (this$0.listener != null) {
            this$0.listener.onMoreClick(it, this$0.getBindingAdapterPosition(), this$0.project != null && this$0.project.isOnlineDemoProject());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }

    @SensorsDataInstrumented
    public static final void onProjectItemClick(ProjectViewHolder this$0, View it) {
        if (this$0.listener != null) {
            // Only the position is reported; the listener looks up the project itself.
            this$0.listener.onItemClick(it, this$0.getBindingAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(it);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
