package app.music;

import mvp.BaseView;

import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean;

import java.util.ArrayList;

/**
 * Receives the music collections to display.
 */
public interface MusicCollectionView extends BaseView {
    void showCollections(ArrayList<MusicCollectionsBean> beans);
}
