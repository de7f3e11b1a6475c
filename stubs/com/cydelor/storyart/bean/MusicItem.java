// Stand-in for the story-art SDK's music bean; DEFAULT is the item with no music chosen.
package com.cydelor.storyart.bean;

public class MusicItem {
    public static final MusicItem DEFAULT = new MusicItem();

    public String id = "";
    public String name = "";
    public String path = "";
}
