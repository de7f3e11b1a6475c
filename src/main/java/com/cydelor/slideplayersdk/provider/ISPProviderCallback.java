package com.cydelor.slideplayersdk.provider;

/** Makes the video providers of the slide engine's video layers. */
public interface ISPProviderCallback {
    ISPVideoProvider createVideoProvider(int type);
}
