package app.tree2;

import java.util.List;

/**
 * An installed package seen as a tree node with children.
 */
public interface TreeGroup {

    List<?> getChildren();

    int getLevel();

    String getPath();
}
