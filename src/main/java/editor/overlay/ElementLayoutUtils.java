/*
 * Places overlay elements inside a view using percentage constraints, which are fractions of the
 * view's width or height. Right and bottom are measured inward from the far edges. One method
 * finds where a dynamic text element starts, one sizes and offsets a non-text static element's
 * FrameLayout params, and one loads a preview bitmap, taking a video thumbnail for ".mp4" paths.
 */
package editor.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.calnonex.component.base.component.static_edit.IStaticConstraint;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.text.IDynamicTextConfig;
import com.calnonex.component.base.utils.BZBitmapUtil;
import com.calnonex.component.base.utils.VideoUtil;

import java.util.Objects;

public class ElementLayoutUtils {
    /**
     * 计算动态文字的原始坐标
     */
    public static Point getDyTextOriginPoint(IDynamicTextConfig dynamicTextConfig, int viewWidth, int viewHeight) {
        // Gives (0,0) for a null config, for type "text", or when there are no constraints.
        // Otherwise a non-identity text matrix decides the origin, and only an identity matrix
        // falls back to the percentage constraints.
        int originX = 0;
        int originY = 0;
        new StringBuilder().append("getDyTextOriginPoint: viewWidth = ").append(viewWidth).append(" viewHeight = ").append(viewHeight);
        if (dynamicTextConfig == null) {
            return new Point(originX, originY);
        }
        if (Objects.equals(dynamicTextConfig.getType(), "text")) {
            return new Point(originX, originY);
        }
        if (dynamicTextConfig.getConstraints() != null) {
            IStaticConstraint constraints = dynamicTextConfig.getConstraints();
            float[] MatrixValue = dynamicTextConfig.getTextMatrixValue();
            Matrix matrix = new Matrix();
            matrix.setValues(MatrixValue);
            RectF rectF = new RectF();

            if (!matrix.isIdentity()) {
                // Entries 2 and 5 of the 3x3 matrix are its x and y translation, so any scale or
                // rotation is ignored and only the offset becomes the origin.
                originX = (int) (MatrixValue[2]);
                originY = (int) (MatrixValue[5]);
                return new Point(originX, originY);
            } else {
                // Only left and top reach the returned point, and a missing one stays 0. For
                // example, left 0.25 in a 720-wide view gives x = 180.
                if (constraints.getLeft() != null) {
                    rectF.left = (int) (constraints.getLeft().getPercentage() * viewWidth);
                }
                if (constraints.getRight() != null) {
                    rectF.right = (int) ((1f - constraints.getRight().getPercentage()) * viewWidth);
                }
                if (constraints.getTop() != null) {
                    rectF.top = (int) (constraints.getTop().getPercentage() * viewHeight);
                }
                if (constraints.getBottom() != null) {
                    rectF.bottom = (int) ((1f - constraints.getBottom().getPercentage()) * viewHeight);
                }
                originX = (int) rectF.left;
                originY = (int) rectF.top;
                return new Point(originX, originY);
            }
        }
        return new Point(originX, originY);
    }

    public static Bitmap loadThumbnail(Context context, String path) {
        // The extension check ignores case, and path must be non-null because toLowerCase is
        // called on it.
        if (path.toLowerCase().endsWith(".mp4")) {
            return VideoUtil.Companion.getVideoThumb(context, path);
        } else {
            return BZBitmapUtil.loadBitmap(context, path);
        }
    }

    public static void applyStaticLayout(IStaticElement staticElement, FrameLayout.LayoutParams params, int width, int height) {

        if (staticElement == null || params == null) {
            return;
        }
        if (Objects.equals(staticElement.getType(), "text") || Objects.equals(staticElement.getType(), "dyText")) {
            return;
        }
        if (staticElement.getConstraints() != null) {
            IStaticConstraint constraints = staticElement.getConstraints();

            if (constraints.getBottom() != null && constraints.getTop() != null) {
                // Adding 0.5 before truncation rounds to the nearest pixel: top 0.1 and bottom 0.2
                // with height 1000 give 700. A result of zero or less leaves params.height as it
                // was.
                int resultHeight = (int) ((1.0f - constraints.getBottom().getPercentage() - constraints.getTop().getPercentage()) * height + 0.5F);
                if (resultHeight > 0) {
                    params.height = resultHeight;
                }
            }

            if (constraints.getRight() != null && constraints.getLeft() != null) {
                int resultWidth = (int) ((1.0f - constraints.getRight().getPercentage() - constraints.getLeft().getPercentage()) * width + 0.5F);
                if (resultWidth > 0) {
                    params.width = resultWidth;
                }
            }

            // Margins are truncated, not rounded, and are set only when the matching constraint
            // exists.
            if (constraints.getTop() != null) {
                params.topMargin = (int) (constraints.getTop().getPercentage() * height);
            }

            if (constraints.getLeft() != null) {
                params.leftMargin = (int) (constraints.getLeft().getPercentage() * width);
            }
        }
    }
}
