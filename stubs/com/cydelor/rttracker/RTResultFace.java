// Stand-in data holder of the native tracker library (com.cydelor.rttracker): what the trackers fill.
package com.cydelor.rttracker;

/**
 * Face tracking result for up to four faces, packed per face into flat arrays.
 */
public class RTResultFace {
    public static final int MAX_FACES = 4;

    public boolean valid;
    public int faceCount;
    public int width;
    public int height;
    public int detectRotate;
    public int imageRotate;
    public float[] marks106 = new float[MAX_FACES * 106 * 2];
    public float[] marks66 = new float[MAX_FACES * 66 * 2];
    public float[] marks3D = new float[MAX_FACES * 66 * 3];
    public float[] marksIris20 = new float[MAX_FACES * 81];
    public float[] transAndScale = new float[MAX_FACES * 3];
    public float[] euler = new float[MAX_FACES * 3];
    public float[] faceRect = new float[MAX_FACES * 4];

    public RTResultFace() {
    }

    public int getFaceCount() {
        return faceCount;
    }

    public float[] getFaceRect() {
        return faceRect;
    }
}
