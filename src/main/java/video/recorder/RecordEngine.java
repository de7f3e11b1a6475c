/*
 * Recording operations that RecorderController drives on each frame; MpegRecorder implements them.
 */
package video.recorder;

import android.content.Context;

import com.cydelor.bzmedia.recorder.OnRecordPCMListener;

// Defines recorder engine operations needed by the camera-side controller.
public interface RecordEngine {

    void drawFrame(Context context, int textureID, int width, int height, int rate);

    /**
     * True once the total recorded time reaches the maximum; RecorderController then stops
     * recording.
     */
    boolean attachEdgeTime();


    void finish();

    /**
     * RecorderController reads 3 as stopped and 4 as idle.
     */
    int getState();

    void release();

    void resetRecord();


    void setMaxRecordDuration(long maxRecordDuration);
    void setPcmListener(OnRecordPCMListener pcmListener);


    void setListener(RecordListener listener);

    void startRecord(Context context, String videoSize, int rotate);

    void stopRecord();



}
