/*
 * Binds one font row and drives it from two streams: the shared selected-item LiveData inherited
 * from LiveDataViewHolder, and the download progress LiveData of the row's font. bind() must run
 * before any click or progress callback, since those read font, listener and position. A tap on a
 * downloaded font posts it as the selected item, which comes back through onItemChanged; a tap on
 * one not yet downloaded goes to the listener. Progress reaching 1 hands the listener a dismissal
 * callback that registers the font file on the editor executor and then selects it.
 */
package app.text.font;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.common.json.JsonUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.ad.dialog.DownloadAdDialog;
import app.media3.EditorManager;
import glide.GlideHelper;
import app.ui.livedata.LiveDataViewHolder;
import app.log.LogDispatcher;
import app.market7.MarketManager;
import app.widget.progress.CircleProgressDrawable;

public class FontItemViewHolder extends LiveDataViewHolder implements Observer<Float> {

	public final ImageView iconView;
	public final ImageView downloadView;
	/**
	 * Set by bind() and null before the first bind, so the click handler and updateDownloadIcon
	 * depend on bind having run.
	 */
	public FontItem font;
	public TrackMaterialAdapter.TrackMaterialListener listener;
	/**
	 * The progress stream this row is registered on with observeForever; it must be removed before
	 * switching to another stream, or a reused row would keep receiving the previous font's
	 * progress.
	 */
	public LiveData<Float> progressLiveData;
	/**
	 * Adapter position from bind, passed to onItemAction and used as the tracked element location.
	 */
	public int position;
	/**
	 * Built on the first in-progress update and reused afterwards.
	 */
	public CircleProgressDrawable progressDrawable;

	public FontItemViewHolder(ViewGroup parent, LiveData<Object> itemLiveData) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_font, parent, false), itemLiveData);
		iconView = itemView.findViewById(R.id.iv_item_font_detail_icon);
		downloadView = itemView.findViewById(R.id.iv_item_font_detail_download);
		// For a font not yet downloaded, resumeDownload() is tried first and the listener is asked
		// to act on this position only when it returns false. A downloaded font is posted as the
		// selected item rather than applied here.
		itemView.setOnClickListener(v -> {
			if(!font.getResource().isDownloaded()) {
				if(font.getResource().resumeDownload()) {
					return;
				}
				notifyItemClicked();
			}
			else {
				postItem(font);
			}
		});
	}

	/**
	 * Receives each new value of the shared item. FontItem does not override equals, so only the
	 * row holding the same object matches; it marks its icon selected and, with a listener
	 * present, reports material_edit_click both as a bean and as JSON before passing the font to
	 * onItemClick. Any other row clears its selection and background.
	 */
	@Override
	public void onItemChanged(Object item) {
		super.onItemChanged(item);
		LogDispatcher.error("1718test", "onSelectionChanged: ");
		if(Objects.equals(font, item)) {
			iconView.setSelected(true);
			if(listener != null) {
				TrackMaterialBean bean = new TrackMaterialBean();
				bean.material_unique_id = "";
				bean.material_name = "";
				bean.material_type = TrackMaterialBean.getTypeName(15);
				bean.material_element_loc = "" + position;
				bean.element_unique_id =  font.getNleName();
				TrackEventUtils.trackEvent("material", "material_edit_click", JsonUtils.toJson(bean));
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("is_pro_material", "0");
					jsonObject.put("material_element_loc", bean.material_element_loc);
					jsonObject.put("element_unique_id", bean.element_unique_id);
					jsonObject.put("material_unique_id", bean.material_unique_id);
					jsonObject.put("material_name", bean.material_name);
					jsonObject.put("material_type", bean.material_type);
					MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(15);
					// The channel falls back to "1" when no selected bean exists for this type or
					// its channel is empty.
					if(marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
						jsonObject.put("material_channel", marketSelectedBean.getChannle());
					}
					else {
						jsonObject.put("material_channel", "1");
					}
					TrackEventUtils.trackJsonEvent("material_edit_click", jsonObject);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				listener.onItemClick(font);
			}
		}
		else {
			iconView.setSelected(false);
			itemView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Must be called whenever the row is reused: it replaces font, listener and position,
	 * recomputes selection against the current shared item, loads the remote picture when one is
	 * set and otherwise the local icon resource, then re-evaluates progress observation for the
	 * new font's resource.
	 */
	public void bind(FontItem font, int position, TrackMaterialAdapter.TrackMaterialListener listener) {
		this.listener = listener;
		this.font = font;
		iconView.setSelected(Objects.equals(font, getItem()));
		this.position = position;
		if(TextUtils.isEmpty(font.getPicture())) {
			GlideHelper.withView(iconView)
					.load(font.getIconResId())
					.error(R.drawable.none)
					.into(iconView);
		}
		else {
			GlideHelper.withView(iconView)
					.load(font.getPicture())
					.error(R.drawable.none)
					.into(iconView);
		}
		observeProgress(font.getResource());
	}

	@Override
	public void onChanged(Float progress) {
		new StringBuilder().append("onChanged:").append(progress);
		updateProgress(progress);
	}

	/**
	 * Attaches to the resource's progress stream when resumeDownload() returns true, or when the
	 * font has no nleName and the stream already holds a value of 0 or more; otherwise it detaches
	 * and shows the static download state. Because resumeDownload() is evaluated first, it is
	 * called on every bind with a non-null resource. Example: nleName null and a stored value of
	 * -1 takes the detach branch.
	 */
	public final void observeProgress(MarketDownloadObserver resource) {
		// A download started here whose font is not set yet is followed too: it may have been
		// installed before its completion reached this row.
		if(resource != null
				&& (resource.resumeDownload() || font.getNleName() == null && resource.getProgressLiveData() != null
				&& resource.getProgressLiveData().getValue() != null && resource.getProgressLiveData().getValue() >= 0)
		) {
			LiveData<Float> progressLiveData = resource.getProgressLiveData();
			// Re-registers only when the stream object differs, so the row holds a single
			// observeForever registration at a time.
			if(this.progressLiveData != progressLiveData) {
				if(this.progressLiveData != null) {
					this.progressLiveData.removeObserver(this);
				}
				this.progressLiveData = progressLiveData;
				if(progressLiveData != null) {
					progressLiveData.observeForever(this);
				}
			}
			// Applies the current value at once, covering the case where the stream was already
			// observed and no new callback arrives.
			updateProgress(progressLiveData != null ? progressLiveData.getValue() : null);
		}
		else {
			if(this.progressLiveData != null) {
				this.progressLiveData.removeObserver(this);
				this.progressLiveData = null;
			}
			updateDownloadIcon();
		}
	}

	public final void notifyItemClicked() {
		if(listener != null) {
			listener.onItemAction(position, this);
		}
	}

	/**
	 * Maps progress to three states. Null or negative, e.g. -1, shows the download icon and
	 * reports -1 with no dialog listener. A value of 1 or more reports 1 with a listener whose
	 * onDismissed starts registering the font, leaving the row's icon untouched. Anything between,
	 * e.g. 0.4, reports that value and draws it on the circular drawable.
	 */
	public void updateProgress(Float progress) {
		if(downloadView == null) {
			return;
		}
		if(progress == null || progress < 0) {
			updateDownloadIcon();
			if(listener != null) {
				listener.onItemProgress(-1, null);
			}
			return;
		}
		if(progress >= 1f) {
			if(listener != null) {
				listener.onItemProgress(1F, new DownloadAdDialog.DownloadListenerAdapter() {
					@Override
					public void onDismissed() {
						launchDownload(FontItemViewHolder.this);
					}
				});
			}
			return;
		}

		if(listener != null) {
			listener.onItemProgress(progress, null);
		}

		downloadView.setVisibility(View.VISIBLE);
		CircleProgressDrawable d = progressDrawable;
		if(d == null) {
			Context context = downloadView.getContext();
			// Colors and sizes come from resources, so the context of downloadView is needed the
			// first time.
			d = progressDrawable = new CircleProgressDrawable(ContextCompat.getColor(context, R.color.public_color_brand), ContextCompat.getColor(context, R.color.public_color_text_gray), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_width), context.getResources().getDimensionPixelOffset(R.dimen.audio_common_download_height), context.getResources().getDimension(R.dimen.audio_common_download_size));
		}
		downloadView.setImageDrawable(d);
		d.setProgress(progress);
	}


	/**
	 * Static entry used by the dismissal callback built in updateProgress.
	 */
	public static void launchDownload(FontItemViewHolder holder) {
		holder.startDownload();
	}

	/**
	 * Queues applyDownloadedFont on the editor executor and detaches from the progress stream on
	 * the calling thread, so no further progress values reach this row.
	 */
	public final void startDownload() {
		EditorManager.getEditManager()
				.getExecutor()
				.execute(this::applyDownloadedFont);
		if(progressLiveData != null) {
			progressLiveData.removeObserver(this);
			progressLiveData = null;
		}
	}

	/**
	 * Runs on the editor executor: registers the file for this font key with TextFontHelper,
	 * stores the returned name on the FontItem, posts the icon refresh to the view's thread
	 * because updateDownloadIcon touches views, then posts the font as the selected item.
	 */
	private void applyDownloadedFont() {
		String nleName = TextFontHelper.getInstance().addFontFile(TextFontHelper.getInstance().getFontFile(font.getFontKey()));
		LogDispatcher.error("1718test", "nleName == " + nleName);
		font.setNleName(nleName);
		if(downloadView != null) {
			downloadView.post(this::updateDownloadIcon);
		}
		postItem(font);
	}

	/**
	 * Hides the indicator for downloaded fonts and otherwise shows the static download image,
	 * replacing any progress drawable set earlier.
	 */
	public final void updateDownloadIcon() {
		if(font.getResource().isDownloaded()) {
			downloadView.setVisibility(View.GONE);
		}
		else {
			downloadView.setVisibility(View.VISIBLE);
			downloadView.setImageResource(R.drawable.ic_gif_down);
		}
	}
}
