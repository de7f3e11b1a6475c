package app.tree;

import app.resource4.GroupResourceEntry;

/**
 * TreeItem 表示树型结构中的叶子节点元素。
 */
public interface TreeItem extends GroupResourceEntry {
}
