package segment;

/**
 * What a segmentation found: the box of the subject in the source image, in pixels.
 */
public class SegmentInfo {
    public int left;
    public int top;
    public int right;
    public int bottom;
    public float score;
}
