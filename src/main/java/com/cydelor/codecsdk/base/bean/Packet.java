package com.cydelor.codecsdk.base.bean;

import java.nio.ByteBuffer;

/**
 * One encoded packet. The buffer is reused from packet to packet, so a receiver copies what it
 * keeps.
 */
public class Packet {
    public final int type;
    public final ByteBuffer buffer;
    public int size;
    public int flag;
    public long pts;
    public boolean eof;

    /**
     * @param type     1 audio, 2 video
     * @param capacity buffer size in bytes
     */
    public Packet(int type, int capacity) {
        this.type = type;
        this.buffer = ByteBuffer.allocateDirect(capacity);
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getPts() {
        return pts;
    }

    public void setPts(long pts) {
        this.pts = pts;
    }

    public boolean isEof() {
        return eof;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }
}
