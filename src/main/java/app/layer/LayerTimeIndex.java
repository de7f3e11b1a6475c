/*
 * Maps a playback time to a position in a layer list by storing each layer's start time in list
 * order.
 */
package app.layer;

import com.calnonex.component.base.component.static_edit.ILayerImageData;

import app.log2.Logger;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public final class LayerTimeIndex {
    public static class Entry {
        public final long startTime;
        public final int index;

        /**
         * @param endTime 结束时刻
         * @param index   在传入列表中的位置
         * @param objIdx  素材在objlist 中的索引
         */
        public Entry(long startTime, long endTime, int index, int objIdx) {
            this.startTime = startTime;
            // Only the start time and objIdx are kept; rebuild passes the list position for both
            // index arguments.
            this.index = objIdx;
        }
    }

    public final Deque<Entry> entries = new ArrayDeque<>();

    /**
     * 查找
     *
     * @param time 播放时刻
     * @return 索引，表示objList 中的位置
     */
    public int findIndex(int time) {
        Logger.log("MvComparator","dev_Seek:: find Index. time= "+time);
        // Scans from the last entry backwards and returns the first whose start is at or before
        // the time. Starts of 0, 100 and 250 with time 180 give 1, and a time before every start
        // gives 0.
        for (Iterator<Entry> it = entries.descendingIterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (time >= entry.startTime) {
                return entry.index;
            }
        }
        return 0;
    }

    /**
     * 基于 items 的顺序索引（0,1,2,...）构建
     */
    public void rebuild(List<ILayerImageData> items) {
        entries.clear();
        for (int i = 0; i < items.size(); i++) {
            ILayerImageData d = items.get(i);
            long s = d.getVideoStart();
            long e = s + d.getVideoDuration();
            entries.addLast(new Entry(s, e, i, i));
        }
    }
}
