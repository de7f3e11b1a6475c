package app.sticker.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.effect2.RenderEngineImpl;

/** A video clip effect set not to loop: the engine's pause marks it dirty and leaves it not looping. */
@RunWith(RobolectricTestRunner.class)
public class ParamVideoClipTest {

    @Test
    public void pauseKeepsAClipThatDoesNotLoop() {
        RenderEngineImpl engine = new RenderEngineImpl(RuntimeEnvironment.getApplication());
        ParamVideoClip clip = engine.getSticker(engine.getMappedIndex(16165, 1));
        clip.repeat = false;
        clip.dirty = false;

        engine.pause();

        assertTrue("not marked dirty", clip.dirty);
        assertFalse("the clip loops again", clip.repeat);
        engine.destroy();
    }
}
