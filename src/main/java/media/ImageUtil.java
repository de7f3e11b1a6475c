package media;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Pixel layout conversions between decoder images, NV21 and packed pixels.
 */
public final class ImageUtil {

    /** Copies a YUV_420_888 image (its crop rect) into NV21: the Y plane, then V/U interleaved. */
    public static byte[] imageToNv21(Image image) {
        android.graphics.Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        byte[] out = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
        // Y
        copyPlane(planes[0], crop.left, crop.top, width, height, out, 0, 1);
        // V then U, interleaved at half resolution
        int chromaOffset = width * height;
        copyPlane(planes[2], crop.left / 2, crop.top / 2, width / 2, height / 2, out, chromaOffset, 2);
        copyPlane(planes[1], crop.left / 2, crop.top / 2, width / 2, height / 2, out, chromaOffset + 1, 2);
        return out;
    }

    private static void copyPlane(Image.Plane plane, int left, int top, int w, int h, byte[] out, int offset, int outStride) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int pos = offset;
        for (int row = 0; row < h; row++) {
            int base = (top + row) * rowStride + left * pixelStride;
            for (int col = 0; col < w; col++) {
                int index = base + col * pixelStride;
                if (index < buffer.limit() && pos < out.length) {
                    out[pos] = buffer.get(index);
                }
                pos += outStride;
            }
        }
    }

    /**
     * Converts an NV21 picture of width x height into BGR bytes of toWidth x toHeight, taking the
     * top-left part when the target is smaller.
     */
    public static byte[] nv21ToBgr(byte[] nv21, int width, int height, int toWidth, int toHeight) {
        byte[] bgr = new byte[toWidth * toHeight * 3];
        int frameSize = width * height;
        for (int y = 0; y < toHeight; y++) {
            for (int x = 0; x < toWidth; x++) {
                int yy = nv21[y * width + x] & 0xff;
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp(yy + (int) (1.402f * v));
                int g = clamp(yy - (int) (0.344f * u + 0.714f * v));
                int b = clamp(yy + (int) (1.772f * u));
                int o = (y * toWidth + x) * 3;
                bgr[o] = (byte) b;
                bgr[o + 1] = (byte) g;
                bgr[o + 2] = (byte) r;
            }
        }
        return bgr;
    }

    /**
     * Converts RGBA pixels (one int each, R in the low byte, as read back by glReadPixels) of
     * width x height into NV21 bytes.
     */
    public static byte[] toBytes(int[] pixels, int width, int height) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = c & 0xff;
                int g = (c >> 8) & 0xff;
                int b = (c >> 16) & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int uv = frameSize + (y >> 1) * width + x;
                    out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    private ImageUtil() {
    }
}
