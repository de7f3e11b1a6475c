/*
 * Body motion settings: nine weights, integer x and y axes, a resource path and a cache path.
 */
package app.sticker.state;

/**
 * 运动功能
 */
public class ParamMuscle extends ParamBase {

    /**
     * The first eight weights start at 0.5 and the ninth at 1.0.
     */
    public final float[] weights = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 1.0f};

    public int xAxis = 0;

    public int yAxis = 0;

    public String resPath;

    /**
     * 美体资源第一次拷贝到磁盘路径
     */
    public String cachePath;

    public float[] getWeights() {
        return weights;
    }

    /**
     * Wraps the value in a new one-element array on each call, so writing to it does not change
     * xAxis; getYAxis does the same for yAxis.
     */
    public int[] getXAxis() {
        return new int[]{xAxis};
    }

    public int[] getYAxis() {
        return new int[]{yAxis};
    }

    @Override
    public String toString() {
        return "ParamMuscle{" +
                "resPath='" + resPath + '\'' +
                '}';
    }
}
