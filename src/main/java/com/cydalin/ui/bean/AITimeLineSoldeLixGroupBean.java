package com.cydalin.ui.bean;

import android.util.ArrayMap;

import com.cydalin.mid.base.Clip;
import com.cydalin.ui.ClipView;

import java.util.ArrayList;
import java.util.List;

import app.timeline.TimelineTrack;

/**
 * The clip views bound to one main-track clip while it is trimmed on the timeline: the main clip
 * as it was when the trim began, the sub clip views it owns (working set and original set), the
 * views that only cross its end, and the views that follow the trim.
 */
public class AITimeLineSoldeLixGroupBean {

    public Clip originMainClip;
    public ArrayMap<ClipView, TimelineTrack> subClipViewArrayMap = new ArrayMap<>();
    public ArrayMap<ClipView, TimelineTrack> originSubClipViewArrayMap = new ArrayMap<>();
    public ArrayMap<ClipView, TimelineTrack> lastFirstFrameIncludeClipViewArrayMap = new ArrayMap<>();
    public List<ClipView> followTrimClipViewList = new ArrayList<>();
    public List<ClipView> followTrimClipLastFirFrameInClipList = new ArrayList<>();

    public AITimeLineSoldeLixGroupBean(Clip originMainClip) {
        this.originMainClip = originMainClip;
    }

    public Clip getOriginMainClip() {
        return originMainClip;
    }

    public ArrayMap<ClipView, TimelineTrack> getSubClipViewArrayMap() {
        return subClipViewArrayMap;
    }

    public ArrayMap<ClipView, TimelineTrack> getOriginSubClipViewArrayMap() {
        return originSubClipViewArrayMap;
    }

    public ArrayMap<ClipView, TimelineTrack> getLastFirstFrameIncludeClipViewArrayMap() {
        return lastFirstFrameIncludeClipViewArrayMap;
    }

    public List<ClipView> getFollowTrimClipViewList() {
        return followTrimClipViewList;
    }

    public List<ClipView> getFollowTrimClipLastFirFrameInClipList() {
        return followTrimClipLastFirFrameInClipList;
    }
}
