// Stand-in for the CountryPicker library's (com.github.ehsanmashhadi:countrypicker) picker view; only its Sort keys are used.
package com.ehsanmashhadi.library.view;

public class CountryPicker {
    /** The orders the picker can list countries in. */
    public enum Sort {
        CODE, COUNTRY, DIALCODE
    }
}
