/*
 * View contract for duplicate, rename and remove requests on a project; duplicate takes the
 * position first, the other two take the project first.
 */
package app.project;

import app.ui.base2.BaseView;

import com.cydalin.mid.project.Project;

public interface ProjectActionView extends BaseView {
    void callDuplicateProject(int position, Project project);

    void callRenameProject(Project rename, int position);

    void callRemoveProject(Project curEditProject, int position,boolean isLoadAll);
}
