/*
 * Read-only view of a package's items for a selector: item count, selected index, the item and its
 * data at a position, and a title for that data.
 */
package app.market3;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;

public interface PackageItemSource {

    int getItemCount();//资源总数

    int getSelectedPosition();//当前选中下标

    MarkCloudPackageBean.MarkCloudPackageItemBean getItem(int position);

    Object getItemData(int position);

    /**
     * Takes the object returned by getItemData, not a position.
     */
    String getItemTitle(Object data);

}
