/*
 * Builds the full emoji list on a background job and reports it once through EmojiListCallback.
 */
package editor.sticker.emoji;

import app.core.job.BaseJob;
import app.util2.EmojiData;

import java.util.ArrayList;

public class EmojiListLoader extends BaseJob<EmojiListLoader.EmojiListCallback> {

    public EmojiListLoader(EmojiListCallback emojiListCallback) {
        super(emojiListCallback, 0);
    }

    public static EmojiListLoader start(EmojiListCallback emojiListCallback) {
        EmojiListLoader loader = new EmojiListLoader(emojiListCallback);
        loader.start();
        return loader;
    }

    @Override
    public void deliverResult(EmojiListCallback emojiListCallback) {
        super.deliverResult(emojiListCallback);
        if (emojiListCallback == null) {
            return;
        }
        emojiListCallback.onEmojiListLoaded((ArrayList<String>) getResult(0));
    }

    @Override
    public void doInBackground() {
        // Each code point becomes its own string; Character.toChars yields two chars for code
        // points above U+FFFF, so each string has length 1 or 2.
        int[] codePoints = EmojiData.getEmojiCodePoints();
        ArrayList<String> emojis = new ArrayList<>(codePoints.length);
        for (int i = 0; i < codePoints.length; ++i) {
            emojis.add(new String(Character.toChars(codePoints[i])));
        }
        // The list is stored as result slot 0, which deliverResult casts back.
        setResult(true, emojis);
    }

    public interface EmojiListCallback {
        void onEmojiListLoaded(ArrayList<String> emojis);
    }
}
