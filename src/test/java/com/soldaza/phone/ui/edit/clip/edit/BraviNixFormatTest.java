package com.soldaza.phone.ui.edit.clip.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Crop ratios are stored as formatX/formatY and found again from a canvas size. */
public class BraviNixFormatTest {

    @Test
    public void storedRatioTermsGiveTheFormatBack() {
        assertEquals(BraviNixFormat.FORMAT_916, BraviNixFormat.getFormat(9, 16));
        assertEquals(BraviNixFormat.FORMAT_54, BraviNixFormat.getFormat(5, 4));
        // the full-frame default of a crop area that was never given a ratio
        assertEquals(BraviNixFormat.FORMAT_RESET, BraviNixFormat.getFormat(0, 0));
        assertEquals(BraviNixFormat.FORMAT_RESET, BraviNixFormat.getFormat(3, 7));
    }

    @Test
    public void canvasSizeFindsItsRatioOrFree() {
        assertEquals(BraviNixFormat.FORMAT_169, BraviNixFormat.getFormatByRatio(1920, 1080));
        assertEquals(BraviNixFormat.FORMAT_11, BraviNixFormat.getFormatByRatio(720, 720));
        assertEquals(BraviNixFormat.FORMAT_FREE, BraviNixFormat.getFormatByRatio(1000, 700));
        assertEquals(BraviNixFormat.FORMAT_FREE, BraviNixFormat.getFormatByRatio(0, 0));
        assertTrue(BraviNixFormat.FORMAT_45.equalsFormat(BraviNixFormat.getFormat(4, 5)));
    }
}
