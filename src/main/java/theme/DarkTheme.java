/*
 * Supplies the dark color set as one shared ColorScheme. Five colors live in static fields that
 * the getters read and the matching setters overwrite, so a change made through any DarkTheme
 * object is seen by all of them, while LightTheme keeps its own fields. applyDarkColors loads
 * thirteen dark color resources from the given Context and hands each to a setter. Eight of those
 * setters ignore their argument, so only the five stored colors change.
 */
package theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.soldaza.R;

public final class DarkTheme extends ColorScheme {
    public static final DarkTheme INSTANCE = new DarkTheme();

    @Override
    public int getTextColor() {
        // Reads the static field through this, so every DarkTheme object returns the same value.
        return this.textColor;
    }

    @Override
    public int getImageColor() {
        return this.imageColor;
    }

    @Override
    public int getActiveImageColor() {
        return this.activeImageColor;
    }

    @Override
    public int getSearchQueryColor() {
        return this.searchQueryColor;
    }

    @Override
    public int getMoreByYouBackColor() {
        return this.moreByYouBackColor;
    }

    /**
     * These starting values hold until a setter or applyDarkColors overwrites them. The long
     * literals exceed Integer.MAX_VALUE, and the cast keeps their low 32 bits as a negative int.
     */
    public static int textColor = (int) 4289111718L;
    public static int activeImageColor = (int) 4278255513L;
    public static int imageColor = (int) 3231357594L;
    public static int searchQueryColor = Color.DKGRAY;
    public static int moreByYouBackColor = 15856113;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setImageColor(int color) {
        imageColor = color;
    }

    public void setActiveImageColor(int color) {
        activeImageColor = color;
    }

    public void setSearchQueryColor(int color) {
        searchQueryColor = color;
    }

    public void setMoreByYouBackColor(int color) {
        moreByYouBackColor = color;
    }

    // Colors this theme does not keep
    public void setActiveTextColor(int color) {}

    /**
     * Accepts the color and drops it, so applyDarkColors can pass it without effect.
     */
    public void setBackButtonColor(int color) {}

    public void setBackgroundColor(int color) {}

    public void setChannelColor(int color) {}

    public void setDialogOverlayColor(int color) {}

    public void setHandleBarColor(int color) {}

    public void setSearchBarBackgroundColor(int color) {}

    public void setSuggestionBackColor(int color) {}

    /**
     * Each ContextCompat.getColor call resolves a resource for the given Context. The calls do not
     * depend on one another, so their order does not change the stored result.
     */
    public final void applyDarkColors(Context context) {
        setChannelColor(ContextCompat.getColor(context, R.color.gph_channel_color_dark));
        setHandleBarColor(ContextCompat.getColor(context, R.color.gph_handle_bar_dark));
        setBackgroundColor(ContextCompat.getColor(context, R.color.gph_background_dark));
        setTextColor(ContextCompat.getColor(context, R.color.gph_text_color_dark));
        setActiveTextColor(ContextCompat.getColor(context, R.color.gph_active_text_color_dark));
        setImageColor(ContextCompat.getColor(context, R.color.gph_image_color_dark));
        setActiveImageColor(ContextCompat.getColor(context, R.color.gph_active_image_color_dark));
        setSearchBarBackgroundColor(ContextCompat.getColor(context, R.color.gph_search_bar_background_dark));
        setSearchQueryColor(ContextCompat.getColor(context, R.color.gph_search_query_dark));
        setSuggestionBackColor(ContextCompat.getColor(context, R.color.gph_suggestion_back_dark));
        setMoreByYouBackColor(ContextCompat.getColor(context, R.color.gph_more_by_you_back_dark));
        setBackButtonColor(ContextCompat.getColor(context, R.color.gph_back_button_dark));
        setDialogOverlayColor(ContextCompat.getColor(context, R.color.gph_dialog_overlay_dark));
    }
}
