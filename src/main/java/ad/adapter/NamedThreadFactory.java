package ad.adapter;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    public final AtomicInteger threadNumber = new AtomicInteger(1);
    public final String namePrefix;
    public final ThreadGroup threadGroup;

    public NamedThreadFactory(String namePrefix) {
        SecurityManager sm = System.getSecurityManager();
        // Uses the security manager's thread group if one is installed, else the group of the
        // thread constructing the factory.
        threadGroup = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = namePrefix;
    }

    /**
     * 创建新线程
     * <p>
     * 非守护线程，普通优先级，线程名称为前缀加序号
     */
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(threadGroup, r, namePrefix + "-" + threadNumber.getAndIncrement(), 0);
        // Threads inherit daemon status and priority from their creator, so both are forced back
        // to the defaults.
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
