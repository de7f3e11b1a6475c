/*
 * A footer component that can also be told there is no more data.
 */
package refresh.api;

public interface RefreshFooter extends RefreshComponent {

    boolean setNoMoreData(boolean noMoreData);

}
