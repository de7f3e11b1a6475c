// Stand-in for the Pangle ad SDK's (minified) video model class: the code only passes it around.
package com.bykv.vk.openvk.component.video.api.c;

public class c_2 {
}
