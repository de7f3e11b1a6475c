/*
 * Searches music two ways for a MusicResourceView. searchMusic returns a cold Observable that
 * queries device audio by name on the io scheduler and delivers on the main thread. search instead
 * starts a MusicListLoader search, whose callback turns the returned items into MusicResources
 * with toResources and shows them. containsEmoji is a standalone check on input text.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.util.ArrayMap;

import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.SearchMusicsDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.audio2.LocalMusicLoader;
import app.music.MusicResourcePresenterBase;
import app.music.MusicResourceView;

public class MusicSearchPresenter extends MusicResourcePresenterBase{

    public boolean containsEmoji(String strInput) {
        // Returns true as soon as any substring matches one of the three bracketed ranges; the
        // pattern is compiled again on every call.
        String uc16 = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
        Pattern p = Pattern.compile(uc16);
        Matcher m = p.matcher(strInput);
        return m.find();
    }

    public io.reactivex.Observable<ArrayList<MusicResource>> searchMusic(final String word){
        // Nothing runs until a caller subscribes, and each subscription repeats the query.
        return io.reactivex.Observable.<ArrayList<MusicResource>>create(emitter -> fetchSearchResults(word, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public static void fetchSearchResults(String word, io.reactivex.ObservableEmitter<ArrayList<MusicResource>> emitter) throws Exception {
        // The list from the name query is emitted once and the stream never completes.
        ArrayList<MusicResource> searchResults = LocalMusicLoader.queryAudioByName(word);
        emitter.onNext(searchResults);
    }

    /**
     * The songs of a loaded list. Items without a bean are skipped; the list is empty when nothing
     * matched or the result was null.
     */
    public static ArrayList<MusicResource> toResources(List<SearchMusicsDataItem> musicsDataItemList) {
        ArrayList<MusicResource> appAudioList = new ArrayList<>();
        if(musicsDataItemList != null && musicsDataItemList.size() > 0){
            for (SearchMusicsDataItem temp : musicsDataItemList){
                if(temp.getBean() == null)
                    continue;
                MusicResource resource = new MusicResource();
                resource.bindSearchItem(temp);
                appAudioList.add(resource);
            }
        }
        return appAudioList;
    }

    public void search(String word) {
        final MusicListLoader.Callback callback = new MusicListLoader.Callback() {
            @Override
            public void onResult(boolean success, List<SearchMusicsDataItem> musicsDataItemList, MusicItemBean.PaginationBean paginationBean) {
                //搜索本地逻辑不用分页
                ArrayList<MusicResource> appAudioList = toResources(musicsDataItemList);
                // The success flag and pagination are ignored; whatever list arrives, null
                // included, becomes a possibly empty list that is shown.
                MusicResourceView mvpView = MusicSearchPresenter.this.getMvpView();
                if (mvpView != null) {
                    mvpView.showResources(appAudioList);
                }
            }

            // Partial list updates are not used by this search.
            @Override
            public void onList(List<SearchMusicsDataItem> musicsDataItemList) {

            }
        };
        // An empty params map and false are passed along with the word; the map is not filled
        // before the search starts.
        ArrayMap<String, SearchMusicsDataItem> paramsMap = new ArrayMap<>();
        MusicListLoader.startSearch(callback, paramsMap
                ,false ,word);
    }
}
