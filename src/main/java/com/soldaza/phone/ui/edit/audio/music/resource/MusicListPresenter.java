package com.soldaza.phone.ui.edit.audio.music.resource;

import java.util.ArrayList;

import app.config.StoragePaths;
import app.audio2.LocalMusicLoader;
import app.music.MusicTabBasePresenter;

public class MusicListPresenter extends MusicTabBasePresenter {

    /**
     * Reads music from the audio extract folder. The caller subscribes and binds the lifecycle.
     */
    public so.k_2<ArrayList<MusicResource>> loadMusicList(){
        return so.k_2.<ArrayList<MusicResource>>create(emitter -> fetchLocalMusic(emitter)).subscribeOn(np.a_2.c())
                .observeOn(uo.a_2.a());
    }

    public static void fetchLocalMusic(final so.m_2<ArrayList<MusicResource>> emitter) throws Exception {
        String tag = StoragePaths.getAudioExtractPath();
        ArrayList<MusicResource> extractDatas = LocalMusicLoader.loadFromDir(tag);
        emitter.onNext(extractDatas);
    }
}
