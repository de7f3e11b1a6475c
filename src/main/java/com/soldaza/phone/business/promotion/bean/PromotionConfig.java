package com.soldaza.phone.business.promotion.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One promotion from the market cloud's pop/banner configuration: where it shows (show_pages),
 * how long it still runs (remaining_seconds), its pop-up (pop_config) or home banner
 * (banner_config), and who may see it (filter_config).
 */
public class PromotionConfig implements Serializable {
    public int id;
    public String title;
    public int order;
    public long remaining_seconds;
    public List<Integer> show_pages;
    public PopConfigBean pop_config;
    public BannerConfigBean banner_config;
    public FilterConfigBean filter_config;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public long getRemaining_seconds() {
        return remaining_seconds;
    }

    public List<Integer> getShow_pages() {
        return show_pages;
    }

    public PopConfigBean getPop_config() {
        return pop_config;
    }

    public BannerConfigBean getBanner_config() {
        return banner_config;
    }

    public FilterConfigBean getFilter_config() {
        return filter_config;
    }

    /**
     * The pop-up: pop_type 1 is a promotion page, 2 an ad page; pop_frequency is the hours
     * between two shows and pop_times how many clicks it may take.
     */
    public static class PopConfigBean implements Serializable {
        public int pop_type;
        public int pop_frequency;
        public int pop_times;
        public String img_url;
        public String jump_url;

        public int getPop_type() {
            return pop_type;
        }

        public int getPop_frequency() {
            return pop_frequency;
        }

        public int getPop_times() {
            return pop_times;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getJump_url() {
            return jump_url;
        }
    }

    /** The home banner: its picture and the link it opens. */
    public static class BannerConfigBean implements Serializable {
        public String img_url;
        public String jump_url;

        public String getImg_url() {
            return img_url;
        }

        public String getJump_url() {
            return jump_url;
        }
    }

    /**
     * Who may see the promotion: users active on count_min..count_max of the last
     * day_max - day_min days, and owners of one of product_id.
     */
    public static class FilterConfigBean implements Serializable {
        public ActiveFrequencyBean active_frequency;
        public List<String> product_id;

        public ActiveFrequencyBean getActive_frequency() {
            return active_frequency;
        }

        public List<String> getProduct_id() {
            return product_id;
        }

        public static class ActiveFrequencyBean implements Serializable {
            public int day_min;
            public int day_max;
            public int count_min;
            public int count_max;

            public int getDay_min() {
                return day_min;
            }

            public void setDay_min(int day_min) {
                this.day_min = day_min;
            }

            public int getDay_max() {
                return day_max;
            }

            public void setDay_max(int day_max) {
                this.day_max = day_max;
            }

            public int getCount_min() {
                return count_min;
            }

            public void setCount_min(int count_min) {
                this.count_min = count_min;
            }

            public int getCount_max() {
                return count_max;
            }

            public void setCount_max(int count_max) {
                this.count_max = count_max;
            }
        }
    }
}
