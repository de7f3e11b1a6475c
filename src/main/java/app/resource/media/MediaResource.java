/*
 * Media resource info: a path, a duration as a string, a thumbnail URL, a cover and an integer
 * type.
 */
package app.resource.media;

import app.resource4.ResourceItemInfo;

public interface MediaResource extends ResourceItemInfo {

    /**
     * 获取资源路径
     */
    String getPath2();

    /**
     * 获取持续时间
     */
    String getDuration();

    String getThumbUrl();

    String getCover();

    /**
     * 获取资源类型
     */
    int getType();

}
