/*
 * Loads music collections from the market API off the main thread and shows them in the attached
 * view. loadCollections wraps fetchCollections in an Observable that runs the blocking request on
 * the io scheduler and delivers on the main thread. A thrown request error reaches onError, which
 * shows null instead of a list.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean;

import java.util.ArrayList;

import app.music.MusicCollectionPresenterBase;
import app.ui.base2.BaseObserver;

import retrofit2.Response;

public class MusicCollectionsPresenter extends MusicCollectionPresenterBase{

    public void loadCollections() {
        io.reactivex.Observable.<ArrayList<MusicCollectionsBean>>create(emitter -> fetchCollections(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ArrayList<MusicCollectionsBean>>() {

                    @Override
                    public void onNext(ArrayList<MusicCollectionsBean> collections) {
                        // The view may have detached while the request ran, so both callbacks
                        // check it first.
                        if (MusicCollectionsPresenter.this.getMvpView() != null) {
                            MusicCollectionsPresenter.this.getMvpView().showCollections(collections);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (MusicCollectionsPresenter.this.getMvpView() != null) {
                            // Null is what the view receives when the load failed.
                            MusicCollectionsPresenter.this.getMvpView().showCollections(null);
                        }
                    }
                });
    }

    /**
     * Request exceptions are printed here and then rethrown. "1,2" is passed to getMusicConfig as given.
     */
    public static void fetchCollections(final io.reactivex.ObservableEmitter<ArrayList<MusicCollectionsBean>> emitter) throws Exception {
        ArrayList<MusicCollectionsBean> dataBeans = null;
        Response<MarkCloudBaseRes<ArrayList<MusicCollectionsBean>>> config = null;
        try {
            config = NewMarketCallFactory.getInstance().getMusicConfig("1,2").execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Throwing from inside Observable.create lets RxJava route the error to onError
            // instead of emitting.
            throw e;
        }
        // A single value is emitted and onComplete is never called.
        dataBeans = config.body().getData();
        emitter.onNext(dataBeans);
    }
}
