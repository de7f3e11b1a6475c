package com.minovik.sdk.mobileads;

/** A bid waiting on InMobiSingleTon for one ad unit (kept by unit, removed when done). */
public interface InMobiBidCallback {
}
