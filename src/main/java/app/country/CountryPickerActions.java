/*
 * Operations a country picker view can request: text filtering, sorting and excluding country
 * codes.
 */
package app.country;

import com.ehsanmashhadi.library.view.CountryPicker;

import java.util.List;

public interface CountryPickerActions {
    void filter(String query);
    void sort(CountryPicker.Sort sort);
    void excludeCountries(List<String> codes);
}
