/*
 * Persists Java-serialized objects in a Glide DiskLruCache under the app's internal cache
 * directory. The cache is capped at 10 MiB, with one file per entry. Callers pass the same raw key
 * to putObject and getObject, and getEditor and getSnapshot each hash it once into a 32-character
 * MD5 hex name. If the constructor fails to open the cache, diskCache stays null, reads return
 * null and writes are skipped.
 */
package app.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存工具类
 */

public class DiskCache {

    public com.bumptech.glide.disklrucache.DiskLruCache diskCache;

    public DiskCache(Context context, String name) {
        try {
            if (diskCache != null) {
                diskCache.close();
                diskCache = null;
            }
            // DiskLruCache clears existing entries when it is opened with a different app version,
            // so an app update discards cached objects. A value count of 1 gives each entry a
            // single file at index 0.
            int appVersion = getAppVersion(context);
            diskCache = com.bumptech.glide.disklrucache.DiskLruCache.open(getDiskCacheDir(context, name), appVersion, 1, 10 * 1024 * 1024);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the cache is not open, when hashing fails, when edit throws, or when edit
     * returns null because the key already has an open editor.
     */
    public com.bumptech.glide.disklrucache.DiskLruCache.Editor getEditor(String key) {
        if (diskCache != null) {
            try {
                String keyHash = hashKey(key);
                com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = diskCache.edit(keyHash);
                return editor;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    public final int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    public final File getDiskCacheDir(Context context, String uniqueName) {

        final String cachePath;

        // The && binds before ||; both branches use the internal cache dir, which only this app
        // can write.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable() || context.getExternalCacheDir() == null) {
            cachePath = context.getCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    public final InputStream getInputStream(String key) {
        com.bumptech.glide.disklrucache.DiskLruCache.Value snapshot = getSnapshot(key);
        if (snapshot == null) {
            return null;
        }
        try {
            // The caller owns the returned stream and must close it.
            return new java.io.FileInputStream(snapshot.getFile(0));
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Returns null only if the platform lacks MD5.
     */
    public String hashKey(String key) {

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        byte[] byteArray = messageDigest.digest();

        StringBuffer stringBuffer = new StringBuffer();
        int i = 0;
        while (i < byteArray.length) {
            // The 0xFF mask turns a signed byte into 0..255, so -1 becomes ff rather than a
            // negative string. Values below 16 give one hex digit and get a leading zero, so 0x0A
            // becomes 0a and the result stays at 32 characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                stringBuffer.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                stringBuffer.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            i++;
        }
        return stringBuffer.toString();
    }

    /**
     * The parameter takes the raw key, not a hash: getSnapshot hashes it, matching the single hash
     * putObject applies. The cast is unchecked, so an object of another type fails with
     * ClassCastException where the caller assigns the result, not here. Missing entries and read
     * or deserialization errors return null.
     */
    public <T> T getObject(String keyHash) {
        ObjectInputStream objectInputStream = null;
        InputStream inputStream = getInputStream(keyHash);
        if (inputStream == null) return null;
        try {
            objectInputStream = new ObjectInputStream(inputStream);
            return (T) objectInputStream.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null) {
                    // Closing the object stream also closes the file stream beneath it, so the
                    // second close below is harmless.
                    objectInputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The object must be Serializable, or writeObject throws and the edit is aborted. A null
     * editor means the cache did not open or the key is already being edited, and the write is
     * then dropped without notice.
     */
    public void putObject(String key, Object object) {

        ObjectOutputStream objectOutputStream = null;
        OutputStream outputStream = null;
        com.bumptech.glide.disklrucache.DiskLruCache.Editor editor = null;
        try {
            editor = getEditor(key);
            if (editor == null) {
                return;
            }
            outputStream = new java.io.FileOutputStream(editor.getFile(0));
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);
            objectOutputStream.flush();
            // Commit publishes the file as the entry's value; until then, readers still see the
            // previous value, if any.
            editor.commit();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            if (editor != null) {
                try {
                    // Abort discards the partly written file, so a half-serialized object never
                    // becomes readable.
                    editor.abort();
                } catch (IOException ioException1) {
                    ioException1.printStackTrace();
                }
            }
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }


    public com.bumptech.glide.disklrucache.DiskLruCache.Value getSnapshot(String key) {
        String keyHash = hashKey(key);
        if (keyHash == null) {
            return null;
        }
        if (diskCache != null) {
            try {
                com.bumptech.glide.disklrucache.DiskLruCache.Value snapshot = diskCache.get(keyHash);
                return snapshot;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

}
