package com.soldaza.phone.ui.edit.aibindgroup.manager;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.soldaza.phone.ui.edit.aibindgroup.bean.AISoldeLixGroupBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.log.LogDispatcher;
import app.media3.EditorManager;
import soldelix.SoldeLixClipEditor;

/**
 * Keeps the clips on the other tracks bound to the main-track clip they start in. Before a
 * main-track edit (copy, delete, move, trim, speed change) it takes a snapshot of the groups;
 * after the edit SoldeLixClipEditor moves each group's clips by the same amount as its main clip.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class AISoldeLixManager {

    public static final AISoldeLixManager instance = new AISoldeLixManager();

    /** Track types whose clips can be bound (same set as TimeLineAISoldeLixHelper). */
    public static final List<Integer> groupTrackTypes = Collections.unmodifiableList(Arrays.asList(-1, 2, 3, 4, 1));

    /** Clip types that follow their main clip: stickers, effects, audio, texts, PIP, mosaics. */
    public static final List<Integer> groupClipTypes = Collections.unmodifiableList(Arrays.asList(2, 3, 4, 5, 7, 12, 13, 14, 15, 16));

    public ArrayList<AISoldeLixGroupBean> groupsInfo;
    public boolean trimming;
    public boolean moving;

    private AISoldeLixManager() {
    }

    public static AISoldeLixManager getInstance() {
        return instance;
    }

    public void log(String tag, String message) {
        LogDispatcher.debug(tag, message);
    }

    /** Snapshot of the groups as they are now, before a main-track change. */
    public void prepareUpdate() {
        groupsInfo = SoldeLixClipEditor.INSTANCE.buildGroupsInfo(true);
    }

    public void resetBinding() {
        prepareUpdate();
    }

    /** After a speed change of clip: the clips bound to the following main clips move. */
    public void updateBinding(Clip clip) {
        List<Clip> mainClips = mainTrackClips();
        if (groupsInfo == null || clip == null || mainClips == null) {
            return;
        }
        SoldeLixClipEditor.INSTANCE.onClipSpeedChanged(clip, groupsInfo, (List) mainClips);
        groupsInfo = null;
    }

    public void onClipCopied(Clip source, Clip target) {
        List<Clip> mainClips = mainTrackClips();
        if (groupsInfo == null || source == null || target == null || mainClips == null) {
            return;
        }
        SoldeLixClipEditor.INSTANCE.onClipCopied(source, groupsInfo, (List) mainClips);
        groupsInfo = null;
    }

    /** After clip left the main track: its bound clips go with it, the following groups close up. */
    public void onClipRemoved(Clip clip) {
        List<Clip> mainClips = mainTrackClips();
        if (groupsInfo == null || clip == null || mainClips == null) {
            return;
        }
        SoldeLixClipEditor.INSTANCE.onClipDeleted(groupsInfo, clip, (List) mainClips);
        groupsInfo = null;
    }

    public void beginMove() {
        moving = true;
        prepareUpdate();
    }

    /** Main clip clip goes to newPosition: the clips bound to it keep their offset from it. */
    public void onClipMoved(Clip clip, int newPosition, boolean isLast) {
        if (!moving || groupsInfo == null || clip == null) {
            return;
        }
        for (AISoldeLixGroupBean group : groupsInfo) {
            if (group.getMainClip().getMid() == clip.getMid()) {
                SoldeLixClipEditor.INSTANCE.moveSubClips((ArrayList) group.getSubClipList(), group.getMainClip(), newPosition, isLast);
                return;
            }
        }
    }

    public void endMove() {
        moving = false;
        groupsInfo = null;
    }

    /** A trim of a main-track clip starts (snapshot) or is abandoned. */
    public void setTrimming(boolean trimming) {
        this.trimming = trimming;
        if (trimming) {
            prepareUpdate();
        } else {
            groupsInfo = null;
        }
    }

    public boolean isTrimming() {
        return trimming;
    }

    /** One step of a main-track trim; the snapshot from setTrimming(true) stays for the next steps. */
    public void onClipTrimmed(int trimType, Clip clip, Track track, int dx) {
        if (groupsInfo != null && clip != null && track != null && dx != 0) {
            SoldeLixClipEditor.INSTANCE.onClipTrimmed(trimType, clip, (List) new ArrayList<Clip>(track.getClip()), groupsInfo);
        }
    }

    private static List<Clip> mainTrackClips() {
        Track mainTrack = EditorManager.getEditManager().getMainTrack();
        if (mainTrack == null || mainTrack.getClip() == null) {
            return null;
        }
        return new ArrayList<Clip>(mainTrack.getClip());
    }
}
