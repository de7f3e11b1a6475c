package app.sticker.cleaner;

public class StickerCleaner {
}
