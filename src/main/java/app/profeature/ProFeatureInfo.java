/*
 * Turns a pro-feature record into what a pro-feature entry needs for display: a title, an icon, a
 * background, a pro color and a list of group names. The constructor picks these by the record's
 * feature type. The three fixed-group types 4, 512 and 1024 replace the group name with a literal.
 * equals and hashCode compare only groupName, so entries sharing a group name count as one in
 * hash-based collections. addGroupName builds up a separator-delimited list that joinGroupNames
 * turns into one display string.
 */
package app.profeature;

import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.business.abtest.ProFeatureRecord;

import app.sticker3.ResourceUtils;

import java.util.ArrayList;
import java.util.Objects;

public class ProFeatureInfo {
    /**
     * Stays null for a type that no case handles, because the default branch sets no title.
     */
    public String title;
    public int iconRes;
    // Holds a color for most features, but a drawable resource id for the watermark-style ones.
    public int bgColor;
    /**
     * Every case sets this from the same feature_pro_color resource, so it differs only when the
     * record was null.
     */
    public int proColor;
    /**
     * The only value equals and hashCode look at; types 4, 512 and 1024 overwrite it with a fixed
     * literal.
     */
    public String groupName;
    /**
     * Holds group names with a separate "、" entry between each pair; it stays null when the record
     * is null, until addGroupName creates it.
     */
    public ArrayList<String> groupNames;
    public String groupOnlyKey;
    /**
     * Stays 0 when the record is null, since the field is never assigned then.
     */
    public int featureType;

    /**
     * A null record leaves every field at its default, with groupNames null and groupName null,
     * so equals and hashCode on such an instance compare and hash a null groupName.
     */
    public ProFeatureInfo(ProFeatureRecord record) {
        if (record != null) {
            featureType = record.getFeatureType();
            groupOnlyKey = record.getGroupOnlyKey();
            groupName = record.getGroupName();
            record.getGroupId();
            groupNames = new ArrayList<>();
            if (!TextUtils.isEmpty(record.getGroupName())) {
                groupNames.add(record.getGroupName());
            }
            // Ends in a space, so the sticker title, for example, reads as the filemorago_pro
            // string, a space, then the sticker string; the fixed-group types and the default do
            // not use this prefix.
            String tile_pro = ResourceUtils.getString(R.string.filemorago_pro) + " ";
            // Cases 64, 256 and 2048 reuse background colors from other types, so only title and
            // icon tell those features apart.
            switch (record.getFeatureType()) {
                case 1:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_sticker);
                    iconRes = R.drawable.ic_home_sticker;
                    bgColor = ResourceUtils.getColor(R.color.feature_sticker_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 2:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_filter);
                    iconRes = R.drawable.ic_home_filter;
                    bgColor = ResourceUtils.getColor(R.color.feature_filter_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 8:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_effect);
                    iconRes = R.drawable.ic_home_effect;
                    bgColor = ResourceUtils.getColor(R.color.feature_effect_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 16:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_text);
                    iconRes = R.drawable.ic_stencil_normal;
                    bgColor = ResourceUtils.getColor(R.color.feature_text_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 32:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_music);
                    iconRes = R.drawable.ic_music_normal;
                    bgColor = ResourceUtils.getColor(R.color.feature_music_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 64:
                    title = tile_pro + ResourceUtils.getString(R.string.edit_operation_transition);
                    iconRes = R.drawable.ic_transition;
                    bgColor = ResourceUtils.getColor(R.color.feature_music_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 128:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_mosaic);
                    iconRes = R.drawable.ic_clip_mosaic;
                    bgColor = ResourceUtils.getColor(R.color.clip_bg_color_mosaic);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 256:
                    title = tile_pro + ResourceUtils.getString(R.string.toolbar_blend);
                    iconRes = R.drawable.ic_blending_normal;
                    bgColor = ResourceUtils.getColor(R.color.clip_bg_color_mosaic);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 2048:
                    title = tile_pro + ResourceUtils.getString(R.string.bottom_toolbar_progress);
                    iconRes = R.drawable.ic_toolbar_progress_bar_normal;
                    bgColor = ResourceUtils.getColor(R.color.clip_bg_color_mosaic);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
                case 4:
                    title = ResourceUtils.getString(R.string.pro_feature_remove_watermark);
                    iconRes = R.drawable.icon32_main_watermark_pro_feature;
                    bgColor = R.drawable.pro_feature_watermark_color_gradient;
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    // Overrides the record's groupName; groupNames still holds the record's
                    // original name.
                    groupName = "Remove_Watermark";
                    break;
                case 1024:
                    title = "1080P";
                    iconRes = R.drawable.icon32_main_watermark_pro_feature;
                    bgColor = R.drawable.pro_feature_watermark_color_gradient;
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    // With the title and the group name both set to this literal, any two
                    // type-1024 records build equal instances, whatever group names the records
                    // carried.
                    groupName = "1080P";
                    break;
                case 512:
                    title = ResourceUtils.getString(R.string.pro_feature_remove_track_limit);
                    iconRes = R.drawable.icon32_main_watermark_pro_feature;
                    bgColor = R.drawable.pro_feature_watermark_color_gradient;
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    groupName = "Remove_Track_Limit";
                    break;
                // Only the icon and colors fall back to the sticker look; the title stays null.
                default:
                    iconRes = R.drawable.ic_home_sticker;
                    bgColor = ResourceUtils.getColor(R.color.feature_sticker_icon_color);
                    proColor = ResourceUtils.getColor(R.color.feature_pro_color);
                    break;
            }
        }
    }

    /**
     * Ignores a name already in the list; otherwise appends it, putting a "、" entry first when the
     * list is non-empty. Example: starting from ["A"], adding "B" gives ["A", "、", "B"], and
     * adding "A" again changes nothing. The list is created here when a null record left it null.
     */
    public void addGroupName(String name) {
        if (groupNames == null) {
            groupNames = new ArrayList<>();
        }
        if (groupNames.contains(name)) {
            return;
        }
        if (groupNames.size() > 0) {
            groupNames.add("、");
            groupNames.add(name);
        } else {
            groupNames.add(name);
        }
    }

    /**
     * Returns the group name, not the title.
     */
    public String getName() {
        return getGroupName();
    }

    public String getFeatureKey() {
        return getGroupOnlyKey();
    }

    /**
     * Returns bgColor unchanged, so for types 4, 512 and 1024 the caller gets a drawable id and
     * must apply it as a resource rather than as a color.
     */
    public int getCoverBackground() {
        return getBgColor();
    }

    public int getProBackgroundColor() {
        return getProColor();
    }

    public int getFeatureType() {
        return featureType;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getProColor() {
        return proColor;
    }

    public String getGroupName() {
        return groupName;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof ProFeatureInfo) {
            ProFeatureInfo infoO = (ProFeatureInfo) obj;
            // A null groupName, e.g. from a null record or a record without a group name and a
            // type other than 4, 512 or 1024, equals only another null groupName.
            return Objects.equals(getGroupName(), infoO.getGroupName());
        }
        return false;
    }

    /**
     * Hashes the same single field that equals compares, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getGroupName());
    }

    /**
     * Concatenates the entries in order, so ["A", "、", "B"] yields "A、B" and an empty list yields
     * "". groupNames must be non-null here, which holds after a non-null record or any
     * addGroupName call.
     */
    public String joinGroupNames() {
        StringBuilder nameB = new StringBuilder();
        for (String str : groupNames) {
            nameB.append(str);
        }
        String names = nameB.toString();
        if (TextUtils.isEmpty(names)) {
            names = "";
        }
        return names;
    }
}
