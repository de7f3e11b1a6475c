/*
 * Wraps MediaLoader's album queries in RxJava Observables for a presenter: each query runs on the
 * IO scheduler and its list is delivered on the Android main thread. The public skipGif flag, set
 * at construction, picks which image query runs.
 */
package app.media4;

import com.soldaza.phone.ui.resource.bean.AlbumFolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class AlbumListSource extends MediaTask {
    public boolean skipGif;

    public AlbumListSource(boolean skipGif) {
        this.skipGif = skipGif;
    }

    public Observable<ArrayList<AlbumFolder>> getImageAlbums() {
        return Observable.<ArrayList<AlbumFolder>>create(it -> it.onNext(skipGif ? MediaLoader.getAllImageAlbumsNoGif() : MediaLoader.getAllImageAlbums())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Looks only at the first folder, which in MediaLoader's lists is the combined folder, so true
     * means at least one item was found. An empty list or a null file list gives false.
     */
    public boolean hasAlbumFiles(ArrayList<AlbumFolder> albumFiles) {
        Intrinsics.checkNotNullParameter(albumFiles, "albumFiles");
        return albumFiles.size() <= 0 ? false : albumFiles.get(0).getAlbumFiles() != null && albumFiles.get(0).getAlbumFiles().size() > 0;
    }

    public Observable<ArrayList<AlbumFolder>> getVideoAlbums() {
        return Observable.<ArrayList<AlbumFolder>>create(it -> it.onNext(MediaLoader.getAllVideoAlbums())).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public final static class Companion {
        public Companion() {
        }
    }

}
