/*
 * Callback receiving one f_2 result together with an int state.
 */
package app.listener2;

import com.bykv.vk.openvk.component.video.a.b.f_2;

public interface ResultListener {
	void onResult(f_2 result, int state);
}
