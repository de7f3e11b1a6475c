// Stand-in for the CountryPicker library's (com.github.ehsanmashhadi:countrypicker) Country model, which Maven Central does not serve.
package com.ehsanmashhadi.library.model;

/**
 * A country as the picker lists it: a() the ISO code, b() the dialling code, d() the display
 * name (the library's own short member names, which the app calls).
 */
public class Country {
    private final String code;
    private final String dialCode;
    private final String name;

    public Country(String code, String dialCode, String name) {
        this.code = code;
        this.dialCode = dialCode;
        this.name = name;
    }

    public String a() {
        return code;
    }

    public String b() {
        return dialCode;
    }

    public String d() {
        return name;
    }
}
