package app.resource6;

import app.resource4.ResourceItemInfo;

public interface Resource2 extends ResourceItemInfo {
    /**
     * Gets title.
     *
     * @return the title
     */
    String getTitle();

    /** The icon shown for the resource: its file path, as the local style items show it. */
    default String getIcon() {
        return getFilePath();
    }
}
