/*
 * Drives a live preview while a trim handle on the main track is dragged, through one shared
 * instance whose fields carry state between calls. startPreviewTrim2 backs up the track and, for
 * type 1 clips, widens the live clip and shifts the later clips. trimmingPreview2 then reports the
 * frame under the handle for each drag offset. endPreviewTrim2 restores the clips from the backup,
 * syncs them to native and returns the seek position, so the calls must come in that order.
 */
package app.timeline;

import app.log.LogDispatcher;

import com.cydalin.jni.NativeClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.ui.ClipView;

import config.DebugConfig;

import app.ui.base2.AppContext;

import java.util.List;

import preview.TrimPreviewListener;

/**
 * <p>
 * 裁剪实时预览更新显示UI
 *
 */
public class TrimLivePreviewHelper {

    /**
     * Receives the preview callbacks; every call through it is skipped while it is null.
     */
    public TrimPreviewListener listener;

    static {
        // Runs once when the class is initialized, so the app context is set up before any
        // instance exists.
        AppContext.getInstance().init();
    }

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the built object
     * visible to other threads.
     */
    public static volatile TrimLivePreviewHelper instance;
    /**
     * Read once at construction, so every log below follows the debug setting at that moment.
     */
    public boolean logEnabled = DebugConfig.isDebug();

    // 开始裁剪的，clip裁剪之前的帧index
    public int leftFrameIndex;
    // 结束裁剪的，clip裁剪之后的帧index
    public int rightFrameIndex;
    // 滑动的偏移值，单位帧数
    public int offsetFrame;

    public Track trimTrackBackup; // 裁剪的track的备份
    public Clip trimBackUpClip; // 裁剪的clip的备份
    /**
     * -1 means no clip is backed up, and getBackUpClipLeftPosition2 refuses to compute while it is
     * negative.
     */
    public int trimBackUpClipIndex = -1; // 裁剪的clip的备份的index

    public static TrimLivePreviewHelper getInstance() {
        if (instance == null) {
            synchronized (TrimLivePreviewHelper.class) {
                if (instance == null) {
                    instance = new TrimLivePreviewHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @param track           主轴
     * @param selectedClipView 被选中的ClipView
     * @param leftTrim        是否是左边的裁剪
     * @return seek的位置
     */
    public long endPreviewTrim2(Track track, ClipView selectedClipView, boolean leftTrim) {
        // A failed check returns -1 and leaves all trim state as it was.
        if (track == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "endPreviewTrim(), track is null");
            }
            return -1;
        }
        if (track.getLevel() != NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "endPreviewTrim(), not main track");
            }
            return -1;
        }

        if (selectedClipView == null || selectedClipView.getClip() == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "endPreviewTrim(), selectedClipView or clip is null");
            }
            return -1;
        }

        long finalSeekPosition;
        // A left trim seeks to the clip's position. A right trim seeks to the end frame plus the
        // last drag offset, e.g. 149 + 30 = 179, which is clamped only at 0 below and not at the
        // content end.
        if (leftTrim) {
            finalSeekPosition = selectedClipView.getClip().getPosition();
        } else {
            finalSeekPosition = rightFrameIndex + offsetFrame;
        }
        if (finalSeekPosition < 0) {
            finalSeekPosition = 0;
        }
        if (logEnabled) {
            LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                    "endPreviewTrim(), isLeftTrim: " + leftTrim + ", final seek position: " + finalSeekPosition);
        }
        // This return skips the restore and reset below, so the backup fields keep their values.
        if (selectedClipView.getClip() != null && selectedClipView.getClip().getType() == 7) {
            // 类型为7时直接返回
            return finalSeekPosition;
        }

        List<Clip> timelineClips = track.getClip();
        // Copies the position and trim range of each backed-up clip, found through getClipById
        // with the live clip's mid, back onto the live clip. This undoes the widening and shifting
        // done in startPreviewTrim2.
        if (trimTrackBackup != null) {
            // 更改主轴的clip
            synchronized (timelineClips) {
                for (Clip clip : timelineClips) {
                    Clip trimClip = trimTrackBackup.getClipById(clip.getMid());
                    if (trimClip == null) {
                        continue;
                    }
                    clip.setTrimRange(trimClip.getTrimRange());
                    clip.setPosition(trimClip.getPosition());
                    if (logEnabled) {
                        LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                                "endPreviewTrim(), reset clip position: " + clip.getPosition()
                                        + ", trimRange: " + clip.getTrimRange().toString()
                                        + ", mid: " + clip.getMid());
                    }
                }
            }
            // The native update goes through the listener's post rather than running here, and
            // syncClipsToNative takes the same list lock.
            if (listener != null) {
                // 更新native的clip
                listener.post(() -> syncClipsToNative(timelineClips));
            }
        }

        if (listener != null) {
            listener.onSeek(finalSeekPosition);
        }

        if (logEnabled) {
            LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                    "endPreviewTrim(), clip position: " + selectedClipView.getClip().getPosition()
                            + ", trimRange: " + selectedClipView.getClip().getTrimRange().toString()
                            + ", mid: " + selectedClipView.getClip().getMid()
                            + ", finalSeekPosition: " + finalSeekPosition);
        }

        // Clearing these fields ends the session, so the next drag needs startPreviewTrim2 again.
        trimTrackBackup = null;
        trimBackUpClip = null;
        trimBackUpClipIndex = -1;
        offsetFrame = 0;
        leftFrameIndex = 0;
        rightFrameIndex = 0;

        return finalSeekPosition;
    }

    /**
     * 更新native的clip
     * @param trackClips clip集合
     */
    public static void syncClipsToNative(List<Clip> trackClips) {
        // Takes the same lock that the start and end methods hold on this list. Each clip's native
        // reference is wrapped and given the Java trim range and position, with the long position
        // narrowed to int.
        synchronized (trackClips) {
            for (Clip clip: trackClips) {
                NativeClip nativeClip = new NativeClip(clip.getNativeRef());
                nativeClip.setTrimRange(clip.getTrimRange());
                nativeClip.setPosition((int) clip.getPosition());
            }
        }
    }

    public Clip getTrimBackUpClip() {
        return trimBackUpClip;
    }

    /**
     * 计算裁剪前在屏幕显示部分的ts_px，（也就是滑块左边显示宽度对应的时间）
     */
    public int getBackUpClipLeftPosition2(int tslevelWidth, float mp) {
        // Returns -1 unless startPreviewTrim2 has set a backup track, a backup clip and a
        // non-negative index.
        if (trimTrackBackup == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "getBackUpClipLeftPosition(), mTrimTrackBackup is null");
            }
            return -1;
        }

        if (trimBackUpClip == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "getBackUpClipLeftPosition(), mTrimBackUpClip is null");
            }
            return -1;
        }

        if (trimBackUpClipIndex < 0) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "getBackUpClipLeftPosition(), mTrimBackUpClipIndex: " + trimBackUpClipIndex);
            }
            return -1;
        }

        // Layout starts half the given width in. On the main track clips sit end to end, so a
        // clip's left edge is start plus the truncated widths of the clips before it. Elsewhere
        // the left edge is start plus position times mp. Example: width 1000, mp 0.5, trim lengths
        // 100 and 200, index 1: clip 0 spans 500 to 550, so 550 is returned.
        int start = tslevelWidth / 2;
        int left = 0;
        int right;
        int width;

        for (int i = 0; i <= trimBackUpClipIndex; i++) {
            // If the index is past the backup's clip count, every pass is skipped and 0 is
            // returned.
            if (trimBackUpClipIndex >= trimTrackBackup.getClip().size()) {
                continue;
            }
            Clip clip = trimTrackBackup.get(i);
            left = trimTrackBackup.getMainTrack() ? start : (int) (start + clip.getPosition() * mp);
            right = (int) (left + clip.getTrimLength() * mp);
            width = right - left;
            if (trimTrackBackup.getMainTrack()) {
                start += width;
            }
        }
        return left;
    }

    public void setListener(TrimPreviewListener listener) {
        this.listener = listener;
    }

    /**
     * @param track           主轴
     * @param selectedClipView 选中的clipView
     * @param isLeftTrim      在左边裁剪
     */
    public void startPreviewTrim2(Track track, ClipView selectedClipView, boolean isLeftTrim) {
        // A failed check returns before any field changes or any backup is made.
        if (track == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), track is null");
            }
            return;
        }
        if (track.getLevel() != NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), not main track");
            }
            return;
        }

        if (selectedClipView == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), selectedClipView is null");
            }
            return;
        }

        Clip selectedClip = selectedClipView.getClip();
        if (selectedClip == null) {
            if (logEnabled) {
                LogDispatcher.error("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), selectedClip is null");
            }
            return;
        }
        // A left trim records position plus trim start, e.g. 100 + 20 = 120. A right trim records
        // the clip's last timeline frame, e.g. position 100 with trim length 50 gives 149.
        if (isLeftTrim) {
            // 如果在左边裁剪
            leftFrameIndex = (int) (selectedClip.getPosition() + selectedClip.getStart());
            if (logEnabled) {
                LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), mLeftFrameIndex: " + leftFrameIndex);
            }
        } else {
            rightFrameIndex = (int) (selectedClip.getPosition() + selectedClip.getTrimLength() - 1);
            if (logEnabled) {
                LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), mRightFrameIndex: " + rightFrameIndex
                                + ", origin clip position: " + selectedClip.getPosition() + ", trimRange: " + selectedClip.getTrimRange());
            }
        }

        if (logEnabled) {
            LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                    "startPreviewTrim(), isLeftTrim: " + isLeftTrim);
        }

        // 先备份主轴
        trimTrackBackup = track.copy();

        // Under the list lock, a copy of each MediaClip is added to the backup. The copy whose mid
        // matches the selected clip, when that clip is itself a MediaClip, becomes trimBackUpClip,
        // and its index in the live list is recorded.
        List<Clip> timelineClips = track.getClip();
        synchronized (timelineClips) {
            for (Clip clip : timelineClips) {
                if (!(clip instanceof MediaClip)) {
                    continue;
                }
                Clip copy = ((MediaClip) clip).copy();

                if (copy.getMid() == selectedClipView.getClip().getMid()
                        && selectedClipView.getClip() instanceof MediaClip) {
                    trimBackUpClip = copy;
                    trimBackUpClipIndex = timelineClips.indexOf(clip);
                }
                trimTrackBackup.addAndSort(copy);
            }
        }

        // Returns after the backup is taken but before the view is rebound, before any widening
        // and without onPreviewStarted.
        if (selectedClipView.getClip() != null && selectedClipView.getClip().getType() == 7) {
            // 类型为7时不处理
            return;
        }
        // The selected view now shows the unchanged backup clip while its live clip is widened for
        // preview.
        selectedClipView.bind(trimBackUpClip, trimBackUpClipIndex);
        if (selectedClip.getType() == 1) {
            // 裁剪的是视频
            long originEnd = 0, diffTrimLength;
            long originTrimLength = selectedClip.getTrimLength();

            if (logEnabled) {
                LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), video clip origin position: " + selectedClip.getPosition()
                                + ", trimRange: " + selectedClip.getTrimRange().toString()
                                + ", origin content end: " + selectedClip.getContentRange());
            }

            // A left trim opens the live clip to its whole content; a right trim keeps the start
            // and extends the end to the last content frame. diffTrimLength is the growth, e.g.
            // content length 300 with end 69 gives 299 - 69 = 230.
            if (isLeftTrim) {
                // 从0 ~ 内容结束位置 裁剪
                selectedClip.setTrimRange(new TimeRange(0, selectedClip.getContentLength() - 1));
                diffTrimLength = selectedClip.getTrimLength() - originTrimLength;
            } else {
                // 从当前start ~ 内容结束位置 裁剪
                originEnd = selectedClip.getEnd();
                selectedClip.setTrimRange(new TimeRange(selectedClip.getStart(), selectedClip.getContentLength() - 1));
                diffTrimLength = selectedClip.getContentLength() - 1 - originEnd;
            }

            if (logEnabled) {
                LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                        "startPreviewTrim(), video clip position: " + selectedClip.getPosition()
                                + ", trimRange: " + selectedClip.getTrimRange().toString()
                                + ", diffTrimLength: " + diffTrimLength);
            }
            // Later live clips move right by the growth so they do not overlap, and
            // endPreviewTrim2 restores them from the backup.
            if (diffTrimLength > 0) {
                // 后续的clip要后移position
                for (int i = trimBackUpClipIndex + 1; i < timelineClips.size(); i++) {
                    Clip clip = timelineClips.get(i);
                    clip.setPosition(clip.getPosition() + diffTrimLength);
                }
            }
        } else if (selectedClip.getType() == 7) {
            return;
        }

        if (listener != null) {
            listener.onPreviewStarted();
        }
    }

    /**
     * @param trimOffset      滑动偏移值
     * @param isLeftTrim      在左边滑动
     * @param selectedClipView 选中的clipView
     */
    public void trimmingPreview2(int trimOffset, boolean isLeftTrim, ClipView selectedClipView) {
        // Stored before the early return because endPreviewTrim2 uses it for a right-trim seek.
        offsetFrame = trimOffset;

        if (selectedClipView.getClip() != null && selectedClipView.getClip().getType() == 7) {
            // 类型为7时不处理
            if (logEnabled) {
                LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                        "trimmingPreview(), mOffsetFrame: " + offsetFrame);
            }
            return;
        }

        // The frame is the start frame plus the drag offset, and it is clamped only when a
        // listener exists.
        int baseFrameIndex = isLeftTrim ? leftFrameIndex : rightFrameIndex;
        int frameIndex = baseFrameIndex + trimOffset;

        if (listener != null) {
            if (isLeftTrim) {
                if (frameIndex <= 0) {
                    frameIndex = 0;
                }
            } else {
                // 裁剪右边时，不能超出clip的content结束位置
                long end = selectedClipView.getClip().getPosition() + selectedClipView.getClip().getContentLength() - 1
                        - selectedClipView.getClip().getStart();
                // The end is position plus content length minus 1 minus trim start; with position
                // 100, content 300 and start 20 that is 379, so 149 + 300 = 449 becomes 379.
                if (frameIndex > end) {
                    frameIndex = (int) end;
                }
            }
            listener.onFrameChanged(frameIndex);
        }

        if (logEnabled) {
            LogDispatcher.debug("TimeLineTrimLivePreviewHelper",
                    "trimmingPreview(), frameIndex: " + frameIndex
                            + ", isLeftTrim: " + isLeftTrim
                            + ", trimOffset: " + trimOffset);
        }
    }
}
