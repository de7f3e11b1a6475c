package app.tree2;

import app.tree.TreeNode;

/**
 * An installed package seen as a tree node with children: the node type of a TreeRoot.
 */
public interface TreeGroup extends TreeNode {
}
