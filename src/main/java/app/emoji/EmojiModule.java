package app.emoji;

/**
 * Marks the catalog of text styles and emoji.
 */
public interface EmojiModule {
}
