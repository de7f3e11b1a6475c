/*
 * Plain holder that pairs a file array with a separately supplied count; the constructor does not
 * check that the two agree.
 */
package app.download;

import java.io.File;

public class CachedFiles {

    public File[] files;
    public int count;

    public CachedFiles(File[] files, int count) {
        this.files = files;
        this.count = count;
    }

    public File[] getFiles() {
        return files;
    }

    public int getCount() {
        return count;
    }
}
