// Stand-in for the Pangle ad SDK's (minified) video cache result class: the code only passes it around.
package com.bykv.vk.openvk.component.video.a.b;

public class f_2 {
}
