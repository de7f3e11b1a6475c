/*
 * Delivers messages on the given Looper to a listener held only through a WeakReference, so this
 * handler does not keep the listener reachable.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	public final WeakReference<MessageListener> listenerRef;

	public interface MessageListener {
		void onMessage(Message msg);
	}

	public WeakHandler(Looper looper, MessageListener listener) {
		super(looper);
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the listener has been collected, or when the message is null, the message is
		// dropped without notice.
		MessageListener listener = listenerRef.get();
		if(listener != null && msg != null) {
			listener.onMessage(msg);
		}
	}
}
