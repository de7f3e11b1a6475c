// Stand-in for the FFmpeg SDK's packet upload target: the native encoder hands each encoded packet to it.
package com.cydelor.codecsdk.ffmpeg.encode;

public class PacketReceiver {
    public volatile byte[] lastPacket;
    public volatile int packetCount;

    public void onPacket(byte[] data) {
        lastPacket = data;
        packetCount++;
    }
}
