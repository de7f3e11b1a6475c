/*
 * Singleton that links the controller pool and the GL thread pool. It hands out pooled controllers
 * and GL thread handlers, and receives every thread event through a listener installed on the
 * thread pool. Render and task events are checked against a surface key first. Controllers are
 * destroyed later through a separate release handler. setContext must be called before any
 * controller is obtained, because the controller pool reads the context from this instance.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import handler.FrameRenderer;
import glthread.GlEvent;
import glthread.GlHandlerThread;
import app.log2.Logger;

import java.util.List;

/**
 *    渲染控制管理中心，单例类
 *
 */
@Deprecated
public final class RenderControllerManager {
    /**
     * Both pools exist before the constructor body runs, so the listener is installed before any
     * caller can acquire a thread.
     */
    public final ControllerPool controllerPool = new ControllerPool();
    public final GlThreadPool threadPool = new GlThreadPool();

    public Context context;

    public void setContext(Context context) {
        // Only the application context is kept; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return this.context;
    }
    
    // 释放, 使用单独的线程进行
    public final FrameRenderer releaseHandler;

    public RenderControllerManager() {
        threadPool.setListener(new GlHandlerThread.EventListener() {
            @Override
            public void onEvent(GlHandlerThread thread, GlEvent event) {
                handleEvent(thread, event);
            }
        });

        releaseHandler = new FrameRenderer("release-controller");
        releaseHandler.setCallback(new FrameRenderer.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }

                handleReleaseMessage(msg);
            }
        });
    }

    // 真正的单例，延迟加载
    public static class InstanceHolder {
        /**
         * The JVM initializes the holder class on first access, which gives lazy, thread-safe
         * creation without explicit locking.
         */
        public static final RenderControllerManager instance = new RenderControllerManager();

        public static RenderControllerManager getInstance() {
            return instance;
        }
    }

    public static RenderControllerManager getInstance2(){
        return InstanceHolder.getInstance();
    }

    /**
     * 外部释放SPController，可调用此方法，实现外部触发释放
     */
    public final void freezeController(int which){
        // 池化的SPController冻结
        controllerPool.freeze(which);
    }

    public final RenderController obtainController(int which) {
        return controllerPool.acquire(which);
    }

    public final Handler getHandler(){
        // 分配线程
        GlHandlerThread which = threadPool.acquireThread();
        return which != null ? which.getHandler() : null;
    }

    /**
     * 处理事件
     */
    public final void handleEvent(GlHandlerThread thread, GlEvent event) {
        // Null input returns before the final event recycle; every other path ends by recycling
        // the event.
        if(event == null || thread == null) {
            return;
        }

        // Computed for every event type, so a key mismatch is logged even for types that never
        // check it.
        boolean keyValidity = validateSurfaceKey(thread, event);

        if (event.type == 9) {
            // 渲染帧
            if (keyValidity && event.data instanceof RenderController) {
                // The conditions short-circuit in order: the frame is drawn only for an available
                // controller with a current context, and buffers are swapped only when renderFrame
                // returns true.
                RenderController renderController = (RenderController)event.data;

                // 渲染：检查EGL环境是否准备好
                // 1. 控制器可以用
                // 2. EGL可以用
                // 3. 切换为当前的EGL环境成功
                // 4. 绘制正常
                // 5. 绘制后需要置换画面
                if (renderController.isAvailable() && thread.hasEglCore() && thread.makeCurrent()
                        && renderController.renderFrame(event.startTime)) {
                    thread.swapBuffers();
                }
            } else {
                Logger.error("SPControlManager", "event is lost!, what: " + event.type);
            }
        } else if (event.type == 10) {
            // 在GL线程上执行任务
            if (keyValidity && event.data instanceof Runnable) {
                // 1. EGL可以用
                // 2. 切换为当前的EGL环境成功
                if (thread.hasEglCore() && thread.makeCurrent()) {
                    Runnable runnable = (Runnable)event.data;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else {
                Logger.error("SPControlManager", "event is lost!, what: " + event.type);
            }
        } else if (event.type == 2) {
            // Surface creation clears to transparent black without checking the surface key.
            Logger.info("SPControlManager", "GL_SURFACE_CREATE, self: " + hashCode());
            // 清除颜色
            GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);

            // 清除颜色缓冲
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        } else if (event.type == 5) {
            Logger.info("SPControlManager", "GL_RES_DESTROY, self: " + hashCode());

            Object obj = event.data;
            if (obj instanceof RenderController) {
                RenderController renderController = (RenderController)obj;

                // Resources are released only when the key matches and the context is current, but
                // the controller is scheduled for destroy either way.
                if(keyValidity && thread.hasEglCore() && thread.makeCurrent()) {
                    // 释放持有的资源
                    renderController.release();
                } else {
                    Logger.error("SPControlManager", "event is lost!, what: " + event.type);
                }

                // 延期释放
                scheduleRelease(renderController);
            }
        } else if (event.type == 4) {
            Logger.info("SPControlManager", "GL_SURFACE_DESTROY, self: " + hashCode());

            Object o = event.data;
            if(o instanceof RenderController) {
                RenderController renderController = (RenderController)o;
                // If these checks fail, only an error is logged; unlike the resource-destroy path,
                // nothing is scheduled for destroy.
                if (keyValidity && thread.hasEglCore() && thread.makeCurrent()) {
                    renderController.release();

                    // 清除颜色
                    GLES20.glClearColor(0.f, 0.f, 0.f, 0.f);

                    // 清除颜色缓冲
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                } else {
                    Logger.error("SPControlManager", "event is lost!, what: " + event.type);
                }
            }
        } else if (event.type == 6) {
            Logger.info("SPControlManager", "GL_CONTEXT_DESTROY, self: " + hashCode());

            Object obj = event.data;
            // A controller in the event is destroyed directly. Otherwise arg1 serves as the pool
            // key, and all live frozen controllers for that key are removed from the pool.
            if (obj instanceof RenderController) {
                // 延期释放
                scheduleRelease((RenderController)obj);
            } else {
                List<RenderController> cachedControllers = controllerPool.recycle(event.arg1);
                // Only above KitKat are the recycled controllers scheduled for destroy; on older
                // versions they are just removed from the frozen list.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // 环境销毁时，回收所有未销毁的绑定对象
                    for(RenderController controller : cachedControllers){
                        if(controller != null && controller.state != 3) {
                            scheduleRelease(controller);
                        }
                    }
                }
            }
        }

        // 重置
        event.recycle();
    }

    /**
     * 处理消息
     */
    public final void handleReleaseMessage(Message msg){
        if (msg == null){
            return;
        }

        if (msg.obj instanceof RenderController) {
            RenderController renderController = (RenderController)msg.obj;
            Logger.debug("SPControlManager", "ISPController destroy, which: " + renderController.hashCode());

            // In the base class, destroy only sets state 3, which makes pool compaction and
            // recycle discard the controller.
            renderController.destroy();
        }
    }
    
    public final void scheduleRelease(RenderController which) {
        android.os.Message message = releaseHandler.obtainMessage();
        message.obj = which;
        releaseHandler.sendMessage(message);
    }

    /**
     * 判断key
     */
    public final boolean validateSurfaceKey(GlHandlerThread thread, GlEvent event){
        // Events whose arg2 differs from the thread's current surface state fail this check, and
        // the render, task and release paths then skip their GL work.
        boolean valid = thread.getSurfaceState() == event.arg2;
        if (!valid) {
            Logger.error("SPControlManager", "validateSurfaceKey, gl event is lost!");
        }

        return valid;
    }
}
