package editor.sticker.emoji;

/**
 * Called on each selection, before the emoji is applied to the clip.
 */
public interface EmojiFragmentListener {

    /**
     * when picking emoji
     *
     * @param fragment {@link EmojiFragment} as param
     */
    void onEmojiPicked(EmojiFragment fragment);
}
