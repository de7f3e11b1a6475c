/*
 * Models one page of the music cloud's list or search answer: a list of ListBean songs plus a
 * PaginationBean giving the current page, page size and total. Each ListBean carries the song's
 * cloud id, title, numeric type, source and lock mode, a download status, and two nested beans for
 * the duration and the poster. SearchMusicsDataItem wraps a ListBean and falls back to its id,
 * title and lock mode when no local resource is attached.
 */
package com.soldaza.phone.ui.edit.audio.music.activity.bean;

import java.util.List;

/**
 * A page of the music cloud's music list or search: the items and the pagination.
 */
public class MusicItemBean {
    /**
     * No default list: it stays null until it is set or filled.
     */
    private List<ListBean> list;
    private PaginationBean pagination;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public PaginationBean getPagination() {
        return pagination;
    }

    public void setPagination(PaginationBean pagination) {
        this.pagination = pagination;
    }

    /**
     * These counts are only stored and read back; nothing in this class computes or checks them.
     */
    public static class PaginationBean {
        private int current_page;
        private int per_page;
        private int total;

        public int getCurrent_page() {
            return current_page;
        }

        public int getPer_page() {
            return per_page;
        }

        public int getTotal() {
            return total;
        }
    }

    /** One music of the cloud. */
    public static class ListBean {
        /**
         * SearchMusicsDataItem.getOnlyKey falls back to this id when the local resource gives
         * none.
         */
        private String res_id;
        /**
         * SearchMusicsDataItem.getName falls back to this title when there is no local resource
         * name.
         */
        private String title;
        private int type;
        private int source;
        /**
         * SearchMusicsDataItem.getLockMode returns this whenever a bean is set, in place of the
         * local value 1.
         */
        private int lock_mode;
        private int downloadStatus;
        private AttributesBean attributes;
        private ThumbnailBean thumbnail;

        public String getRes_id() {
            return res_id;
        }

        public void setRes_id(String res_id) {
            this.res_id = res_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public int getLock_mode() {
            return lock_mode;
        }

        public void setLock_mode(int lock_mode) {
            this.lock_mode = lock_mode;
        }

        public int getDownloadStatus() {
            return downloadStatus;
        }

        public void setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
        }

        public AttributesBean getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesBean attributes) {
            this.attributes = attributes;
        }

        public ThumbnailBean getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ThumbnailBean thumbnail) {
            this.thumbnail = thumbnail;
        }

        /** Duration in seconds. */
        public static class AttributesBean {
            /**
             * Seconds here, while AudioMusicsDataItem.getDuration returns milliseconds, so convert
             * before comparing or mixing the two.
             */
            private long duration;

            public long getDuration() {
                return duration;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }
        }

        public static class ThumbnailBean {
            private String poster;

            public String getPoster() {
                return poster;
            }

            public void setPoster(String poster) {
                this.poster = poster;
            }
        }
    }
}
