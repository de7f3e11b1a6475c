/*
 * Describes one download for the task system: the constructors funnel their arguments into the
 * full constructor, which fills immutable fields that the TaskInfo getters return. Every request
 * gets a randomly named path under the storage cache directory. A second random path is added only
 * when a file name is supplied. getDirectory, getFile and getId return the first path, the second
 * path and that file name.
 */
package app.resource3;

import android.content.Context;
import android.text.TextUtils;

import app.config.StoragePaths;
import app.task2.TaskInfo;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class DownloadRequest implements TaskInfo {
    /**
     * Random path under the cache directory, chosen at construction and returned by getDirectory;
     * nothing in this class creates it on disk.
     */
    public final File file;
    public final HashMap<String, String> headers;
    /**
     * Null whenever fileName is null or empty; otherwise a second random cache path, distinct from
     * file.
     */
    public final File tempFile;
    public final String url;
    public final String fileName;
    public final int source;
    public final String title;

    /**
     * Headers-only request: url and fileName are null, so tempFile and the id are null too.
     */
    public DownloadRequest(Context context, HashMap<String, String> headersMap, String titleName, String titleReplaceName, int source) {
        this(context, null, titleName, null, titleReplaceName, source, headersMap);
    }

    /**
     * Passes titleName into the fileName slot of the full constructor, so a non-empty titleName
     * gives the request a tempFile and becomes the value getId returns.
     */
    public DownloadRequest(Context context, String url, String titleName, String titleReplaceName, int source, int flag) {
        this(context, url, null, titleName, titleReplaceName, source, null);
    }

    /**
     * No file name is passed, so tempFile and fileName stay null.
     */
    public DownloadRequest(Context context, String url, String titleName, String titleReplaceName, int source) {
        this(context, url, titleName, null, titleReplaceName, source, null);
    }

    public DownloadRequest(Context context, String url, String titleName, String fileName, String titleReplaceName, int source) {
        this(context, url, titleName, fileName, titleReplaceName, source, null);
    }

    public DownloadRequest(Context context, String url, String titleName, String fileName, String titleReplaceName, int source, HashMap<String, String> headers) {
        super();

        File cacheDirectory = StoragePaths.getCacheDirectory();

        this.file = createRandomFile(cacheDirectory);

        this.headers = headers;
        this.url = url;
        // TextUtils.isEmpty treats null and "" alike, so either one leaves the request with no
        // tempFile and a null id.
        if (TextUtils.isEmpty(fileName)) {
            this.tempFile = null;
            this.fileName = null;
        } else {
            this.tempFile = createRandomFile(cacheDirectory);
            this.fileName = fileName;
        }
        // getTitle returns titleReplaceName.
        this.title = titleReplaceName;
        this.source = source;
    }

    @Override
    public String getId() {
        return this.fileName;
    }

    @Override
    public File getFile() {
        return this.tempFile;
    }

    @Override
    public File getDirectory() {
        return this.file;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Only forms a path named by a fresh random UUID inside fileRoot, so two calls give two
     * different names and no file exists until a caller writes one.
     */
    public final File createRandomFile(File fileRoot) {
        UUID uuid = UUID.randomUUID();
        return new File(fileRoot, uuid.toString());
    }

    @Override
    public int getSource() {
        return this.source;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getUrl() {
        return this.url;
    }
}
