/*
 * Describes one task: its id, URL, target file and directory, request headers, numeric source and
 * title.
 */
package app.task2;

import java.io.File;
import java.util.HashMap;

public interface TaskInfo {
    String getId();

    String getUrl();

    File getFile();

    File getDirectory();

    HashMap<String, String> getHeaders();

    int getSource();

    String getTitle();
}
