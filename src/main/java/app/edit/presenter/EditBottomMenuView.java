/*
 * View contract for the edit bottom menu, which the package's BasePresenter is typed against. It
 * covers showing, replacing, inserting and selecting menu entries by index, panel visibility, clip
 * and speed updates, loading and message display, and export start, export failure and low-storage
 * notices.
 */
package app.edit.presenter;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.cydalin.mid.base.Clip;

import java.util.List;

public interface EditBottomMenuView extends BaseView {

    void setBottomMenus(List<BottomMenu> items);

    void setPanelVisible(boolean visible);

    boolean isMenuShown();

    void hideMenu();

    void updateClip(Clip clip, boolean updateTab);

    void insertMenus(int targetIndex, List<BottomMenu> items);

    void refresh();

    void setSpeed(float speed);

    void applyFiles(String[] urls, int type);

    void setLoading(boolean loading);

    void showMessage(String title, String message);

    void selectMenu(int targetIndex);

    void replaceMenus(int targetIndex, List<BottomMenu> items);

    void dismiss();

    void onExportStart(String exportPath, String projectId);

    void onExportFailed();

    void onStorageNotEnough();
}
