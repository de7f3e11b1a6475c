package app.emoji;

public class EmojiModule {
}
