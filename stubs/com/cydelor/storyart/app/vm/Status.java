// Stand-in for the story-art SDK's playback status of the music panel.
package com.cydelor.storyart.app.vm;

public enum Status {
    NONE, PAUSE, RESTART
}
