package app.resource6;

import app.resource4.ResourceItemInfo;

public interface Resource2 extends ResourceItemInfo {
    /**
     * Gets title.
     *
     * @return the title
     */
    String getTitle();

    String getIcon();
}
