package com.soldaza.phone.ui.resource.bean;

import java.util.List;

/**
 * The Pixabay image search answer: the page of hits and the totals.
 */
public class PixabayImageResponse {
    public int total;
    public int totalHits;
    public List<PixabayImage> hits;
}
