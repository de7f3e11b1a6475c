package com.cydalin.mid.undo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeNLEFrameExtractor;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.EffectProp;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.bridge.ClipBridge;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.diff.node.DiffNode;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Keeps the edit history of a data source and syncs it to the engine. Each sync that changed the
 * data source records a snapshot of it; undo and redo put an earlier or later snapshot back into
 * the data source that is being edited.
 */
public class UndoManager {
    public interface OnDataModifiedListener {
        void onDataModified(NonLinearEditingDataSource dataSource, ModifiedClipRecord record, boolean undoRedo);
    }

    public interface OnSynStatusListener {
        void onSynStatus(boolean start, boolean undo, boolean end, boolean cancel);
    }

    /** The engine-side bridges of the clips, by mid; synced on the main thread and by an export's release on its executor. */
    public static class BridgeManager {
        private final Map<Integer, ClipBridge> mBridges = new HashMap<>();

        public synchronized ClipBridge getClipBridge(int mid) {
            return mBridges.get(mid);
        }

        void sync(NonLinearEditingDataSource dataSource, long root) {
            sync(dataSource, root, false);
        }

        /** restored: the clips are a recorded state put back, their ranges already those of their speed. */
        synchronized void sync(NonLinearEditingDataSource dataSource, long root, boolean restored) {
            Map<Integer, ClipBridge> old = new HashMap<>(mBridges);
            mBridges.clear();
            long end = 0;
            for (Clip clip : dataSource.getClips()) {
                end = Math.max(end, clip.getEndPosition());
                if (clip instanceof EffectClip && clip.getType() == 15 && CollectionUtils.isEmpty(((EffectClip) clip).getProperties())) {
                    // The engine gives a new mosaic its parameters, which MosaicEffects then edits:
                    // the default type, intensity 50, full opacity.
                    ((EffectClip) clip).setProperties(new ArrayList<>(Arrays.asList(new EffectProp("Type", 0),
                            new EffectProp("Intensity", 50), new EffectProp("Opacity", 100))));
                }
                ClipBridge b = old.get(clip.getMid());
                if (b == null) {
                    b = clip instanceof MediaClip ? new MediaClipBridge((MediaClip) clip) : new ClipBridge(clip);
                } else if (restored && b instanceof MediaClipBridge && clip instanceof MediaClip) {
                    ((MediaClipBridge) b).restore((MediaClip) clip);
                } else {
                    b.sync(clip);
                }
                mBridges.put(clip.getMid(), b);
            }
            // The engine's root spans the timeline: from frame 0 to the last frame of any clip.
            new NativeClip(root).setContentRange(end > 0 ? new TimeRange(0, end - 1) : null);
        }
    }

    private static final class Snapshot {
        final NonLinearEditingDataSource dataSource;
        final String signature;

        Snapshot(NonLinearEditingDataSource dataSource, String signature) {
            this.dataSource = dataSource;
            this.signature = signature;
        }
    }

    private final OnDataModifiedListener mListener;
    private OnSynStatusListener mSynStatusListener;
    private ClipFactory mClipFactory;
    private final Deque<Snapshot> mUndo = new ArrayDeque<>();
    private final Deque<Snapshot> mRedo = new ArrayDeque<>();
    private final BridgeManager mBridgeManager = new BridgeManager();
    private final AsyncExecutorService mExecutor = new AsyncExecutorService();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mWidth;
    private int mHeight;
    private long mRoot;

    public UndoManager(OnDataModifiedListener listener) {
        mListener = listener;
    }

    public void init(int width, int height) {
        mWidth = width;
        mHeight = height;
        mRoot = System.identityHashCode(this);
        // The engine's root is a project of this size (an export of 0x0 is made at it).
        NativeClipFactory.setProjectSize(new NativeClipComposite(mRoot), width, height);
        mExecutor.start();
    }

    public void setClipFactory(ClipFactory factory) {
        mClipFactory = factory;
    }

    public void setOnSynStatusListener(OnSynStatusListener listener) {
        mSynStatusListener = listener;
    }

    public BridgeManager getBridgeManager() {
        return mBridgeManager;
    }

    /** The engine's root handle of the project. */
    public long getRoot() {
        return mRoot;
    }

    public Executor getExecutor(boolean nle) {
        return mExecutor;
    }

    public void runOnAsyncNLEExecutor(Runnable first, Runnable then) {
        mExecutor.execute(() -> {
            if (first != null) first.run();
            if (then != null) then.run();
        });
    }

    public Bitmap getBitmapFromFrame(Clip clip, long frame, boolean exact) {
        return NativeNLEFrameExtractor.extractFrame(clip == null ? 0 : clip.getNativeRef(), frame, mWidth > 0 ? mWidth / 4 : 1, mHeight > 0 ? mHeight / 4 : 1);
    }

    /** The engine computes the property (a size) asynchronously; here a text clip's size is measured at once. */
    public void getBridgeClipStatus(Clip clip, String property, Runnable callback) {
        if ("mSize".equals(property) && clip instanceof TextClip && ((TextClip) clip).getText() != null) {
            TextClip text = (TextClip) clip;
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setTextSize((float) text.getTextSize());
            String[] lines = text.getText().split("\n", -1);
            float width = 0;
            for (String line : lines) width = Math.max(width, paint.measureText(line));
            text.setSize(new com.cydalin.mid.base.SizeF(width, paint.getFontSpacing() * lines.length));
        }
        if (callback != null) callback.run();
    }

    public void syn2Nle(NonLinearEditingDataSource dataSource, boolean undo, boolean async, boolean refreshAll, boolean ignoreRecord) {
        syn2Nle(dataSource, undo, async, refreshAll, ignoreRecord, null);
    }

    /**
     * Syncs the data source to the engine. Unless ignoreRecord is set, a changed data source is
     * recorded in the history and the redo steps are dropped. The callback runs after the sync; the
     * status listener hears of its end later, on the main thread.
     */
    public void syn2Nle(NonLinearEditingDataSource dataSource, boolean undo, boolean async, boolean refreshAll, boolean ignoreRecord, Runnable callback) {
        if (dataSource == null) return;
        if (mSynStatusListener != null) mSynStatusListener.onSynStatus(true, undo, false, false);
        mBridgeManager.sync(dataSource, mRoot);
        boolean recorded = false;
        if (!ignoreRecord && !undo) {
            String signature = signature(dataSource);
            Snapshot top = mUndo.peek();
            if (top == null || !top.signature.equals(signature)) {
                mUndo.push(new Snapshot(dataSource.copy(), signature));
                if (top != null) mRedo.clear();
                recorded = top != null;
            }
        }
        if (callback != null) callback.run();
        // The end is told afterwards on the main thread, once the caller's code has run: callers
        // name their step before the sync or just after it (ClipTrimHandler.onTrim).
        boolean step = recorded || undo;
        if (mSynStatusListener != null) mMainHandler.post(() -> mSynStatusListener.onSynStatus(false, step, true, false));
    }

    public boolean canUndo() {
        return mUndo.size() > 1;
    }

    public boolean canRedo() {
        return !mRedo.isEmpty();
    }

    public int getUndoSize() {
        return Math.max(0, mUndo.size() - 1);
    }

    public int getRedoSize() {
        return mRedo.size();
    }

    /** Puts the state before the last recorded change back into dataSource. */
    public void undo(NonLinearEditingDataSource dataSource) {
        if (!canUndo()) return;
        mRedo.push(mUndo.pop());
        apply(dataSource, mUndo.peek());
    }

    public void redo(NonLinearEditingDataSource dataSource) {
        if (!canRedo()) return;
        Snapshot s = mRedo.pop();
        mUndo.push(s);
        apply(dataSource, s);
    }

    private void apply(NonLinearEditingDataSource dataSource, Snapshot snapshot) {
        if (dataSource == null || snapshot == null) return;
        dataSource.restore(snapshot.dataSource.copy());
        mBridgeManager.sync(dataSource, mRoot, true);
        ModifiedClipRecord record = new ModifiedClipRecord();
        record.mUpdatedClips.addAll(dataSource.getClips());
        record.mEditorCanvas = dataSource.getCanvas();
        if (mListener != null) mListener.onDataModified(dataSource, record, true);
    }

    /** Drops the redo steps. */
    public void checkRedoTrack() {
        mRedo.clear();
    }

    /** Forgets the history, keeping only the current state. */
    public void clearPassUndoData() {
        Snapshot top = mUndo.peek();
        mUndo.clear();
        mRedo.clear();
        if (top != null) mUndo.push(top);
    }

    public void reset() {
        mUndo.clear();
        mRedo.clear();
    }

    /**
     * After an export: the engine gets the project's last recorded state again. The history stays,
     * so the edits made before the export are still undone one by one.
     */
    public void restoreProject() {
        Snapshot last = mUndo.peek();
        if (last != null) mBridgeManager.sync(last.dataSource, mRoot, true);
    }

    /** A node whose diffState is 0 when both hold the same project, 1 when they differ, -1 when one is missing. */
    public DiffNode compareDataSource(NonLinearEditingDataSource src, NonLinearEditingDataSource dst) {
        DiffNode node = new DiffNode();
        node.name = "dataSource";
        if (src == null || dst == null) {
            node.diffState = -1;
            return node;
        }
        String a = signature(src);
        String b = signature(dst);
        node.oldValue = a;
        node.newValue = b;
        node.diffState = a.equals(b) ? 0 : 1;
        return node;
    }

    /** The project JSON of the data source, as the project file would hold it. */
    static String signature(NonLinearEditingDataSource dataSource) {
        JSONObject json = new JSONObject();
        try {
            JSONArray clips = new JSONArray();
            for (Clip clip : dataSource.getClips()) {
                Class<?> type = clip instanceof MediaClip ? MediaClip.class
                        : clip instanceof TextClip ? TextClip.class
                        : clip instanceof EffectClip ? EffectClip.class
                        : clip instanceof TextTemplateClip ? TextTemplateClip.class
                        : clip instanceof ProgressClip ? ProgressClip.class : null;
                if (type != null) {
                    clips.put(ProjectSerializationUtil.serializerClip(clip, DiffPropertyAccessor.class, type.getName()));
                }
            }
            json.put("mChildren", clips);
            JSONArray tracks = new JSONArray();
            for (Track t : dataSource.getTracks()) tracks.put(t.toSerializer());
            json.put("mVirtualTracks", tracks);
            JSONArray transitions = new JSONArray();
            for (ClipTransition t : dataSource.getOriginalTransitions()) transitions.put(t.toSerializer());
            json.put("mTransitions", transitions);
            json.put("mCanvas", dataSource.getCanvas().toSerializer());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
