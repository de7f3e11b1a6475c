package app.sticker;

public class StickerModule {
}
