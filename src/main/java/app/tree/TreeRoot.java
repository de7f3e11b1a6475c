package app.tree;

import java.util.List;

import app.resource4.CloudResourceSource;
import app.resource4.GroupResourceFactory;
import app.resource4.ResourceCatalog;

/**
 * TreeRoot 表示树型结构的最外层根节点语义。
 */
public interface TreeRoot extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    /** 返回当前树中第一层资源分组列表。 */
    @Override
    List<? extends TreeNode> getResources();

    /** 按 id 查找指定的树型分组节点。 */
    TreeNode findResourceById(String id);
}
