/*
 * Pager adapter with one StickerItemFragment page per sticker category. setData stores the
 * category list together with the scene id, category type, effect callback, renderer, render area
 * and callback holder, then notifies the pager. createFragmentHolder passes those values and the
 * two shared live data to each new page. Page ids come from the numeric category id, with the
 * position as fallback.
 */
package app.camera.sticker;

import android.graphics.RectF;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.callback.ProgressCallback;
import app.ui.base2.FragmentHolder;
import app.core.FragmentHolderAdapter;
import app.data.observable.TrackedLiveData;
import app.download.item.SelectParams;
import app.effect2.EffectRenderer;
import app.log.LogDispatcher;
import app.market.callback.MarketCallbackHolder;

import com.soldaza.phone.ui.camera.function.bean.GxCameraStickerCategoryBean;

import java.util.ArrayList;

import kotlin.Unit;

public final class StickerGroupAdapter extends FragmentHolderAdapter {
    public static final class Companion {
        public Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Null until setData, so getItemCount reports 0 pages and createFragmentHolder returns null.
     */
    public ArrayList<GxCameraStickerCategoryBean> categories;
    /**
     * This field and the five after it are written together by setData and passed to each page
     * created afterwards.
     */
    public int sceneId;
    public int categoryType;
    public ProgressCallback stickerHelper;
    public EffectRenderer stickerSource;
    public RectF renderArea;
    public MarketCallbackHolder repository;
    public final TrackedLiveData<SelectParams<String>> categoryData;
    public final TrackedLiveData<SelectParams<String>> selectedData;

    public final TrackedLiveData<SelectParams<String>> getSelectedData() { return this.selectedData; }
    public final TrackedLiveData<SelectParams<String>> getCategoryData() { return this.categoryData; }

    public final void clearSelection() {}

    public final void setData(ArrayList<GxCameraStickerCategoryBean> resourceCatalogs,
                         int sceneId,
                         int categoryType,
                         ProgressCallback callback,
                         EffectRenderer effectRenderer,
                         RectF panelRect,
                         MarketCallbackHolder repositoryN) {
        // renderArea must not be null. It replaces the empty RectF made by the constructor.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(panelRect, "renderArea");
        this.categories = resourceCatalogs;
        this.sceneId = sceneId;
        this.categoryType = categoryType;
        this.stickerHelper = callback;
        this.stickerSource = effectRenderer;
        this.renderArea = panelRect;
        this.repository = repositoryN;
        // Called last, so the pager sees the complete new state.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        ArrayList<GxCameraStickerCategoryBean> arrayList = this.categories;
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public FragmentHolder createFragmentHolder(int position) {
        StickerItemFragment stickerItemFragment = null;
        Object unit = null;
        ArrayList<GxCameraStickerCategoryBean> arrayList = this.categories;
        if (arrayList != null) {
            stickerItemFragment = new StickerItemFragment();
            // Every page gets the same two live data, so a selection made on one page is seen by
            // the others.
            stickerItemFragment.bindSceneLiveData(getCategoryData());
            stickerItemFragment.setSelectedLiveData(getSelectedData());
            GxCameraStickerCategoryBean bean = arrayList.get(position);
            // Only a category with an id gets setup. Otherwise the fragment is still returned
            // unconfigured and the error below is logged.
            if (bean != null && bean.getMCategoryId() != null) {
                int sceneId = this.sceneId;
                int categoryType = this.categoryType;
                ProgressCallback progressCallback = this.stickerHelper;
                EffectRenderer effectRenderer = this.stickerSource;
                RectF rectF = this.renderArea;
                GxCameraStickerCategoryBean gxCameraStickerCategoryBean = arrayList.get(position);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(gxCameraStickerCategoryBean, "it[position]");
                stickerItemFragment.setup(sceneId, categoryType, progressCallback, effectRenderer, rectF, gxCameraStickerCategoryBean, this.repository);
                // unit records that setup ran, so the log below fires only when setup was skipped.
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                LogDispatcher.error("StickerGroupAdapter", "createFragmentHolder(), categoryId is null");
            }
        }
        return stickerItemFragment;
    }

    @Override
    public long getFragmentItemId(int position) {
        // The id is the category id parsed as a long, so "1203" gives 1203. A non-numeric id or
        // any other exception falls back to the position, for example 2.
        try {
            ArrayList<GxCameraStickerCategoryBean> arrayList = this.categories;
            Long itemId = null;
            if (arrayList != null) {
                String mCategoryId = arrayList.get(position).getMCategoryId();
                if (mCategoryId != null) {
                    itemId = Long.valueOf(Long.parseLong(mCategoryId));
                }
            }
            if (itemId != null) {
                return itemId.longValue();
            }
        } catch (Exception unused) {
        }
        return (long) position;
    }

    static {
        new StickerGroupAdapter.Companion(null);
    }

    public StickerGroupAdapter(TrackedLiveData<SelectParams<String>> categoryData, TrackedLiveData<SelectParams<String>> selectedData, Fragment fragment, ViewPager2 viewPager2) {
        super(fragment, viewPager2);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "fragment");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewPager2, "viewPager2");
        this.categoryData = categoryData;
        this.selectedData = selectedData;
        // The area is empty until setData supplies the real one, so the field is never null.
        this.renderArea = new RectF();
    }
}
