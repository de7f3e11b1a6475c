/*
 * Carries one sky-replacement job: the clip, its source path, the sky image path and an enabled
 * flag. taskId and outputIndex hold -1 until setTaskId and setOutputIndex fill them in.
 */
package app.chromakey;

public final class SkyReplaceTask {
    public int clipId;
    public boolean enabled;
    public int outputIndex;
    public String skyPath;
    public String sourcePath;
    public int taskId;

    public SkyReplaceTask(int clipId, String sourcePath, String skyPath, boolean enabled) {
        this.clipId = clipId;
        this.sourcePath = sourcePath;
        this.skyPath = skyPath;
        this.enabled = enabled;
        // -1 marks an id not yet assigned; callers can test for it before the setters run.
        this.taskId = -1;
        this.outputIndex = -1;
    }

    public final int getClipId() {
        return this.clipId;
    }

    public final int getOutputIndex() {
        return this.outputIndex;
    }

    public final String getSkyPath() {
        return this.skyPath;
    }

    public final String getSourcePath() {
        return this.sourcePath;
    }

    public final int getTaskId() {
        return this.taskId;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setOutputIndex(int outputIndex) {
        this.outputIndex = outputIndex;
    }

    public final void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        // enabled and outputIndex are left out of this text.
        return "taskId:" + this.taskId + " clipId:" + this.clipId + " sourcePath:" + this.sourcePath + " skyPath:" + this.skyPath;
    }
}
