/*
 * Declares a source that loads a map of strings for a given language code.
 */
package app.locale;

import java.util.Map;

public interface LocaleSource {

    Map<String, String> loadStrings(String languageCode);
}
