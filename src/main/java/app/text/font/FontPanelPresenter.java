/*
 * Holds the font list of the track material panel and reacts to FontLoadTask results. release()
 * starts the local load, and a local result arriving while no market fonts are cached triggers a
 * cloud fetch that extends the same list. Applying a font at a position marks a download pending
 * and either fetches its URL first or starts the download directly; setItem clears the pending
 * flag, so a URL that arrives later is ignored.
 */
package app.text.font;

import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;

public class FontPanelPresenter extends TrackMaterialPresenter implements FontLoadTask.FontLoadCallback {

	public ArrayList<FontItem> fontList;
	public boolean downloadPending;


	/**
	 * On failure the previous list is kept, but the view is refreshed either way. After a cloud
	 * fetch the helper holds market fonts, so later local results do not fetch again.
	 */
	@Override
	public void onFontListLoaded(boolean success, boolean fromCloud, ArrayList<FontItem> fontList) {
		if(success) {
			this.fontList = fontList;
			if(fromCloud && CollectionUtils.isEmpty(TextFontHelper.getInstance().getMarketFonts())) {
				FontLoadTask.enqueueCloudFonts(this, this.fontList);
			}
		}
		notifyFontListChanged();
	}

	@Override
	public void onFontDownloaded(boolean success, String fontKey, int position) {
		TrackMaterialView view = getView();
		if(view == null) {
			return;
		}
		if(position < 0 || position >= fontList.size()) {
			return;
		}
		if(downloadPending) {
			FontItem font = fontList.get(position);
			if(success) {
				// Storing the URL means hasNoDownloadUrl no longer holds when this font is applied
				// again, so the next apply starts the download directly.
				font.getResource().setDownloadUrl(fontKey);
				font.getResource().startDownload();
			}
			view.onItemKeyChanged(font.getFontKey());
		}
	}

	@Override
	public void setItem(FontItem item) {
		if(item.getResource() == null) {
			return;
		}
		downloadPending = false;
		item.getResource().cancelDownload();
	}

	@Override
	public boolean applyItemText(FontItem item, String text) {
		return TextFontHelper.getInstance().isFontReplaceable(text, item.getFontKey());
	}

	@Override
	public FontItem getItemAt(int position) {
		if(position < 0 || position >= fontList.size()) {
			return null;
		}
		return fontList.get(position);
	}

	@Override
	public TrackMaterialBean toTrackMaterialBean(FontItem item) {
		// The element location is the item's index in the list shown by the view.
		if(!CollectionUtils.isEmpty(fontList) && fontList.contains(item)){
			TrackMaterialBean bean = new TrackMaterialBean();
			bean.material_unique_id = "";
			bean.material_name = "";
			bean.element_unique_id =  item.getNleName();
			bean.material_type = TrackMaterialBean.getTypeName(15);
			bean.material_element_loc = "" + fontList.indexOf(item);
			return bean;
		}
		return null;
	}

	@Override
	public void release() {
		FontLoadTask.enqueueLocalFonts(this);
	}

	/**
	 * downloadPending is set before either branch, including the one that returns false. With a
	 * known URL the download starts at once; otherwise a font that applyItemText accepts requests
	 * its URL in the background, and one it rejects is only reported to the view as selected.
	 */
	@Override
	public boolean applyItemTextAt(int position, String text) {
		if(position < 0 || position >= fontList.size()) {
			return false;
		}
		FontItem item = fontList.get(position);
		if(item.getResource() == null) {
			return false;
		}
		downloadPending = true;
		if(item.getResource().hasNoDownloadUrl()) {
			if(applyItemText(item, text)) {
				FontLoadTask.enqueueDownload(this, item.getResource().getMaterial().getId(), position);
				return true;
			}

			TrackMaterialView view = getView();
			if(view != null) {
				view.onMaterialSelected(item.getFontKey());
			}

			return false;
		}
		item.getResource().startDownload();
		TrackMaterialView view = getView();
		if(view != null) {
			view.onItemKeyChanged(item.getFontKey());
		}
		return true;
	}

	public final void notifyFontListChanged() {
		TrackMaterialView view = getView();
		if(view != null) {
			view.showMaterials(fontList);
		}
	}
}
