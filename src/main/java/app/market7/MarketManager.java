/*
 * Process-wide singleton that keeps market selections in two places: an in-memory SparseArray of
 * MarketSelectedBean keyed by type, and rows stored through the market selected DAO of
 * AppDatabase. Saves go through a MarketSelectionTask job whose onSuccess notifies the registered
 * MarketSelectionListener objects. The get and query methods read the database directly and return
 * a fresh list. Listeners are held by weak reference, so the manager does not keep them alive.
 */
package app.market7;

import android.util.SparseArray;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;
import app.core.ListUtils;
import app.core.job.BaseJob;
import marketdb.MarketSelectionEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import market.MarketSelectionInfo;

public class MarketManager {
    /**
     * Created lazily by putSelected; clear empties it but keeps the instance.
     */
    public SparseArray<MarketSelectedBean> selectedBeans;
    /**
     * Created lazily on the first addListener; entries stay in the list after their referent is
     * collected.
     */
    public ArrayList<WeakReference<MarketSelectionListener>> listeners;

    public static class SingletonHolder{
        public static final MarketManager INSTANCE = new MarketManager();

        public static MarketManager getInstance() {
            return INSTANCE;
        }
    }

    public static MarketManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * An inner class, so each task holds its MarketManager and can call the notify methods;
     * arguments and results are positional slots of BaseJob.
     */
    public class MarketSelectionTask extends BaseJob<Void> {

        public MarketSelectionTask(int action, Object... args) {
            super(null, action, args);
        }

        public final void saveToDb() {
            // Slot 0 is the MarketSelectionInfo passed to saveAsync; the result is success, type,
            // then the saved entity, which onSuccess reads back as results 0 and 1.
            final MarketSelectionInfo info = (MarketSelectionInfo) getArg(0);
            final MarketSelectionEntity selected = AppDatabase.getInstance(AppContext.getInstance().getContext()).getMarketSelectedDao()
                    .saveSelected(info.getType(), info.getItemId(), info.getItemName(), info.getGroupId(), info.getVersion(),
                    info.getThumbnail(), info.getPath(), info.getMode(), info.getSource(), info.getExtra());
            setResult(true, info.getType(), selected);
        }

        public final void loadFromDb() {
            final int type = getIntArg(0);
            final List<MarketSelectionEntity> list = AppDatabase.getInstance(AppContext.getInstance().getContext()).getMarketSelectedDao()
                    .querySelectedByType(type);
            // An empty or null query marks the job failed, so onSuccess returns before notifying
            // and listeners get no empty-list callback.
            if(CollectionUtils.isEmpty(list)) {
                setResult(false);
                return;
            }
            final ArrayList<MarketSelectionInfo> infos = new ArrayList<>(list.size());
            // addAll compiles only because MarketSelectionEntity is a MarketSelectionInfo subtype;
            // the rows are added as they are.
            infos.addAll(list);
            setResult(true, type, infos);
        }

        // action 0 saves one selection, action 2 loads the saved selections of a type
        @Override
        public void runTask() {
            switch (getAction()) {
                case 0:
                    saveToDb();
                    break;
                case 2:
                    loadFromDb();
                    break;
            }
        }

        @Override
        public void onSuccess(Void unused) {
            super.onSuccess(unused);
            // Failed jobs notify nobody, and actions other than 0 and 2 fall through without a
            // callback.
            if(!isSuccess()) {
                return;
            }
            switch (getAction()) {
                case 0:{
                    final int type = (Integer) getResult(0);
                    notifyItemSelected(type, (MarketSelectionInfo) getResult(1));
                    break;
                }
                case 2:{
                    notifyItemsLoaded((Integer) getResult(0), (ArrayList) getResult(1));
                    break;
                }
            }
        }
    }

    public MarketManager() {
    }

    public void clear(){
        if(selectedBeans != null)
            selectedBeans.clear();
    }

    public void addListener(MarketSelectionListener listener){
        if(listener == null)
            return;
        if(listeners == null)
            listeners = new ArrayList<>(3);
        // Registering the same listener twice is ignored when ListUtils.indexOfReference finds it.
        final int index = ListUtils.indexOfReference(listeners, listener);
        if(index < 0)
            listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(MarketSelectionListener listener){
        final int index = ListUtils.indexOfReference(listeners, listener);
        if(index >= 0)
            listeners.remove(index);
    }

    /**
     * Memory only; nothing here reaches the database.
     */
    public void putSelected(int type, MarketSelectedBean bean){
        if(selectedBeans == null)
            selectedBeans = new SparseArray<>();
        selectedBeans.put(type, bean);
    }

    public MarketSelectedBean getSelected(int type){
        if(selectedBeans == null )
            return null;
        return selectedBeans.get(type);
    }

    public MarketSelectedBean getSelectedBean(int type){
        return getSelected(type);
    }

    public List<MarketSelectionInfo> getSelections(int type){
        return loadSelectedFromDb(type);
    }

    public ArrayList<MarketSelectionInfo> getSelectionList(int type){
        return loadSelectedFromDb(type);
    }

    public ArrayList<MarketSelectionInfo> queryByType(int type){
        return loadSelectedFromDb(type);
    }

    public void saveAsync(MarketSelectionInfo info){
        new MarketSelectionTask(0, info).start();
    }

    /**
     * Runs the query on the calling thread and never returns null, because no rows give a new
     * empty list; getSelections, getSelectionList, queryByType and getListByType all delegate
     * here.
     */
    public ArrayList<MarketSelectionInfo> loadSelectedFromDb(int type){
        final List<MarketSelectionEntity> list = AppDatabase.getInstance(AppContext.getInstance().getContext()).getMarketSelectedDao().querySelectedByType(type);
        if(CollectionUtils.isEmpty(list))
            return new ArrayList<>();
        final ArrayList<MarketSelectionInfo> infos = new ArrayList<>(list.size());
        infos.addAll(list);
        return infos;
    }

    /**
     * Called from the task's onSuccess with the saved entity; listeners whose referent was
     * collected are skipped.
     */
    public final void notifyItemSelected(int type, MarketSelectionInfo info){
        if(listeners == null)
            return;
        for(WeakReference<MarketSelectionListener> ref : listeners){
            final MarketSelectionListener listener = ref.get();
            if(listener != null)
                listener.onItemSelected(type, info);
        }
    }

    public final void notifyItemsLoaded(int type, ArrayList<MarketSelectionInfo> list){
        if(listeners == null)
            return;
        for(WeakReference<MarketSelectionListener> ref : listeners){
            final MarketSelectionListener listener = ref.get();
            if(listener != null)
                listener.onItemsLoaded(type, list);
        }
    }

    public ArrayList<MarketSelectionInfo> getListByType(int type){
        return loadSelectedFromDb(type);
    }

    /** Stores the chosen item in the market_selected table (in the background). */
    public void setSelectionInfo(MarketSelectionInfo info){
        saveAsync(info);
    }

    public void setSelected(int type, MarketSelectedBean bean){
        putSelected(type, bean);
    }
}
