/*
 * View contract through which a presenter hands music collections to display.
 */
package app.music;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean;

import java.util.ArrayList;

public interface MusicCollectionView extends BaseView {
    void showCollections(ArrayList<MusicCollectionsBean> beans);
}
