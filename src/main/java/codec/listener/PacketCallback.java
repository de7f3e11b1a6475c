/*
 * Callback that delivers a Packet together with the source that emitted it.
 */
package codec.listener;

import com.cydelor.codecsdk.base.bean.Packet;

public interface PacketCallback<T> {

    void onPacket(T source, Packet packet);
}
