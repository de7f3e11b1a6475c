package app.timeline;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Nothing in the program maps modifiers yet, so the mapping is asked directly. */
public class ModifierMapperTest {

    @Test
    public void buttonThreeReadsItsOwnSecondaryFlag() {
        assertEquals(2, ModifierMapper.resolveIndex(3, 0x8000 | 0x8));
        assertEquals(3, ModifierMapper.resolveIndex(3, 0x8000 | 0x10));
    }
}
