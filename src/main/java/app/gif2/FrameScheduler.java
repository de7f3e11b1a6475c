/*
 * A process-wide single-thread scheduled executor, created when SingletonHolder is first touched.
 * DiscardPolicy drops tasks that are rejected, for example after shutdown, without throwing.
 */
package app.gif2;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public final class FrameScheduler  extends ScheduledThreadPoolExecutor {

    public static FrameScheduler getInstance() {
        return FrameScheduler.SingletonHolder.getInstance();
    }
    public static final class SingletonHolder {
        public static final FrameScheduler INSTANCE = new FrameScheduler();
        public static FrameScheduler getInstance() {
            return INSTANCE;
        }
    }

    public FrameScheduler() {
        super(1, new ThreadPoolExecutor.DiscardPolicy());  //单线程
    }
}
