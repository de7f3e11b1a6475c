package adapterlistener;

/**
 * Item click callback of the list adapters (BaseQuickAdapter.setOnItemClickListener).
 */
public interface OnItemClickListener extends com.chad.library.adapter.base.listener.OnItemClickListener {
}
