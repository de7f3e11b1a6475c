/*
 * Builds a File under a fixed directory from a name that first passes through the NameMapper.
 * resolve uses only the directory and the mapper.
 */
package proxy.util;

import app.locale.LocaleSource;

import java.io.File;

import naming.FallbackResolver;
import naming.NameMapper;
import storage.FileStore;

public class FileResolver {

    public final File dir;

    public final NameMapper nameMapper;

    public final FallbackResolver fallbackResolver;

    public final FileStore store;

    public final LocaleSource logger;

    public FileResolver(File dir, NameMapper nameMapper, FallbackResolver fallbackResolver, FileStore store, LocaleSource logger) {
        this.dir = dir;
        this.nameMapper = nameMapper;
        this.fallbackResolver = fallbackResolver;
        this.store = store;
        this.logger = logger;
    }

    public File resolve(String name) {
        // The mapped name, not the caller's, becomes the child name; creating the File does not
        // touch the disk or check that the file exists.
        name = nameMapper.map(name);
        return new File(dir, name);
    }

}
