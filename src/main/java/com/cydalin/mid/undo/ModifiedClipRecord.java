package com.cydalin.mid.undo;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.EditorCanvas;

import java.util.ArrayList;
import java.util.List;

/**
 * What one change of a data source touched: clips added, removed and updated, and the canvas when
 * it changed.
 */
public class ModifiedClipRecord {
    public List<Clip> mAddedClips = new ArrayList<>();
    public List<Integer> mRemovedClipIds = new ArrayList<>();
    public List<Clip> mUpdatedClips = new ArrayList<>();
    public EditorCanvas mEditorCanvas;
}
