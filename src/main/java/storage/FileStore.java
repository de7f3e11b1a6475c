package storage;

/** Where resolved files are kept. */
public interface FileStore {
}
