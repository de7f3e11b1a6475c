/*
 * Serves event records from the app database's event DAO through the ResourceProvider methods.
 * query reads directly, while remove and register wrap their arguments in a DbTask and execute it.
 * DbTask.doWork picks one DAO operation by its type code, reads that operation's inputs by
 * position from the task arguments, and records a result. onPostExecute then hands result slots 0
 * and 1 to each listener in the shared listeners set. The type code given to the DbTask
 * constructor must match the argument layout its work method reads.
 */
package app.events;

import androidx.collection.ArraySet;

import com.soldaza.phone.business.database.AppDatabase;

import java.util.List;

import app.ui.base2.AppContext;
import app.core.job.BaseJob;
import app.provider.ChangeListener;
import app.provider.Named;
import app.provider.ResourceProvider;
import app.recent.DbEvent;

public class EventStore implements ResourceProvider {
    /**
     * Listeners called after each successful DbTask; since this is an ArraySet, adding the same
     * listener twice still gives it one callback per task.
     */
    public final ArraySet<ChangeListener> listeners = new ArraySet<>();

    @Override
    public List<? extends Named> query(String group, int category) {
        // Calls the DAO directly rather than through a DbTask, so reads never reach the listeners.
        return AppDatabase.getInstance(AppContext.getContext())
                .eventDao()
                .query(group, category);
    }

    @Override
    public void remove(Named e) {
        // Only DbEvent instances go on to a task; any other Named, and null, fail instanceof and
        // are ignored. The event becomes argument 0, which upsertEvent casts back to DbEvent.
        if (e instanceof DbEvent) {
            new DbTask(DbTask.DELETE_EVENT,
                    e)
                    .execute();
        }
    }

    @Override
    public void register(String category, String key, String group, String value) {
        // The four strings become arguments 0 to 3 in this order, and registerRecord reads them
        // back by position.
        new DbTask(DbTask.TYPE_REGISTER, category, key, group, value)
                .execute();
    }

    public final void notifyListeners(boolean success, int id) {
        if (listeners.isEmpty()) return;
        for (ChangeListener listener : listeners) {
            listener.onStateChanged(success, id);
        }
    }

    /**
     * Non-static inner class so onPostExecute can call the enclosing store's notifyListeners; each
     * instance performs one DAO operation chosen by its type.
     */
    public class DbTask extends BaseJob<Void> {
        /**
         * Type codes dispatched by doWork; codes 6 and 7 have no named constant and go to
         * deleteByKeyAndType and deleteByKey.
         */
        private static final int TYPE_RESET = 0;
        private static final int TYPE_UPDATE = 1;
        private static final int INSERT_RECORD_WITH_TIME = 3;
        private static final int TYPE_INSERT = 2;
        private static final int TYPE_UPDATE_WITH_TIME = 4;
        private static final int DELETE_EVENT = 5;
        private static final int TYPE_REGISTER = 8;

        public DbTask(int type, Object... args) {
            // null goes to BaseJob as its first argument; type and args are read back later
            // through getType, getArg and getIntArg.
            super(null, type, args);
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Listeners are called only when isSuccess holds, receiving result slot 0 as a boolean
            // and slot 1 as an int.
            if (isSuccess()) {
                notifyListeners(getBooleanResult(0), getIntResult(1));
            }
        }

        public final void insertRecordWithTime() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            // Requires a Long at argument 4; the cast unboxes it, so null or another type throws
            // here before the DAO is called.
            long date = (Long) getArg(4);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .insertWithTime(group, key, recordKey, recordValue, date);
            // Each work method reports through setResult with two true flags and a code; here the
            // code is this task's own type constant.
            setResult(true, true, INSERT_RECORD_WITH_TIME);
        }

        public final void insertRecord() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .insert(group, key, recordKey, recordValue);
            setResult(true, true, TYPE_INSERT);
        }

        public final void registerRecord() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .register(group, key, recordKey, recordValue);
            // Reports the literal 5, the same value as DELETE_EVENT, not TYPE_REGISTER.
            setResult(true, true, 5);
        }

        public final void clearRecord() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .clear(group, key, recordKey, recordValue);
            setResult(true, true, TYPE_RESET);
        }

        public final void updateRecordWithTime() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            long date = (Long) getArg(4);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .updateWithTime(group, key, recordKey, recordValue, date);
            setResult(true, true, TYPE_UPDATE_WITH_TIME);
        }

        public final void updateRecord() {
            String group = (String) getArg(0);
            String key = (String) getArg(1);
            String recordKey = (String) getArg(2);
            String recordValue = (String) getArg(3);
            // Same argument layout as updateRecordWithTime, including the Long date at argument 4,
            // but calls the DAO's plain update.
            long date = (Long) getArg(4);
            AppDatabase.getInstance(AppContext.getContext())
                    .eventDao()
                    .update(group, key, recordKey, recordValue, date);
            setResult(true, true, TYPE_UPDATE);
        }

        public final void upsertEvent() {
            final DbEvent event = (DbEvent) getArg(0);
            boolean success;
            // With pid 0 the row is located by user, type and path; any other pid hands the whole
            // entity to the DAO's delete.
            if (event.pid == 0) {
                try {
                    int updateCount = AppDatabase.getInstance(AppContext.getContext())
                            .eventDao()
                            .deleteByKeyAndType(event.user, event.type, event.path);
                    // Zero affected rows counts as failure just like a thrown exception, and then
                    // no result is set.
                    success = updateCount > 0;
                } catch (Exception e) {
                    success = false;
                }
                if (success) {
                    setResult(true, true, event.type);
                }
            } else {
                try {
                    AppDatabase.getInstance(AppContext.getContext())
                            .eventDao()
                            .delete(event);
                } catch (Exception e) {
                    // A throwing delete returns before setResult, so no result is recorded for it.
                    return;
                }
                setResult(true, true, event.type);
            }
        }

        public final void deleteByKeyAndType() {
            String folder = (String) getArg(0);
            // Argument 1 must be an int, and it is also the reported code: a call with type 3 that
            // removes two rows reports 3.
            int type = getIntArg(1);
            String title = (String) getArg(2);
            boolean success;
            try {
                int rows = AppDatabase.getInstance(AppContext.getContext())
                        .eventDao()
                        .deleteByKeyAndType(folder, type, title);
                success = rows > 0;
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                setResult(true, true, type);
            }
        }

        public final void deleteByKey() {
            String key = (String) getArg(0);
            boolean success;
            try {
                int i = AppDatabase.getInstance(AppContext.getContext())
                        .eventDao()
                        .deleteByKey(key);
                success = i > 0;
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                // Unlike the other methods, this reports false as the second flag and -1 as the
                // code.
                setResult(true, false, -1);
            }
        }

        @Override
        public void doWork() {
            // A type code with no case reaches default and does nothing, so the task finishes
            // without any DAO call or result.
            switch (getType()) {
                case INSERT_RECORD_WITH_TIME:
                    insertRecordWithTime();
                    break;
                case TYPE_UPDATE:
                    updateRecord();
                    break;
                case TYPE_RESET:
                    clearRecord();
                    break;
                case TYPE_INSERT:
                    insertRecord();
                    break;
                case TYPE_UPDATE_WITH_TIME:
                    updateRecordWithTime();
                    break;
                case DbTask.DELETE_EVENT:
                    upsertEvent();
                    break;
                case 6:
                    deleteByKeyAndType();
                    break;
                case 7:
                    deleteByKey();
                    break;
                case TYPE_REGISTER:
                    registerRecord();
                    break;
                default:
                    break;
            }
        }
    }
}
