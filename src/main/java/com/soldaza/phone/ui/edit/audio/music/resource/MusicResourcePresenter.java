/*
 * Loads local MP3 files through LocalMusicLoader.listLocalMp3s on a new thread and shows them in
 * the attached RalleRexView on the main thread. fetchPresets emits a single list without
 * completing, and errors go to BaseObserver's own handling.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import java.util.ArrayList;

import app.music.RalleRexPresenterBase;
import app.music.RalleRexView;
import app.ui.base2.BaseObserver;
import app.audio2.LocalMusicLoader;

public class MusicResourcePresenter extends RalleRexPresenterBase {

    public void loadPresetMusic(){
        io.reactivex.Observable.<ArrayList<MusicResource>>create(emitter -> fetchPresets(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ArrayList<MusicResource>>() {

                    @Override
                    public void onNext(ArrayList<MusicResource> musicResources) {
                        RalleRexView mvpView = MusicResourcePresenter.this.getMvpView();
                        // Results that arrive after the view detached are dropped.
                        if (mvpView == null) {
                            return;
                        }
                        mvpView.showExtractedResources(musicResources);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public static void fetchPresets(final io.reactivex.ObservableEmitter<ArrayList<MusicResource>> emitter) throws Exception {
        // Runs on the new-thread scheduler chosen in loadPresetMusic.
        emitter.onNext(LocalMusicLoader.listLocalMp3s());
    }

}
