/*
 * Holds the picker screen's observable state: lists per resource kind, selected index, scroll
 * position, page index and one named template group. Each getter creates its MutableLiveData on
 * first call and returns that same instance afterwards, so every observer and setter going through
 * the getters shares one holder. The fields are public, so reading one directly before its getter
 * has run gives null.
 */
package app.media4;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;

import android.util.Pair;

public class ResourceViewModel extends ViewModel {

    public MutableLiveData<ArrayList<MediaResourceInfo>> transitionList;
    public MutableLiveData<ArrayList<MediaResourceInfo>> colorList;
    public MutableLiveData<ArrayList<MediaResourceInfo>> mediaList;
    public MutableLiveData<ArrayList<MediaResourceInfo>> effectList;
    public MutableLiveData<ArrayList<MediaResourceInfo>> pixabayList;
    public MutableLiveData<Integer> selectedIndex;
    public MutableLiveData<Integer> scrollPosition;
    /**
     * Holds a single name-and-list pair, so each new value replaces the previous group rather than
     * adding to it.
     */
    public MutableLiveData<Pair<String,ArrayList<MediaResourceInfo>>> templateGroupList;
    public MutableLiveData<Integer> pageIndex;

    public MutableLiveData<ArrayList<MediaResourceInfo>> getTransitionList() {
        if (transitionList == null) {
            transitionList = new MutableLiveData<>();
        }
        return transitionList;
    }
    public MutableLiveData<ArrayList<MediaResourceInfo>> getColorList() {
        if (colorList == null) {
            colorList = new MutableLiveData<>();
        }
        return colorList;
    }
    public MutableLiveData<ArrayList<MediaResourceInfo>> getMediaList() {
        if (mediaList == null) {
            mediaList = new MutableLiveData<>();
        }
        return mediaList;
    }
    public MutableLiveData<Integer> getPageIndex() {
        if (pageIndex == null) {
            pageIndex = new MutableLiveData<>();
        }
        return pageIndex;
    }
    public MutableLiveData<ArrayList<MediaResourceInfo>> getEffectList() {
        if (effectList == null) {
            effectList = new MutableLiveData<>();
        }
        return effectList;
    }
    public MutableLiveData<Integer> getScrollPosition() {
        if (scrollPosition == null) {
            scrollPosition = new MutableLiveData<>();
        }
        return scrollPosition;
    }
    public MutableLiveData<Pair<String,ArrayList<MediaResourceInfo>>> getTemplateGroupList() {
        if (templateGroupList == null) {
            templateGroupList = new MutableLiveData<>();
        }
        return templateGroupList;
    }
    public MutableLiveData<Integer> getSelectedIndex() {
        if (selectedIndex == null) {
            selectedIndex = new MutableLiveData<>();
        }
        return selectedIndex;
    }
    public MutableLiveData<ArrayList<MediaResourceInfo>> getPixabayList() {
        if (pixabayList == null) {
            pixabayList = new MutableLiveData<>();
        }
        return pixabayList;
    }
    /**
     * Goes through the getter, so it works even before anything has observed the index; setValue
     * must be called on the main thread.
     */
    public void resetSelection(){
        getSelectedIndex().setValue(0);
    }
}
