/*
 * Callbacks the import presenters use on the view: toggling loading, showing template clip slots,
 * and opening an imported project.
 */
package app.media4;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.resource.bean.TemplateClipInfo;

import java.util.List;

/**
 * 模板导入接口View
 */
public interface ImportView extends BaseView {
    /**
     * 切换loading
     */
    void showLoadingView(boolean visible);

    /**
     * 模板项目和媒体资源准备完毕，可进入编辑界面
     */
    void onTemplateImported(String projectId, int templateType);

    /**
     * TemplateImportPresenter calls this only with a non-empty list.
     */
    void showTemplateClips(List<TemplateClipInfo> mediaList);
}
