/*
 * Callbacks a view receives when resource groups or their item data finish loading, with isCache
 * flagging results that came from cache.
 */
package app.resource;

import com.soldaza.phone.business.resourcedata.ResourceGroupData;

import app.ui.base2.BaseView;

import app.download.item.SelectParams;

import java.util.ArrayList;

/**
 * 素材
 */
public interface ResourceGroupListener extends BaseView {

    void onGroupsLoaded(boolean isCache, ArrayList<ResourceGroupData> listArray);

    void onDataLoaded(boolean isCache, SelectParams<String> mParams, long timeInterval);
}
