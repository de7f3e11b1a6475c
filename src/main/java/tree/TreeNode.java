package tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.unnamed.b.atv.R;
import com.unnamed.b.atv.view.TreeNodeWrapperView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import treeview.TreeSettings;

/**
 * Each node keeps a link to its parent and a list of its children. Its view holder links back to
 * the node through setViewHolder.
 */
public class TreeNode {

    public final List<TreeNode> children = new ArrayList<TreeNode>();
    public NodeClickListener clickListener;
    public NodeLongClickListener longClickListener;
    public int level;
    public TreeNode parent;
    public TreeNodeViewHolder viewHolder;
    public boolean selected;
    public Object value;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * Helper for creating a root node.
     *
     * @return root node
     */
    public static TreeNode createRoot() {
        // The root holds a null value, so code that reads getValue() on the root must allow for
        // null.
        final TreeNode root = new TreeNode(null);
        // setExpanded does nothing, so this call has no effect on the new root.
        root.setExpanded(false);

        return root;
    }

    /**
     * Add child node. Sets the child's {@link TreeNode#parent} and increments the level counter of this node
     *
     * @param childNode child node to add
     *
     * @return reference for the current node
     */
    public TreeNode addChild(TreeNode childNode) {
        // The parent link is set before the child is stored. A child added to a second node is not
        // removed from its first parent's list.
        childNode.parent = this;
        // This raises this node's own level by one for every child added. The child's level is
        // left unchanged.
        incrementLevel();
        children.add(childNode);

        return this;
    }

    /**
     * Increment level for current node by one
     *
     * @return new value of current level
     */
    public final int incrementLevel() {
        // Pre-increment returns the updated value. A level of 0 becomes 1, and 1 is returned.
        return ++level;
    }

    /**
     * No-op.
     *
     * @param expanded ignored
     */
    public void setExpanded(boolean expanded) {
    }

    /**
     * All children nodes for current node. Unmodifiable list
     *
     * @return children
     */
    public List<TreeNode> getChildren() {
        // This is a read-only view over the live list, so later addChild calls show up in it.
        // Callers get UnsupportedOperationException if they try to change it.
        return Collections.unmodifiableList(children);
    }

    /**
     * @return click listener or null
     */
    public NodeClickListener getClickListener() {
        return clickListener;
    }

    /**
     * @return long click listener or null
     */
    public NodeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public Object getValue() {
        return value;
    }

    public TreeNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets the selection state of current node
     *
     * @param selected selection state
     *
     * @return current instance
     */
    public TreeNode setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }


    /**
     * Binds view holder to current node
     *
     * @param viewHolder an instance of {@link TreeNodeViewHolder}
     *
     * @return current instance
     */
    public TreeNode setViewHolder(TreeNodeViewHolder viewHolder) {
        // A null holder is stored but gets no back-link. A holder reused from another node now
        // points here, while the old node still references it.
        this.viewHolder = viewHolder;

        if (viewHolder != null) {
            viewHolder.node = this;
        }

        return this;
    }


    /**
     * View holders are needed to display {@link TreeNode} and handle all user actions
     */
    public static abstract class TreeNodeViewHolder<E> {

        public Context context;
        public TreeNode node;
        public int level;
        public View view;
        public TreeSettings settings;

        public TreeNodeViewHolder(Context context) {
            this.context = context;
        }

        /**
         * Create and instantly return node view. This method will be called only if there is no cached
         * view for current node
         *
         * @return node view
         */
        public abstract View createView(TreeNode node, E value);

        /**
         * Returns level associated with current view holder
         *
         * @return view level
         */
        public int getLevel() {
            return level;
        }

        /**
         * Returns the {@link ViewGroup} containing child nodes of current node
         *
         * @return children container view
         */
        public ViewGroup getItemsContainer() {
            // This builds the wrapper view on first use, so calling it can create the node view.
            return (ViewGroup) getWrapperView().findViewById(R.id.node_items);
        }

        /**
         * Creates the view by calling {@link #createView(TreeNode, Object)}.
         * This is invoked by {@link #getWrapperView()} in case if there is no cached value
         *
         * @return node view
         */
        public View createNodeView() {
            // This is an unchecked cast. If the node's value is not of type E, the
            // ClassCastException surfaces inside createView. It needs node to be set first, which
            // setViewHolder does.
            return createView(node, (E) node.getValue());
        }

        /**
         * Get TreeSettings
         *
         * @return settings
         */
        public TreeSettings getSettings() {
            return settings;
        }

        /**
         * This view is created only once (by calling {@link #createNodeView()}), wrapped in a
         * {@link TreeNodeWrapperView} and cached locally.
         *
         * @return wrapper view of current node
         */
        public View getWrapperView() {
            // The wrapper is built once and cached. Later calls return the same view, even after
            // setLevel changes the level.
            if (view != null) {
                return view;
            } else {
                final View nodeView = createNodeView();
                // The level is read at creation time, so setLevel must be called before the first
                // getWrapperView call to take effect on the wrapper.
                final TreeNodeWrapperView nodeWrapperView = new TreeNodeWrapperView(nodeView.getContext(), getLevel());
                nodeWrapperView.insertNodeView(nodeView);
                view = nodeWrapperView;
                return nodeWrapperView;
            }
        }

        /**
         * Sets the level of this view holder
         *
         * @param level view level
         */
        public void setLevel(int level) {
            this.level = level;
        }

        public void setSettings(TreeSettings settings) {
            this.settings = settings;
        }

        /**
         * Toggle callback handler. Does nothing by default
         *
         * @param active active state
         */
        public void onToggled(boolean active) {

        }

        /**
         * Select callback handler. Does nothing by default
         *
         * @param selected selection state toggle
         */
        public void onSelectionChanged(boolean selected) {

        }
    }

    /**
     * Handler for tree nodes clicks
     */
    public interface NodeClickListener {

        /**
         * Click listener
         *
         * @param node  node that is clicked (view holder is obtainable via {@link TreeNode#getViewHolder()})
         * @param value value of the node
         */
        void onNodeClick(TreeNode node, Object value);
    }

    /**
     * Handler for tree node long clicks
     */
    public interface NodeLongClickListener {

        /**
         * Long click listener. Called when {@link TreeNode} has been long-clicked
         *
         * @param node  node that is long-clicked (view holder is obtainable via {@link TreeNode#getViewHolder()})
         * @param value value of the node
         *
         * @return true if the callback consumed the long click, false otherwise
         */
        boolean onNodeLongClick(TreeNode node, Object value);
    }

}
