/*
 * View contract for a screen that receives either a list of media resource info or a list of
 * projects.
 */
package app.project;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;

import java.util.List;

public interface MediaListView extends BaseView {

    void showMediaList(List<MediaResourceInfo> mediaInfos);
    
    void showProjectList(List<Project> projects);
}
