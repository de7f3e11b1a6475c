package com.soldaza.phone.ui.tutorial.bean;

/**
 * One tutorial: its text and the address of its video.
 */
public class TutorialItem {
    private final String content;
    private final String videoPath;

    public TutorialItem(String content, String videoPath) {
        this.content = content;
        this.videoPath = videoPath;
    }

    public String getContent() {
        return content;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
