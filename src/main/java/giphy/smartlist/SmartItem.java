/*
 * Immutable list entry that pairs a SmartItemType with any payload object and a position; getMedia
 * returns the payload as Media only for Gif items.
 */
package giphy.smartlist;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.universallist.SmartItemType;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SmartItem {

    public final SmartItemType viewType;

    public final Object payload;

    public final int position;

    public SmartItem(SmartItemType viewType, Object payload, int position) {
        this.viewType = viewType;
        this.payload = payload;
        this.position = position;
    }

    /**
     * Default-argument constructor: when bit 4 of mask is set, position is treated as omitted and
     * becomes 1; other mask bits are ignored.
     */
    public /* synthetic */SmartItem(SmartItemType viewType, Object payload, int position, int mask, DefaultConstructorMarker marker) {
        this(viewType, payload, (mask & 4) != 0 ? 1 : position);
    }

    public final Object getPayload() {
        return this.payload;
    }

    /**
     * Returns null for non-Gif types or non-Media payloads, so callers must check for null.
     */
    public final Media getMedia() {
        if (viewType == SmartItemType.Gif && payload instanceof Media) {
            return (Media) payload;
        }

        return null;
    }

    public final int getPosition() {
        return this.position;
    }

    public final SmartItemType getViewType() {
        return this.viewType;
    }
}
