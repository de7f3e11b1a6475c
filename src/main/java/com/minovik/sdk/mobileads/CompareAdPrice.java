package com.minovik.sdk.mobileads;

/** The outcome of comparing a loaded ad's price with the floor (PangleAdapter.loadPriceCompareToFloorPrice). */
public interface CompareAdPrice {
    void compareResult(boolean isWin, String bidSource, double price, double floorPrice);
}
