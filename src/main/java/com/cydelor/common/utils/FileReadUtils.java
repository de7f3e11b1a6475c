package com.cydelor.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads text files.
 */
public final class FileReadUtils {

    /** The file's text with its line breaks kept as \n; null when it cannot be read. */
    public static StringBuilder readFile(String path, String charsetName) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(line);
            }
        } catch (Exception e) {
            return null;
        }
        return builder;
    }

    private FileReadUtils() {
    }
}
