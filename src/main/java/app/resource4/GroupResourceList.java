package app.resource4;

import java.util.List;

/**
 * An installed package seen as the list of its resources.
 */
public interface GroupResourceList extends ResourceBase {

    List<? extends ResourceItemInfo> getChildren();

    ResourceItemInfo getItemAt(int position);

    String getGroupName();

    String getIconPath();

    String getMarketJson();

    String getOnlyKey();
}
