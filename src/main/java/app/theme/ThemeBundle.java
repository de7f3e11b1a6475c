/*
 * Holds a theme's name, type, duration and file list, with file access that checks bounds.
 */
package app.theme;

import java.util.ArrayList;
import java.util.List;

public class ThemeBundle {
    public String name;
    public int type;
    public long duration;
    public List<String> files = new ArrayList<>();

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }

    public int getFileCount() {
        return files == null ? 0 : files.size();
    }

    public String getFile(int index) {
        // An out-of-range index returns an empty string instead of throwing.
        return (index >= 0 && index < files.size()) ? files.get(index) : "";
    }
}
