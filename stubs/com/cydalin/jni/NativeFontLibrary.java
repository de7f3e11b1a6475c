// Stand-in for the libNLE5x font registry (com.cydalin.jni.NativeFontLibrary): keeps the names of the font files added.
package com.cydalin.jni;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeFontLibrary {
    private static final List<String> sFonts = new ArrayList<>();

    public static void init() {
    }

    /** Adds a font file; its name (without extension) becomes a font name. */
    public static synchronized int addFonts(String path) {
        if (path == null) return 0;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        if (!sFonts.contains(name)) sFonts.add(name);
        return 1;
    }

    public static synchronized int getFontCount() {
        return sFonts.size();
    }

    public static synchronized String getFontName(int index) {
        return index >= 0 && index < sFonts.size() ? sFonts.get(index) : null;
    }
}
