package app.refresh.listener;

/** Both pull actions of a refresh layout: refresh at the top, load more at the bottom. */
public interface ScrollListener extends OnRefreshListener, OnLoadMoreListener {
}
