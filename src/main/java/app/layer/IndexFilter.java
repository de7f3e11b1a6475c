/*
 * Decides for one integer index whether a caller should accept it.
 */
package app.layer;

/**
 * 索引筛选接口
 */
public interface IndexFilter {
    boolean accepts(int index);
}
