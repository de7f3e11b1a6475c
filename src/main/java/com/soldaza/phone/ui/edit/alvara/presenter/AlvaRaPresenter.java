package com.soldaza.phone.ui.edit.alvara.presenter;

import android.text.TextUtils;

import app.config.StoragePaths;
import app.editing.alvara.AlvaRaCloudGateway;
import app.player.AlvaRaListView;
import app.ui.base2.BasePresenter;

import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;

import java.io.File;

/**
 * Presenter of the AI style ("picture play") list: knows where each style's result picture is
 * kept on the device.
 */
public class AlvaRaPresenter extends BasePresenter<AlvaRaListView, AlvaRaCloudGateway> {

    public static File getResultDir() {
        return new File(StoragePaths.getDcimAppDir(), "AI_STYLE");
    }

    /** The picture the style panel works on (set by the panel): each picture keeps its own results. */
    public String source;

    /** The result file of this style for the picture worked on: the picture, engine and style name it. */
    public File getResultFile(GXAlvaRaListDetailBean bean) {
        String picture = source == null ? "" : Integer.toHexString(source.hashCode()) + "_";
        return new File(getResultDir(), picture + bean.getEngine() + "_" + bean.getStyle() + ".jpg");
    }

    /**
     * The path of the style's result on the device, or null when there is none yet.
     */
    public String getLocalPath(GXAlvaRaListDetailBean bean) {
        if (bean == null) return null;
        String loc = bean.getLocPath();
        if (!TextUtils.isEmpty(loc) && new File(loc).exists()) return loc;
        if (TextUtils.isEmpty(bean.getEngine()) || TextUtils.isEmpty(bean.getStyle())) return null;
        File file = getResultFile(bean);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
