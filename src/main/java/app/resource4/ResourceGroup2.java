/*
 * A resource that holds child items, reachable by index or by id, along with a group name, keys, a
 * cover and extra JSON fields.
 */
package app.resource4;

import java.util.List;

public interface ResourceGroup2 extends ResourceBase {

    List<? extends ResourceItemInfo> getChildren();

    ResourceItemInfo getItemAt(int index);

    ResourceItemInfo getItemById(String id);

    String getGroupName();

    String getDescription();

    String getCoverPath();

    int getItemCount();

    String getGroupKey();

    String getOnlyKey();

    String getExtraJson();

    String getMarketJson();

    String getPicture();
}
