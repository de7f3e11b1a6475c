/*
 * Gives a presenter holder three cloud operations: list query, picture upload and style query.
 * Each method hands its arguments to AlvaRaCloudJob.Companion, which starts a new job and returns
 * at once, so the callback always arrives later.
 */
package app.editing.alvara;

import com.soldaza.phone.business.api.gxcloud.bean.GXAlvaRaListDetailBean;
import com.soldaza.phone.ui.edit.alvara.presenter.AlvaRaPresenter;

import app.ui.base2.BasePresenterHolder;

/**
 * Forwards each request to AlvaRaCloudJob. The callback is invoked from the job's
 * dispatchResult, not from this class.
 */
public final class AlvaRaCloudGateway extends BasePresenterHolder<AlvaRaPresenter> {
    public final void queryStyleResult(String imageUrl, GXAlvaRaListDetailBean gxAlvaRaListDetailBean, AlvaRaCloudJob.AlvaRaCallback callBack) {
        AlvaRaCloudJob.Companion.queryStyleResult(imageUrl, gxAlvaRaListDetailBean, callBack);
    }

    /**
     * The engine argument is passed along, but the job's list request fetches every item and
     * groups them by engine itself.
     */
    public final void queryAlvaRaList(String engine, AlvaRaCloudJob.AlvaRaCallback callBack) {
        AlvaRaCloudJob.Companion.queryAlvaRaList(engine, callBack);
    }

    public final void uploadPicture(String path, AlvaRaCloudJob.AlvaRaCallback callBack) {
        AlvaRaCloudJob.Companion.uploadPicture(path, callBack);
    }
}
