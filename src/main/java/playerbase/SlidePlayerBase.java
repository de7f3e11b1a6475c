package playerbase;

/**
 * Base of the slide players handed out by the controller pools; destroy frees the player.
 */
public abstract class SlidePlayerBase {
    public abstract void destroy();
}
