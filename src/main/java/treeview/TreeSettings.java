package treeview;

/** Display settings of a tree view that its nodes share. */
public class TreeSettings {
    /** Indent of one level in pixels. */
    public int levelIndent;
    /** Whether a node opens when clicked. */
    public boolean expandOnClick = true;
    /** Whether a node may be selected. */
    public boolean selectable;
}
