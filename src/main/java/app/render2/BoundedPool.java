package app.render2;

/**
 * 池基类
 */
@Deprecated
public abstract class BoundedPool<T> {
    // 池最大容量
    public int maxSize = 2;
}
