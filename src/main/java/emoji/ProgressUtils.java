package emoji;

import editor.sticker.emoji.EmojiFragment;

/**
 * Told when the emoji tab of the sticker panel is chosen, with the emoji page to show.
 */
public interface ProgressUtils {
    void onEmojiTabSelected(EmojiFragment emojiFragment);
}
