// Stand-in for the libNLE5x highlight-detection types (com.cydalin.jni.alg.HighLight).
package com.cydalin.jni.alg;

public class HighLight {
    public static class HighLightParams {
        public long startPts;
        public long duration;
        public int count;
    }

    public static class HighLightResult {
        public long startPts;
        public long duration;
        public float score;
    }
}
