package com.soldaza.phone.business.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * A sticker category's tab icon changed to the image at imagePath.
 */
public class UpdateStickerTabIconEvent implements LiveEvent {

    private final String categoryId;
    private final String imagePath;

    public UpdateStickerTabIconEvent(String categoryId, String imagePath) {
        this.categoryId = categoryId;
        this.imagePath = imagePath;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
