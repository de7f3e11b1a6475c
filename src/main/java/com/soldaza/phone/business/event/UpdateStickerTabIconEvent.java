package com.soldaza.phone.business.event;

/**
 * A sticker category's tab icon changed to the image at imagePath.
 */
public class UpdateStickerTabIconEvent {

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
