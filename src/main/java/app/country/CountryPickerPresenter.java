/*
 * Holds the country list for a picker and reports results through CountryResultCallback.
 * excludeCountries must run first: it loads the list from CountryDataSource, drops the excluded
 * codes and stores the result in countries, which filter and sort then read. filter sends a
 * matching sublist to the callback, while sort reorders the stored list in place without calling
 * back.
 */
package app.country;

import com.ehsanmashhadi.library.model.Country;
import com.ehsanmashhadi.library.view.CountryPicker;

import countrydata.CountryDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryPickerPresenter implements CountryPickerActions {

    public CountryDataSource countryDataSource;
    public CountryResultCallback resultCallback;
    /**
     * Null until excludeCountries runs; filter and sort dereference it.
     */
    public List<Country> countries;

    public CountryPickerPresenter(CountryDataSource countryDataSource, CountryResultCallback callback) {
        this.countryDataSource = countryDataSource;
        this.resultCallback = callback;
    }

    @Override
    public void filter(String query) {
        List<Country> filteredCountries = new ArrayList<>();
        for (Country country : countries) {
            // Case-insensitive substring match on d(); an empty query keeps every country.
            if (country.d().toLowerCase().contains(query.toLowerCase())) {
                filteredCountries.add(country);
            }
        }
        resultCallback.onCountriesResult(filteredCountries);
    }

    @Override
    public void sort(CountryPicker.Sort sort) {
        // Sorts in place with no callback, so the new order first shows up in the next filter
        // result.
        switch (sort) {
            case CODE:
                Collections.sort(countries, (Country country1, Country country2) -> compareByCode(country1, country2));
                break;
            case COUNTRY:
                Collections.sort(countries, (Country country1, Country country2) -> compareByName(country1, country2));
                break;
            case DIALCODE:
                Collections.sort(countries, (Country country1, Country country2) -> compareByDialCode(country1, country2));
                break;
        }
    }

    public static int compareByCode(Country country1, Country country2) {
        return country1.a().compareTo(country2.a());
    }

    public static int compareByName(Country country1, Country country2) {
        return country1.d().compareTo(country2.d());
    }

    public static int compareByDialCode(Country country1, Country country2) {
        return country1.b().compareTo(country2.b());
    }

    @Override
    public void excludeCountries(List<String> codesToExclude) {
        List<Country> countries = countryDataSource.getCountries();
        // With null or empty codes, the data source list is stored and reported unchanged.
        if(codesToExclude != null && codesToExclude.size() > 0){
            countries = removeExcluded(countries, codesToExclude);
        }
        this.countries = countries;
        resultCallback.onCountriesResult(countries);
    }

    /**
     * Removes from the given list itself, since tmpCountries is that same list. Codes match a()
     * ignoring case, and only the first match per code goes.
     */
    public final List<Country> removeExcluded(List<Country> countries, List<String> codesToExclude) {
        List<Country> tmpCountries = countries;
        for (String code : codesToExclude) {
            for (Country country: countries) {
                if(country.a().toLowerCase().equals(code.toLowerCase())){
                    // Breaking right after remove matters: continuing the for-each over the
                    // changed list would throw ConcurrentModificationException on fail-fast lists
                    // such as ArrayList.
                    tmpCountries.remove(country);
                    break;
                }
            }
        }
        return tmpCountries;
    }

}
