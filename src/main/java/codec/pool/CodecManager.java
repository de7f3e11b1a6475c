/*
 * Tracks live codecs and fronts the codec pool. A StageListener, attached through registerListener
 * to any Listenable, reacts to codec stages starting and stopping. It adjusts a synchronized
 * counter and, when LogDispatcher has an enabled config, stores the stage owner's weak reference
 * in a decoder or an encoder list guarded by a separate lock. getCodec, returnCodec, releaseCodec
 * and releaseAllCodecs forward to one CodecPool, which does the reuse and release work.
 */
package codec.pool;

import pipeline.Listenable;
import pipeline.Stage;
import pipeline.StageListener;

import app.log.LogConfig;
import app.log.LogDispatcher;
import app.log2.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import component.Component;

/**
 * 该类的核心使命是，统计并管理所有在用编解码器。
 */
public final class CodecManager implements Component {
    private static final String TAG = "CodecManager";

    // 已创建的可用编解码器的总数
    public int codecCount = 0;

    // 编解码管理锁
    public final byte[] lock = new byte[0];

    // 被管理的解码器列表
    public final List<WeakReference<Component>> decoderRefs = new ArrayList<>();

    // 被管理的编码器列表
    public final List<WeakReference<Component>> encoderRefs = new ArrayList<>();

    // 编解码池
    public CodecPool codecPool = new CodecPool();

    // 监听编解码器创建、销毁事件
    public final StageListener codecListener = new StageListener() {

        @Override
        public void onStarted(Stage stage) {
            Logger.warn(TAG, "codec策略：codec created, type: "
                    + stage.getName() + ", where: " + stage.getTag());
            // Stages that are not codecs are still logged above, but they change neither the count
            // nor the lists.
            if (!Stage.isCodec(stage.getName())) {
                return;
            }
            // Every codec stage raises the count, but a reference is stored only for decoders
            // (type 0) and encoders (type 1), so a codec that is neither is counted without being
            // listed.
            increaseCount();
            if (Stage.isDecoder(stage.getName())) {
                addCodecReference(stage.getOwner(), 0);
            } else if (Stage.isEncoder(stage.getName())) {
                addCodecReference(stage.getOwner(), 1);
            }
        }

        @Override
        public void onStopped(Stage stage) {
            Logger.warn(TAG, "codec策略：codec destroyed, type: "
                    + stage.getName() + ", where: " + stage.getTag());
            if (!Stage.isCodec(stage.getName())) {
                return;
            }
            // Mirrors onStarted. List removal uses WeakReference equality, which is identity, so
            // the owner must hand back the same reference object that was added.
            decreaseCount();
            if (Stage.isDecoder(stage.getName())) {
                removeCodecReference(stage.getOwner(), 0);
            } else if (Stage.isEncoder(stage.getName())) {
                removeCodecReference(stage.getOwner(), 1);
            }
        }
    };

    /**
     * Lazily created with a double-checked lock. The field is volatile.
     */
    public static volatile CodecManager instance;

    /**
     * The outer null check skips the monitor once the instance exists, and the inner check stops
     * two racing threads from each creating a manager.
     */
    public static CodecManager getInstance() {
        if (instance == null) {
            synchronized (CodecManager.class) {
                if (instance == null) {
                    instance = new CodecManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void increaseCount() {
        codecCount++;
        Logger.info(TAG, "codec策略：mediaCodec instances increase, count: " + codecCount);
    }

    public final synchronized void decreaseCount() {
        // Clamped at zero, so an unmatched stop cannot drive the count negative. Synchronized.
        codecCount = Math.max(0, --codecCount);
        Logger.info(TAG, "codec策略：mediaCodec instances reduce, count: " + codecCount);
    }

    /**
     * Focus listen for the codec.
     */
    public void registerListener(Listenable listenable) {
        listenable.addListener(codecListener);
    }

    public final void addCodecReference(WeakReference<Component> ref, int codecType) {
        // References are stored only while LogDispatcher has an enabled config, and never when the
        // reference is null or already cleared. A codecType other than 0 or 1 is ignored.
        if (ref == null
                || ref.get() == null
                || !(LogDispatcher.getConfig() != null && LogDispatcher.getConfig().isEnabled())) {
            return;
        }
        // lock guards both lists. It is a different monitor from the one the synchronized count
        // methods use, so a count change and a list change are not atomic together.
        synchronized (lock) {
            if (codecType == 0) {
                decoderRefs.add(ref);
            } else if (codecType == 1) {
                encoderRefs.add(ref);
            }
        }
    }

    public final void removeCodecReference(WeakReference<Component> ref, int codecType) {
        // The same logging check applies here, so a reference added while logging was enabled
        // stays in its list if logging is turned off before the stop event.
        if (!(LogDispatcher.getConfig() != null && LogDispatcher.getConfig().isEnabled())) {
            return;
        }
        synchronized (lock) {
            if (codecType == 0) {
                decoderRefs.remove(ref);
            } else if (codecType == 1) {
                encoderRefs.remove(ref);
            }
        }
    }

    /**
     * Returns an idle codec that matches the key, or a newly created one. The result can be null
     * when creation throws IOException.
     */
    public PooledCodec getCodec(CodecKey key) {
        return codecPool.acquireCodec(key);
    }

    public void returnCodec(PooledCodec codecItem) {
        codecPool.returnCodec(codecItem);
    }

    /**
     * With canDestroy set to true, the pool queues every entry for release and then waits on the
     * release manager with the given timeout before returning.
     */
    public void releaseAllCodecs(int timeout) {
        codecPool.releaseAllCodecs(true, timeout);
    }

    public void releaseCodec(PooledCodec codecItem) {
        /**
         * 销毁拿到的编解码对象
         */
        codecPool.releaseCodec(codecItem);
    }
}
