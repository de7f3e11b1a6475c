// Stand-in for the Pangle ad SDK's video load result (minified com.bykv.vk.openvk.component.video.a.b.f, not served).
package com.bykv.vk.openvk.component.video.a.b;

public class f_2 {
}
