package refresh;

import refresh.api.RefreshComponent;

/** The pull-to-refresh header of a refresh layout. */
public interface RefreshHeader extends RefreshComponent {
}
