package app.camera2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to read memory information from /proc/meminfo.
 */
public final class MemInfoReader {

    /**
     * Reads a specific memory info field from /proc/meminfo.
     * @param key The field name to read (e.g., "MemAvailable")
     * @return The field value, or null if not found
     * @throws IOException if the file cannot be read
     */
    public static String readMemInfo(String key) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        String line;
        Pattern pattern = Pattern.compile(key + "\\s*:\\s*(.*)");

        try {
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    return matcher.group(1);
                }
            }
            return null;
        } finally {
            reader.close();
        }
    }

    /**
     * Gets the available memory from system.
     * @return Available memory in kB, or 0 if unable to read
     */
    public static long getMemAvailable() {
        String value = null;

        try {
            value = readMemInfo("MemAvailable");
        } catch (IOException e) {
            // Ignore exception
        }

        if (value == null) {
            return 0L;
        } else {
            value = value.replace(" kB", "");  // Strip the unit suffix
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
    }
}
