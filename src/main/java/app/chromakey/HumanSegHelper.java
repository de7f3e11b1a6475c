/*
 * Tracks background human segmentation for media clips in the editor timeline, keeping one clip in
 * a single processing slot and the rest in a queue whose head is started next. Clip status codes
 * drive it: 1 marks the clip being processed, 2 a queued or paused clip, 3 a stopped one and 4 a
 * finished one, while transfer and disable leave status 0 alone. init must run first to register
 * the player thread's progress callback, rebuild the queue from the timeline and start the
 * earliest clip; release undoes the registration. Progress reports are moved to the main thread,
 * stored on the matching clip, and on completion free the slot and start the next queued clip.
 * Enable, disable, seek actions, clip replacement and undo/redo events each adjust the slot, the
 * queue and the progress label.
 */
package app.chromakey;

import app.log.LogDispatcher;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.soldaza.R;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.jni.MediaPlayerControlThread;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;

import app.sticker3.ResourceUtils;

import app.ui.base2.AppContext;

import app.util6.ToastUtils;

import java.util.Iterator;
import java.util.LinkedList;

import app.dialog.ActionCallback;

import app.media3.EditorManager;

import com.cydalin.mid.utils.CollectionUtils;

/**
 * All state is static, so every instance, INSTANCE included, shares one slot, queue and label; the
 * class is at once the player thread's progress callback, the undo/redo observer and the action
 * callback for seek-driven switching.
 */
public final class HumanSegHelper implements MediaPlayerControlThread.OnHumanSegProgressCallback, Observer<Object>,
        ActionCallback {
    /**
     * Clip holding the single processing slot; null when no clip is being segmented.
     */
    public static Clip<Object> processingClip;
    /**
     * Clip whose progress the label reflects; changed through setSelectedClip.
     */
    public static Clip<Object> selectedClip;
    public static final HumanSegHelper INSTANCE = new HumanSegHelper();
    public static final String TAG = "HumanSegHelper";
    /**
     * Waiting clips; push adds at the head and poll removes from the head, so a clip pushed back
     * after a pause is the next one started.
     */
    public static LinkedList<MediaClip> pendingClips = new LinkedList();
    /**
     * Created lazily on the main looper by the first progress callback and dropped in release, so
     * later callbacks create a fresh one.
     */
    public static Handler handler;
    /**
     * Label showing the selected clip's progress; null before init and after release.
     */
    public static TextView progressView;
    /**
     * Limits the lag toast to one display per init.
     */
    public static boolean lagTipShown;

    /**
     * Returns -1 when no clip holds the slot.
     */
    public final int getProcessingClipId() {
        return processingClip != null ? processingClip.getMid() : -1;
    }

    /**
     * When the stored clip still carries -1, the current data source is scanned for a MediaClip
     * with the same id and a match replaces the slot, so later calls use its reference. Returns -1
     * for an empty slot, and can still return -1 when no match exists.
     */
    public final long getProcessingNativeRef() {
        if (processingClip == null) {
            return -1L;
        } else if (processingClip.getNativeRef() == -1L) {
            // 尝试从Timeline中找寻
            NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
            if (source != null) {
                Iterable clips = source.getClips();
                if (clips != null) {
                    Iterator iterator = clips.iterator();
                    Clip clip;
                    boolean matches;
                    // Stops at the first MediaClip whose id equals the processing clip's id; clip
                    // ends null when the iterator runs out.
                    do {
                        if (!iterator.hasNext()) {
                            clip = null;
                            break;
                        }

                        clip = (Clip)iterator.next();
                        matches = clip instanceof MediaClip
                                && ((MediaClip)clip).getMid() == INSTANCE.getProcessingClip().getMid();
                    } while(!matches);

                    if(clip != null) {
                        INSTANCE.setProcessingClip(clip);
                    }
                }
            }
        }

        // Reads the field again so a replacement made above is what gets returned.
        return processingClip.getNativeRef();
    }


    public final int getSelectedClipId() {
        return selectedClip != null ? selectedClip.getMid() : -1;
    }

    /**
     * Returns -1 when nothing is selected, mirroring the processing getters.
     */
    public final long getSelectedNativeRef() {
        return selectedClip != null ? selectedClip.getNativeRef() : -1L;
    }

    /**
     * Takes only the head of the queue. The queued object is looked up again by id through the
     * edit manager so the live timeline clip gets the status change; if the head is finished
     * (status 4), missing or not a MediaClip, it is dropped and the slot stays empty until the
     * next call.
     */
    public final void startNextPending() {
        LogDispatcher.d(TAG, "#startPendingHeadIfNeeded pendingSize:" + pendingClips.size());
        MediaClip clip = pendingClips.poll();
        if(clip != null) {
            Clip clip2 = EditorManager.getEditManager().getClipById(clip.getMid());
            if(clip2 instanceof MediaClip)  {
                if(((MediaClip) clip2).getHumanSegStatus() != 4) {
                    ((MediaClip) clip2).setHumanSegStatus(1);
                    setProcessingClip((Clip<Object>) clip2);
                    LogDispatcher.d(TAG, "ID " + ((MediaClip) clip2).getMid() + " nativeRef " + ((MediaClip) clip2).getNativeRef() + " started.");
                }
            }
        }
    }

    /**
     * Plain setter; callers set the clip's status themselves.
     */
    public final void setProcessingClip(Clip<Object> clip) {
        processingClip = clip;
    }


    /**
     * Stores the selection and syncs the label: it shows the current percentage only for a
     * non-image MediaClip that is processing and below 100, and is hidden otherwise. Passing null
     * hides a bound label.
     */
    public final void setSelectedClip(Clip<Object> clip) {
        selectedClip = clip;
        LogDispatcher.d(TAG, "#setSelected ID " + getSelectedClipId() + " NativeRef..." + getSelectedNativeRef() + ".");
        if (progressView != null) {
            if ((Object) selectedClip instanceof MediaClip && ((MediaClip) (Object) selectedClip).isHumanSegProcessing() &&
                    ((MediaClip) (Object) selectedClip).getHumanSegProgress() < 100 && !((MediaClip) (Object) selectedClip).getIsImage()) {
                progressView.setVisibility(View.VISIBLE);
                progressView.setText(ResourceUtils.getString(R.string.human_seg_progress, Integer.valueOf(
                        ((MediaClip) (Object) selectedClip).getHumanSegProgress())));
            } else progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the player thread; the work is posted to the main looper so clip state and the
     * label change on the main thread. A report of 40 runs onHumanSegProgressUpdate(ref, 40) on a
     * later main-loop pass.
     */
    @Override
    public void onHumanSegProgress(long nativeRef, int progress) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> {
            onHumanSegProgressUpdate(nativeRef, progress);
        });
    }

    public final TextView getProgressView() {
        return progressView;
    }

    /**
     * Registers this as the progress callback and as a forever observer of undo/redo events, so
     * release must undo both. Clips left in status 1 or 2 are all reset to 2 and queued, sorted by
     * timeline position, and the earliest is promoted to status 1 and the slot before the player
     * is refreshed.
     */
    public final void init(TextView progressView) {
        HumanSegHelper.progressView = progressView;
        if (progressView != null) {
            progressView.setOnClickListener(view -> onProgressClick(view));
        }
        lagTipShown = false;
        MediaPlayerControlThread.getInstance().setOnHumanSegProgressCallback(this);
        // Clearing first keeps clips from an earlier session out of the rebuilt queue.
        pendingClips.clear();
        NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
        if (source != null) {
            Iterable clips = source.getClips();
            if (clips != null) {
                Iterator iterator = clips.iterator();
                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof MediaClip && (((MediaClip) obj).getHumanSegStatus() == 2
                            || ((MediaClip) obj).getHumanSegStatus() == 1)) {
                        MediaClip mediaClip = (MediaClip) obj;
                        LogDispatcher.d(TAG, "#init...,push ID " + mediaClip.getMid() + ",nativeRef " + mediaClip.getNativeRef() + " to list." +
                                "Current status is " + mediaClip.getHumanSegStatus() + ".");
                        // A clip that was processing is demoted too, so only the one picked after
                        // sorting holds status 1.
                        mediaClip.setHumanSegStatus(2);
                        pendingClips.push(mediaClip);
                    }
                }
            }
        }

        // Ascending by position: clips at 3000 and 500 end up with 500 at the head, so the push
        // order does not matter.
        CollectionUtils.sort(pendingClips, (left, right) -> {
            return comparePosition(left, right);
        });

        // Only one clip starts here; the rest wait for completion or disable to call
        // startNextPending.
        MediaClip clip = HumanSegHelper.pendingClips.poll();
        if (clip != null) {
            clip.setHumanSegStatus(1);
            setProcessingClip((Clip) clip);
            LogDispatcher.d(TAG, "#init...,start ID " + clip.getMid() + ",nativeRef " + clip.getNativeRef());
            EditorManager.getEditManager().refreshPlayer(false);
        }

        LiveEventBus.get("undo_redo", Object.class).observeForever(this);
    }

    /**
     * Removes posted updates so no queued progress runs after teardown. progressView is nulled
     * before setSelectedClip(null), so that call only logs and never touches the old view. The
     * queue is left as is; init clears it.
     */
    public final void release() {
        MediaPlayerControlThread.getInstance().setOnHumanSegProgressCallback((MediaPlayerControlThread.OnHumanSegProgressCallback)null);
        Handler currentHandler = handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacksAndMessages((Object)null);
        }

        handler = null;
        progressView = null;
        setSelectedClip((Clip<Object>)null);
        processingClip = null;
        LiveEventBus.get("undo_redo", Object.class).removeObserver(this);
    }

    /**
     * Starts segmentation unless the clip is already finished (4) or processing (1), in which case
     * the runnable runs at once. Starting preempts: every clip found in status 1 is demoted to 2
     * and pushed to the queue head, then mediaClip takes the slot and the runnable runs after the
     * player refresh. A selected video below 100 updates the label; an image or a clip already at
     * 100 only gets the success toast.
     */
    public final void enableHumanSeg(MediaClip mediaClip, Runnable runnable) {
        LogDispatcher.d(TAG, "#enableHumanSeg...,ID is " + mediaClip.getMid() + ",nativeRef is " + mediaClip.getNativeRef() + ",current status is " + mediaClip.getHumanSegStatus() + ".");
        if (mediaClip.getHumanSegStatus() != 4
                && mediaClip.getHumanSegStatus() != 1) {
            NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
            if (source != null) {
                Iterable clips = source.getClips();
                if (clips != null) {
                    Iterator iterator = clips.iterator();

                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        // Scanning all clips instead of reading processingClip catches any clip
                        // that still carries status 1.
                        if (next instanceof MediaClip && ((MediaClip) next).getHumanSegStatus() == 1) {
                            MediaClip processingClip = (MediaClip) next;
                            processingClip.setHumanSegStatus(2);
                            LogDispatcher.d(TAG, "ID " + processingClip.getMid() + " nativeRef " + processingClip.getNativeRef() + " paused when start " + mediaClip.getMid() + " nativeRef " + mediaClip.getNativeRef() + ".");
                            pendingClips.push(processingClip);
                        }
                    }
                }
            }
            mediaClip.setHumanSegStatus(1);
            setProcessingClip((Clip<Object>) (Clip) mediaClip);
            LogDispatcher.d(TAG, "#enableHumanSeg...,ID " + mediaClip.getMid() + " nativeRef " + mediaClip.getNativeRef() + " started.");
            EditorManager.getEditManager().refreshPlayerThen(false, runnable);
            if (!mediaClip.getIsImage() && mediaClip.getHumanSegProgress() < 100) {
                if (getSelectedClipId() == mediaClip.getMid() && progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setText(ResourceUtils.getString(R.string.human_seg_progress,
                            mediaClip.getHumanSegProgress()));
                }
            } else {
                ToastUtils.show(AppContext.getInstance().getContext(), R.string.human_seg_success);
            }
            return;
        }
        //已经处理完成或者在处理中
        if(runnable != null) {
            runnable.run();
        }
    }

    /**
     * Hands the work to disableHumanSegNow through the edit manager's async runner; that method
     * runs the runnable either after its player refresh or directly.
     */
    public final void disableHumanSeg(MediaClip mediaClip, Runnable runnable) {
        EditorManager.getEditManager().runAsync(null, () -> {
            disableHumanSegNow(mediaClip, runnable);
        });
    }


    /**
     * Carries segmentation state to a replacement clip; nothing changes for status 0, and
     * otherwise progress restarts at 0. Status 1 moves the slot to the new clip, 2 puts the new
     * clip at the old one's queue index, 3 is copied, and 4 restarts the work: queued if another
     * clip holds the slot, started otherwise.
     */
    public final void transferHumanSegState(MediaClip oldMediaClip, MediaClip newMediaClip) {
        if (oldMediaClip.getHumanSegStatus() == 0) {
            return;
        }

        newMediaClip.setHumanSegProgress(0);

        if (oldMediaClip.getHumanSegStatus() == 1) {
            newMediaClip.setHumanSegStatus(1);
            setProcessingClip((Clip<Object>) (Clip) newMediaClip);
        } else if (oldMediaClip.getHumanSegStatus() == 2) {
            newMediaClip.setHumanSegStatus(2);


            // Index scan by id; foundIndex stays -1 when the queue is empty (lastIndex -1) or has
            // no match.
            int lastIndex = pendingClips.size() - 1;
            int nextIndex = 0;
            int foundIndex = -1;

            if (nextIndex <= lastIndex) {
                do {
                    int index = nextIndex++;
                    if (pendingClips.get(index).getMid() == oldMediaClip.getMid()) {
                        foundIndex = index;
                        break;
                    }
                } while (nextIndex <= lastIndex);
            }

            if (foundIndex >= 0) {
                // Keeps the old clip's turn: at index 2 of four it is still third.
                pendingClips.set(foundIndex, newMediaClip);
            } else {
                // With no match the new clip goes to the head, so it runs next.
                pendingClips.push(newMediaClip);
            }

        } else if (oldMediaClip.getHumanSegStatus() == 3) {
            newMediaClip.setHumanSegStatus(3);
        } else if (oldMediaClip.getHumanSegStatus() == 4) {
            if (processingClip != null) {
                newMediaClip.setHumanSegStatus(2);
                pendingClips.push(newMediaClip);
            } else {
                newMediaClip.setHumanSegStatus(1);
                setProcessingClip((Clip<Object>) (Clip) newMediaClip);
            }

        }
    }

    @Override
    public void onAction() {
        if (pendingClips.isEmpty()) {
            return;
        }

        long num =  EditorManager.getEditManager().getPlayPositionMs();
        // find pending
        NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
        if (source != null) {
            Track mainTrack = source.getMainTrack();
            if (mainTrack != null) {
                Iterable clips = mainTrack.getClip();
                if (clips != null) {
                    Iterator iterator = clips.iterator();

                    Object found = null;
                    while(iterator.hasNext()) {
                        Object next = iterator.next();
                        Clip candidate = (Clip)next;
                        boolean matches = false;
                        if (candidate instanceof MediaClip && ((MediaClip)candidate).getHumanSegStatus() == 2 && ((MediaClip)candidate).getPosition() <= num && ((MediaClip)candidate).getPosition() + ((MediaClip)candidate).getTrimLength() > num) {
                            matches = true;
                        }

                        if (matches) {
                            found = next;
                            break;
                        }
                    }

                    Clip clip = (Clip) found;
                    if (clip == null) {
                        return;
                    }
                    // Removal by id also catches a queued object that differs from the track
                    // object.
                    pendingClips.removeIf(mediaClip -> isSameClip(clip, mediaClip));
                    ((MediaClip)clip).setHumanSegStatus(1);
                    // getProcessingNativeRef here still reports the previous slot holder, since
                    // setProcessingClip runs later.
                    LogDispatcher.d(TAG, "#onTimelineFrameChanged: start ID " + ((MediaClip)clip).getMid() + " nativeRef " + ((MediaClip)clip).getNativeRef() + " by seek, processingNativeRef: " + getProcessingNativeRef() + ".");
                    source = EditorManager.getEditManager().currentDataSource();
                    if (source != null) {
                        Track mainTrack1 = source.getMainTrack();
                        if (mainTrack1 != null) {
                            Iterable clips1 = mainTrack1.getClip();
                            if (clips1 != null) {
                                // the clip that was processing so far goes back to the queue
                                Clip pausedClip = null;
                                for (Object next : clips1) {
                                    // processingClip still holds the previous clip at this point;
                                    // requiring status 1 keeps a clip that was stopped or finished
                                    // from being queued again.
                                    if (next instanceof MediaClip && ((MediaClip)next).getMid() == INSTANCE.getProcessingClipId() && ((MediaClip)next).getHumanSegStatus() == 1) {
                                        pausedClip = (Clip) next;
                                        break;
                                    }
                                }

                                if(pausedClip != null) {
                                    ((MediaClip)pausedClip).setHumanSegStatus(2);
                                    pendingClips.push((MediaClip) pausedClip);
                                    LogDispatcher.d(TAG, "#onTimelineFrameChanged: pause ID " + ((MediaClip)pausedClip).getMid() + " nativeRef " + ((MediaClip)pausedClip).getNativeRef() + " by seek.");
                                }
                            }
                        }
                    }

                    // The slot changes only after the previous holder is queued again, because the
                    // lookup above reads the old id.
                    setProcessingClip(clip);
                    EditorManager.getEditManager().refreshPlayer(false);
                }
            }
        }
    }

    // Queues oldClip as pending when newClip is being processed.
    public final void queuePausedClip(Clip<Object> newClip, Clip<Object> oldClip) {
        // Only a non-image new clip in status 1 triggers this; oldClip's own status is not checked
        // before it becomes 2.
        if ((Object) newClip instanceof MediaClip && (Object) oldClip instanceof MediaClip && !((MediaClip) (Object) newClip).getIsImage() && ((MediaClip) (Object) newClip).getHumanSegStatus() == 1) {
            ((MediaClip) (Object) oldClip).setHumanSegStatus(2);
            pendingClips.push((MediaClip) (Object) oldClip);
        }

    }

    // Pauses newClip if it is being processed, queues it and makes oldClip the processing clip.
    public final void pauseForProcessing1(Clip<Object> newClip, Clip<Object> oldClip) {
        // oldClip takes the slot with its status left as it was; only newClip's status changes.
        if ((Object) newClip instanceof MediaClip && (Object) oldClip instanceof MediaClip && !((MediaClip) (Object) newClip).getIsImage() && ((MediaClip) (Object) newClip).getHumanSegStatus() == 1) {
            ((MediaClip) (Object) newClip).setHumanSegStatus(2);
            processingClip = oldClip;
            pendingClips.push((MediaClip) (Object) newClip);
        }

    }

    /**
     * The callback runs directly when the status is already 0 or 3; otherwise it waits for the
     * player refresh.
     */
    public static final void disableHumanSegNow(MediaClip mediaClip, Runnable callback) {
        LogDispatcher.d(TAG, "#disableHumanSeg...,ID is " + mediaClip.getMid() + ",nativeRef is " + mediaClip.getNativeRef() + ",current stauts is" + mediaClip.getHumanSegStatus() + ".");
        // Only statuses other than 0 and 3 are moved to 3. The processing slot is cleared only
        // when this clip held it, then the next pending clip is started if the slot is free.
        if (mediaClip.getHumanSegStatus() != 0 && mediaClip.getHumanSegStatus() != 3) {
            mediaClip.setHumanSegStatus(3);
            // Drops every queued entry with this id, so startNextPending cannot pick the stopped
            // clip.
            pendingClips.removeIf(it -> isSameClip(mediaClip, it));
            if (INSTANCE.getProcessingClip() != null) {
                Clip clip = INSTANCE.getProcessingClip();
                if (clip != null && clip.getMid() == mediaClip.getMid()) {
                    INSTANCE.setProcessingClip((Clip)null);
                }
            }

            LogDispatcher.d(TAG, "#disableHumanSeg...,ID " + mediaClip.getMid() + " nativeRef " + mediaClip.getNativeRef() + " stopped.");
            // Also true when the slot was already empty before this call, which starts the queue
            // head.
            if (INSTANCE.getProcessingClip() == null) {
                INSTANCE.startNextPending();
            }
            EditorManager.getEditManager().refreshPlayerThen(false, callback);
            // The label is hidden only if this clip is the selected one.
            if (INSTANCE.getSelectedClipId() == mediaClip.getMid() && INSTANCE.getProgressView() != null) {
                TextView view = INSTANCE.getProgressView();
                view.setVisibility(View.GONE);
            }
            return;
        }
        if(callback != null) {
            callback.run();
        }

    }

    /**
     * Click handler for the label: posts a cancel event, marks the selected clip stopped (3), then
     * empties the slot whichever clip held it and starts the queue head. The view is reported to
     * the click tracker at the end, even when no clip matched.
     */
    @SensorsDataInstrumented
    public static final void onProgressClick(View view) {
        LiveEventBus.get("event_click_to_cancel_human_seg").post(null);
        NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
        if (source != null) {
            Iterable clips = source.getClips();
            if (clips != null) {
                Iterator iterator = clips.iterator();
                Clip clip;
                boolean matches;
                do {
                    if (!iterator.hasNext()) {
                        clip = null;
                        break;
                    }

                    clip = (Clip)iterator.next();
                    matches = clip instanceof MediaClip
                            && ((MediaClip)clip).getMid() == INSTANCE.getSelectedClipId();
                } while(!matches);

                if (clip != null) {
                    MediaClip mediaClip = (MediaClip)clip;
                    mediaClip.setHumanSegStatus(3);
                    LogDispatcher.d(TAG, "Click tvHumanSegProgress to stop,ID is " + mediaClip.getMid() + " nativeRef is " + mediaClip.getNativeRef());
                    INSTANCE.setProcessingClip((Clip)null);
                    INSTANCE.startNextPending();
                    TextView progressView = INSTANCE.getProgressView();
                    progressView.setVisibility(View.GONE);
                    // Refreshes the timeline, not the player as the other stop paths do.
                    EditorManager.getEditManager().refreshTimeline(false);
                }
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Applies one progress report: the clip is matched by native reference, not by id, and its
     * progress stored. At 100 or more the label hides for the selected clip, the status becomes 4
     * unless it is already 4 or 3, and if this clip held the slot the next queued clip starts
     * before the player refresh. The label text is set for the selected reference even when no
     * clip matched.
     */
    public static final void onHumanSegProgressUpdate(long nativeRef, int progress) {
        NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
        if (source != null) {
            Iterable clips = source.getClips();
            if (clips != null) {
                Iterator iterator = clips.iterator();
                Clip clip;
                boolean matches;
                do {
                    if (!iterator.hasNext()) {
                        clip = null;
                        break;
                    }

                    clip = (Clip)iterator.next();
                    matches = clip instanceof MediaClip && ((MediaClip)clip).getNativeRef() == nativeRef;
                } while(!matches);

                if (clip != null) {
                    MediaClip mediaClip = (MediaClip)clip;

                    int oldProgress = mediaClip.getHumanSegProgress();
                    mediaClip.setHumanSegProgress(progress);
                    LogDispatcher.d(TAG, "#onHumanSegProgress...,nativeRef is " + nativeRef + ",progress is " + progress + ",status " + mediaClip.getHumanSegStatus() + ", processingClipId is " + INSTANCE.getProcessingClipId() + " processingNativeRef is " + INSTANCE.getProcessingNativeRef());
                    if (progress >= 100) {
                        if (nativeRef == INSTANCE.getSelectedNativeRef()) {
                            TextView view = INSTANCE.getProgressView();
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }

                        if (mediaClip.getHumanSegStatus() != 4 && mediaClip.getHumanSegStatus() != 3) {
                            mediaClip.setHumanSegStatus(4);
                            // The toast marks only the first crossing: old 95 and new 100 shows
                            // it, old 100 and new 100 does not.
                            if (oldProgress < 100) {
                                ToastUtils.show(AppContext.getInstance().getContext(), R.string.human_seg_success);
                            }
                        }

                        LogDispatcher.d(TAG, "ID " + mediaClip.getMid() + " nativeRef " + mediaClip.getNativeRef() + " finished.");
                        // getProcessingNativeRef may first resolve the slot's reference from the
                        // timeline, so a slot holder still carrying -1 can match.
                        if (nativeRef == INSTANCE.getProcessingNativeRef()) {
                            INSTANCE.setProcessingClip((Clip)null);
                            INSTANCE.startNextPending();
                        }

                        EditorManager.getEditManager().refreshPlayer(false);
                    }
                }
            }
        }

        // Runs after any hide above, so at 100 a hidden label still gets the final text.
        if (nativeRef == INSTANCE.getSelectedNativeRef() && INSTANCE.getProgressView() != null) {
            TextView view = INSTANCE.getProgressView();
            view.setText(ResourceUtils.getString(R.string.human_seg_progress,
                    progress));
        }

    }

    /**
     * At most one toast between init calls, and only while a clip is processing or queued.
     */
    public final void showLagTip() {
        if (!lagTipShown) {
            if (processingClip != null || pendingClips.size() > 0) {
                ToastUtils.show(AppContext.getInstance().getContext(), R.string.human_seg_lag_tips);
                lagTipShown = true;
            }
        }
    }

    /**
     * Comparator for init's sort: negative when the first clip starts earlier, e.g. 500 against
     * 3000 gives -2500.
     */
    public static final int comparePosition(MediaClip mediaClip, MediaClip clip) {
        return (int)(mediaClip.getPosition() - clip.getPosition());
    }

    /**
     * Two objects count as the same clip when their ids are equal.
     */
    public static final boolean isSameClip(Clip $clip, MediaClip it) {
        return it.getMid() == $clip.getMid();
    }


    @Override
    public void onChanged(Object value) {
        if (selectedClip != null && progressView != null) {
            NonLinearEditingDataSource source = EditorManager.getEditManager().currentDataSource();
            if (source != null) {
                Iterable clips = source.getClips();
                if (clips != null) {
                    Iterator iterator = clips.iterator();
                    Clip clip;
                    boolean matches;
                    do {
                        if (!iterator.hasNext()) {
                            clip = null;
                            break;
                        }

                        clip = (Clip)iterator.next();
                        matches = clip instanceof MediaClip
                                && ((MediaClip)clip).getMid() == INSTANCE.getSelectedClipId();
                    } while(!matches);

                    if (clip == null) {
                        return;
                    }

                    MediaClip mediaClip = (MediaClip)clip;
                    if (mediaClip.isHumanSegProcessing() && mediaClip.getHumanSegProgress() < 100 && !mediaClip.getIsImage()) {
                        INSTANCE.setProcessingClip(clip);
                        TextView view = INSTANCE.getProgressView();
                        view.setVisibility(View.VISIBLE);
                        view = INSTANCE.getProgressView();
                        view.setText(ResourceUtils.getString(R.string.human_seg_progress,
                                mediaClip.getHumanSegProgress()));
                    } else {
                        TextView view = INSTANCE.getProgressView();
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * Returns the shared queue itself, so changes made through it affect scheduling.
     */
    public final LinkedList<MediaClip> getPendingClips() {
        return pendingClips;
    }

    /**
     * Plain read; unlike getProcessingNativeRef it never looks the clip up again in the timeline.
     */
    public final Clip<Object> getProcessingClip() {
        return processingClip;
    }

    public final String getTag() {
        return TAG;
    }
}
