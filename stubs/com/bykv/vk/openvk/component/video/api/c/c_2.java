// Stand-in for the Pangle ad SDK's video request (minified com.bykv.vk.openvk.component.video.api.c.c, not served): what a player is asked to play.
package com.bykv.vk.openvk.component.video.api.c;

public class c_2 {
}
