/*
 * Background job with three modes picked by the type number: 1 builds the local font list, 2
 * merges the cloud font catalog into an existing list, and 3 resolves a download URL for one cloud
 * font id. doWork runs the chosen mode and stores its outcome with setResult; onResult then reads
 * those results by index and forwards list modes to onFontListLoaded and mode 3 to
 * onFontDownloaded. Both list modes end by sorting, so fonts whose material supports the current
 * language come before the rest. The static enqueue methods fix each mode's parameter order.
 */
package app.text.font;

import android.text.TextUtils;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.api.bean.MarkCloudMediaDownDetailBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.edit.text.font.TextFontLocalInfo;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import app.market.adapter.MarkBeanAdapter;
import app.core.job.BaseJob;
import app.util2.LocaleUtils;
import app.log.LogDispatcher;
import app.resource3.ResourceManager;
import model.resource.ResourceGroup2;
import model.resource.ResourceHolder;

public class FontLoadTask extends BaseJob<FontLoadTask.FontLoadCallback> {

	/**
	 * The second flag of onFontListLoaded is true for the local load and false for the cloud
	 * fetch; FontPanelPresenter takes true as its cue to start a cloud fetch.
	 */
	public interface FontLoadCallback {
		void onFontListLoaded(boolean success, boolean fromCloud, ArrayList<FontItem> fontList);

		void onFontDownloaded(boolean success, String fontUrl, int position);
	}

	public FontLoadTask(FontLoadCallback callback, int type, Object... params) {
		super(callback, type, params);
	}

	/**
	 * Comparator used by sortFonts. The default entry that loadLocalFonts creates with id "0" is
	 * placed first. After it, a font whose material lists lang among its supported languages comes
	 * before one that does not, with any missing resource, material or language list counting as
	 * unsupported. Ties fall back to string order of ids, so "12" sorts before "9".
	 */
	public static int compareFonts(String lang, FontItem f1, FontItem f2) {
		if(f1.getId() == "0") {
			return -1;
		}
		if(f2.getId() == "0") {
			return 1;
		}
		boolean f1SupportsLang = f1.getResource() != null
				&& f1.getResource().getMaterial() != null
				&& f1.getResource().getMaterial().getSupportLangs() != null
				&& f1.getResource().getMaterial().getSupportLangs().contains(lang);
		boolean f2SupportsLang = f2.getResource() != null
				&& f2.getResource().getMaterial() != null
				&& f2.getResource().getMaterial().getSupportLangs() != null
				&& f2.getResource().getMaterial().getSupportLangs().contains(lang);
		if(f1SupportsLang == f2SupportsLang) {
			return f1.getId().compareTo(f2.getId());
		}
		if(f1SupportsLang) {
			return -1;
		}
		return 1;
	}

	/**
	 * Params are the id then the list position; onResult reads the position back from param 1 when
	 * the job fails.
	 */
	public synchronized static void enqueueDownload(FontLoadCallback callback, String id, int position) {
		new FontLoadTask(callback, 3, id, position).submit();
	}

	/**
	 * The list passed here is extended in place by fetchCloudFonts, so the caller's list object
	 * receives the new rows.
	 */
	public synchronized static void enqueueCloudFonts(FontLoadCallback callback, ArrayList<FontItem> fontList) {
		new FontLoadTask(callback, 2, fontList).submit();
	}

	public synchronized static void enqueueLocalFonts(FontLoadCallback callback) {
		new FontLoadTask(callback, 1).submit();
	}

	/**
	 * Result slots follow setResult's argument order: for list modes slot 0 is the flag and slot 1
	 * the list, for mode 3 slot 0 is the URL and slot 1 the position. A failed mode 3 reads the
	 * position from the params instead of the results.
	 */
	@Override
	public void onResult(FontLoadCallback callback) {
		super.onResult(callback);
		if(callback == null) {
			return;
		}
		switch(getType()) {
			case 1:
			case 2:
				if(!isSuccess()) {
					// failed
					callback.onFontListLoaded(false, false, null);
					return;
				}
				callback.onFontListLoaded(true, (boolean) getResult(0), (ArrayList<FontItem>) getResult(1));
				break;
			case 3:
				if(!isSuccess()) {
					// failed
					callback.onFontDownloaded(false, null, (int) getParam(1));
					return;
				}
				callback.onFontDownloaded(true, (String) getResult(0), (int) getResult(1));
				break;
		}

	}

	@Override
	public void doWork() {
		switch(getType()) {
			case 1:
				loadLocalFonts();
				break;
			case 2:
				fetchCloudFonts();
				break;
			case 3:
				downloadCloudFont();
				break;
		}
	}

	/**
	 * Requests the download detail synchronously on the job thread. Only a successful response
	 * with a non-null body whose isSuc() holds stores a result, (true, URL, position); the other
	 * paths return or log without calling setResult. The id string must parse as an int, since
	 * parsing happens outside the try.
	 */
	public final void downloadCloudFont() {
		int id = Integer.parseInt((String) getParam(0));
		Response<MarkCloudBaseRes<MarkCloudMediaDownDetailBean>> body;
		try {
			body = NewMarketCallFactory.getInstance().getResourceDownloadForMediaV1(id).execute();
			if(!body.isSuccessful()) {
				return;
			}
			MarkCloudBaseRes<MarkCloudMediaDownDetailBean> baseRes = body.body();
			if(baseRes == null) {
				return;
			}
			if(!baseRes.isSuc()) {
				LogDispatcher.error("TextFontJob", "cloud err code == " + baseRes.getCode() + ", msg == " + baseRes.getMessage());
				return;
			}
			MarkCloudMediaDownDetailBean data = baseRes.getData();
			setResult(true, data.download_url, getParam(1));
		}
		catch(Exception e) {
			LogDispatcher.error("TextFontJob", "download url err == " + e);
		}
	}

	/**
	 * Each converted catalog entry is kept for TextFontHelper.setMarketFonts, but becomes a new
	 * row only when its key is not already in the list, so a font present locally is not
	 * duplicated. An exception, an unsuccessful response or a null body reports failure; otherwise
	 * the list is re-sorted and returned with the flag false.
	 */
	public final void fetchCloudFonts() {
		ArrayList<FontItem> fontList = (ArrayList<FontItem>) getParam(0);

		// Used as a set of keys already listed; a non-empty lookup result means present.
		HashMap<String, String> orgKeys = new HashMap<>(20);
		for(FontItem font : fontList) {
			orgKeys.put(font.getFontKey(), font.getFontKey());
		}
		Response<MarkCloudBaseRes<MarkCloudListBean>> body;
		try {
			body = NewMarketCallFactory.getInstance().getFont(1, 100).execute();
		}
		catch(Exception e) {
			setResult(false, false, null);
			return;
		}
		if(!body.isSuccessful()) {
			setResult(false, false, null);
			return;
		}
		MarkCloudBaseRes<MarkCloudListBean> baseRes = body.body();
		if(baseRes == null) {
			setResult(false, false, null);
			return;
		}
		if(!baseRes.isSuc()) {
			LogDispatcher.error("TextFontJob", "cloud err code == " + baseRes.getCode() + ", msg == " + baseRes.getMessage());
			return;
		}
		MarkCloudListBean listBean = baseRes.getData();
		ArrayList<MarketCommonBean> marketBeanList = new ArrayList<>(listBean.data.size());
		for(MarkCloudDetailBean cloudDetailBean : listBean.data) {
			MarketCommonBean marketCommonBean = MarkBeanAdapter.fromMarkCloudDetail(cloudDetailBean);
			if(marketCommonBean == null) {
				continue;
			}
			marketBeanList.add(marketCommonBean);
			// Entries already listed still go into marketBeanList, so the helper receives every
			// converted catalog entry.
			if(!TextUtils.isEmpty(orgKeys.get(marketCommonBean.getOnlyKey()))) {
				continue;
			}
			MarketDownloadObserver download = new MarketDownloadObserver(marketCommonBean);
			fontList.add(new FontItem(download, marketCommonBean.getOnlyKey(), marketCommonBean.getPicture(), marketCommonBean.getId()));
		}
		TextFontHelper.getInstance().setMarketFonts(marketBeanList);
		sortFonts(fontList);
		setResult(true, false, fontList);
	}

	/**
	 * Builds the list in layers, each skipping keys already recorded in loadedKeys: the default
	 * entry, then installed font resources, then fonts used by text clips of the current template
	 * timeline, then cached market fonts as rows still to download. Installed and timeline rows
	 * get nleName set here, while market rows keep it null.
	 */
	public final void loadLocalFonts() {
		ArrayList<FontItem> fontList = new ArrayList<>(20);
		HashMap<String, String> loadedKeys = new HashMap<>(20);
		ResourceGroup2 fontModule = ResourceManager.getInstance().getFontModule();
		MarketDownloadObserver systemResource = new MarketDownloadObserver(null);
		fontList.add(new FontItem(systemResource, "default", null, "0"));
		ArrayList<String> systemFontList = TextFontLocalInfo.getSystemFont();
		int size = fontModule.getResourceCount();
		for(int i = 0; i < size; ++i) {
			ResourceHolder holder = fontModule.getResourceAt(i);
			// System fonts are recorded as loaded keys without a row, so later layers cannot add
			// them either.
			if(systemFontList.contains(holder.getResource().getName())) {
				loadedKeys.put(holder.getKey(), holder.getKey());
				continue;
			}
			String url = holder.getResource().getThumbnail();
			if(TextUtils.isEmpty(url)) {
				url = holder.getCoverUrl();
			}

			MarketDownloadObserver resource = new MarketDownloadObserver(null);
			FontItem fontItem = new FontItem(resource, holder.getKey(), url, holder.getId());
			// The file is registered only when TextFontHelper has no name for this key yet.
			String fontName = TextFontHelper.getInstance().getFontNameByKey(holder.getKey());
			if(TextUtils.isEmpty(fontName)) {
				fontName = TextFontHelper.getInstance().addFontFile(new File(holder.getPath()));
			}
			fontItem.setNleName(fontName);
			fontList.add(fontItem);
			loadedKeys.put(holder.getKey(), holder.getKey());
		}
		NonLinearEditingDataSource data = TimelineEditableTemplateResourceManger.INSTANCE.getDataSource();
		if(data != null && !CollectionUtils.isEmpty(data.getClips())) {
			for(Clip clip : data.getClips()) {
				if(clip.getType() != 5) {
					continue;
				}
				TextClip textClip = (TextClip) clip;
				String fontName = textClip.getFontName();
				// The clip's font name is mapped back to a file key; clips whose name maps to
				// nothing or to a key already listed are skipped.
				String fontKey = TextFontHelper.getInstance().getFileNameByFont(fontName);

				if(fontKey == null) {
					continue;
				}
				if(!TextUtils.isEmpty(loadedKeys.get(fontKey))) {
					continue;
				}

				TemplateConfig.ResConfig resConfig = TimelineEditableTemplateResourceManger.INSTANCE.getResConfig(fontKey);
				if(resConfig == null) {
					continue;
				}
				MarketDownloadObserver download = new MarketDownloadObserver(null);
				// The row's key is the template group slug, which may differ from the file key, so
				// both are recorded to keep later market entries matching either one from adding a
				// second row.
				FontItem font = new FontItem(download, resConfig.getGroupSlug(), resConfig.getItemThumbnail(), resConfig.getGroupId());
				font.setNleName(fontName);
				fontList.add(font);
				loadedKeys.put(font.getFontKey(), font.getFontKey());
				loadedKeys.put(fontKey, fontKey);
			}
		}
		// Market fonts cached by an earlier cloud fetch become download rows unless their key is
		// already listed.
		ArrayList<MarketCommonBean> marketFonts = TextFontHelper.getInstance().getMarketFonts();
		if(!CollectionUtils.isEmpty(marketFonts)) {
			for(MarketCommonBean marketCommonBean : marketFonts) {
				if(!TextUtils.isEmpty(loadedKeys.get(marketCommonBean.getOnlyKey()))) {
					continue;
				}
				MarketDownloadObserver download = new MarketDownloadObserver(marketCommonBean);
				fontList.add(new FontItem(download, marketCommonBean.getOnlyKey(), marketCommonBean.getPicture(), marketCommonBean.getId()));
			}
		}
		sortFonts(fontList);

		setResult(true, true, fontList);
	}

	/**
	 * Sorts in place by the device language read at call time; List.sort is stable, so entries
	 * that compare equal keep their insertion order.
	 */
	public final void sortFonts(ArrayList<FontItem> fontList) {
		final String lang = LocaleUtils.getLanguageCode();
		//排序，非本地语言字体沉到底下
		fontList.sort((FontItem f1, FontItem f2) -> compareFonts(lang, f1, f2));
	}
}
