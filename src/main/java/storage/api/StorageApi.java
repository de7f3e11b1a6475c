/*
 * Gives static access to two kinds of app storage that share one context. Store.getPrefs wraps a
 * private SharedPreferences file of a given name. Companion.getStorageItem hands out one cached
 * StorageItem per name, and its getDir resolves a directory under getFilesDir. When initStorage
 * has not run, context() falls back to AppContext.getContext().
 */
package storage.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.base2.AppContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's small key-value stores (by name) and named storage areas (a directory under the
 * app's files).
 */
public final class StorageApi {

    public static final Companion Companion = new Companion();
    public static final Store store = new Store();

    private static Context appContext;
    private static final Map<String, StorageItem> ITEMS = new HashMap<>();

    private StorageApi() {
    }

    /**
     * Both prefs and directories resolve through this, so an initStorage call changes the context
     * used by every later call.
     */
    static Context context() {
        Context context = appContext;
        return context != null ? context : AppContext.getContext();
    }

    public static final class Companion {
        private Companion() {
        }

        public void initStorage(Context context) {
            // Only the application context is kept, so an Activity passed here is not held. A null
            // context leaves the previous one in place.
            if (context != null) appContext = context.getApplicationContext();
        }

        public StorageItem getStorageItem(String name) {
            // ITEMS is locked so that two threads asking for the same new name get the same
            // StorageItem, and a setDirectory on it is seen by every caller of that name.
            synchronized (ITEMS) {
                StorageItem item = ITEMS.get(name);
                if (item == null) {
                    item = new StorageItem(name);
                    ITEMS.put(name, item);
                }
                return item;
            }
        }
    }

    public static final class Store {
        private Store() {
        }

        public Prefs getPrefs(String name) {
            // Each call wraps a new Prefs, but every Prefs of one name reads and writes the same
            // private SharedPreferences file.
            return new Prefs(context().getSharedPreferences(name, Context.MODE_PRIVATE));
        }
    }

    /** One named store; every change is written at once. */
    public static final class Prefs {
        private final SharedPreferences preferences;

        Prefs(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void putString(String key, String value) {
            // apply() changes the in-memory values at once and writes to disk in the background,
            // so a getString right after sees the new value.
            preferences.edit().putString(key, value).apply();
        }

        public String getString(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public void remove(String key) {
            preferences.edit().remove(key).apply();
        }
    }

    /** A named storage area: a directory (default: its name) under the app's files. */
    public static final class StorageItem {
        private final String name;
        private String directory;

        StorageItem(String name) {
            this.name = name;
            this.directory = name;
        }

        public StorageItem setDirectory(String directory) {
            this.directory = directory;
            return this;
        }

        public File getDir() {
            File dir = new File(context().getFilesDir(), directory);
            // The result of mkdirs is ignored, so the File is returned whether or not the
            // directory could be created.
            dir.mkdirs();
            return dir;
        }
    }
}
