/*
 * Supplies the light color set as one shared ColorScheme, built like DarkTheme but with its own
 * static fields, so changing one theme's colors leaves the other's alone. The getters return five
 * static colors. applyLightColors reads thirteen light color resources from the Context and passes
 * each to a setter, but only the five setters that write a field have any effect.
 */
package theme;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.soldaza.R;

public final class LightTheme extends ColorScheme {
    /**
     * Because the colors are static, any other LightTheme object would read and write the same
     * values as this instance.
     */
    public static final LightTheme INSTANCE = new LightTheme();

    @Override
    public int getTextColor() {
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
     * The starting text color matches DarkTheme's, and of the five starting colors only the image
     * and active image colors differ between the two themes. Long literals above Integer.MAX_VALUE
     * are cast to int, which keeps their low 32 bits.
     */
    public static int textColor = (int) 4289111718L;
    public static int activeImageColor = (int) 4279374354L;
    public static int imageColor = (int) 3233462970L;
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
     * Ignores the color it is given.
     */
    public void setBackButtonColor(int color) {}

    public void setBackgroundColor(int color) {}

    public void setChannelColor(int color) {}

    public void setDialogOverlayColor(int color) {}

    public void setHandleBarColor(int color) {}

    public void setSearchBarBackgroundColor(int color) {}

    public void setSuggestionBackColor(int color) {}

    /**
     * Only textColor, imageColor, activeImageColor, searchQueryColor and moreByYouBackColor take
     * the resource values. The other eight calls still resolve their resources, so a missing one
     * throws, but they store nothing.
     */
    public final void applyLightColors(Context context) {
        setChannelColor(ContextCompat.getColor(context, R.color.gph_channel_color_light));
        setHandleBarColor(ContextCompat.getColor(context, R.color.gph_handle_bar_light));
        setBackgroundColor(ContextCompat.getColor(context, R.color.gph_background_light));
        setTextColor(ContextCompat.getColor(context, R.color.gph_text_color_light));
        setActiveTextColor(ContextCompat.getColor(context, R.color.gph_active_text_color_light));
        setImageColor(ContextCompat.getColor(context, R.color.gph_image_color_light));
        setActiveImageColor(ContextCompat.getColor(context, R.color.gph_active_image_color_light));
        setSearchBarBackgroundColor(ContextCompat.getColor(context, R.color.gph_search_bar_background_light));
        setSearchQueryColor(ContextCompat.getColor(context, R.color.gph_search_query_light));
        setSuggestionBackColor(ContextCompat.getColor(context, R.color.gph_suggestion_back_light));
        setMoreByYouBackColor(ContextCompat.getColor(context, R.color.gph_more_by_you_back_light));
        setBackButtonColor(ContextCompat.getColor(context, R.color.gph_back_button_light));
        setDialogOverlayColor(ContextCompat.getColor(context, R.color.gph_dialog_overlay_light));
    }
}
