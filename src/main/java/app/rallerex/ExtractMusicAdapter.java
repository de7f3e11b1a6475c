/*
 * Runs a RecyclerView list of music items with two row layouts: plain music rows (view type 0) and
 * extracted-audio rows (view type 1), which add a more button. Binding reads each MusicResource's
 * flags (downloaded, downloading, ready, favourite data) to choose which buttons show, and wires
 * taps to favouriting, adding to the project, downloading, renaming, deleting and previewing. A
 * row tap goes through selectPosition, which either previews through the shared AudioPlayerManager
 * or starts a download. A download fetches the URL on an IO thread, starts a download task, and
 * observes it with a DownloadListener. The fields selectedPosition and selectedPath link the
 * highlighted row to what the player is playing, and pendingDownloads records observed downloads
 * so cancelAllDownloads can stop them. Each view holder has its own lifecycle subject, so a URL
 * request follows its row's attach and detach.
 */
package app.rallerex;

import app.ad.dialog.DownloadAdDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base2.AppContext;
import app.ui.base2.BaseObserver;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicListenBean;
import com.soldaza.phone.ui.edit.audio.music.activity.view.AudioWaveView;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;
import com.soldaza.phone.ui.edit.theme.ThemeActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;
import com.cydalin.common.gson.GsonHelper;

import dialog.CommonDialog;

import app.check.EditionChecker;

import app.media3.EditorManager;

import favourite.FavouriteManager;

import glide.GlideHelper;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.LogDispatcher;

import scheduler.MainScheduler;

import app.media4.MediaImporter;
import app.media4.MediaLoader;

import app.ui.ProjectMenuPopup;
import app.ui.RenameProjectDialog;

import app.audio.MusicClipHelper;

import network.NetworkChecker;

import app.resource4.ResourceNode;
import app.resource4.ResourceNodeFactory;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio2.AudioPlayerManager;

import app.resource3.DownloadRequest;
import app.resource3.ResourceManager;

import retrofit2.Response;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableTransformer;

import io.reactivex.schedulers.Schedulers;

import app.util6.ToastUtils;

import app.util2.ClickUtil;
import app.util2.LocalProjectManager;
import app.util2.TimeFormat;

import app.user.ResourceStateManager2;
import app.user.UserStateManager;

import app.core.FileUtils;
import utils.PreferenceUtils;
import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.widget.progress.CircleProgressDrawable;

/**
 * ExtractMusicAdapter
 * 音乐提取页的列表适配器，整合了音乐/提取音乐的item以及不同操作逻辑。
 * 根据关键词高亮显示音乐名称
 *
 */
public class ExtractMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**微搜 关键字*/
    public String keyword;

    /**
     * Used for layout inflation, colors, dimensions, Glide loads and toasts across the adapter.
     */
    public final Context context;

    /**
     * Needed where a FragmentManager or a launching activity is required: showing the download
     * dialog and opening the import screen.
     */
    public final FragmentActivity activity;

    /**
     * Backing list. The update methods replace it with the caller's list itself, without copying,
     * and deleteExtractedAudio removes entries from it in place.
     */
    public List<MusicResource> items;

    /**音乐所处场景*/
    public final String musicScene;

    /**
     * 是否开启了 “导入模式”，点击添加会进入导入媒体页面
     */
    public boolean importMode;

    /**是否添加到主题*/
    public boolean themeMode;

    /**
     * The path or URL handed to the player for the current preview. Binding compares it with the
     * player's data source to decide whether a selected row shows a live waveform and the pause
     * icon. Empty or null means no preview.
     */
    public String selectedPath;

    /**
     * Adapter index of the highlighted row, or -1 for none. It indexes items, so it has to be
     * reset or recomputed whenever items is replaced.
     */
    public int selectedPosition = -1;

    /**
     * Read only in onDownloadFinished. It gates the automatic preview after a download ends;
     * previews started from a tap in selectPosition do not check it.
     */
    public boolean playEnabled = true;

    /**
     * Looks up the row's views once, so rebinds reuse the same references. Extracted-audio rows
     * reuse this through ExtractViewHolder.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public ImageView proBadge;
        public ImageView playButton;
        public TextView nameText;
        public TextView timeText;
        public AudioWaveView waveView;
        public LinearLayout trimBar;
        public AppCompatImageButton favouriteButton;
        public ImageView downloadButton;
        public AppCompatImageButton addButton;

        /**
         * Receives this row's attach and detach events as activity events, so Rx chains composed
         * with bindToLifecycle are ended by the row's later events rather than the activity's.
         */
        public final PublishSubject<ActivityEvent> lifecycleSubject = PublishSubject.create();

        public MusicViewHolder(View itemView) {
            super(itemView);
            downloadButton = itemView.findViewById(R.id.btn_audio_common_item_download);
            thumbnailView = itemView.findViewById(R.id.iv_audio_extract_thumbnail);
            proBadge = itemView.findViewById(R.id.iv_featured_pro);
            playButton = itemView.findViewById(R.id.iv_audio_extract_pause);
            nameText = itemView.findViewById(R.id.tv_audio_extract_name);
            timeText = itemView.findViewById(R.id.tv_audio_extract_select_time);
            favouriteButton = itemView.findViewById(R.id.btn_audio_extract_favourite);
            addButton = itemView.findViewById(R.id.btn_audio_extract_add);
            waveView = itemView.findViewById(R.id.music_audio_wave);
            trimBar = itemView.findViewById(R.id.ll_trim_bar);
        }

        /**
         * Used by startDownload on the URL request, so a request started while the row is attached
         * is cut off by a later lifecycle event of that same row.
         */
        public final <T> ObservableTransformer<T, T> bindToLifecycle() {
            return RxLifecycleAndroid.bindActivity(lifecycleSubject);
        }

        /**
         * Forwards the event first, so streams bound to the subject see DESTROY before onDestroy
         * runs.
         */
        public void onLifecycleEvent(ActivityEvent event) {
            lifecycleSubject.onNext(event);
            if (ActivityEvent.DESTROY.equals(event)) {
                onDestroy();
            }
        }

        /**
         * Called after a DESTROY event; it currently does nothing, so it is the place to release
         * per-row resources.
         */
        public void onDestroy() {

        }
    }

    /**
     * Row for extracted audio (view type 1). Its more button opens the rename and delete menu
     * through showItemMenu.
     */
    public class ExtractViewHolder extends MusicViewHolder {
        public ImageView moreButton;
        public ExtractViewHolder(View itemView) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.btn_audio_extract_more);
        }
    }

    /**
     * Starts with an empty list; rows appear only after one of the update methods supplies items.
     */
    public ExtractMusicAdapter(Context context, FragmentActivity activity, String musicScene) {
        this.context = context;
        this.items = new ArrayList<>();
        this.musicScene = musicScene;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the extracted-audio layout; every other value, including 0, falls back
        // to the plain music layout.
        if (viewType == 1) {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_music_extract, parent, false);
            return new ExtractViewHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
            return new MusicViewHolder(rootView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item, so the casts in onBindViewHolder depend on
        // onCreateViewHolder having built the matching holder class for that same value.
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MusicResource audioResource = items.get(position);
        MusicViewHolder holder;
        // Both branches end as a MusicViewHolder; the cast to ExtractViewHolder only checks that
        // type-1 rows really got the subclass.
        if (getItemViewType(position) == 1) {
            holder = (ExtractViewHolder) viewHolder;
        } else {
            holder = (MusicViewHolder) viewHolder;
        }

        String nameStr;
        // A debug preference puts the resource id in front of the title: id 42 with title Rain
        // shows as 42_Rain. The keyword highlight then runs over that combined text.
        if (PreferenceUtils.getBoolean("debug_tool_enable_resid", false)) {
            nameStr = audioResource.resId + "_" + audioResource.title;
        } else {
            nameStr = audioResource.title;
        }
        holder.nameText.setText(highlightKeyword(Color.RED, nameStr, keyword));

        // An empty cover URL falls back to the resource's default cover; the Object casts let
        // either value type reach Glide's load.
        Object thumbnail = TextUtils.isEmpty(audioResource.cover) ?
                (Object) audioResource.defaultCover : (Object) audioResource.cover;
        GlideHelper.withContext(context)
                .load(thumbnail)
                .placeholder(R.drawable.music_default)
                .skipMemoryCache(false)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnailView);

        // The selected row gets the trim bar, a scrolling marquee title and a "played | total"
        // time. Holders are recycled, so the else branch has to undo every change made here, or a
        // reused row would keep the selected look.
        if (selectedPosition == position) {
            holder.trimBar.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(context.getColor(R.color.public_color_292929));
            holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.nameText.setSelected(true);
            holder.timeText.setText(TimeFormat.formatClockFromMs(audioResource.playPosition) + " | " + TimeFormat.formatClockFromMs(audioResource.duration));
            holder.playButton.setBackgroundColor(Color.parseColor("#B3333333"));
            // Only when the player is playing this row's path does the bind attach the waveform
            // and register a progress listener. With no path, or a different source, the row just
            // shows the play icon.
            if (TextUtils.isEmpty(selectedPath)) {
                holder.playButton.setImageResource(R.drawable.ic_preview_audio_play);
            } else if (selectedPath.equals(AudioPlayerManager.getInstance().getDataSource())) {
                bindWaveform(audioResource, holder.waveView);
                // Sends player progress to this holder's waveform and time text, using the
                // position captured at this bind.
                AudioPlayerManager.getInstance().setProgressListener((progress, extra) -> {
                    onPlayProgress(holder, position, progress, extra);
                });
                if (AudioPlayerManager.getInstance().isPaused()) {
                    holder.playButton.setImageResource(R.drawable.ic_preview_audio_play);
                } else {
                    holder.playButton.setImageResource(R.mipmap.preview_audio_pause);
                }
            } else {
                holder.playButton.setImageResource(R.drawable.ic_preview_audio_play);
            }
        } else {
            holder.itemView.setBackground(null);
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            holder.nameText.setSelected(false);
            holder.trimBar.setVisibility(View.GONE);
            holder.timeText.setText(TimeFormat.formatClockFromMs(audioResource.duration));
            holder.playButton.setBackground(null);
            // Clears both bitmap and drawable, so a recycled row that was selected shows no play
            // icon at all.
            holder.playButton.setImageBitmap(null);
            holder.playButton.setImageDrawable(null);
        }

        // These tags record which position a view was last bound to. updatePlayProgress compares
        // them, so progress for an old position does not land on a holder that now shows another
        // row.
        holder.timeText.setTag("position:" + position);
        holder.playButton.setTag("position:" + position);

        // Download state only applies to plain music rows; extracted-audio rows skip it and keep
        // whatever download-button state their layout gives.
        if (getItemViewType(position) == 0) {
            holder.downloadButton.setTag("position:" + position);
            if (audioResource.downloaded) {
                holder.downloadButton.setVisibility(View.GONE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // The states are tested in order: downloaded, downloading, ready, then not downloaded.
            // A resource flagged both downloaded and downloading therefore shows as downloaded.
            if (audioResource.downloaded) {
                //本地: 收藏+添加；
                holder.addButton.setVisibility(View.VISIBLE);
                holder.favouriteButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.downloadButton.setImageResource(R.drawable.icon20_download);
            } else if (audioResource.downloading) {
                //下载中，更新进度UI
                holder.addButton.setVisibility(View.GONE);
                holder.favouriteButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                // The circle is redrawn only if the user asked to see progress. Otherwise the
                // download button keeps the image it already had.
                if (audioResource.showProgress) {
                    showDownloadProgress(holder.downloadButton, audioResource.progress);
                }
                // Hooks a fresh DownloadListener, tied to this holder's views, to the resource's
                // stored download data, so a rebound row keeps receiving progress and completion.
                observeDownload(audioResource, audioResource.destData, holder.itemView, position, holder.downloadButton, audioResource.notifyOnDone);
            } else if (audioResource.ready) {
                //可应用: 收藏+添加；
                holder.addButton.setVisibility(View.VISIBLE);
                holder.favouriteButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            } else {
                //未下载: 下载；
                holder.addButton.setVisibility(View.GONE);
                holder.favouriteButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setImageResource(R.drawable.icon20_download);
            }
        }

        // Update button state according to favourite data.
        if (audioResource.audioType == 5) {
            // Audio type 5 hides the favourite button but keeps its space. Like the other branch,
            // this overrides the visibility chosen by the download state above.
            holder.favouriteButton.setVisibility(View.INVISIBLE);
        } else {
            // For any other type the button is shown even where the download state hid it. For
            // example, a not-downloaded row ends up with a visible favourite button.
            holder.favouriteButton.setVisibility(View.VISIBLE);
            if (audioResource.favoriteData != null) {
                holder.favouriteButton.setImageResource(R.drawable.ic_favourite_press);
            } else {
                holder.favouriteButton.setImageResource(R.drawable.ic_favourite_normal);
            }
        }

        // Passes the negated pro flag and a 15 dp size converted to pixels for this screen; what
        // the badge shows for these values is decided by ResourceStateManager2.
        ResourceStateManager2.getInstance().applySingleBadge(holder.proBadge,
                !audioResource.isPro(),
                false,
                ScreenUtils.dpToPx(context, 15));

        // Listeners are set on every bind, so the lambdas capture this bind's resource and holder
        // rather than those of a row the holder showed before.
        holder.addButton.setOnClickListener(v -> onAddClicked(audioResource, v));
        holder.favouriteButton.setOnClickListener(v -> onFavouriteClicked(audioResource, holder, v));
        // Only plain rows get a download click listener here.
        if (getItemViewType(position) == 0) {
            holder.downloadButton.setOnClickListener(v ->
                    onDownloadClicked(audioResource, position, holder, v)
            );
        }

        if (getItemViewType(position) == 1) {
            ExtractViewHolder extractViewHolder = (ExtractViewHolder) holder;
            extractViewHolder.moreButton.setOnClickListener(v ->
                    onMoreClicked(extractViewHolder, audioResource, position, v));
        }

        // The position is captured at bind time, so a tap uses the index from the last bind.
        holder.itemView.setOnClickListener(v -> onItemClicked(position, holder, v));
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // START on attach begins a new lifecycle cycle for the row's subject.
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            viewHolder.onLifecycleEvent(ActivityEvent.START);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof MusicViewHolder) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            viewHolder.onLifecycleEvent(ActivityEvent.STOP);
            // When the adapter has no registered data observers, as after it is detached from its
            // RecyclerView, detaching also sends DESTROY, which runs the holder's onDestroy.
            if (!hasObservers()) {
                viewHolder.onLifecycleEvent(ActivityEvent.DESTROY);
            }
        }
    }

    private void onPlayProgress(MusicViewHolder holder, int position, long progress, String extra) {
        // The waveform change is posted to the view's message queue, like the icon and text
        // changes inside updatePlayProgress.
        holder.waveView.post(() -> setHolderWaveProgress(holder, progress));
        updatePlayProgress(position, progress, holder.playButton, holder.timeText);
    }

    @SensorsDataInstrumented
    private void onAddClicked(MusicResource audioResource, View view) {
        TrackEventUtils.trackClick("audio_data", "button", "audio_add");
        addMusicToProject(audioResource);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onFavouriteClicked(MusicResource audioResource, MusicViewHolder holder, View view) {
        // Toggles the favourite. An existing record is deleted and cleared. Otherwise a record of
        // type 8 is added and the returned value is stored, so the next tap deletes it.
        if (audioResource.favoriteData != null) {
            FavouriteManager.getInstance().delete(audioResource.favoriteData);
            audioResource.favoriteData = null;
            holder.favouriteButton.setImageResource(R.drawable.ic_favourite_normal);
        } else {
            // The pressed icon is set before the add call, so the button changes even if the add
            // is slow.
            holder.favouriteButton.setImageResource(R.drawable.ic_favourite_press);
            String userId = String.valueOf(UserStateManager.getInstance().getUserId());
            String extra = null;
            // Extra JSON is stored for resources not yet downloaded and for every item in the
            // extract scene. A downloaded item in any other scene is favourited by id and user
            // only.
            if (!audioResource.downloaded || "extract".equals(musicScene)) {
                extra = buildFavouriteJson(audioResource);
            }
            audioResource.favoriteData = FavouriteManager.getInstance().add(8, audioResource.resId, userId, extra);
            trackMusicEvent(audioResource, "audio_music_favorite");
        }
        // Posted in both branches, so observers of this key see removals as well as additions.
        LiveEventBus.get("MusicFavouriteListChange").post(audioResource);

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onDownloadClicked(MusicResource audioResource, int position, MusicViewHolder holder, View view) {
        // A fast repeat tap is dropped, but the click is still reported to the analytics helper
        // before returning.
        if (ClickUtil.isFastClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        handleDownloadOrPreview(audioResource, position, holder);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * 更多
     */
    @SensorsDataInstrumented
    private void onMoreClicked(ExtractViewHolder holder, MusicResource audioResource, int position, View view) {
        showItemMenu(holder.moreButton, audioResource, position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onItemClicked(int position, MusicViewHolder holder, View view) {
        selectPosition(position, holder);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public final void showRenameDialog(String musicName, int position, MusicResource audioResource) {
        RenameProjectDialog renameProjectDialog = new RenameProjectDialog(context);
        // An empty name is prefilled with the current time in milliseconds followed by _audio.
        renameProjectDialog.setNameText(TextUtils.isEmpty(musicName) ? (System.currentTimeMillis() + "_audio") : musicName);
        renameProjectDialog.setNameHint(context.getString(R.string.rename_project_tip));
        // The dialog stays open until renameAudio succeeds, which dismisses it; a failed rename
        // leaves it showing for another try.
        renameProjectDialog.setOnRenameListener(newName -> {
            renameAudio(audioResource, position, renameProjectDialog, newName);
        });
        renameProjectDialog.show();
    }

    private void renameAudio(MusicResource audioResource, int position, RenameProjectDialog renameProjectDialog, String newName) {
        // The new path comes from the title: every occurrence of the old title in the file name is
        // replaced. For example, title Song in file Song.mp3 renamed to Tune gives Tune.mp3.
        File file = new File(audioResource.path);
        // Only the file name takes the new name; the folders of the path stay as they are.
        String newPath = new File(file.getParent(), file.getName().replace(audioResource.title, newName)).getPath();
        // A rename that fails, or that would replace another file of the new name, leaves the
        // path and name as they were, and the dialog open.
        if (file.exists() && (new File(newPath).exists() && !newPath.equalsIgnoreCase(audioResource.path) || !file.renameTo(new File(newPath)))) {
            // A missing file skips this check, so only the stored path and title change. A change
            // of case only, such as song.mp3 to Song.mp3, passes because the target equals the
            // current path when case is ignored.
            return;
        }
        // A png beside the audio, at the path with mp3 replaced by png, is moved to the matching
        // new name if it exists; the audio rename above does not depend on it.
        File imageFile = new File(audioResource.path.replace("mp3", "png"));
        if (imageFile.exists()) {
            imageFile.renameTo(new File(newPath.replace("mp3", "png")));
        }
        audioResource.path = newPath;
        audioResource.title = newName;
        // Rebinds only this row and announces the new name before closing the dialog.
        notifyItemChanged(position);
        LiveEventBus.get("MusicFavouriteNameChange").post(audioResource);
        renameProjectDialog.dismiss();
    }

    /**
     * Reports the event twice: once as a hand-built string under the Audio_Data category, and once
     * as a JSONObject. In both, the pro flag is sent as the text 1 or 0.
     */
    public final void trackMusicEvent(MusicResource audioResource, String eventName) {
        StringBuffer buffer = new StringBuffer();
        final String is_pro_music = String.valueOf(audioResource.isPro() ? 1 : 0);
        TrackEventUtils.trackEvent("Audio_Data",
                eventName,
                buffer.append("{\"music_id\":\"").append(audioResource.resId)
                        .append(",\"music_name\":\"").append(audioResource.title)
                        .append(",\"music_scene\":\"").append(musicScene)
                        .append(",\"is_pro_music\":").append(is_pro_music).append("}")
                        .toString()
        );
        // A JSONException here only skips the second report; the first has already been sent.
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put("music_id", audioResource.resId);
            extraJson.put("music_name", audioResource.title);
            extraJson.put("music_scene", musicScene);
            extraJson.put("is_pro_music", is_pro_music);
            TrackEventUtils.trackEvent(eventName, extraJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces list and keyword. selectedPosition is kept as an index into the new list unless
     * clearSelection is set. selectedPath is never changed here, so a playing preview keeps its
     * path.
     */
    public void updateListKeepSelection(ArrayList<MusicResource> musicResources, String keyword, boolean clearSelection) {
        this.keyword = keyword;
        items = musicResources;
        if (clearSelection) {
            selectedPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike updateListKeepSelection, this rebuilds selectedPosition from selectedPath. It is
     * reset to -1, then set to the index of an item whose path equals selectedPath. For example,
     * selectedPath /a.mp3 in the list [b.mp3, a.mp3] gives 1.
     */
    public void updateListWithKeyword(ArrayList<MusicResource> musicResources, String keyword, boolean clearSelection) {
        this.keyword = keyword;
        items = musicResources;

        selectedPosition = -1;
        if (clearSelection) {
            // With the path cleared, the loop below finds nothing, so the selection ends at -1.
            selectedPath = "";
        }
        if (!TextUtils.isEmpty(selectedPath)) {
            for (MusicResource audioResource : musicResources) {
                if (selectedPath.equals(audioResource.path)) {
                    selectedPosition = musicResources.indexOf(audioResource);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void updateListKeepKeyword(ArrayList<MusicResource> musicResources, boolean clearSelection) {
        // Passes an empty keyword, so the previous keyword is dropped; the selection index is kept
        // unless clearSelection is set.
        updateListKeepSelection(musicResources, "", clearSelection);
    }

    public void clearSelectedPath() {
        // Only the path is cleared; selectedPosition and the player are left as they are.
        selectedPath = "";
    }

    public final void bindWaveform(MusicResource audioResource, AudioWaveView waveView) {
        // The waveform reads selectedPath, not the resource's own path, so selectedPath must be
        // set first, as startPreview does. Dragging the waveform seeks the player and stores the
        // value as startUs.
        waveView.setAudioPath(selectedPath, audioResource.playPosition, audioResource.duration);
        waveView.setOnValueChangeListener(value -> seekPreview(audioResource, value));
    }

    public final String buildFavouriteJson(MusicResource audioResource) {
        // Builds the JSON by string concatenation, with every value quoted, numbers included. For
        // example, duration 5000 becomes "musicDuration":"5000".
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"musicName\":\"").append(audioResource.title).append("\",");
        builder.append("\"musicCover\":\"").append(audioResource.cover).append("\",");
        builder.append("\"musicDuration\":\"").append(audioResource.duration).append("\",");
        builder.append("\"musicPath\":\"").append(audioResource.path).append("\",");
        builder.append("\"resourceID\":\"").append(audioResource.resId).append("\",");
        builder.append("\"audioType\":\"").append(audioResource.audioType).append("\",");
        builder.append("\"type\":\"").append(audioResource.type).append("\",");
        builder.append("\"source\":\"").append(audioResource.source).append("\"");
        builder.append("}");
        return builder.toString();
    }

    public final void observeDownload(MusicResource audioResource, LiveData downloadData, View containerView, int position, ImageView iconView, boolean autoPreview) {
        // Records the resource under its row position so cancelAllDownloads can reach it; a later
        // download at the same position replaces the entry. Null data is still passed on, but it
        // is not recorded.
        if (downloadData != null) {
            pendingDownloads.put(position, audioResource);
        }
        audioResource.observeDownload(
                downloadData,
                new DownloadListener(this, audioResource, containerView, position, iconView),
                autoPreview
        );
    }

    /**
     * 刷新当前选中的item
     */
    public void refreshPlayingItem() {
        // With no selection (-1) nothing is rebound.
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void cancelAllDownloads() {
        // Calls cancel on each recorded resource, then empties the map, so a second call does
        // nothing.
        if (pendingDownloads.size() > 0) {
            for (MusicResource pendingDownload : pendingDownloads.values()) {
                pendingDownload.cancel();
            }
        }
        pendingDownloads.clear();
    }

    public void setImportMode(boolean importMode) {
        this.importMode = importMode;
    }

    public void setThemeMode(boolean themeMode) {
        this.themeMode = themeMode;
    }

    /**
     * Keyed by adapter position. Entries are removed only by cancelAllDownloads, so finished
     * downloads stay in the map until then.
     */
    public final Map<Integer, MusicResource> pendingDownloads = new HashMap<>();

    /**
     * Holder of the row that last started a download; the dialog's retry reselects that row.
     */
    public MusicViewHolder currentHolder;
    /**
     * Resource of the last download or progress tap; the dialog's cancel stops this one.
     */
    public MusicResource currentMusic;
    /**
     * Created only in the lite edition and kept for reuse. DownloadListener checks it for null to
     * decide whether progress and completion go through the dialog.
     */
    public DownloadAdDialog downloadDialog;

    public final void handleDownloadOrPreview(MusicResource audioResource, int position, MusicViewHolder holder) {
        // A tap on the download button either starts a download with no auto preview, or, if one
        // is already running, swaps in a circular progress icon at the stored value. In that
        // second case it also sets showProgress, so later rebinds keep drawing the circle.
        currentMusic = audioResource;
        if (!audioResource.downloading) {
            startDownload(position, audioResource, holder.itemView, holder.downloadButton, false, true, holder);
        } else {
            audioResource.showProgress = true;
            CircleProgressDrawable drawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand), ContextCompat.getColor(context, R.color.public_color_text_gray), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height), context.getResources().getDimension(R.dimen.audio_common_download_size));
            holder.downloadButton.setImageDrawable(drawable);
            showDownloadProgress(holder.downloadButton, audioResource.progress);
        }
    }

    /**
     * Row taps call this with autoPreview true and downloadOnly false; button taps use false and
     * true. showProgress copies downloadOnly, so only button-started downloads show the circle at
     * once.
     */
    public final void startDownload(int position, MusicResource audioResource, View containerView, ImageView iconView, boolean autoPreview, boolean downloadOnly, MusicViewHolder holder) {
        currentMusic = audioResource;
        audioResource.showProgress = downloadOnly;
        currentHolder = holder;
        // Without a connection nothing starts: only currentMusic, currentHolder and showProgress
        // have been updated, and downloading keeps its old value.
        if (NetworkChecker.isConnected(context)) {
            // Set before the request so that fetchMusicUrl can check it when the response arrives;
            // a cancel made in between is then seen.
            audioResource.downloading = true;
            trackMusicEvent(audioResource, "audio_music_download");
            if (downloadOnly) {
                showDownloadProgress(iconView, audioResource.progress);
            }
            // In the lite edition one dialog is created and reused. Its listeners read
            // currentHolder and currentMusic at tap time, so they act on the latest download, not
            // the one that created the dialog.
            if (EditionChecker.isLiteEdition()) {
                if (downloadDialog == null) {
                    downloadDialog = DownloadAdDialog.newInstance();
                    downloadDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                        @Override
                        public void onRetry() {
                            if (currentHolder != null) {
                                // getBindingAdapterPosition can return NO_POSITION (-1) for a
                                // holder no longer bound; selectPosition's range check then
                                // ignores the retry.
                                selectPosition(currentHolder.getBindingAdapterPosition(), currentHolder);
                            }

                        }

                        @Override
                        public void onCancel() {
                            if (currentMusic != null) {
                                // The flag is cleared before cancel, so a URL response arriving
                                // later does not go on to start a download task.
                                currentMusic.downloading = false;
                                currentMusic.cancel();
                            }
                        }
                    });
                }
                downloadDialog.showWithIconUrl(activity.getSupportFragmentManager(), audioResource.cover);
            }
            // The URL request blocks, so it runs on the IO scheduler and results come back on the
            // main scheduler. bindToLifecycle ends the chain with the row's lifecycle.
            Observable
                    .<MusicListenBean>create(emitter -> {
                        fetchMusicUrl(audioResource, emitter);
                    })
                    .compose(holder.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(MainScheduler.getMainScheduler())
                    .subscribe(new BaseObserver<MusicListenBean>() {
                        @Override
                        public void onNext(MusicListenBean musicListenBean) {
                            if (musicListenBean != null) {
                                // Resets audioType to 0 and keeps the URL, so a tap during the
                                // download can preview the stream through selectPosition.
                                audioResource.audioType = 0;
                                audioResource.url = musicListenBean.getUrl();
                                if (downloadOnly) {
                                    // do nothing
                                } else {
                                    // A stream preview starts only if this row is still selected
                                    // when the URL arrives. If the user tapped row 3 and then row
                                    // 5, row 3 gets no preview.
                                    if (selectedPosition == position) {
                                        startPreview(audioResource, containerView, position, audioResource.url);
                                    }
                                }
                                audioResource.downloading = true;
                                // The task is started under resId with a request node carrying the
                                // pro type and report data; the returned LiveData is then observed
                                // for this row's views.
                                ResourceNode resourceNode = buildMusicRequest(audioResource, audioResource.url);
                                LiveData data = audioResource
                                        .downloadManager
                                        .startTask(audioResource.resId, new DownloadRequest(AppContext.getContext(), audioResource.url, audioResource.cover, audioResource.title, 2, 1), resourceNode);
                                observeDownload(audioResource, data, containerView, position, iconView, autoPreview);
                            } else {
                                iconView.setImageResource(R.drawable.icon20_download);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed or unsuccessful URL request ends here. Clearing downloading
                            // lets the next tap start over from the URL request.
                            audioResource.downloading = false;
                            iconView.setImageResource(R.drawable.icon20_download);
                        }
                    });
        }
    }

    /**
     * Runs the request synchronously on the subscribing thread. An exception from the call, and a
     * failed or empty response, each end in onError, each guarded by isDisposed. A successful body
     * is emitted only after downloading is checked again.
     */
    private static void fetchMusicUrl(MusicResource audioResource, ObservableEmitter<MusicListenBean> emitter) throws Exception {
        Response<MarkCloudBaseRes<MusicListenBean>> response = null;
        try {
            response = NewMarketCallFactory.getInstance().getMusicUrl(audioResource.resId, audioResource.source, audioResource.type).execute();
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
        if (response != null && response.isSuccessful() && response.body() != null) {
            MarkCloudBaseRes<MusicListenBean> body = response.body();
            if (!audioResource.downloading) {
                emitter.onNext(null);
            } else {
                emitter.onNext(body.getData());
            }
        } else {
            if (!emitter.isDisposed()) {
                emitter.onError(new RuntimeException("request music url fail!"));
            }
        }
    }

    /**
     * Marks the resource downloaded and switches the row to the favourite and add buttons by
     * looking up its views directly. A resource already favourited is added again with the full
     * JSON extra.
     */
    public final void onDownloadFinished(MusicResource audioResource, View containerView, boolean autoPreview, int position) {
        audioResource.markDownloaded();
        ((ImageView) containerView.findViewById(R.id.btn_audio_extract_favourite)).setVisibility(View.VISIBLE);
        ((ImageView) containerView.findViewById(R.id.btn_audio_extract_add)).setVisibility(View.VISIBLE);
        ((ImageView) containerView.findViewById(R.id.btn_audio_common_item_download)).setVisibility(View.GONE);
        trackMusicEvent(audioResource, "audio_music_download_suc");
        if (audioResource.favoriteData != null) {
            FavouriteManager.getInstance().add(8, audioResource.resId, String.valueOf(UserStateManager.getInstance().getUserId()), buildFavouriteJson(audioResource));
        }
        // Only the favourite scene posts the download-success event.
        if ("favourite".equals(musicScene)) {
            LiveEventBus.get("MusicDownloadSuc").post(audioResource);
        }
        // The automatic preview needs all of these: it was asked for, this row is still selected,
        // the player still holds selectedPath (the stream), and playback is enabled. It then moves
        // the preview to the local file path.
        if (autoPreview && position == selectedPosition && !TextUtils.isEmpty(selectedPath) && selectedPath.equals(AudioPlayerManager.getInstance().getDataSource()) && playEnabled) {
            startPreview(audioResource, containerView, position, audioResource.path);
        }
    }

    public final void addMusicToProject(MusicResource audioResource) {
        // The checks run in order, each ending with a toast and a return: the file exists, the
        // format is supported, the duration is positive. A pro item still goes ahead after its
        // toast.
        if (!FileUtils.exists(audioResource.path)) {
            ToastUtils.show(context, ResourceUtils.getString(R.string.music_file_no_available));
            return;
        }
        if (!MediaLoader.isSupportedMusic(audioResource.path)) {
            ToastUtils.show(context, R.string.unsupported_format);
            return;
        }
        if (audioResource.duration <= 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.audio_toast_view_layout, null);
            String text = ResourceUtils.getString(R.string.show_video_failure);
            int yoffset = 16;
            ToastUtils.showView(context, view, text, 0, yoffset, 0, 0);
            return;
        }

        if (audioResource.isPro()) {
            ToastUtils.show(context, R.string.add_music_pro_toast);
        }

        // Theme mode passes path, cover, title, duration and trim range to the theme screen, asks
        // the music screen to close, and skips the import below.
        if (themeMode) {
            ThemeActivity.openWithMusic(context, audioResource.path, audioResource.cover, audioResource.title, audioResource.duration, audioResource.startUs, audioResource.endUs);
            LiveEventBus.get("CloaseMusicActivityForResult").post(true);
            return;
        }
        MediaResourceInfo resource = null;
        File audioFile = new File(audioResource.path);
        // The file is checked again. If it disappeared after the first check, resource stays null
        // and the final toast is shown.
        if (audioFile.exists()) {
            resource = new MediaResourceInfo();
            resource.type = 8;
            resource.audioType = audioResource.audioType;
            resource.id = audioResource.resId;
            resource.path = audioResource.path;
            resource.startUs = audioResource.startUs;
            resource.endUs = audioResource.endUs > 0 ? audioResource.endUs : audioResource.duration; // no trim end chosen: the whole song
            // The audio path also serves as the cover path of the media entry.
            resource.coverPath = resource.path;
            resource.name = audioResource.title;
            resource.duration = audioResource.duration;
            resource.isPro = audioResource.isPro();
        } else {
            LogDispatcher.error("1718test", "extractMusic: !audioFile.exists()");
        }

        int is_pro_music = audioResource.isPro() ? 1 : 0;
        if (resource != null) {
            // Import mode replaces the importer's list with this one resource and opens the import
            // screen. The extra add-import events are sent only for sources 6 and 1.
            if (importMode) {
                int source = audioResource.source;
                if (source == 6 || source == 1) {

                    TrackEventUtils.trackEvent("Audio_Data",
                            "audio_music_add_import",
                            "{\"music_id\":\"" + audioResource.resId + "\",\"music_name\":\"" + audioResource.title + "\",\"is_pro_music\":" + is_pro_music + "}");
                    try {
                        JSONObject extraJson = new JSONObject();
                        extraJson.put("music_id", audioResource.resId);
                        extraJson.put("music_name", audioResource.title);
                        extraJson.put("music_scene", musicScene);
                        extraJson.put("is_pro_music", is_pro_music + "");
                        TrackEventUtils.trackEvent("audio_music_add_import", extraJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                MediaImporter.getDefault().setResources(Arrays.asList(resource));
                AddResourceActivity.launch(activity);
                LiveEventBus.get("CLOSEMUSICACTIVITY").post(true);
            } else {
                // Otherwise the music goes straight into the current project. On success, an undo
                // step is named, both events are sent, and the music screen is asked to close.
                boolean add = MediaImporter.getDefault().addMusicResource(resource, is_pro_music == 1, musicScene);
                if (add) {
                    EditorManager.getEditManager().pushUndoName(ResourceUtils.getString(R.string.edit_operation_add_music));
                    TrackEventUtils.trackEvent("Audio_Data",
                            "audio_music_add",
                            "{\"music_id\":\"" + audioResource.resId + "\",\"music_name\":\"" + audioResource.title + "\",\"music_scene\":\"" + musicScene + "\",\"is_pro_music\":" + is_pro_music + "}");
                    try {
                        JSONObject extraJson = new JSONObject();
                        extraJson.put("music_id", audioResource.resId);
                        extraJson.put("music_name", audioResource.title);
                        extraJson.put("music_scene", musicScene);
                        extraJson.put("is_pro_music", is_pro_music + "");
                        TrackEventUtils.trackEvent("audio_music_add", extraJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LiveEventBus.get("CLOSEMUSICACTIVITY").post(true);
                } else {
                    LogDispatcher.error("1718test", "extractMusic: addMusicResourceToProject err");
                    // On failure with no open project, the resource is queued in the importer and
                    // the music screen still closes. With an open project, only the error is
                    // logged.
                    if (LocalProjectManager.getInstance().getCurrentProject() == null) {
                        LogDispatcher.error("1718test", "extractMusic: setCur and finish");
                        MediaImporter.getDefault().setResources(Arrays.asList(resource));
                        LiveEventBus.get("CLOSEMUSICACTIVITY").post(true);
                    }
                }
            }
        } else {
            ToastUtils.show(context, ResourceUtils.getString(R.string.music_file_no_available));
        }
    }

    public final ResourceNode buildMusicRequest(MusicResource audioResource, String url) {
        // subType is 2 for pro music and 1 otherwise. The resource's extra is serialized as the
        // favourite payload, and a map of category 0, from-source 1 and the music source as report
        // data.
        int subType = audioResource.isPro() ? 2 : 1;
        String favourite = GsonHelper.toJson(audioResource.extra);

        String userId = String.valueOf(UserStateManager.getInstance().getUserId());
        Map<String, Object> sources = new HashMap<>();
        sources.put("extra_key_category_id", 0);
        sources.put("extra_key_from_source", 1);
        sources.put("extra_key_music_source", audioResource.source);
        String reportData = GsonHelper.toJson(sources);
        ResourceNodeFactory factory = ResourceManager.getInstance().getMusicModule();
        return factory.createNode(audioResource.resId, subType, url, audioResource.cover, audioResource.title, 1, favourite, userId, reportData, "4", audioResource.resId);
    }

    public final void showItemMenu(final View anchorView,
                              final MusicResource audioResource,
                              final int position) {
        // The menu is built with this row's position, which comes back as menuPosition. The
        // duplicate entry is hidden, and the menu is shown dimmed with a 16 dp value.
        ProjectMenuPopup popup = new ProjectMenuPopup(context, position);
        popup.hideDuplicateOption();
        popup.setOnMenuActionListener((action, menuPosition) -> handleItemMenuAction(popup, audioResource, action, menuPosition));
        popup.showDimmed(anchorView, ScreenUtils.dpToPx(context, 16));
    }

    private void handleItemMenuAction(ProjectMenuPopup popup,
                                      MusicResource audioResource,
                                      int action,
                                      int menuPosition) {
        // Only rename and delete are handled. Other actions are ignored.
        switch (action) {
            case ProjectMenuPopup.ACTION_RENAME:
                // The popup is dismissed before the next dialog opens, so only one is on screen.
                popup.dismiss();
                showRenameDialog(audioResource.title, menuPosition, audioResource);
                TrackEventUtils.trackEvent("Audio_Data",
                        "audio_music_opeartion",
                        "rename"
                );
                TrackEventUtils.trackClick("audio_music_opeartion", "button", "rename");
                break;
            case ProjectMenuPopup.ACTION_DELETE:
                popup.dismiss();
                // Deletion waits for confirmation; only the positive button deletes.
                showDeleteConfirm(menuPosition);
                TrackEventUtils.trackEvent("Audio_Data",
                        "audio_music_opeartion",
                        "delete"
                );
                TrackEventUtils.trackClick("audio_music_opeartion", "button", "delete");
                break;
            default:
                break;
        }
    }

    public final void showDeleteConfirm(final int pos) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setTitle(R.string.menu_delete_tip)
                .setMessage(R.string.whether_to_delete_extract_audio_tip)
                .setPositiveButton(R.string.menu_delete_tip, (dialog, which) -> deleteExtractedAudio(pos, dialog, which))
                .setNegativeButton(R.string.common_cancel);
        builder.create().show();
    }

    @SensorsDataInstrumented
    private void deleteExtractedAudio(int position, DialogInterface dialog, int which) {
        // Uses the position captured when the menu opened, so items must not change while the
        // confirm dialog is up.
        MusicResource audioResource = items.get(position);
        if (audioResource.favoriteData != null) {
            FavouriteManager.getInstance().delete(audioResource.favoriteData);
            audioResource.favoriteData = null;
            LiveEventBus.get("MusicFavouriteListChange").post(audioResource);
        }
        // Removes the audio file and the png beside it from disk before dropping the row; the
        // favourite record, if any, was already removed above.
        FileUtils.delete(new File(audioResource.path));
        FileUtils.delete(new File(audioResource.path.replace("mp3", "png")));
        items.remove(position);
        // A full refresh is used because every later row shifts down by one. An empty list then
        // posts the empty-resource event.
        notifyDataSetChanged();
        if (items.size() == 0) {
            LiveEventBus.get("RalleRexResourceEmpty").post(true);
        }
        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
    }

    public final void startPreview(MusicResource audioResource, View containerView, int position, String pathPreview) {
        // Styles the row as selected, then sets selectedPath: the local path when pathPreview is
        // empty, otherwise pathPreview, such as a stream URL. The waveform is bound to that path
        // and the player is prepared from 0.
        bindSelectedItemView(audioResource, containerView);
        ImageView playImg = ((ImageView) containerView.findViewById(R.id.iv_audio_extract_pause));
        playImg.setImageResource(R.drawable.ic_preview_audio_play);
        if (TextUtils.isEmpty(pathPreview)) {
            selectedPath = audioResource.path;
        } else {
            selectedPath = pathPreview;
        }
        TextView timeText = ((TextView) containerView.findViewById(R.id.tv_audio_extract_select_time));
        AudioWaveView waveView = ((AudioWaveView) containerView.findViewById(R.id.music_audio_wave));
        bindWaveform(audioResource, waveView);
        // The icon shows play until the prepared callback switches it to pause and reports a play
        // event. Progress then drives this row's waveform, icon and time through the captured
        // position.
        AudioPlayerManager.getInstance().prepareWithCallback(selectedPath, 0, (mediaPlayer) -> onPreviewStarted(playImg, audioResource, mediaPlayer), (progress, extra) -> onPreviewProgress(waveView, position, playImg, timeText, progress, extra));
    }

    public final void bindSelectedItemView(MusicResource audioResource, View containerView) {
        // Applies the selected styling directly to the row's views, matching the selected branch
        // of onBindViewHolder, with the time reset to 00:00 | total.
        containerView.setBackgroundColor(context.getColor(R.color.public_color_292929));
        ((ImageView) containerView.findViewById(R.id.iv_audio_extract_pause)).setBackgroundColor(Color.parseColor("#B3333333"));
        TextView nameText = ((TextView) containerView.findViewById(R.id.tv_audio_extract_name));
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameText.setSelected(true);
        ((LinearLayout) containerView.findViewById(R.id.ll_trim_bar)).setVisibility(View.VISIBLE);
        ((TextView) containerView.findViewById(R.id.tv_audio_extract_select_time)).setText("00:00" + " | " + TimeFormat.formatClockFromMs(audioResource.duration));
    }

    private void onPreviewStarted(ImageView playImg, MusicResource audioResource, MediaPlayer mediaPlayer) {
        playImg.setImageResource(R.mipmap.preview_audio_pause);
        trackMusicEvent(audioResource, "audio_music_play");
    }

    private void onPreviewProgress(AudioWaveView waveView, int position, ImageView playImg, TextView timeText, long progress, String extra) {
        waveView.post(() -> setWaveProgress(waveView, progress));
        updatePlayProgress(position, progress, playImg, timeText);
    }

    private static void setWaveProgress(AudioWaveView waveView, long progress) {
        waveView.setCurrentValue(progress);
    }

    /**
     * Stores the progress on the item even if the passed views now show another row. The icon and
     * text change only when their position tags still match.
     */
    public final void updatePlayProgress(int position, long progress, ImageView playImg, TextView timeText) {
        if (selectedPosition == -1) {
            // 没有选中的item，不再显示播放进度
            return;
        }
        if (position < 0 || position >= items.size()) {
            // 清空当前音乐列表时，不再进行播放时间的显示
            return;
        }
        MusicResource audioResource = items.get(position);
        audioResource.playPosition = progress;

        String positionTagPlay = (String) playImg.getTag();
        if (!TextUtils.isEmpty(positionTagPlay) && positionTagPlay.equals("position:" + position)) {
            // At or past the end, the player seeks to 0 and a play icon is queued. The check below
            // then queues another icon after it, depending on isPlaying.
            if (progress >= audioResource.duration) {
                AudioPlayerManager.getInstance().seekTo(0);
                playImg.post(() -> showPlayIcon(playImg));
            }

            if (AudioPlayerManager.getInstance().isPlaying()) {
                playImg.post(() -> showPauseIcon(playImg));
            } else {
                playImg.post(() -> resetPlayIcon(playImg));
            }
        }

        String positionTagText = (String) timeText.getTag();
        if (!TextUtils.isEmpty(positionTagText) && positionTagText.equals("position:" + position)) {
            timeText.post(() -> updateTimeText(progress, audioResource, timeText));
        }
    }

    private static void updateTimeText(long progress, MusicResource audioResource, TextView timeText) {
        timeText.setText(TimeFormat.formatClockFromMs(progress) + " | " + TimeFormat.formatClockFromMs(audioResource.duration));
    }

    private static void resetPlayIcon(ImageView playImg) {
        playImg.setImageResource(R.drawable.ic_preview_audio_play);
    }

    private static void showPauseIcon(ImageView playImg) {
        playImg.setImageResource(R.mipmap.preview_audio_pause);
    }

    private static void showPlayIcon(ImageView playImg) {
        playImg.setImageResource(R.drawable.ic_preview_audio_play);
    }

    private static void seekPreview(MusicResource audioResource, int value) {
        // Seeks the player to the waveform value and stores the same value as startUs, which
        // addMusicToProject passes on as the trim start.
        LogDispatcher.info("setOnValueChangeListener:", String.valueOf(value));
        AudioPlayerManager.getInstance().seekTo(value);
        audioResource.startUs = value;
    }

    public final void selectPosition(int position, MusicViewHolder holder) {
        // Out-of-range positions, including -1, are ignored. A new row loses nothing but its old
        // neighbour's styling. Downloaded items preview their file, downloading items preview the
        // stream URL, and others show the trim bar and start a download with auto preview. Tapping
        // the same row again toggles pause and resume, restarts the preview, or retries the
        // download.
        if (items != null && position < items.size() && position >= 0) {
            MusicResource audioResource = items.get(position);

            if (selectedPosition != position) {
                if (selectedPosition != -1) {
                    // Rebinding the old row removes its selected look. This row is styled directly
                    // by startPreview or showTrimBar, not by a rebind.
                    notifyItemChanged(selectedPosition);
                }

                selectedPosition = position;
                if (audioResource.downloaded) {
                    if (!TextUtils.isEmpty(audioResource.path)) {
                        startPreview(audioResource, holder.itemView, position, "");
                    }
                } else {
                    MusicClipHelper.resumePreview();

                    if (audioResource.downloading) {
                        startPreview(audioResource, holder.itemView, position, audioResource.url);
                    } else {
                        showTrimBar(audioResource, holder.itemView);
                        startDownload(position, audioResource, holder.itemView, holder.downloadButton, true, false, holder);
                    }
                }
            } else {
                if (audioResource.downloaded) {
                    // If the player now holds another source, the file preview restarts from 0;
                    // otherwise the tap toggles between pause and resume.
                    if (!TextUtils.isEmpty(selectedPath) && !selectedPath.equals(AudioPlayerManager.getInstance().getDataSource())) {
                        startPreview(audioResource, holder.itemView, position, "");
                    } else {
                        if (AudioPlayerManager.getInstance().isPlaying()) {
                            pausePreview(holder.itemView);
                        } else {
                            AudioPlayerManager.getInstance().resume();
                            holder.playButton.setImageResource(R.mipmap.preview_audio_pause);
                        }
                    }
                } else {
                    if (audioResource.downloading) {
                        // A downloading row toggles only when the player holds its stream;
                        // otherwise the tap does nothing.
                        if (!TextUtils.isEmpty(selectedPath) && selectedPath.equals(AudioPlayerManager.getInstance().getDataSource())) {
                            if (AudioPlayerManager.getInstance().isPaused()) {
                                AudioPlayerManager.getInstance().resume();
                                holder.playButton.setImageResource(R.mipmap.preview_audio_pause);
                            } else {
                                pausePreview(holder.itemView);
                            }
                        }
                    } else {
                        // Not downloaded and not downloading, for example after a failed attempt,
                        // so tapping the selected row starts the download again.
                        showTrimBar(audioResource, holder.itemView);
                        startDownload(position, audioResource, holder.itemView, holder.downloadButton, true, false, holder);
                    }
                }
            }
        }
    }

    /**
     * A partial selected look used before a download starts. Unlike bindSelectedItemView, it
     * leaves the play button and time text unchanged.
     */
    public final void showTrimBar(MusicResource audioResource, View containerView) {
        containerView.setBackgroundColor(context.getColor(R.color.public_color_292929));
        TextView nameText = ((TextView) containerView.findViewById(R.id.tv_audio_extract_name));
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameText.setSelected(true);
        ((LinearLayout) containerView.findViewById(R.id.ll_trim_bar)).setVisibility(View.VISIBLE);
    }

    public final void pausePreview(View view) {
        // Pauses the shared player whatever it is playing, then shows the play icon on the given
        // row.
        AudioPlayerManager.getInstance().pause();
        ((ImageView) view.findViewById(R.id.iv_audio_extract_pause)).setImageResource(R.drawable.ic_preview_audio_play);
    }

    public void disablePlayback() {
        this.playEnabled = false;
    }

    public void enablePlayback() {
        this.playEnabled = true;
    }

    private static void setHolderWaveProgress(MusicViewHolder holder, long progress) {
        holder.waveView.setCurrentValue(progress);
    }

    public final void showDownloadProgress(ImageView iconView, float progress) {
        // Makes a new circular drawable on each call, sized from dimensions and colored from the
        // brand and gray colors, and sets the value. DownloadListener later updates this same
        // drawable in place.
        CircleProgressDrawable drawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand), ContextCompat.getColor(context, R.color.public_color_text_gray), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height), context.getResources().getDimension(R.dimen.audio_common_download_size));
        iconView.setImageDrawable(drawable);
        drawable.setProgress(progress);
    }

    public String getMusicScene() {
        return musicScene;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    /**
     * Colors every case-insensitive match of the keyword. The keyword is matched literally through
     * Pattern.quote, so characters such as . or ( match only themselves. For example, rain in
     * "Rain on rain" colors both words. Empty text gives an empty string.
     */
    public SpannableString highlightKeyword(int color, String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString result = new SpannableString(text);
        // 使用正则表达式忽略大小写进行匹配
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(result);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            // 设置关键词高亮颜色
            result.setSpan(
                    new ForegroundColorSpan(color),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        return result;
    }
}
