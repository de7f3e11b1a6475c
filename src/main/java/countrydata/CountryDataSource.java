package countrydata;

import com.ehsanmashhadi.library.model.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The countries the country picker offers: every ISO 3166 country known to the platform, named
 * in the user's language. The platform carries no dialling codes, so those are left empty.
 */
public class CountryDataSource {

    /** A new, modifiable list on each call (the picker presenter removes from it). */
    public List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            String name = new Locale("", code).getDisplayCountry();
            countries.add(new Country(code, "", name));
        }
        return countries;
    }
}
