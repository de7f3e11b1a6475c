/*
 * Gives access to the layout's container and a switch to enable refresh.
 */
package refresh.api;

import android.view.ViewGroup;

public interface RefreshKernel {

    ViewGroup getLayout();

    RefreshKernel setEnableRefresh(boolean enable);

}
