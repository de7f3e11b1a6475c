/*
 * Defines the callbacks for changes to the clips of a NonLinearEditingDataSource. Additions and
 * updates pass the Clip objects, removals pass only clip ids, and a whole-source change passes a
 * ModifiedClipRecord. SimpleAdapter gives empty bodies, so a listener overrides only the events it
 * needs.
 */
package com.cydalin.mid.base;

import com.cydalin.mid.undo.ModifiedClipRecord;

import java.util.List;

/**
 * Told when clips of a data source are added, removed or changed.
 */
public interface OnClipDataSourceListener {
    void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips);

    /**
     * Only ids are passed here, so a listener gets no Clip objects for the removed clips.
     */
    void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> clipIds);

    void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips);

    void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord record);

    class SimpleAdapter implements OnClipDataSourceListener {
        @Override
        public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        }

        @Override
        public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> clipIds) {
        }

        @Override
        public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        }

        @Override
        public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord record) {
        }
    }
}
