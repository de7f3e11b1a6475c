package app.media4;

import mvp.BaseView;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;

public interface MediaSelectListener extends BaseView {
    /**
     * position is the index the selection refers to within infos.
     */
    void onMediaSelected(ArrayList<MediaResourceInfo> infos, int position);
}
