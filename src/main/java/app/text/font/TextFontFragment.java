/*
 * Runs the font panel shown inside a parent TextDetailFragment: a three-column grid of font items
 * whose adapter reports clicks, action taps and download progress back to this fragment. The clip
 * being edited is looked up through EditorManager using the parent's clip id, and only TextClip
 * and TextTemplateClip are read. Clicks are applied through the presenter and then through the
 * parent, or end in an "unsupported" toast. The fragment registers with the parent as a
 * clip-change listener in initContentView and unregisters in onDestroyView, where the clip's final
 * font is applied again and tracked. Visible items are reported to RecyclerExposeTracker as JSON.
 */
package app.text.font;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import base.BasePresenterFragment;
import app.ad.dialog.DownloadAdDialog;
import download.DownloadDialogConfig;
import app.media3.EditorManager;
import app.market7.MarketManager;
import app.textedit.TextDetailFragment;
import app.util6.ToastUtils;

public class TextFontFragment extends BasePresenterFragment<TrackMaterialPresenter> implements TrackMaterialView, TextDetailFragment.ClipChangeListener {

    public TrackMaterialAdapter fontAdapter;
    public RecyclerView recyclerView;
    public DownloadAdDialog downloadDialog;

    /**
     * Kept across view recreation: initContentView creates it once and afterwards only resets it
     * before tracking the new RecyclerView.
     */
    public RecyclerExposeTracker exposeTracker;
    /**
     * The last item picked in selectFont; the dialog's cancel handler hands it back to the
     * presenter.
     */
    public FontItem selectedFont;
    /**
     * Position and view holder from the last selectFont call, read by the dialog's retry handler
     * to repeat that same selection.
     */
    public int position;
    public FontItemViewHolder pendingItem;
    /**
     * Set from getClipText, so it holds the clip's text rather than a font name, and is passed to
     * the presenter's apply methods.
     */
    public String currentFontName;

    /**
     * Returns "" when there is no data source, no clip at getClipIndex, or a clip of any other
     * type. A TextTemplateClip is asked with -1, the same argument onClipChanged uses.
     */
    public final String getClipFontName() {
        if (EditorManager.getEditManager().currentDataSource() == null) {
            return "";
        }
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getClipIndex());
        if (clip == null) {
            return "";
        }
        if (clip instanceof TextClip) {
            return ((TextClip) clip).getFontName();
        }
        if (clip instanceof TextTemplateClip) {
            return ((TextTemplateClip) clip).getFontName(-1);
        }
        return "";

    }

    /**
     * Same lookup as getClipFontName, but returns the clip's text, with "" in the same three
     * cases.
     */
    public final String getClipText() {
        if (EditorManager.getEditManager().currentDataSource() == null) {
            return "";
        }
        Clip clip = EditorManager.getEditManager().currentDataSource().getClipBy(getClipIndex());
        if (clip == null) {
            return "";
        }
        if (clip instanceof TextClip) {
            return ((TextClip) clip).getText();
        }
        if (clip instanceof TextTemplateClip) {
            return ((TextTemplateClip) clip).getText(-1);
        }
        return "";

    }

    @Override
    public TrackMaterialPresenter initPresenter() {
        return new FontPanelPresenter();
    }

    /**
     * Only acts when the presenter's applyItemTextAt returns true; when the download dialog is
     * enabled, the dialog is shown before the selection is stored.
     */
    public final void selectFont(int position, FontItemViewHolder item) {
        if ( mPresenter.applyItemTextAt(position, currentFontName)) {
            if (DownloadDialogConfig.isEnabled()) {

                    // The dialog and its listener are built once and reused, so the listener
                    // always reads the fields below rather than captured arguments.
                    if (downloadDialog == null) {
                        downloadDialog = DownloadAdDialog.newInstance();
                        downloadDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                            @Override
                            public void onRetry() {
                                // Repeats the most recent selection using the stored position and
                                // holder, not the ones from when the dialog was created.
                                selectFont(TextFontFragment.this.position, pendingItem);
                            }

                            @Override
                            public void onCancel() {
                                // Restores the previously stored font in the presenter; nothing
                                // happens if no font was selected yet.
                                if (selectedFont != null) {
                                    mPresenter.setItem(selectedFont);
                                }
                            }
                        });
                    }
                    downloadDialog.showWithIconRes(getChildFragmentManager(), mPresenter.getItemAt(position).getIconResId());
            }
            // Stored after the dialog is shown, so later retry and cancel calls see this
            // selection.
            selectedFont = mPresenter.getItemAt(position);
            this.position = position;
            this.pendingItem = item;
            item.updateProgress(0f);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_font;
    }

    @Override
    public void initContentView(View rootView) {
        recyclerView = rootView.findViewById(R.id.pop_text_font_list);
        fontAdapter = new TrackMaterialAdapter(new TrackMaterialAdapter.TrackMaterialListener() {

            @Override
            public void onItemProgress(float progress, DownloadAdDialog.DownloadListenerAdapter callback) {
                // Maps progress to the dialog: below 0 sets -1, 0 up to but not including 1 is
                // passed through (0.4 stays 0.4), and 1 or more ends the download.
                if(progress < 0) {
                    if(downloadDialog != null) {
                        downloadDialog.setProgress(-1f);
                    }
                } else if(progress >= 0 && progress < 1f) {
                    if(downloadDialog != null) {
                        downloadDialog.setProgress(progress);
                    }
                } else {
                    if(downloadDialog != null) {
                        downloadDialog.setProgressInternal(1f, callback);
                    } else {
                        // Without a dialog the completion callback is still run directly, so the
                        // adapter's finish step is not skipped.
                        if (callback != null) {
                            callback.onDismissed();
                        }
                    }
                }
            }

            @Override
            public void onItemClick(FontItem item) {
                // When the presenter cannot apply the item, the fallback only shows the
                // "unsupported" toast. Otherwise the parent records the material and applies the
                // font with false as the second argument.
                if(!mPresenter.applyItemText( item, currentFontName)){
                    onMaterialSelected(item.getFontKey());
                } else {
                    TextDetailFragment callback = getFontCallback();
                    if (callback != null) {
                        callback.setTrackMaterial(mPresenter.toTrackMaterialBean(item));
                        callback.applyText(item.getNleName(), false);
                    }
                }
            }

            @Override
            public void onItemAction(int position, FontItemViewHolder item) {
                selectFont(position, item);
            }
        });

        TextDetailFragment callback = getFontCallback();
        if (callback != null) {
            callback.addListener(this);
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(fontAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Read after the adapter is set up but before any items arrive; showMaterials later marks
        // the clip's font as selected.
        currentFontName = getClipText();

        if (exposeTracker == null) {
            exposeTracker = new RecyclerExposeTracker();
        } else {
            exposeTracker.reset();
        }

        exposeTracker.startTracking(recyclerView, "material", "material_edit_element_expose",
                "material_edit_element_expose", -1, new RecyclerExposeTracker.ExposeCallback() {
            @Override
            public String getExposeString(int position) {
                // Positions past the adapter's end, or items with no bean, produce no exposure
                // event.
                if (position >= fontAdapter.getItemCount()) {
                    return null;
                }
                TrackMaterialBean bean = fontAdapter.toTrackMaterialBean(position);
                if (bean == null) {
                    return null;
                }
                // Builds the same fields as getExposeJson by hand, with is_pro_material fixed to
                // "0" and no material_channel.
                return "{\"element_unique_id\":\"" + bean.element_unique_id +
                        "\",\"material_unique_id\":\"" + bean.material_unique_id +
                        "\",\"is_pro_material\":\"0" + "\"," +
                        "\"material_type\":\"" + bean.material_type +
                        "\",\"material_name\":\"" + bean.material_name +
                        "\",\"material_position\":\"" + bean.material_element_loc + "\"}";
            }

            @Override
            public JSONObject getExposeJson(int position) {
                if (position >= fontAdapter.getItemCount()) {
                    return null;
                }
                TrackMaterialBean bean = fontAdapter.toTrackMaterialBean(position);
                if (bean == null) {
                    return null;
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("is_pro_material", "0");
                    result.put("material_element_loc", bean.material_element_loc);
                    result.put("element_unique_id", bean.element_unique_id);
                    result.put("material_unique_id", bean.material_unique_id);
                    result.put("material_name", bean.material_name);
                    result.put("material_type", bean.material_type);
                    // material_channel comes from the market's selected bean for 15, or "1" when
                    // there is no bean or its channel is empty.
                    MarketSelectedBean selectedBean = MarketManager.getInstance().getSelectedBean(15);
                    if (selectedBean != null &&
                            !TextUtils.isEmpty(selectedBean.getChannle())) {
                        result.put("material_channel", selectedBean.getChannle());
                    }else {
                        result.put("material_channel", "1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });

    }

    @Override
    public void initData() {
        mPresenter.release();
    }

    @Override
    public void onMaterialSelected(String path) {
        ToastUtils.show(getActivity(), R.string.text_font_donwload_un_support);
    }

    /**
     * Returns -1 when this fragment is not hosted by a TextDetailFragment; the clip lookups above
     * then use -1 as the index.
     */
    public final int getClipIndex() {
        TextDetailFragment callback = getFontCallback();
        if (callback == null) {
            return -1;
        }
        return callback.getClipId();
    }

    public final TextDetailFragment getFontCallback() {
        if (getParentFragment() instanceof TextDetailFragment) {
            return (TextDetailFragment) getParentFragment();
        }
        return null;
    }

    @Override
    public void onClipChanged(Clip clip) {
        // A clip can only match one of the two checks; any other clip type leaves the selection
        // unchanged.
        if (clip instanceof TextClip) {
            fontAdapter.selectMaterial(((TextClip) clip).getFontName());
        }
        if (clip instanceof TextTemplateClip) {
            fontAdapter.selectMaterial(((TextTemplateClip) clip).getFontName(-1));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so the parent stops calling onClipChanged on an adapter that is about
        // to be released.
        TextDetailFragment callback = getFontCallback();
        if (callback != null) {
            callback.removeListener(this);
        }
        // A non-null adapter means initContentView ran. The clip's current font is then applied
        // again with true, tracked, and the adapter is released before super.onDestroyView.
        if (fontAdapter != null) {
            String fontName = getClipFontName();
            if (callback != null) {
                callback.applyText(fontName, true);
            }
            TrackEventUtils.trackEvent("Text_Data", "Text_Font",
                    fontName);
            fontAdapter.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemKeyChanged(String key) {
        fontAdapter.notifyItemByKey(key);
    }

    @Override
    public void showMaterials(ArrayList<FontItem> fontItems) {
        fontAdapter.setItems(fontItems);
        // Selection runs after setItems so it matches against the new list.
        fontAdapter.selectMaterial(getClipFontName());
    }


}
