/*
 * The presenter contract for a font item list shown by a TrackMaterialView: apply text to an item
 * or a position, read or set an item, release, and build tracking records.
 */
package app.text.font;

import com.soldaza.phone.business.track.bean.TrackMaterialBean;

import mvp.BasePresenter;

public abstract class TrackMaterialPresenter  extends BasePresenter<TrackMaterialView> {

    public abstract boolean applyItemText(FontItem fontItem, String text);

    public abstract boolean applyItemTextAt(int position, String text);

    public abstract FontItem getItemAt(int position);

    public abstract void release();

    public abstract void setItem(FontItem fontItem);

    public abstract TrackMaterialBean toTrackMaterialBean(FontItem fontItem);
}
