/*
 * Callback for a finished project-list load. The default does nothing, so implementers override it
 * only if needed.
 */
package app.project2;

import com.cydalin.mid.project.Project;

import java.util.ArrayList;

public interface ProjectListListener {
    /**
     * 获取工程列表完成
     *
     * @param list         项目列表{@link Project}
     */
    default void onProjectsLoaded(boolean t, ArrayList<Project> list){

    }
}
