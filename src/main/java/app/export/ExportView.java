/*
 * Callbacks ExportPresenter uses to report the outcome of its storage-space check before export.
 */
package app.export;

import app.ui.base2.BaseView;

public interface ExportView extends BaseView {


    /**
     * 存储空间不足
     */
    void onNotEnoughSpace();

    /**
     * 导出开始
     * @param exportPath 导出路径
     */
    void onExportStarted(String exportPath,String mProjectId);

}
