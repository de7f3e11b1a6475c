package market;

/**
 * A market resource the user selected in a market list: which resource (id, only key, type,
 * category, package), which item of it, where it is, and the market bean JSON. The selection of
 * each type is kept (see MarketSelectionEntity) so that lists open on it again.
 */
public abstract class MarketSelectionInfo {

    protected String id;
    protected String onlyKey;
    protected String key;
    protected String name;
    protected int type;
    protected String categoryId;
    protected String packageId;
    protected String groupId;
    protected String itemId;
    protected String itemName;
    protected String itemOnlyKey;
    protected String coverUrl;
    protected String thumbnail;
    protected String path;
    protected String version;
    protected int mode;
    protected int source;
    protected String extra;
    protected String marketJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnlyKey() {
        return onlyKey;
    }

    public void setOnlyKey(String onlyKey) {
        this.onlyKey = onlyKey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /** Stored as the selection's group: the pack's only key (the market detail's selection overrides only getOnlyKey). */
    public String getGroupId() {
        return getOnlyKey() != null ? getOnlyKey() : groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** Stored as the selection's item: the pack's id. */
    public String getItemId() {
        return getId() != null ? getId() : itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemOnlyKey() {
        return itemOnlyKey;
    }

    public void setItemOnlyKey(String itemOnlyKey) {
        this.itemOnlyKey = itemOnlyKey;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /** Stored as the selection's extra: the market bean JSON. */
    public String getExtra() {
        return getMarketJson() != null ? getMarketJson() : extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getMarketJson() {
        return marketJson;
    }

    public void setMarketJson(String marketJson) {
        this.marketJson = marketJson;
    }

    /** The package id under its short name. */
    public String getPackId() {
        return getPackageId();
    }

    /** The extra data as JSON. */
    public String getExtraJson() {
        return getExtra();
    }
}
