// Stand-in interface of the BZMedia recorder: told when recording fails.
package com.cydelor.bzmedia.recorder;

public interface OnRecorderErrorListener {
    void onRecorderError(int code, String message);
}
