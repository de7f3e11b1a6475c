/*
 * Copies a market selection into a storable subclass that adds a numeric pid. The copy reads each
 * property through the source's getters, so overridden getters decide what is stored.
 */
package marketdb;

import market.MarketSelectionInfo;

/**
 * The stored form of a market selection.
 */
public class MarketSelectionEntity extends MarketSelectionInfo {

    /**
     * of never sets pid, so a fresh copy has pid 0.
     */
    public long pid;

    public MarketSelectionEntity() {
    }

    /** A stored copy of a selection. */
    public static MarketSelectionEntity of(MarketSelectionInfo info) {
        MarketSelectionEntity entity = new MarketSelectionEntity();
        entity.setId(info.getId());
        entity.setOnlyKey(info.getOnlyKey());
        entity.setKey(info.getKey());
        entity.setName(info.getName());
        entity.setType(info.getType());
        entity.setCategoryId(info.getCategoryId());
        entity.setPackageId(info.getPackId());
        // getGroupId, getItemId and getExtra use their own fields only when onlyKey, id or
        // marketJson is null. The entity therefore stores the resolved value, e.g. a source with
        // onlyKey "a" stores groupId "a".
        entity.setGroupId(info.getGroupId());
        entity.setItemId(info.getItemId());
        entity.setItemName(info.getItemName());
        entity.setItemOnlyKey(info.getItemOnlyKey());
        entity.setCoverUrl(info.getCoverUrl());
        entity.setThumbnail(info.getThumbnail());
        entity.setPath(info.getPath());
        entity.setVersion(info.getVersion());
        entity.setMode(info.getMode());
        entity.setSource(info.getSource());
        entity.setExtra(info.getExtra());
        entity.setMarketJson(info.getMarketJson());
        return entity;
    }
}
