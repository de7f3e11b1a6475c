/*
 * Requests the music safe config from the market API on a new thread and delivers the data to an
 * observer on the main thread. fetchSafeConfig logs request exceptions and does not rethrow them.
 * A failed or unsuccessful request therefore ends without any emission, and onError is not reached
 * from it.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicSafeConfigBean;

import retrofit2.Response;

import app.music.MusicBasePresenter;
import app.ui.base2.BaseObserver;

public class MusicSafeConfigPresenter extends MusicBasePresenter {

    public void loadSafeConfig(){
        io.reactivex.Observable.<MusicSafeConfigBean>create(emitter -> fetchSafeConfig(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MusicSafeConfigBean>() {

                    @Override
                    public void onNext(MusicSafeConfigBean musicSafeConfigBean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public static void fetchSafeConfig(final io.reactivex.ObservableEmitter<MusicSafeConfigBean> emitter) throws Exception {
        Response<MarkCloudBaseRes<MusicSafeConfigBean>> config = null;
        try {
            config = NewMarketCallFactory.getInstance().getMusicSafeConfig().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null response here means the request threw; a response outside the 2xx range is
        // treated the same way.
        if (config == null || !config.isSuccessful()) {
            return;
        }
        // Only a successful response emits, and only one value is sent.
        emitter.onNext(config.body().getData());
    }
}
