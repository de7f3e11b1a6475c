package app.sticker.state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The flip and rotation parameters of an effect view: marked dirty, they are sent again as set. */
public class ParamFlipRotateTest {

    @Test
    public void markDirtyKeepsTheFlipsAndRotationAndAsksForAnUpdate() {
        ParamFlipRotate param = (ParamFlipRotate) ParamFactory.create(41985);
        param.setFlips(true, false);
        param.setRotation(90);
        param.dirty = false;

        param.markDirty();

        assertTrue("not marked dirty", param.dirty);
        assertArrayEquals(new int[]{-1, 1}, param.getFlips());
        assertEquals(90, param.getRotation());
    }
}
