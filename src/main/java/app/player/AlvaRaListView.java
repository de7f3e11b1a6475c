/*
 * Callback interface through which a list view receives outcomes: loaded items with their detail
 * beans, a deleted id, an index range with a total count, an updated id with its time, and failure
 * messages, each tagged with a usePage flag.
 */
package app.player;

import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;

import alvara.AlvaRaItem;

import app.ui.base2.BaseView;

import java.util.ArrayList;

public interface AlvaRaListView extends BaseView {

    public void onDetailsLoaded(boolean usePage, ArrayList<AlvaRaItem> items, ArrayList<GXAlvaRaListDetailBean> webs);

    public void onDeleted(boolean usePage, String id);

    public void onResult(boolean usePage, String startIndex, String endIndex, Integer totalCount);

    public void onUpdated(boolean usePage, String id, Integer updateTime);

    void onFailed(boolean usePage, String msg);
}
