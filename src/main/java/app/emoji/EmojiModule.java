package app.emoji;

import app.resource4.ResourceCatalog;

/**
 * The catalog of text styles and emoji.
 */
public interface EmojiModule extends ResourceCatalog {
}
