/*
 * Keeps a list of PooledCodec entries and reuses them by status: 0 is idle, -1 is in use and -2 is
 * queued for release. acquireCodec first searches for an idle entry with the same mime, direction
 * and sourceType. That search also ages every idle entry it passes over and releases any entry
 * passed over more than five times. After a reuse, idle entries beyond the first six are released.
 * If nothing matches, a new entry is created, marked in use and added. Released entries leave the
 * list and go to CodecReleaseManager, which stops and frees the MediaCodec on its handler.
 */
package codec.pool;

import android.media.MediaCodec;

import app.log2.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * #design 编解码池，管理所有编辑器对象的复用和释放的逻辑
 *
 */
public class CodecPool {

    /**
     * Holds both idle and busy entries. An entry removed by releaseCodec can no longer be found by
     * returnCodec.
     */
    public List<PooledCodec> codecs = new ArrayList<>();

    public final Object lock = new byte[1];

    /**
     * The number of idle entries kept when removeOverCodecs trims the pool.
     */
    private final static int FREE_CODEC_COUNT = 6;

    public PooledCodec acquireCodec(CodecKey key) {
        // Only the search runs under the lock. Creation below happens outside it, so two threads
        // that miss at the same time each create their own codec.
        synchronized (lock) {
            if (codecs != null) {
                PooledCodec reuseCodec = findReuseCodec(key);
                if (reuseCodec != null) {
                    Logger.debug("CodecPool", "findReuseCodec success action: " + getCodecActionName(reuseCodec)
                            + " codec: " + reuseCodec);
                    // The entry is marked busy while the lock is still held, so no other acquire
                    // can match it, because matchesCodec requires status 0.
                    reuseCodec.setStatus(-1);
                    // Trimming runs only on the reuse path; the creation path adds its entry
                    // without trimming.
                    removeOverCodecs();
                    return reuseCodec;
                }
            }
        }
        PooledCodec codecItem = null;
        try {
            Logger.debug("CodecPool", "createCodec start");
            codecItem = createCodec(key);
            Logger.debug("CodecPool", "createCodec end");
            codecItem.setStatus(-1); // 新创建的默认先进入占用状态
            addCodec(codecItem);
            Logger.debug("CodecPool", "create new codec mime " + key.getMimeType()
                    + " action: " + getCodecActionName(codecItem)
                    + " codec: " + codecItem);
        } catch (IOException e) {
            Logger.warn("CodecPool", "Codec pool get codec fail!");
        }
        // Stays null when creation throws IOException. For a sourceType other than 0 it is a
        // PooledCodec with a null codec.
        return codecItem;
    }

    /**
     * Setting status -2 and removing the entry happen under the lock. Stopping and releasing the
     * MediaCodec is posted to CodecReleaseManager and happens later on its handler.
     */
    public void releaseCodec(PooledCodec codec) {
        synchronized (lock) {
            codec.setStatus(-2);
            codecs.remove(codec);
            Logger.debug("CodecPool", "releaseCodec current pool codec size: " + codecs.size());
            CodecReleaseManager.getInstance().queueRelease(codec);
        }
    }

    /**
     * Queues every entry, busy ones included, for release and empties the list. With canDestroy,
     * the notify task is queued after those releases, and destroy then waits on the release
     * manager's lock for at most the given timeout.
     */
    public void releaseAllCodecs(boolean canDestroy, int timeout) {
        synchronized (lock) {
            Logger.debug("CodecPool", "releaseAllCodec");
            for (PooledCodec item : codecs) {
                item.setStatus(-2);
                CodecReleaseManager.getInstance().queueRelease(item);
            }
            codecs.clear();
            if (canDestroy) {
                CodecReleaseManager.getInstance().queueNotify();
                CodecReleaseManager.getInstance().destroy(timeout);
            }
        }
    }

    /**
     * The comparison is by identity. A codec that is not in the list, such as one already
     * released, is ignored and keeps its status.
     */
    public void returnCodec(PooledCodec codec) {
        synchronized (lock) {
            for (PooledCodec item : codecs) {
                if (codec == item) {
                    item.setStatus(0);
                    Logger.info("CodecPool", "release codec to pool  " + item);
                    return;
                }
            }
        }
    }

    // 编解码池中总的编解码器对象数
    public int size() {
        synchronized (lock) {
            return codecs.size();
        }
    }

    /**
     * A MediaCodec is created only for sourceType 0: a decoder by type for direction 0 and an
     * encoder for direction 1. Any other combination yields an entry whose codec is null. The
     * status 0 set here is overwritten with -1 by acquireCodec. MediaCodec throws IOException when
     * it cannot create the codec.
     */
    public final PooledCodec createCodec(CodecKey info) throws IOException {
        String mime = info.getMimeType();
        int sourceType = info.getSourceType();
        int direction = info.getDirection();
        PooledCodec pooledCodec = new PooledCodec();
        MediaCodec mediaCodec = null;
        if (sourceType == 0) {
            if (direction == 0) {
                mediaCodec = MediaCodec.createDecoderByType(mime);
            } else if (direction == 1) {
                mediaCodec = MediaCodec.createEncoderByType(mime);
            }
            pooledCodec.setCodec(mediaCodec);
        }
        pooledCodec.setInfo(info);
        pooledCodec.setStatus(0);
        pooledCodec.setMissCount(0);
        return pooledCodec;
    }

    public final void addCodec(PooledCodec codecItem) {
        synchronized (lock) {
            codecs.add(codecItem);
            Logger.debug("CodecPool", "addCodec to pool "
                    + " codecAction: " + getCodecActionName(codecItem)
                    + " current pool size:  " + size());
        }
    }

    /**
     * The first matching entry wins and has its missCount reset. Every other entry, before or
     * after the match, goes through checkMissCount. The lock is re-entrant, so the nested
     * synchronized blocks reached through releaseCodec do not block. Example: with A (mismatch,
     * missCount 5), B (match) and C (mismatch, missCount 6), A rises to 6, B is returned with
     * missCount 0, and C is released.
     */
    public final PooledCodec findReuseCodec(CodecKey info) {
        synchronized (lock) {
            Logger.debug("CodecPool", "findReuseCodec currentSize: " + codecs.size());
            boolean hasSelect = false;
            PooledCodec result = null;
            // 遍历副本，checkMissCount 可能会从池中移除元素
            for (PooledCodec item : new ArrayList<>(codecs)) {
                if (!hasSelect) {
                    // 根据需要取一个，但未真正标记为busy
                    if (matchesCodec(info, item)) {
                        hasSelect = true;
                        result = item;
                        result.setMissCount(0);
                    } else {
                        checkMissCount(item);
                    }
                } else {
                    checkMissCount(item);
                }
            }
            return result;
        }
    }

    // 筛选合适的codec
    public final boolean matchesCodec(CodecKey info, PooledCodec item) {
        // equals is called on the requested key's mime, so that key must have a mime type set.
        String mime = info.getMimeType();
        int direction = info.getDirection();
        int sourceType = info.getSourceType();
        return mime.equals(item.getInfo().getMimeType())
                && direction == item.getInfo().getDirection()
                && sourceType == item.getInfo().getSourceType()
                && item.getStatus() == 0;
    }

    // 计算空闲未被使用的次数
    public final void checkMissCount(PooledCodec codec) {
        int curMisCount = codec.getMissCount();
        // The release check comes before the status check, and only idle entries are counted up.
        // An idle entry that starts at 0 reaches 6 after six pass-overs and is released on the
        // seventh.
        if (curMisCount > 5) {
            Logger.debug("CodecPool", "checkCodecStatus missCounts too large release codec: "
                    + curMisCount + " " + codec);
            releaseCodec(codec);
        } else if (codec.getStatus() == 0){
            Logger.debug("CodecPool", "checkCodecStatus missCounts : "
                    + curMisCount
                    + " action: " + getCodecActionName(codec)
                    + " codec: " + codec);
            codec.setMissCount(++curMisCount);
        }
    }

    public final void removeOverCodecs() {
        synchronized (lock) {
            ArrayList<PooledCodec> idleCodecCopies = listIdleCodecs();
            // Once more than FREE_CODEC_COUNT codecs are idle, only the excess idle codecs are released.
            if (idleCodecCopies.size() > FREE_CODEC_COUNT) {
                Logger.debug("CodecPool", "removeOverCodec freeListSize: " + idleCodecCopies.size());
                // Example: with 8 idle entries, indices 6 and 7 of the idle snapshot are released
                // and the first six, in pool order, stay.
                for (int i = FREE_CODEC_COUNT; i < idleCodecCopies.size(); i++) {
                    releaseCodec(idleCodecCopies.get(i));
                }
            }
        }
    }

    /**
     * The result is a new list in pool order, so callers can release entries from it without
     * disturbing codecs while iterating.
     */
    public final ArrayList<PooledCodec> listIdleCodecs() {
        synchronized (lock) {
            ArrayList<PooledCodec> idleList = new ArrayList<>();
            for (int i = 0; i < codecs.size(); i++) {
                PooledCodec item = codecs.get(i);
                if (item.getStatus() == 0) {
                    idleList.add(item);
                }
            }
            return idleList;
        }
    }

    public final String getCodecActionName(PooledCodec info) {
        int direction = info.getInfo().getDirection();
        // Any direction other than 0 is reported as encoder. Here the name only feeds log text.
        return direction == 0 ? "decoder" : "encoder";
    }
}
