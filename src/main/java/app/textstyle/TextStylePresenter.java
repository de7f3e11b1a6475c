package app.textstyle;

import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;

import app.ui.base2.BasePresenter;

import java.util.ArrayList;

/**
 * Only one download-url request can run at a time: isDownloading is the guard, and pendingItem is
 * the item it will be applied to.
 */
public class TextStylePresenter extends BasePresenter<TextStyleView, TextStyleModel> implements TextStyleJob.JobCallback {

    public TextStyleItem pendingItem;
    public boolean isDownloading;

    public TextStylePresenter() {
        setModel(new TextStyleModel());
    }

    @Override
    public void onItemsLoaded(ArrayList<TextStyleItem> items, boolean end) {
        TextStyleView view = getView();
        if(view == null) {
            return;
        }
        view.showItems(items);
    }

    @Override
    public void onItemDownloaded(String groupId, int pos, MarkCloudDownListBean listBean) {
        // A result that arrives after resetItem has cleared the flag is ignored.
        if (!isDownloading) {
            return;
        }
        isDownloading = false;
        TextStyleView view = getView();
        if(view == null) {
            return;
        }
        // A failed request only refreshes the row; pendingItem is not bound with the null list.
        if (listBean == null) {
            view.notifyItemChanged(pos);
            return;
        }
        if (pendingItem != null) {
            pendingItem.bindDownloadList(listBean);
            pendingItem.startDownload();
            view.notifyItemChanged(pos);
        }
    }

    /**
     * 重置item下载/配置状态
     */
    public void resetItem(TextStyleItem item) {
        item.refreshState();
        isDownloading = false;
    }

    /**
     * 对未下载的item请求下载地址或开始下载
     * @return true 已请求下载地址或已开始下载
     */
    public boolean onItemClicked(int pos, TextStyleItem item) {
        if(!item.isLocal()) {
            boolean result = item.tryAttachDownloading();
            if(result) {
                // 正在下载
                item.refreshState();
                return false;
            } else {
                // The url is requested only when it is missing and no other request is running.
                // An item without url waits while another request is running; an item with url
                // starts downloading directly and becomes the pending item when no request is running.
                if(!item.hasDownloadUrl() && !isDownloading) {
                    pendingItem = item;
                    isDownloading = true;
                    getModel().downloadItem(item.getGroupId(), item.getItemId(), pos,this);
                    return true;
                } else {
                    if(!item.hasDownloadUrl()) {
                        return false;
                    }
                    if(!isDownloading) {
                        pendingItem = item;
                    }
                    item.startDownload();
                    TextStyleView view = getView();
                    if(view == null) {
                        return true;
                    }
                    // 开始下载
                    view.notifyItemChanged(pos);
                    return true;
                }
            }
        }
        return false;
    }

    public void loadStyles() {
        getModel().loadStyleList(this);
    }
}
