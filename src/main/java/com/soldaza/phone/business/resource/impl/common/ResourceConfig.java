/*
 * Gson target for a package's cfg.json: BaseResourceGroup parses it and walks the items list, and
 * each resource reads its Item through the getters. Gson fills the fields by name from the JSON
 * keys, so renaming a field changes the key it reads; absent keys leave the strings null and the
 * ints 0.
 */
package com.soldaza.phone.business.resource.impl.common;

import java.util.ArrayList;

/**
 * The cfg.json of an installed resource package: its name key and one item per resource; item
 * names are keys into the language files read by ResourceLanguageDelegate.
 */
public class ResourceConfig {

    private String name;
    /**
     * Optional key that getGroupName prefers over name; getDescription ignores it.
     */
    private String replaceName;
    /**
     * Null when the JSON has no items array, and load then builds no resources.
     */
    private ArrayList<Item> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReplaceName() {
        return replaceName;
    }

    public void setReplaceName(String replaceName) {
        this.replaceName = replaceName;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String id;
        private String title;
        /**
         * When set, BaseResource uses it instead of path as the resource folder under the package
         * root.
         */
        private String folderName;
        /**
         * The key getItemById matches against, separate from id.
         */
        private String onlyKey;
        /**
         * Relative to the package root; for an installed font file it is the file name itself.
         */
        private String path;
        /**
         * Relative to the package root, not to the item folder: thumbnail paths come out as
         * root/thumbnail.
         */
        private String thumbnail;
        private String version;
        /**
         * Preferred over title as the key looked up in the language files.
         */
        private String nameKey;
        /** 1 free, 2 pro, else the category id of the package. */
        private int vipType;
        private int itemType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** The item's name as written in the config (its title). */
        public String getName() {
            // Same field as getTitle, and not translated.
            return title;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        /** The item's key: its folder in the package. */
        public String getItem() {
            // Returns the same field as getPath().
            return path;
        }

        public String getOnlyKey() {
            return onlyKey;
        }

        public void setOnlyKey(String onlyKey) {
            this.onlyKey = onlyKey;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getNameKey() {
            return nameKey;
        }

        public void setNameKey(String nameKey) {
            this.nameKey = nameKey;
        }

        public int getVipType() {
            return vipType;
        }

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }
}
