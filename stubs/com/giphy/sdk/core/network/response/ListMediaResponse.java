// Stand-in for the GIPHY SDK list response (com.giphy.sdk.core.network.response.ListMediaResponse), read from the API's JSON.
package com.giphy.sdk.core.network.response;

import com.giphy.sdk.core.models.Media;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListMediaResponse {
    private List<Media> data;
    private Meta meta;
    private Pagination pagination;

    public List<Media> getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Meta {
        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class Pagination {
        @SerializedName("total_count")
        private Integer totalCount;
        private Integer count;
        private Integer offset;

        public Integer getTotalCount() {
            return totalCount;
        }

        public Integer getCount() {
            return count;
        }

        public Integer getOffset() {
            return offset;
        }
    }
}
