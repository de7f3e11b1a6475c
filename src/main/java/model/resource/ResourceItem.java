/*
 * Resource item info plus a name, keys, a thumbnail and local, font and video paths.
 */
package model.resource;

import app.resource4.ResourceItemInfo;

public interface ResourceItem extends ResourceItemInfo {
    String getItemName();

    String getOnlyKey();

    String getGroupOnlyKey();

    String getThumbnail();

    String getLocalPath();

    String getFontPath();

    String getVideoPath();
}
