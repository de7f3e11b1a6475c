/*
 * Shows one sticker category inside the camera sticker panel. It fetches the category's items
 * through a market callback and hands them, with ids and render settings, to a
 * StickerFunctionView. The host must call setup, setSelectedLiveData and bindSceneLiveData before
 * the view is created, because onViewCreated binds those live data objects to the view and
 * initData passes the render fields on. Loading starts from onResume while nothing has loaded yet,
 * and again when the error view is tapped. When items arrive, the shared selection is restored in
 * the list only if its group key matches this category's scene id; otherwise the list's selection
 * is cleared.
 */
package app.camera.sticker;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.soldaza.R;
import com.soldaza.phone.ui.camera.function.base.BaseFunctionView;
import com.soldaza.phone.ui.camera.function.bean.GxCameraStickerCategoryBean;
import com.soldaza.phone.ui.camera.function.sticker.StickerFunctionView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.callback.ProgressCallback;
import app.data.observable.TrackedLiveData;
import app.download.item.ResourceItemData;
import app.download.item.SelectParams;
import app.effect2.EffectRenderer;
import app.log.LogDispatcher;
import app.market.callback.CameraCloudJob;
import app.market.callback.MarketCallbackHolder;
import app.ui.base2.FragmentHolder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class StickerItemFragment extends FragmentHolder {

    /**
     * Source of sticker items. When it is null, requestData sends nothing and loaded stays false.
     */
    public MarketCallbackHolder callback;
    /**
     * Set in setup. Its id becomes sceneId, and its market bean is sent with every request.
     */
    public GxCameraStickerCategoryBean category;
    /**
     * Found in onViewCreated. Each method that touches it throws if it runs before that lookup.
     */
    public StickerFunctionView mStickerItemView;

    public View loadingView;

    public View errorView;

    public ArrayList<ResourceItemData> stickerList;

    /**
     * Set true after any successful response, even one with a null list. A failed response leaves
     * it false, so the next onResume asks again.
     */
    public boolean loaded;

    /**
     * Passed to the item view only after items load, not in initData.
     */
    public int nativeId;

    public int stickerGroupNativeId;

    /**
     * Copied from the category id in setup. It is compared with the selection's group key to
     * decide whether this page restores a selection.
     */
    public String sceneId;
    public ProgressCallback renderProxy;
    public EffectRenderer renderEngine;
    /**
     * Empty until setup replaces it with the caller's rectangle.
     */
    public RectF renderArea = new RectF();
    /**
     * Selection shared across pages. Its group key names a category and its item position the
     * chosen sticker.
     */
    public TrackedLiveData<SelectParams<String>> selectedLiveData;
    /**
     * Only handed to the item view in onViewCreated; this class never reads its value.
     */
    public TrackedLiveData<SelectParams<String>> sceneLiveData;

    static {
        new Companion(null);
    }

    public StickerItemFragment() {
        super(R.layout.fragment_camera_sticker);
    }

    /**
     * Static accessors that let the anonymous response callback in requestData read and write the
     * fields.
     */
    public static final ArrayList getStickerList(StickerItemFragment fragment) {
        return fragment.stickerList;
    }

    public static final View getErrorView(StickerItemFragment fragment) {
        return fragment.errorView;
    }

    public static final GxCameraStickerCategoryBean getCategory(StickerItemFragment fragment) {
        return fragment.category;
    }

    public static final View getLoadingView(StickerItemFragment fragment) {
        return fragment.loadingView;
    }

    public static final int getNativeId(StickerItemFragment fragment) {
        return fragment.nativeId;
    }

    public static final String getSceneId(StickerItemFragment fragment) {
        return fragment.sceneId;
    }

    public static final int getStickerGroupNativeId(StickerItemFragment fragment) {
        return fragment.stickerGroupNativeId;
    }

    public static final StickerFunctionView getStickerItemView(StickerItemFragment fragment) {
        return fragment.mStickerItemView;
    }

    public static final void setStickerList(StickerItemFragment fragment, ArrayList<ResourceItemData> stickerList) {
        fragment.stickerList = stickerList;
    }

    public static final void setLoaded(StickerItemFragment fragment, boolean loaded) {
        fragment.loaded = loaded;
    }

    @Override
    public void updateData(Object data) {
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }


    public final TrackedLiveData<SelectParams<String>> getSelectedLiveData() {
        return selectedLiveData;
    }

    /**
     * Sends one request per call. A resume and an error-view tap each send their own request, and
     * each successful response overwrites stickerList.
     */
    public final void requestData() {
        LogDispatcher.debug("StickerItemFragment", "requestData(), category: " + (category == null ? null : category.getMCategoryName()));
        if (callback != null) {
            // A null category sends a null market bean rather than failing here.
            callback.report(sceneId, category == null ? null : category.getMMarketCommonBean(), new CameraCloudJob.EmptyCallback() {
                @Override
                public void onStickerItems(boolean success, ArrayList<ResourceItemData> items) {
                    LogDispatcher.debug("StickerItemFragment", "onReqCameraStickerResourcesResultWithCategory(), category: " + (category == null ? null : category.getMCategoryName()) + ", size: " + (items == null ? null : items.size()));
                    // On failure only the error view is shown. loaded stays false, so a later
                    // resume or a tap on the error view retries.
                    if (!success) {
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        return;
                    }
                    setStickerList(StickerItemFragment.this, items);
                    ArrayList stickerItems = getStickerList(StickerItemFragment.this);
                    // A successful response with a null list leaves every view as it was but still
                    // marks the page loaded.
                    if (stickerItems != null) {
                        StickerItemFragment stickerItemFragment = StickerItemFragment.this;
                        View errorView = getErrorView(stickerItemFragment);
                        if (errorView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mErrorView");
                            errorView = null;
                        }
                        errorView.setVisibility(View.GONE);
                        View loadingView = getLoadingView(stickerItemFragment);
                        if (loadingView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mLoadingView");
                            loadingView = null;
                        }
                        loadingView.setVisibility(View.GONE);
                        StickerFunctionView itemsView = getStickerItemView(stickerItemFragment);
                        if (itemsView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                            itemsView = null;
                        }
                        itemsView.setItems(stickerItems);
                        StickerFunctionView nativeIdView = getStickerItemView(stickerItemFragment);
                        if (nativeIdView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                            nativeIdView = null;
                        }
                        // The ids and the scene id reach the view only here, so a view showing
                        // items has them set from the most recent setup.
                        nativeIdView.setNativeId(getNativeId(stickerItemFragment));
                        StickerFunctionView groupIdView = getStickerItemView(stickerItemFragment);
                        if (groupIdView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                            groupIdView = null;
                        }
                        groupIdView.setStickerGroupNativeId(getStickerGroupNativeId(stickerItemFragment));
                        StickerFunctionView sceneIdView = getStickerItemView(stickerItemFragment);
                        if (sceneIdView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                            sceneIdView = null;
                        }
                        sceneIdView.setSceneId(getSceneId(stickerItemFragment));
                        // Example: sceneId "abc" with a selection whose group key is "abc" and
                        // position 3 selects item 3. A group key "xyz", a missing live data or
                        // value, or a null sceneId clears the selection instead.
                        String currentSceneId = getSceneId(stickerItemFragment);
                        boolean isSelectedScene = false;
                        if (currentSceneId != null) {
                            LiveData<SelectParams<String>> selectedLiveData = stickerItemFragment.getSelectedLiveData();
                            String selectedSceneId = null;
                            if (selectedLiveData != null) {
                                SelectParams<String> value = selectedLiveData.getValue();
                                if (value != null) {
                                    selectedSceneId = value.getGroupOnlyKey();
                                }
                            }
                            isSelectedScene = currentSceneId.equals(selectedSceneId);
                        }
                        if (isSelectedScene) {
                            StickerFunctionView selectView = getStickerItemView(stickerItemFragment);
                            if (selectView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                                selectView = null;
                            }
                            LiveData<SelectParams<String>> selectedLiveData = stickerItemFragment.getSelectedLiveData();
                            Integer selectedId = null;
                            if (selectedLiveData != null) {
                                SelectParams<String> value = selectedLiveData.getValue();
                                if (value != null) {
                                    selectedId = value.getItemPosition();
                                }
                            }
                            selectView.setSelected(selectedId);
                        } else {
                            StickerFunctionView clearView = getStickerItemView(stickerItemFragment);
                            if (clearView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
                                clearView = null;
                            }
                            clearView.clearSelection();
                        }
                    }
                    // Reached for every successful response, including one with a null list.
                    setLoaded(StickerItemFragment.this, true);
                }
            });
        }
    }

    /**
     * Must be called before onViewCreated; a later call is stored but never reaches the view.
     */
    public final void bindSceneLiveData(TrackedLiveData<SelectParams<String>> sceneLiveData) {
        this.sceneLiveData = sceneLiveData;
    }

    /**
     * Must be called before onViewCreated, where bindLiveData and initData read it. requestData
     * also reads it again when a response arrives.
     */
    public final void setSelectedLiveData(TrackedLiveData<SelectParams<String>> selectedLiveData) {
        this.selectedLiveData = selectedLiveData;
    }

    /**
     * renderArea and groupBean must be non-null, or checkNotNullParameter throws; the other
     * arguments may be null and are stored as given. It only assigns fields, but initData copies
     * them into the view, so this must run before the view is created.
     */
    public final void setup(int nativeId, int stickerGroupNativeId, ProgressCallback progressCallback, EffectRenderer effectRenderer, RectF rectF, GxCameraStickerCategoryBean gxCameraStickerCategoryBean, MarketCallbackHolder marketCallbackHolder) {
        Intrinsics.checkNotNullParameter(rectF, "renderArea");
        Intrinsics.checkNotNullParameter(gxCameraStickerCategoryBean, "groupBean");
        this.nativeId = nativeId;
        this.stickerGroupNativeId = stickerGroupNativeId;
        this.renderProxy = progressCallback;
        this.renderEngine = effectRenderer;
        this.renderArea = rectF;
        this.category = gxCameraStickerCategoryBean;
        this.callback = marketCallbackHolder;
        this.sceneId = gxCameraStickerCategoryBean.getMCategoryId();
    }

    /**
     * Copies the render proxy, engine, area and selected live data into the item view. It needs
     * the view lookup from onViewCreated and the values stored by setup.
     */
    public final void initData() {
        BaseFunctionView baseFunctionView = this.mStickerItemView;
        StickerFunctionView stickerFunctionView = null;
        if (baseFunctionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
            baseFunctionView = null;
        }
        baseFunctionView.setRenderProxy(this.renderProxy);
        BaseFunctionView baseFunctionView2 = this.mStickerItemView;
        if (baseFunctionView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
            baseFunctionView2 = null;
        }
        baseFunctionView2.setRenderEngine(this.renderEngine);
        BaseFunctionView baseFunctionView3 = this.mStickerItemView;
        if (baseFunctionView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
            baseFunctionView3 = null;
        }
        baseFunctionView3.setRenderArea(this.renderArea);
        StickerFunctionView stickerFunctionView2 = this.mStickerItemView;
        if (stickerFunctionView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
        } else {
            stickerFunctionView = stickerFunctionView2;
        }
        stickerFunctionView.setSelectedLiveData(this.selectedLiveData);
    }


    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.debug("StickerItemFragment", "onPause()");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read only for the log line below.
        LiveData<SelectParams<String>> liveData = this.selectedLiveData;
        String selectedSceneId = null;
        if (liveData != null) {
            SelectParams<String> value = liveData.getValue();
            if (value != null) {
                selectedSceneId = value.getGroupOnlyKey();
            }
        }
        LogDispatcher.debug("StickerItemFragment", "onResume(), select sceneId: " + selectedSceneId);
        // Reloads only until a successful response sets loaded; later resumes keep the items
        // already shown.
        if (!this.loaded) {
            requestData();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View findViewById = requireView().findViewById(R.id.camera_sticker_function_view);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.camera_sticker_function_view)");
        this.mStickerItemView = (StickerFunctionView) findViewById;
        StickerFunctionView stickerFunctionView = this.mStickerItemView;
        if (stickerFunctionView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mStickerItemView");
            stickerFunctionView = null;
        }
        // Binds with the view lifecycle owner, tying the binding to the fragment's view rather
        // than to the fragment.
        stickerFunctionView.bindLiveData(this.selectedLiveData, this.sceneLiveData, getViewLifecycleOwner());
        View findViewById2 = requireView().findViewById(R.id.common_loading);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "findViewById(R.id.common_loading)");
        this.loadingView = findViewById2;
        View findViewById3 = requireView().findViewById(R.id.common_error);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "findViewById(R.id.common_error)");
        this.errorView = findViewById3;
        View errorView = this.errorView;
        if (errorView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mErrorView");
            errorView = null;
        }
        // A tap on the error view retries the request.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                StickerItemFragment.onErrorViewClick(StickerItemFragment.this, view);
            }
        });
        // Runs last because it needs mStickerItemView, found above.
        initData();
    }

    @SensorsDataInstrumented
    public static final void onErrorViewClick(StickerItemFragment stickerItemFragment, View view) {
        Intrinsics.checkNotNullParameter(stickerItemFragment, "this$0");
        stickerItemFragment.requestData();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
