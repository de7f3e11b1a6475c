/*
 * Holds the project list and a loading flag as LiveData for observers. Each holder is created on
 * the first call to its getter, so callers should use the getters rather than the fields.
 */
package app.project3;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalin.mid.project.Project;

import java.util.ArrayList;

public class ProjectListViewModel extends ViewModel {
    public MutableLiveData<ArrayList<Project>> projectsData;
    public MutableLiveData<ArrayList<Project>> getProjectsData() {
        if(projectsData == null){
            projectsData = new MutableLiveData<ArrayList<Project>>();
        }
        return projectsData;
    }

    public MutableLiveData<Boolean> loadingData;
    public MutableLiveData<Boolean> getLoadingData() {
        if (loadingData == null){
            loadingData = new MutableLiveData<>();
        }
        return loadingData;
    }

}
