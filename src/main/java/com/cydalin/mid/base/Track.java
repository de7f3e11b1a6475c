/*
 * One level of a NonLinearEditingDataSource, holding its clips in a list kept in position order.
 * Clips enter through addAndSort, which skips a clip already in the list and then re-sorts. remove
 * is package-private. The owning data source is kept as a transient back-reference and is used to
 * decide whether this is the main track. copy and toSerializer carry only the level, type and
 * flags, never the clips.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.project.IDataSerializer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One track level of a data source, with the clips on that level in position order. Type: 0 main
 * or video, 1 audio, 2 text, 3 sticker, 9 attached clips.
 */
public class Track implements ICopying<Track>, IDataSerializer {
    /**
     * transient keeps the back-reference out of Java serialization, and the JSON output also omits
     * it, so the owner must come through the constructor or copy(owner).
     */
    private final transient NonLinearEditingDataSource mDataSource;
    private int mLevel;
    private int mUiLevel;
    private int mTrackType;
    private boolean mMute;
    private boolean mIsGoneTrack;
    private final List<Clip> mClips = new ArrayList<>();

    Track(NonLinearEditingDataSource dataSource, int level, int uiLevel, int trackType) {
        mDataSource = dataSource;
        mLevel = level;
        mUiLevel = uiLevel;
        mTrackType = trackType;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getUiLevel() {
        return mUiLevel;
    }

    public void setUiLevel(int uiLevel) {
        mUiLevel = uiLevel;
    }

    public int getTrackType() {
        return mTrackType;
    }

    public void setTrackType(int trackType) {
        mTrackType = trackType;
    }

    public boolean getMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean getIsGoneTrack() {
        return mIsGoneTrack;
    }

    public void setIsGoneTrack(boolean gone) {
        mIsGoneTrack = gone;
    }

    /** Whether this is the data source's main track. */
    public boolean getMainTrack() {
        // False when there is no owner; otherwise this level is compared with the owner's current
        // main level, so the answer follows any change to that level.
        return mDataSource != null && mLevel == mDataSource.getMainTrackLevel();
    }

    /**
     * Returns the live list, so changes made through it skip the sorting and the duplicate check
     * of addAndSort.
     */
    public List<Clip> getClip() {
        return mClips;
    }

    public Clip get(int index) {
        // An index out of range returns null instead of throwing.
        return index >= 0 && index < mClips.size() ? mClips.get(index) : null;
    }

    public int getClipCount() {
        return mClips.size();
    }

    public Clip getClipById(int mid) {
        for (Clip c : mClips) if (c.getMid() == mid) return c;
        return null;
    }

    public void sortClip() {
        // Collections.sort is stable, so clips at the same position keep their insertion order.
        Collections.sort(mClips, (a, b) -> Long.compare(a.getPosition(), b.getPosition()));
    }

    public void addAndSort(Clip clip) {
        // contains relies on Clip's equals, so a clip that counts as equal is not added twice; the
        // list is re-sorted in either case.
        if (!mClips.contains(clip)) mClips.add(clip);
        sortClip();
    }

    void remove(Clip clip) {
        mClips.remove(clip);
    }

    NonLinearEditingDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public Track copy() {
        return copy(mDataSource);
    }

    /**
     * Copies the level, UI level, type and flags under the given owner but leaves the clip list
     * empty, so clips have to be added again afterwards.
     */
    Track copy(NonLinearEditingDataSource owner) {
        Track t = new Track(owner, mLevel, mUiLevel, mTrackType);
        t.mMute = mMute;
        t.mIsGoneTrack = mIsGoneTrack;
        return t;
    }

    @Override
    public JSONObject toSerializer() {
        JSONObject json = new JSONObject();
        try {
            json.put("mLevel", mLevel);
            json.put("mUiLevel", mUiLevel);
            json.put("mTrackType", mTrackType);
            json.put("mMute", mMute);
            json.put("mIsGoneTrack", mIsGoneTrack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void deSerializer(JSONObject json) {
        if (json == null) return;
        // Level, UI level and type fall back to their current values when a key is absent, while
        // mute and gone fall back to false.
        mLevel = json.optInt("mLevel", mLevel);
        mUiLevel = json.optInt("mUiLevel", mUiLevel);
        mTrackType = json.optInt("mTrackType", mTrackType);
        mMute = json.optBoolean("mMute");
        mIsGoneTrack = json.optBoolean("mIsGoneTrack");
    }
}
