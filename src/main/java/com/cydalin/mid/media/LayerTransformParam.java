/*
 * Describes a layer's placement as a center point, a scale size and a rotation angle. Equality and
 * hashing compare those three values. copy duplicates the point and size objects, so changing a
 * copy leaves the source untouched.
 */
package com.cydalin.mid.media;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.project.IDataSerializer;

import java.util.Objects;

import org.json.JSONObject;

public class LayerTransformParam implements IDataSerializer, ICopying<LayerTransformParam> {
    public PointF center;
    public SizeF scale;
    public double angle;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        // Because classes are compared with getClass, a subclass instance never equals a plain
        // LayerTransformParam.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        LayerTransformParam that = (LayerTransformParam) object;
        return Double.compare(that.angle, angle) == 0 && Objects.equals(center, that.center) && Objects.equals(scale, that.scale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(center, scale, angle);
    }

    @Override
    public JSONObject toSerializer() {
        return null;
    }

    @Override
    public void deSerializer(JSONObject jsonObject) {

    }

    @Override
    public LayerTransformParam copy() {
        return new LayerTransformParam(this);
    }

    private LayerTransformParam(LayerTransformParam layerTransformParam) {
        // A null center or scale stays null in the copy, and Objects.equals in equals accepts
        // that.
        if (null != layerTransformParam.center) {
            center = layerTransformParam.center.copy();
        }
        if (null != layerTransformParam.scale) {
            scale = layerTransformParam.scale.copy();
        }
        angle = layerTransformParam.angle;
    }

    public LayerTransformParam() {

    }
}
