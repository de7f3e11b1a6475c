/*
 * Receives the country list the presenter produces after excluding or filtering.
 */
package app.country;

import com.ehsanmashhadi.library.model.Country;

import java.util.List;

public interface CountryResultCallback {
    void onCountriesResult(List<Country> countries);
}
