package com.soldaza.phone.ui.edit.audio.music.activity.bean;

/**
 * A music of the cloud list or search: the cloud's bean, plus the local resource when the music
 * is already on the device.
 */
public class SearchMusicsDataItem extends AudioMusicsDataItem {
    private MusicItemBean.ListBean bean;

    public MusicItemBean.ListBean getBean() {
        return bean;
    }

    public void setBean(MusicItemBean.ListBean bean) {
        this.bean = bean;
    }

    @Override
    public String getOnlyKey() {
        String key = super.getOnlyKey();
        return key != null || bean == null ? key : bean.getRes_id();
    }

    @Override
    public String getName() {
        String name = super.getName();
        return name != null || bean == null ? name : bean.getTitle();
    }

    @Override
    public int getLockMode() {
        return bean == null ? super.getLockMode() : bean.getLock_mode();
    }
}
