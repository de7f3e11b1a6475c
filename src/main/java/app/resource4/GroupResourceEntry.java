package app.resource4;

public interface GroupResourceEntry extends ResourceItemInfo {
    /**
     * An item entry that also carries its group key and the paths used to fetch and place it.
     */
    String getGroupOnlyKey();

    String getDownloadPath();

    String getTargetPath();

    String getOnlyKey();

    String getIcon();
}
