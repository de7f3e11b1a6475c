/*
 * View contract that receives a list of selected media resources along with an int position.
 */
package app.media4;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;

public interface MediaSelectListener extends BaseView {
    void onMediaSelected(ArrayList<MediaResourceInfo> infos, int position);
}
