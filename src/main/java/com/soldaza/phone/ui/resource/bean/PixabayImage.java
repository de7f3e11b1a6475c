package com.soldaza.phone.ui.resource.bean;

/**
 * One hit of the Pixabay image search (the fields the picker reads).
 */
public class PixabayImage {
    public long id;
    public String previewURL;
    public String webformatURL;
    public String largeImageURL;
    public int webformatWidth;
    public int webformatHeight;
    public String tags;
}
