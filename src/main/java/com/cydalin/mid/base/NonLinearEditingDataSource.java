package com.cydalin.mid.base;

import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.undo.ModifiedClipRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The edited project: its clips (mChildren), the tracks computed from their levels
 * (mVirtualTracks), the transitions between main-track clips and the canvas. The main track (level
 * 50) has no gaps: each clip starts where the previous one ends.
 */
public class NonLinearEditingDataSource implements ICopying<NonLinearEditingDataSource> {
    public static final int MAIN_TRACK_LEVEL = 50;
    public static final int BLUR_TRACK_LEVEL = 9999;

    private List<Clip> mChildren = new ArrayList<>();
    private LinkedList<Track> mVirtualTracks = new LinkedList<>();
    private List<ClipTransition> mTransitions = new LinkedList<>();
    private EditorCanvas mCanvas = new EditorCanvas();
    private Set<Integer> mReservedEmptyTrackLevels = new HashSet<>();
    private boolean mIsOpenSmart;
    private boolean mRemoveWatermarkProTrail;
    private String mCoverPath;
    private String mProgressThumbImg;
    private final transient List<OnClipDataSourceListener> mListeners = new CopyOnWriteArrayList<>();

    public NonLinearEditingDataSource() {
        computerVirtualTracks();
    }

    public List<Clip> getClips() {
        return mChildren;
    }

    public List<Track> getTracks() {
        return mVirtualTracks;
    }

    public int getTrackCount() {
        return mVirtualTracks.size();
    }

    public Track getTrackByIndex(int index) {
        return index >= 0 && index < mVirtualTracks.size() ? mVirtualTracks.get(index) : null;
    }

    public Track getTrackByLevel(int level) {
        for (Track t : mVirtualTracks) if (t.getLevel() == level) return t;
        return null;
    }

    public int getMainTrackLevel() {
        return MAIN_TRACK_LEVEL;
    }

    public Track getMainTrack() {
        return getTrackByLevel(MAIN_TRACK_LEVEL);
    }

    public EditorCanvas getCanvas() {
        return mCanvas;
    }

    public boolean getIsOpenSmart() {
        return mIsOpenSmart;
    }

    public void setIsOpenSmart(boolean open) {
        mIsOpenSmart = open;
    }

    public boolean isRemoveWatermarkProTrail() {
        return mRemoveWatermarkProTrail;
    }

    public void setRemoveWatermarkProTrail(boolean remove) {
        mRemoveWatermarkProTrail = remove;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mCoverPath = coverPath;
    }

    public String getProgressThumbImg() {
        return mProgressThumbImg;
    }

    public void setProgressThumbImg(String img) {
        mProgressThumbImg = img;
    }

    public Set<Integer> getReservedEmptyTrackLevels() {
        return mReservedEmptyTrackLevels;
    }

    public void setReservedEmptyTrackLevels(Set<Integer> levels) {
        mReservedEmptyTrackLevels = levels == null ? new HashSet<>() : levels;
    }

    public void addClipDataSourceListener(OnClipDataSourceListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeClipDataSourceListener(OnClipDataSourceListener listener) {
        mListeners.remove(listener);
    }

    public void cleanAllListener() {
        mListeners.clear();
    }

    /** Tells the listeners about a change made to the clips. */
    public void onDataSourceModified(NonLinearEditingDataSource dataSource, ModifiedClipRecord record, boolean notify) {
        if (!notify) return;
        for (OnClipDataSourceListener l : mListeners) {
            if (record != null) {
                if (!record.mAddedClips.isEmpty()) l.onClipAdded(dataSource, record.mAddedClips);
                if (!record.mRemovedClipIds.isEmpty()) l.onClipRemoved(dataSource, record.mRemovedClipIds);
                if (!record.mUpdatedClips.isEmpty()) l.onClipUpdated(dataSource, record.mUpdatedClips);
            }
            l.onClipDataSourceChanged(dataSource, record);
        }
    }

    private void notifyAdded(Clip clip) {
        ModifiedClipRecord r = new ModifiedClipRecord();
        r.mAddedClips.add(clip);
        onDataSourceModified(this, r, true);
    }

    private void notifyRemoved(Clip clip) {
        ModifiedClipRecord r = new ModifiedClipRecord();
        r.mRemovedClipIds.add(clip.getMid());
        onDataSourceModified(this, r, true);
    }

    /**
     * Rebuilds the tracks from the levels of the clips. Tracks keep their own settings (mute,
     * type); a level without clips loses its track unless it is reserved or the main track.
     */
    public void computerVirtualTracks() {
        ArrayList<Track> tracks = new ArrayList<>();
        for (Clip clip : mChildren) {
            Track t = null;
            for (Track x : tracks) if (x.getLevel() == clip.getLevel()) t = x;
            if (t == null) {
                Track old = getTrackByLevel(clip.getLevel());
                t = old != null ? old.copy(this) : new Track(this, clip.getLevel(), clip.getLevel(), BraviNixHelper.getTrackTypeByClipType(clip.getFatherMid(), clip.getType()));
                tracks.add(t);
            }
            t.getClip().add(clip);
        }
        // The main track is there even without clips (a new project has one to add media to).
        Set<Integer> keptLevels = new HashSet<>(mReservedEmptyTrackLevels);
        keptLevels.add(MAIN_TRACK_LEVEL);
        for (Integer level : keptLevels) {
            boolean has = false;
            for (Track x : tracks) if (x.getLevel() == level) has = true;
            if (!has) {
                Track old = getTrackByLevel(level);
                tracks.add(old != null ? old.copy(this) : new Track(this, level, level, 0));
            }
        }
        for (Track t : tracks) t.sortClip();
        Collections.sort(tracks, (a, b) -> Integer.compare(a.getLevel(), b.getLevel()));
        mVirtualTracks = new LinkedList<>(tracks);
    }

    /** Lays the main track out without gaps, in its clip order. */
    private void layoutMainTrack() {
        Track main = getMainTrack();
        if (main == null) return;
        long pos = 0;
        for (Clip c : main.getClip()) {
            c.setPosition(pos);
            pos += c.getTrimLength();
        }
    }

    /**
     * Adds a clip at the level and position of the layout. On the main track the clip is put
     * before the first clip that starts at or after the position (in either mode), and the track is
     * laid out again.
     */
    public boolean addClip(Clip clip, ClipLayoutParam param) {
        if (clip == null || param == null || mChildren.contains(clip)) return false;
        clip.setLevel(param.mLevel);
        if (param.mLevel == MAIN_TRACK_LEVEL) {
            Track main = getMainTrack();
            int index = main == null ? 0 : main.getClipCount();
            if (main != null) {
                for (int i = 0; i < main.getClipCount(); i++) {
                    Clip c = main.get(i);
                    if (c.getPosition() >= param.mPosition) {
                        index = i;
                        break;
                    }
                }
            }
            mChildren.add(clip);
            computerVirtualTracks();
            main = getMainTrack();
            main.getClip().remove(clip);
            main.getClip().add(index, clip);
            layoutMainTrack();
            main.sortClip();
        } else {
            clip.setPosition(param.mPosition);
            mChildren.add(clip);
            computerVirtualTracks();
        }
        notifyAdded(clip);
        return true;
    }

    public boolean addClip(Clip clip) {
        if (clip == null) return false;
        long pos = clip.getLevel() == MAIN_TRACK_LEVEL ? getSourceFrameCount() : clip.getPosition();
        return addClip(clip, new ClipLayoutParam(clip.getLevel(), pos, 0));
    }

    /** Removes a clip; the main track closes the gap. Its transitions go with it when asked. */
    public boolean removeClip(Clip clip, boolean removeTransitions) {
        if (clip == null || !mChildren.remove(clip)) return false;
        if (removeTransitions) {
            removeTransitionsByClipId(clip.getMid(), true);
            removeTransitionsByClipId(clip.getMid(), false);
        }
        computerVirtualTracks();
        if (clip.getLevel() == MAIN_TRACK_LEVEL) layoutMainTrack();
        notifyRemoved(clip);
        return true;
    }

    public boolean removeClip(Clip clip) {
        return removeClip(clip, true);
    }

    /** Puts newClip in the place (level, position, order) of oldClip. */
    public boolean replaceClip(Clip oldClip, Clip newClip) {
        int index = mChildren.indexOf(oldClip);
        if (index < 0 || newClip == null) return false;
        newClip.setLevel(oldClip.getLevel());
        newClip.setPosition(oldClip.getPosition());
        mChildren.set(index, newClip);
        for (ClipTransition t : mTransitions) {
            if (t.getLeftClipId() == oldClip.getMid()) t.setLeftClipId(newClip.getMid());
            if (t.getRightClipId() == oldClip.getMid()) t.setRightClipId(newClip.getMid());
        }
        computerVirtualTracks();
        if (newClip.getLevel() == MAIN_TRACK_LEVEL) layoutMainTrack();
        return true;
    }

    public Clip getClipBy(int mid) {
        for (Clip c : mChildren) if (c.getMid() == mid) return c;
        return null;
    }

    public Clip getClipByType(int type) {
        for (Clip c : mChildren) if (c.getType() == type) return c;
        return null;
    }

    public List<Clip> getClipsByType(int type) {
        List<Clip> list = new ArrayList<>();
        for (Clip c : mChildren) if (c.getType() == type) list.add(c);
        return list;
    }

    public List<Clip> getClipsByLevel(int level) {
        Track t = getTrackByLevel(level);
        return t == null ? new ArrayList<>() : new ArrayList<>(t.getClip());
    }

    public Clip getClipForIndexOnMainTrack(int index) {
        Track main = getMainTrack();
        return main == null ? null : main.get(index);
    }

    /** The main-track clip shown at the timeline frame. */
    public Clip getClipForPositionOnMainTrack(double position) {
        Track main = getMainTrack();
        if (main == null) return null;
        for (Clip c : main.getClip()) {
            if (position >= c.getPosition() && position < c.getPosition() + c.getTrimLength()) return c;
        }
        return null;
    }

    /** The text clip shown at the timeline frame, on any level. */
    public Clip getTextClipForPositionOnMainTrack(double position) {
        for (Clip c : mChildren) {
            if (c instanceof TextClip && position >= c.getPosition() && position < c.getPosition() + c.getTrimLength()) return c;
        }
        return null;
    }

    public int getMaxMid() {
        int max = 0;
        for (Clip c : mChildren) max = Math.max(max, c.getMid());
        return max;
    }

    public int getMaxLevel() {
        int max = 0;
        for (Clip c : mChildren) if (c.getLevel() != BLUR_TRACK_LEVEL) max = Math.max(max, c.getLevel());
        return max;
    }

    /** The project's length in frames (the progress bar's segments are fractions of it). */
    public long getTotalFrame() {
        return getSourceFrameCount();
    }

    /** Length of the project in frames: the end of the main track, or of the last clip without one. */
    public long getSourceFrameCount() {
        Track main = getMainTrack();
        long end = 0;
        if (main != null && main.getClipCount() > 0) {
            Clip last = main.get(main.getClipCount() - 1);
            return last.getPosition() + last.getTrimLength();
        }
        for (Clip c : mChildren) end = Math.max(end, c.getPosition() + c.getTrimLength());
        return end;
    }

    /**
     * Videos and pictures (types 1 and 7) go onto the main track, where the editor inserts them at
     * a clip boundary. Other clips: the lowest level above the main track where the clip fits
     * without overlapping another clip of its time span; a new level when none does. A clip of
     * open length (a voice-over being recorded) grows on: it takes a level free to the end.
     */
    public int searchCanAddTrackLevel(Clip clip) {
        if (clip.getType() == 1 || clip.getType() == 7) return MAIN_TRACK_LEVEL;
        long start = clip.getPosition();
        long end = clip instanceof MediaClip && ((MediaClip) clip).isClipLenUncertain() ? Long.MAX_VALUE : start + clip.getTrimLength();
        int level = MAIN_TRACK_LEVEL + 1;
        while (true) {
            Track t = getTrackByLevel(level);
            if (t == null) return level;
            boolean free = true;
            for (Clip c : t.getClip()) {
                if (c != clip && c.getPosition() < end && start < c.getPosition() + c.getTrimLength()) {
                    free = false;
                    break;
                }
            }
            if (free) return level;
            level++;
        }
    }

    public List<ClipTransition> getOriginalTransitions() {
        return mTransitions;
    }

    /** The transitions whose two clips are both on the main track, one after the other. */
    public List<ClipTransition> getTransitions() {
        List<ClipTransition> list = new ArrayList<>();
        Track main = getMainTrack();
        if (main == null) return list;
        for (ClipTransition t : mTransitions) {
            for (int i = 0; i + 1 < main.getClipCount(); i++) {
                if (main.get(i).getMid() == t.getLeftClipId() && main.get(i + 1).getMid() == t.getRightClipId()) {
                    list.add(t);
                    break;
                }
            }
        }
        return list;
    }

    public int getTransitionCount() {
        return getTransitions().size();
    }

    public ClipTransition getTransitionById(int id) {
        for (ClipTransition t : mTransitions) if (t.getMid() == id) return t;
        return null;
    }

    /** The transition after the clip (isRight) or before it. */
    public ClipTransition getTransitionByClipId(int clipId, boolean isRight) {
        for (ClipTransition t : mTransitions) {
            if (isRight ? t.getLeftClipId() == clipId : t.getRightClipId() == clipId) return t;
        }
        return null;
    }

    public void addTransition(ClipTransition transition) {
        if (transition != null) mTransitions.add(transition);
    }

    public boolean removeTransitionsById(int id) {
        Iterator<ClipTransition> it = mTransitions.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            if (it.next().getMid() == id) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Removes the transition after the clip (true, as getTransitionByClipId reads the flag) or before it. */
    public boolean removeTransitionsByClipId(int clipId, boolean previous) {
        ClipTransition t = getTransitionByClipId(clipId, previous);
        return t != null && mTransitions.remove(t);
    }

    public void removeAllTransitions() {
        mTransitions.clear();
    }

    /** Removes every audio clip (type 4); returns whether there was one. */
    public boolean removeAllAudio() {
        return removeAllOfType(4);
    }

    public boolean removeAllProgressClip() {
        // The bars' segment labels and separators (their children by fatherMid) go with them.
        for (Clip bar : getClipsByType(18)) {
            for (Clip c : new ArrayList<>(mChildren)) {
                if (c.getFatherMid() == bar.getMid()) removeClip(c, false);
            }
        }
        return removeAllOfType(18);
    }

    /** Removes the watermark clip (type 11). */
    public boolean removeWaterMark() {
        return removeAllOfType(11);
    }

    private boolean removeAllOfType(int type) {
        boolean removed = false;
        for (Clip c : new ArrayList<>(mChildren)) {
            if (c.getType() == type) removed |= removeClip(c, false);
        }
        return removed;
    }

    /**
     * Puts the background blur effect on its own track (level 9999) over the whole project, when
     * the project has none yet.
     */
    public void initBlurEffect(ClipFactory factory) {
        if (factory == null || getTrackByLevel(BLUR_TRACK_LEVEL) != null) return;
        Clip blur = factory.createClip("blur", 6);
        if (blur == null) return;
        blur.setLevel(BLUR_TRACK_LEVEL);
        long len = Math.max(1, getSourceFrameCount());
        blur.setTrimRange(new TimeRange(0, len - 1));
        blur.setPosition(0);
        mChildren.add(blur);
        computerVirtualTracks();
    }

    @Override
    public NonLinearEditingDataSource copy() {
        NonLinearEditingDataSource d = new NonLinearEditingDataSource();
        for (Clip c : mChildren) {
            Clip copy = (Clip) c.copy();
            copy.setMid(c.getMid());
            d.mChildren.add(copy);
        }
        d.mVirtualTracks.clear();
        for (Track t : mVirtualTracks) d.mVirtualTracks.add(t.copy(d));
        for (ClipTransition t : mTransitions) d.mTransitions.add(t.copy());
        d.mCanvas = mCanvas.copy();
        d.mReservedEmptyTrackLevels = new HashSet<>(mReservedEmptyTrackLevels);
        d.mIsOpenSmart = mIsOpenSmart;
        d.mRemoveWatermarkProTrail = mRemoveWatermarkProTrail;
        d.mCoverPath = mCoverPath;
        d.mProgressThumbImg = mProgressThumbImg;
        d.computerVirtualTracks();
        return d;
    }

    /** The image or colour background clip (type 7) on the effect track, if any. */
    private Clip getBgClip() {
        for (Clip c : mChildren) if (c.getLevel() == BLUR_TRACK_LEVEL && c.getType() == 7) return c;
        return null;
    }

    public String getCurrentBgClipPath() {
        Clip bg = getBgClip();
        return bg == null ? null : bg.getPath();
    }

    /** Replaces the background clip of the effect track; it spans the whole project. */
    public void addBgClipToEffectTrack(Clip clip) {
        Clip old = getBgClip();
        if (old != null) mChildren.remove(old);
        if (clip != null) {
            clip.setLevel(BLUR_TRACK_LEVEL);
            clip.setTrimRange(new TimeRange(0, Math.max(1, getSourceFrameCount()) - 1));
            clip.setPosition(0);
            mChildren.add(clip);
        }
        computerVirtualTracks();
    }

    public void showBlurEffectTrack() {
        Track t = getTrackByLevel(BLUR_TRACK_LEVEL);
        if (t != null) t.setIsGoneTrack(false);
    }

    /** A blur background replaces an image or colour one. */
    public void updateEffectTrackBlur(float blur) {
        mCanvas.setBlur(blur);
        addBgClipToEffectTrack(null);
    }

    /** The background clip follows a new canvas size and the project's length. */
    public void refreshImageBgClipSize(Size size) {
        mCanvas.setSize(size);
        addBgClipToEffectTrack(getBgClip());
    }

    /**
     * Adds an empty track of the type under all the others (the timeline's bottom row: the level
     * after the highest one, the blur track aside) and returns its level. The timeline asks for it
     * when a dragged clip is dropped below every row; the level is kept while it has no clips.
     */
    public int createNewBottomTrack(int trackType) {
        int level = MAIN_TRACK_LEVEL;
        for (Track t : mVirtualTracks) if (t.getLevel() != BLUR_TRACK_LEVEL) level = Math.max(level, t.getLevel());
        level++;
        mReservedEmptyTrackLevels.add(level);
        mVirtualTracks.add(new Track(this, level, level, trackType));
        computerVirtualTracks();
        return level;
    }

    /** Keeps an emptied level as a track, so that clips can be dropped on it again. */
    public void addReservedEmptyTrackLevel(int level) {
        mReservedEmptyTrackLevels.add(level);
    }

    /** Takes over the whole state of snapshot; the listeners stay. */
    public void restore(NonLinearEditingDataSource snapshot) {
        mChildren = snapshot.mChildren;
        mTransitions = snapshot.mTransitions;
        mCanvas = snapshot.mCanvas;
        mReservedEmptyTrackLevels = snapshot.mReservedEmptyTrackLevels;
        mIsOpenSmart = snapshot.mIsOpenSmart;
        mRemoveWatermarkProTrail = snapshot.mRemoveWatermarkProTrail;
        mCoverPath = snapshot.mCoverPath;
        mProgressThumbImg = snapshot.mProgressThumbImg;
        mVirtualTracks = new LinkedList<>();
        for (Track t : snapshot.mVirtualTracks) mVirtualTracks.add(t.copy(this));
        computerVirtualTracks();
    }
}
