// Stand-in interface of the BZMedia recorder: receives the recorded audio samples.
package com.cydelor.bzmedia.recorder;

public interface OnRecordPCMListener {
    byte[] onRecordPCM(byte[] pcm);
}
