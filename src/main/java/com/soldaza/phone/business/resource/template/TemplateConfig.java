/*
 * A plain data holder for a template's list of materials, read and written only through getters
 * and setters. Each ResConfig pairs the market group and item, given by id, slug, name and
 * thumbnail, with the material's path and lock mode.
 */
package com.soldaza.phone.business.resource.template;

import java.util.ArrayList;

/**
 * The resource list of a timeline-editable template: one ResConfig per material the template uses.
 */
public class TemplateConfig {

    /**
     * Null until setResources is called; getResources hands back this same list, so changes made
     * to it change the config.
     */
    private ArrayList<ResConfig> resources;

    public ArrayList<ResConfig> getResources() {
        return resources;
    }

    public void setResources(ArrayList<ResConfig> resources) {
        this.resources = resources;
    }

    /**
     * One material of a template: its group and item in the market, its path in the template and
     * its lock mode (1 free, 3 pro).
     */
    public static class ResConfig {
        /**
         * Group and item are each kept by both id and slug, and nothing here checks that the two
         * agree.
         */
        private String groupId;
        private String groupSlug;
        private String itemId;
        private String itemSlug;
        private String itemName;
        private String itemThumbnail;
        /**
         * A plain string stored as given; nothing here resolves or checks it against the
         * template's files.
         */
        private String path;
        /**
         * An int, so it is 0 when never set, which is neither of the two modes named above.
         */
        private int lockMode;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupSlug() {
            return groupSlug;
        }

        public void setGroupSlug(String groupSlug) {
            this.groupSlug = groupSlug;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemSlug() {
            return itemSlug;
        }

        public void setItemSlug(String itemSlug) {
            this.itemSlug = itemSlug;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getItemThumbnail() {
            return itemThumbnail;
        }

        public void setItemThumbnail(String itemThumbnail) {
            this.itemThumbnail = itemThumbnail;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getLockMode() {
            return lockMode;
        }

        /**
         * Any int is accepted; the value is not checked against the known modes.
         */
        public void setLockMode(int lockMode) {
            this.lockMode = lockMode;
        }
    }
}
