// Stand-in for the GIPHY UI SDK grid item kinds (com.giphy.sdk.ui.universallist.SmartItemType).
package com.giphy.sdk.ui.universallist;

public enum SmartItemType {
    Gif, Video, DynamicText, DynamicTextWithMoreByYou, UserProfile, NetworkState, NoResults
}
