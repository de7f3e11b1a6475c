/*
 * Returns a new, empty map of strings for any language code requested.
 */
package app.locale;

import java.util.HashMap;
import java.util.Map;

public class EmptyLocaleSource implements LocaleSource{
    @Override
    public Map<String, String> loadStrings(String languageCode) {
        return new HashMap<>();
    }
}
