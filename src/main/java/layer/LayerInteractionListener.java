package layer;

import android.view.MotionEvent;

import com.calnonex.component.base.component.ILayerCellView;

/**
 * 图层交互监听器接口
 *
 * 功能说明：
 * - 图层查找：根据触摸点查找图层
 * - 图层选择：选择图层
 * - 图层更新：更新图层内容
 * - 图层替换：替换图层资源
 * - 图层删除：删除图层
 */
public interface LayerInteractionListener {

    /**
     * 根据触摸点查找图层
     */
    ILayerCellView findCellViewAt(MotionEvent event);

    /**
     * 选择图层
     */
    void onSelectLayer(String layerId);

    /**
     * 更新图层
     */
    void onUpdateLayer(String layerId);

    /**
     * 替换图层资源
     */
    void onReplaceLayer(String oldResId, String newResId);

    /**
     * 删除图层
     */
    void onRemoveLayer(String layerId);
}
