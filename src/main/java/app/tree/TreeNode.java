package app.tree;

import java.util.List;

import app.resource4.ResourceGroup2;

/**
 * TreeNode 表示树型结构中的分组节点。
 */
public interface TreeNode extends ResourceGroup2 {

    /** 返回当前分组下的子节点列表。 */
    @Override
    List<? extends TreeItem> getChildren();

    /** 按索引获取当前分组下的子节点。 */
    @Override
    TreeItem getItemAt(int index);

    /** 按 id 获取当前分组下的子节点。 */
    TreeItem getItemById(String id);
}
