/*
 * Connects a ResourceGroupListener view with a MaterialPresenter model, which the constructor
 * sets, for material packages. Group lists and package imports are requested from the model, and
 * their callbacks reach the view only if getView still returns one, so results that arrive after
 * the view is gone are dropped. Applying a package may restart playback at a start position before
 * the view receives an end position computed from the last clip. The two tracking methods forward
 * straight to MaterialTrackHelper.
 */
package app.material2;

import app.log.LogDispatcher;

import com.soldaza.phone.business.resourcedata.ResourceGroupData;
import com.soldaza.phone.business.resourcedata.ResourceGroupJob;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.cydalin.mid.base.Clip;

import app.ui.base2.BasePresenter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.download.item.SelectParams;

import app.resource.ResourceGroupListener;

import java.util.ArrayList;

import app.material.MaterialImporter;
import app.material.MaterialPresenter;
import app.material.MaterialTrackHelper;

import org.json.JSONObject;

import app.playback.PlaybackController;

import app.media3.EditorManager;

import playback2.PlayerControl;

public final class MaterialPackagePresenter extends BasePresenter<ResourceGroupListener, MaterialPresenter> {
    static {
        // A Companion instance is created once when the class loads and is not kept.
        new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public MaterialPackagePresenter() {
        setModel(new MaterialPresenter());
    }

    public final JSONObject getTrackJson(SelectParams<String> params) {
        // A null params or a null track bean throws at once instead of reaching the helper.
        Intrinsics.checkNotNullParameter(params, "params");
        MaterialTrackHelper materialTrackHelper = MaterialTrackHelper.INSTANCE;
        TrackMaterialBean trackBean = params.getTrackBean();
        Intrinsics.checkNotNullExpressionValue(trackBean, "params.trackBean");
        return materialTrackHelper.toTrackJson(trackBean);
    }

    public final void selectTab(String tabName) {
        Intrinsics.checkNotNullParameter(tabName, "tabName");
        MaterialTrackHelper.INSTANCE.trackInspirationTab(tabName);
    }

    public final void loadResourceGroups() {
        getModel().requestMaterials(new ResourceGroupJob.EmptyCallback() {
            @Override
            public void onCloudGroupList(boolean success, ArrayList<ResourceGroupData> groups) {
                ResourceGroupListener view;
                view = MaterialPackagePresenter.this.getView();
                if (view == null) {
                    return;
                }
                view.onGroupsLoaded(success, groups);
            }
        });
    }

    public final void applyMaterialPackage2(SelectParams<String> params) {
        Intrinsics.checkNotNullParameter(params, "params");
        getModel().applyMaterialPackage(params.getValue(), new MaterialImporter.ImportCallback() {
            public void handleResult(boolean success, Clip<?> clip, long startPosition) {
                ResourceGroupListener view;
                // The view receives -1 whenever the import failed.
                long endPosition = -1;
                if (success) {
                    // A success without a clip returns early, so the view is not told at all.
                    if (clip == null) {
                        LogDispatcher.debug("MaterialPackagePresenter", "applyMaterialPackage(), onApplyMaterialPackageResult(), clip is null");
                        return;
                    }
                    LogDispatcher.debug("MaterialPackagePresenter", "applyMaterialPackage(), onApplyMaterialPackageResult(), last clip position: " + clip.getPosition() + ", trim length: " + clip.getTrimLength());
                    // For example, a last clip at position 1000 with trim length 500 gives an end
                    // position of 1498.
                    endPosition = (clip.getPosition() + clip.getTrimLength()) - 2;
                    // A start position of -1 skips restarting; any other non-negative value
                    // restarts playback there, narrowed to int.
                    if (startPosition > -1) {
                        LogDispatcher.debug("MaterialPackagePresenter", "applyMaterialPackage(), seek to start play position: " + Long.valueOf(startPosition));
                        PlayerControl player = EditorManager.getEditManager().getPlayer();
                        if (player != null) {
                            player.setVolume(startPosition);
                        }
                        PlaybackController.getInstance().restartAt((int) startPosition);
                    }
                }
                view = MaterialPackagePresenter.this.getView();
                if (view == null) {
                    return;
                }
                view.onDataLoaded(success, params, endPosition);
            }

            @Override
            public void onResult(Boolean success, Clip clip, long last) {
                // success is unboxed, so it must be non-null.
                handleResult(success.booleanValue(), clip, last);
            }
        });
    }
}
