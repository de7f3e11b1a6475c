/*
 * Queries device audio under the audio extract path and exposes it as an Observable. loadMusicList
 * is cold: the query in fetchLocalMusic runs on the io scheduler only once subscribed, and the
 * single list arrives on the main thread without a completion.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import java.util.ArrayList;

import app.config.StoragePaths;
import app.audio2.LocalMusicLoader;
import app.music.MusicTabBasePresenter;

public class MusicListPresenter extends MusicTabBasePresenter {

    public io.reactivex.Observable<ArrayList<MusicResource>> loadMusicList(){
        return io.reactivex.Observable.<ArrayList<MusicResource>>create(emitter -> fetchLocalMusic(emitter)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void fetchLocalMusic(final io.reactivex.ObservableEmitter<ArrayList<MusicResource>> emitter) throws Exception {
        String tag = StoragePaths.getAudioExtractPath();
        ArrayList<MusicResource> extractDatas = LocalMusicLoader.queryLocalAudio(tag);
        emitter.onNext(extractDatas);
    }
}
