package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import tree.TreeNode;

/**
 * A very simple view binder: for a given model, it has the task of creating a suitable view, thereby visualizing it.
 */
public class TextViewItemBinder extends TreeNode.TreeNodeViewHolder<Object> {

    /**
     * Builds a plain TextView holding the value's text; a null value shows as the text "null"
     * because String.valueOf is used.
     */
    @Override
    public View createView(TreeNode node, Object value) {
        final TextView tv = new TextView(context);
        tv.setText(String.valueOf(value));
        return tv;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
    }

    /**
     * Passes null to the base constructor; the view uses the inherited context field, so that must
     * be set before createView runs.
     */
    protected TextViewItemBinder() {
        super(null);
    }

}
