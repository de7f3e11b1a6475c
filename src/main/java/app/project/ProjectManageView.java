/*
 * View contract for project management: it receives the selected project ids with the project
 * list, rename and duplicate results carrying a message and a reason, and media lists.
 */
package app.project;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;

import java.util.HashSet;
import java.util.List;

public interface ProjectManageView extends BaseView {

    void showSelectedProjects(HashSet<String> mProjectSelectedIds, List<Project> projectList);
    void showRenameResult(String msg, String reason, int id);

    void showDuplicateResult(String msg, String reason, int currentDuplicateIndex);
    
    void showMediaListResult(List<MediaResourceInfo> mediaInfos);


    /**
     * Duplicate and rename requests reuse the shapes from ProjectActionView, with rename taking
     * the project first and an int second.
     */
    void callDuplicateProject(int position, Project project);

    void callRenameProject(Project project, int r);

}
