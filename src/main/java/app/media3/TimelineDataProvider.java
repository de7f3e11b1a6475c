/*
 * Connects a NonLinearEditingDataSource to the timeline widget. It registers as the source's clip
 * listener, answers track and clip queries from the source, and builds views through
 * ClipViewFactory. Clip callbacks become messages on a main-looper handler: message 1 runs
 * notifyChanged and message 2 runs notifyProgress(false), so these refreshes run on the main
 * thread. It also keeps a cover bitmap, taken from the source's cover path or else from the first
 * clip of the main track, and refreshes it when the data changes. Calling release unregisters the
 * provider and drops pending messages.
 */
package app.media3;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.mid.utils.VideoClipFrameCache;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimelineAdapter;

import app.videocache.FrameTimeCalculator;

import clipview.SegmentView;

import app.ui.base2.AppContext;

import timeline.ruler.TimelineRuler;

import app.timeline.TimelineTrack;
import app.timeline.TrimHandle;

import java.util.List;

public class TimelineDataProvider extends TimelineAdapter implements OnClipDataSourceListener {
    public NonLinearEditingDataSource dataSource;
    public Bitmap coverBitmap;

    /**
     * coverPath, clipPath and clipStart record what the current coverBitmap came from, so
     * refreshCover can skip reloading. clipStart only matters for type-1 clips, whose frame
     * depends on the start.
     */
    public String coverPath;
    public String clipPath;
    public long clipStart;
    public SegmentView.SegmentListener levelListener;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyChanged();
                    break;
                case 2:
                    notifyProgress(false);
                default:
                    break;
            }
        }
    };

    public TimelineDataProvider(NonLinearEditingDataSource dataSource) {
        setDataSource(dataSource);
    }

    public void release() {
        dataSource.removeClipDataSourceListener(this);
        handler.removeCallbacksAndMessages(null);
    }

    public int getMaxLevel() {
        return dataSource.getMaxLevel();
    }

    public void setDataSource(NonLinearEditingDataSource dataSource) {
        // The previous source loses all of its listeners, not only this provider, before the new
        // source is attached.
        if (this.dataSource != null) {
            this.dataSource.cleanAllListener();
        }
        this.dataSource = dataSource;
        this.dataSource.addClipDataSourceListener(this);
    }

    private void refreshCover() {
        // An explicit cover path takes priority over the first clip. Clearing clipPath makes the
        // clip branch reload if the cover path is later removed.
        if (!TextUtils.isEmpty(dataSource.getCoverPath())) {
            if (TextUtils.equals(coverPath, dataSource.getCoverPath())) {
                return;
            }
            coverPath = dataSource.getCoverPath();
            clipPath = null;
            loadCover(coverPath);
        } else {
            coverPath = null;
            Track frame = dataSource.getMainTrack();
            if (frame == null) {
                return;
            }
            Clip clip = frame.get(0);
            if (clip == null) {
                return;
            }
            // Skips the work when the same clip is already shown. For type 1 the start must match
            // as well, so moving the start of the same video file forces a new frame.
            if (TextUtils.equals(clip.getPath(), clipPath) &&
                    (clip.getType() != 1 || clip.getStart() == clipStart)) {
                return;
            }
            if (clip.getType() == 1) {
                // Type 1 takes a frame from the frame cache at the clip's start, converted to
                // source time. On a cache miss nothing is recorded, so the next refresh tries
                // again.
                coverBitmap = VideoClipFrameCache.getInstance().getBitmapCache(clip.getPath(), FrameTimeCalculator.toSourceTimeUs(clip, clip.getStart()));
                if (coverBitmap != null) {
                    clipPath = clip.getPath();
                    clipStart = clip.getStart();
                    handler.sendEmptyMessage(1);
                }
            } else {
                // Other types load the file itself as an image. clipPath is set before the load so
                // repeated refreshes do not request it again.
                clipPath = clip.getPath();
                loadCover(clip.getPath());
            }
        }
    }

    public void setLevelListener(SegmentView.SegmentListener levelListener) {
        this.levelListener = levelListener;
    }

    private void loadCover(String path) {
        // Loads asynchronously at a size of 200 px and posts message 1 once the bitmap is ready. A
        // failure keeps the previous bitmap and returns false, so Glide's default failure handling
        // still runs.
        Glide.with(AppContext.getContext())
                .asBitmap()
                .load(path)
                .override(200)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        coverBitmap = resource;
                        handler.sendEmptyMessage(1);
                        return false;
                    }
                })
                .submit();
    }

    @Override
    public ClipView createClipView(Context context, Clip clip) {
        ClipView view = ClipViewFactory.createClipView(clip, context);
        // The level listener is attached only when a view is created, so setLevelListener must be
        // called before segment views are built.
        if (view instanceof SegmentView) {
            ((SegmentView) view).setListener(levelListener);
        }
        return view;
    }

    @Override
    public ClipView createTrackView(Context context, int level) {
        return ClipViewFactory.createLevelView(context, level);
    }

    @Override
    public int getTrackType(int level) {
        return dataSource.createNewBottomTrack(level);
    }

    @Override
    public TimelineRuler createPreviewProvider(Context context) {
        return ClipViewFactory.createPanelView(context);
    }

    @Override
    public TimelineTrack createThumbnailProvider(Context context, int level) {
        return ClipViewFactory.createHeaderView(context, level);
    }

    @Override
    public TrimHandle createCoverProvider(Context context) {
        return ClipViewFactory.createFooterView(context);
    }

    @Override
    public Bitmap getPlaceholderBitmap() {
        // Builds the cover lazily only when none is cached and no explicit cover path exists. With
        // a cover path, the bitmap arrives through loadCover instead.
        if (coverBitmap == null && TextUtils.isEmpty(dataSource.getCoverPath())) {
            refreshCover();
        }
        return coverBitmap;
    }

    @Override
    public Track getCurrentTrack() {
        return dataSource.getMainTrack();
    }

    @Override
    public Clip getCurrentClip() {
        return dataSource.getClipBy(getSelectedIndex());
    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource source, List<Clip> clips) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource source, ModifiedClipRecord record) {
        refreshCover();
        source.getClips().size();
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource source, List<Integer> clipIds) {
        // A negative index means nothing is selected, so there is nothing to clear.
        if (getSelectedIndex() >= 0) {
            for (int i : clipIds) {
                // If the selected index appears among the removed ids, the selection is cleared to
                // -1 before the refresh message is posted.
                if (i == getSelectedIndex()) {
                    setSelectedIndex(-1);
                    break;
                }
            }
        }
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource source, List<Clip> clips) {
    }

    @Override
    public Track getSelectedTrack() {
        // The track is found from the level of the selected clip, and no selection gives null.
        Clip clip = getCurrentClip();
        if (clip == null) {
            return null;
        }
        return dataSource.getTrackByLevel(clip.getLevel());
    }

    @Override
    public int getTrackCount() {
        // Without a source the count is 0. The source's long count is narrowed to int.
        return dataSource != null ? (int) dataSource.getSourceFrameCount() : 0;
    }

    @Override
    public Track getTrackAt(int index) {
        return dataSource.getTrackByLevel(index);
    }

    @Override
    public List<Track> getTracks() {
        return dataSource.getTracks();
    }

    @Override
    public boolean isEditable() {
        return !dataSource.getClips().isEmpty();
    }

    @Override
    public boolean canMoveTo(int level, boolean isUp) {
        return dataSource.getTransitionByClipId(level, isUp) != null;
    }

    @Override
    public void setTrackLocked(int level, boolean locked) {
        dataSource.removeTransitionsByClipId(level, locked);
    }
}
