/*
 * Holds the state of the project list screen as LiveData fields that observers share. Three fields
 * (position, pageIndex and editMode) are created with the object. The other seven are created on
 * the first call to their getter.
 */
package app.project3;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;

import java.util.ArrayList;

public class ProjectViewModel extends ViewModel {

    /**
     * This field, like the other lazily created ones, is null until its getter runs. Code should
     * therefore go through the getter rather than read the public field directly.
     */
    public MutableLiveData<ArrayList<Project>> projects;

    /**
     * Created without a value, so observers receive nothing until something sets it.
     */
    public MutableLiveData<Integer> position = new MutableLiveData<>();

    public MutableLiveData<Integer> pageIndex = new MutableLiveData<>();

    public MutableLiveData<Boolean> editMode = new MutableLiveData<>();

    public MutableLiveData<Boolean> deleted;

    public MutableLiveData<Boolean> duplicated;

    public MutableLiveData<Boolean> renamed;

    public MutableLiveData<Integer> count;

    public MutableLiveData<Boolean> loading;

    public MutableLiveData<ArrayList<MediaResourceInfo>> localVideos;

    /**
     * The first call creates the instance, and later calls return that same instance, so every
     * observer shares one LiveData.
     */
    public MutableLiveData<Boolean> getDeleted() {
        if (deleted == null) {
            deleted = new MutableLiveData<>();
        }
        return deleted;
    }

    public MutableLiveData<Boolean> getDuplicated() {
        if (duplicated == null) {
            duplicated = new MutableLiveData<>();
        }
        return duplicated;
    }

    public MutableLiveData<Boolean> getRenamed() {
        if (renamed == null) {
            renamed = new MutableLiveData<>();
        }
        return renamed;
    }

    public MutableLiveData<Integer> getCount() {
        if (count == null) {
            count = new MutableLiveData<>();
        }
        return count;
    }

    public MutableLiveData<Integer> getPosition() {
        return position;
    }

    public MutableLiveData<ArrayList<Project>> getProjects() {
        if (projects == null) {
            projects = new MutableLiveData<>();
        }
        return projects;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    public MutableLiveData<Boolean> getEditMode() {
        return editMode;
    }

    public MutableLiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public MutableLiveData<ArrayList<MediaResourceInfo>> getLocalVideos() {
        if (localVideos == null) {
            localVideos = new MutableLiveData<>();
        }
        return localVideos;
    }

}
