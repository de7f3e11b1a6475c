package com.soldaza.phone.ui.edit.theme;

import android.os.Bundle;

import com.soldaza.phone.ui.edit.clip.edit.BraviNixFormat;

/**
 * Picks an image from the album and crops it at a fixed ratio; the cropped image is handed to the
 * listener (the album cover of the cover picker).
 */
public class ThemePickerDialog extends ClipCropDialog {

    public interface OnCoverPickedListener {
        void onCoverPicked(String coverPath);
    }

    /** path null opens the album first; format fixes the crop ratio (FORMAT_FREE leaves it open). */
    public static ThemePickerDialog newInstance(String path, BraviNixFormat format, int cropType) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putSerializable("format", format);
        args.putInt("crop_type", cropType);
        ThemePickerDialog dialog = new ThemePickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnCoverPickedListener(OnCoverPickedListener listener) {
        setResultCallback(listener == null ? null : listener::onCoverPicked);
    }
}
