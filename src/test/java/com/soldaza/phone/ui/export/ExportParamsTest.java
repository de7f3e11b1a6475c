/*
 * Checks ExportParams' two key lookups: getQualWithKey and getFrameWithKey each return the choice
 * whose getKey produced the key, and fall back to QUAL_2 and FRAME_3 respectively for an unknown
 * key, a key of the other kind, or null.
 */
package com.soldaza.phone.ui.export;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The saved export choices ("Qual_choice", "Frame_choice") map back to their settings. */
public class ExportParamsTest {

    @Test
    public void savedKeysMapBackToTheirChoice() {
        for (ExportParams p : new ExportParams[]{ExportParams.QUAL_1, ExportParams.QUAL_3, ExportParams.QUAL_5}) {
            assertEquals(p, ExportParams.getQualWithKey(p.getKey()));
        }
        for (ExportParams p : new ExportParams[]{ExportParams.FRAME_1, ExportParams.FRAME_4, ExportParams.FRAME_5}) {
            assertEquals(p, ExportParams.getFrameWithKey(p.getKey()));
        }
    }

    @Test
    public void unknownOrCrossedKeysFallBackToTheDefaults() {
        // "360P" is the retired choice ExportConfirmDialog still meets in old preferences
        assertEquals(ExportParams.QUAL_2, ExportParams.getQualWithKey("360P"));
        // A frame key given to the quality lookup is treated as unknown, so a key of one kind
        // never matches a choice of the other.
        assertEquals(ExportParams.QUAL_2, ExportParams.getQualWithKey(ExportParams.FRAME_5.getKey()));
        assertEquals(ExportParams.FRAME_3, ExportParams.getFrameWithKey(ExportParams.QUAL_4.getKey()));
        assertEquals(ExportParams.FRAME_3, ExportParams.getFrameWithKey(null));
    }
}
