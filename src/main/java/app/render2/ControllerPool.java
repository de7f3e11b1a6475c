/*
 * Keeps render controllers under an integer pool key. acquire returns the controller bound to a
 * key and creates one through the engine factory on first use. freeze moves a controller out of
 * the bound map into a list of frozen controllers, and recycle drains that list of one key's
 * entries. Both collections share one lock; logStatus and compactCache read them without locking
 * and are only called from inside it.
 */
package app.render2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.LogConfig;
import app.log.LogDispatcher;
import app.log2.Logger;
import zendato.EngineFactory;

/**
 *    渲染管理类池化管理
 *
 */
@Deprecated
public final class ControllerPool extends BoundedPool<RenderController> {
    /**
     * Zero-length array used only as the monitor for reads and writes of the bound map and the
     * frozen list.
     */
    public final byte[] lock = new byte[0];

    // GL线程绑定的SPController缓存
    public final HashMap<Integer, RenderController> coreControllers = new HashMap<>();

    // 已冻结的SPController缓存
    public final List<RenderController> cachedControllers = new ArrayList<>();

    public ControllerPool() {

    }

    /**
     * 与对应GL线程绑定
     */
    public RenderController acquire(Integer toWhich) {
        // Lookup and create happen under one lock, so two callers with the same key get the same
        // controller: two calls with key 7 create one controller, and the second call returns it.
        synchronized (lock) {
            // 从核心集合中取
            RenderController renderController = coreControllers.get(toWhich);
            if (renderController == null) {
                // The factory reads the context from the manager singleton, so setContext on that
                // manager must run before the first acquire.
                renderController = EngineFactory.createLegacyEngine(RenderControllerManager.getInstance2().getContext());
                // The key is stored on the controller so recycle can later match frozen entries
                // back to the key they were bound to.
                renderController.poolKey = toWhich;
                coreControllers.put(toWhich, renderController);
            }
            logStatus("create");
            return renderController;
        }
    }

    public void freeze(Integer which) {
        synchronized (lock) {
            // Once the binding is removed, the next acquire with this key builds a new controller
            // instead of reusing the frozen one.
            RenderController renderController = coreControllers.remove(which);
            // State 2 marks the controller frozen, which is neither running nor available by the
            // controller's own checks.
            if (renderController != null){
                // 冻结
                renderController.state = 2;

                // 缓存起来
                cachedControllers.add(renderController);
            }

            compactCache();

            logStatus("frozen");
        }
    }

    public final void logStatus(String action){
        if((LogDispatcher.getConfig() == null || !LogDispatcher.getConfig().isEnabled())){
            return;
        }

        int coreCount = coreControllers.size();
        int coreActiveCount = 0;
        for(Map.Entry<Integer, RenderController> entry : coreControllers.entrySet()){
            RenderController renderController = entry.getValue();
            if(renderController != null &&renderController.isRunning()){
                coreActiveCount ++;
            }
        }

        int cacheCount = cachedControllers.size();

        Logger.verbose("SPControllerPool",
                new StringBuilder()
                        .append("[Pool-Status][").append(action).append("] ")
                        .append("coreCount: ").append(coreCount)
                        .append(", coreActiveCount: ").append(coreActiveCount)
                        .append(", cacheCount: ").append(cacheCount).toString());
    }

    /**
     * 回收
     */
    public List<RenderController> recycle(Integer which){
        // 要的SPController
        List<RenderController> results = new ArrayList<>();
        // 其他的及时回收
        List<RenderController> others = new ArrayList<>();

        // Splits the frozen list in one pass. Live entries with the requested key go to the
        // result, other live entries stay, and null or destroyed (state 3) entries are dropped.
        // For example, frozen keys 1, 2, 1 with a request for 1 return two controllers and leave
        // one in the list.
        synchronized (lock) {
            // 从缓存中取
            int size = cachedControllers.size();
            for(int i=0; i<size; i++){
                RenderController controller = cachedControllers.get(i);
                // 跳过已销毁的
                if(controller == null || controller.state == 3){
                    continue;
                }

                // poolKey is an int, so the Integer argument is unboxed here, and a null argument
                // throws.
                if(controller.poolKey == which) {
                    // 所要的
                    results.add(controller);
                } else {
                    others.add(controller);
                }
            }
            // 清空缓存
            cachedControllers.clear();

            // 放入其他缓存对象
            if(others.size() > 0){
                cachedControllers.addAll(others);
            }

            logStatus("recycleCaches");

            return results;
        }
    }

    /*
     * 压缩缓存，及时回收无用对象
     */
    public final void compactCache() {
        // Rebuilds the list with only the non-null controllers not in state 3, in their original
        // order.
        List<RenderController> availableRenderControllers = new ArrayList<>();
        int cacheCount = cachedControllers.size();
        for(int i=0; i<cacheCount; i++){
            RenderController renderController = cachedControllers.get(i);
            if(renderController == null){
                continue;
            }

            // 未销毁的
            if(renderController.state != 3){
                // 加入可用集合
                availableRenderControllers.add(renderController);
            }
        }

        // 清空集合
        cachedControllers.clear();

        // 重新加入可用集合中的元素
        if(availableRenderControllers.size() > 0){
            cachedControllers.addAll(availableRenderControllers);
        }
    }
}
