/*
 * Reads the timeline open in EditorManager and describes it for export in two lists.
 * getExportFeatures returns string tags for the chosen quality, blending, mosaic, watermark and
 * track-limit use. getTrackMaterials returns one bean per pro material found in clips, clip
 * filters and transitions. getExportFeatures also consults the membership and free-state checks
 * and the stored quality preference, and it spells its tags differently in the lite edition. The
 * two methods share no state, can be called in any order and each returns a new list.
 */
package app.util2;

import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.export.ExportParams;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import app.billing4.VipManager;
import app.check.EditionChecker;
import utils.PreferenceUtils;
import app.media3.EditorManager;
import app.profeature.ProFeatureManager;
import app.user.ResourceStateManager2;

public class ExportInfoUtils {

    public static ArrayList<String> getExportFeatures() {
        boolean isLiteEdition = EditionChecker.isLiteEdition();
        ArrayList<String> features = new ArrayList<>();
        boolean has_water_mark;
        // The watermark flag starts true for a VIP or limited-free user; otherwise it comes from
        // the watermark trail check, and the clip scan below can still set it.
        if (!VipManager.getInstance().isVip() && !ResourceStateManager2.getInstance().isLimitedFreeState()) {
            has_water_mark = ProFeatureManager.getInstance().hasWatermarkTrailFeature();
        } else {
            has_water_mark = true;
        }
        // This uses isFreeState, not isLimitedFreeState as above: a VIP or free user gets true,
        // and anyone else gets the track-limit check result.
        boolean is_lift_track_limit = !VipManager.getInstance().isVip() && !ResourceStateManager2.getInstance().isFreeState()
                ? ProFeatureManager.getInstance().hasTrackLimitFeature() : true;

        // With no stored choice the key of QUAL_2 is used, and that key or any other unmatched one
        // adds no resolution tag. Only QUAL_3, QUAL_4 and QUAL_5 add one; for example, QUAL_4
        // gives "2k" in the lite edition and "2K" otherwise.
        String preExportSetVideoResolution = PreferenceUtils.getString("Qual_choice", ExportParams.QUAL_2.getKey());
        if (preExportSetVideoResolution.equals(ExportParams.QUAL_3.getKey())) {
            features.add(isLiteEdition ? "1080p" : "1080P");
        } else if (preExportSetVideoResolution.equals(ExportParams.QUAL_4.getKey())) {
            features.add(isLiteEdition ? "2k" : "2K");
        } else if (preExportSetVideoResolution.equals(ExportParams.QUAL_5.getKey())) {
            features.add(isLiteEdition ? "4k" : "4K");
        }

        boolean useBlend = false;
        boolean useMosaic = false;
        // With no open data source the scan is skipped, so only tags already decided above can be
        // added.
        NonLinearEditingDataSource nonLinearEditingDataSource = EditorManager.getEditManager().currentDataSource();
        if (nonLinearEditingDataSource != null) {
            List<Clip> clips = nonLinearEditingDataSource.getClips();
            for (Clip clip : clips) {
                // Any nonzero blend mode counts as blending.
                if (clip.getBlendMode() != 0) {
                    useBlend = true;
                }
                // 15: 马赛克
                if (clip.getType() == 15) {
                    useMosaic = true;
                }
                // 11: 水印
                if (clip.getType() == 11) {
                    has_water_mark = true;
                }

                // This stops early once all three flags are true, since later clips could not
                // change the result.
                if (useBlend && useMosaic && has_water_mark) {
                    break;
                }
            }
        }
        if (useBlend) {
            features.add("blending");
        }
        if (useMosaic) {
            features.add("mosaic");
        }
        if (has_water_mark) {
            features.add(isLiteEdition ? "watermark" : "water_mark");
        }
        if (is_lift_track_limit) {
            features.add(isLiteEdition ? "lift_tracklimit" : "track_limit");
        }

        return features;
    }

    /**
     * Returns an empty list when no data source is open. Otherwise clip entries come first in clip
     * order, followed by transition entries.
     */
    public static ArrayList<TrackMaterialBean> getTrackMaterials() {
        NonLinearEditingDataSource nonLinearEditingDataSource = EditorManager.getEditManager().currentDataSource();
        if (null == nonLinearEditingDataSource) {
            return new ArrayList<>();
        }
        ArrayList<TrackMaterialBean> trackMaterialBeans = new ArrayList<>();
        List<Clip> clips = nonLinearEditingDataSource.getClips();
        if (!CollectionUtils.isEmpty(clips)) {
            for (Clip clip : clips) {
                // Pro clips of type 15 or 11 are left out, matching the mosaic and watermark types
                // that getExportFeatures reports as tags instead.
                if (clip.getMaterialPro()) {
                    if(clip.getType() != 15 && clip.getType() != 11) {
                        TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
                        trackMaterialBean.element_unique_id = clip.getMaterialId();
                        trackMaterialBean.material_name = clip.getName();
                        // The type number becomes a decimal string, so type 5 gives "5".
                        trackMaterialBean.material_type = clip.getType() + "";
                        trackMaterialBeans.add(trackMaterialBean);
                    }
                } else {
                    // A clip that is not pro still counts when it is a MediaClip with a pro
                    // filter, and the filter's id, name and type are recorded instead of the
                    // clip's. The filter of a pro clip is not checked.
                    if (clip instanceof MediaClip) {
                        MediaClip mediaClip = (MediaClip) clip;
                        if (null != mediaClip.getFilter() && mediaClip.getFilter().getMaterialPro()) {
                            TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
                            trackMaterialBean.element_unique_id = mediaClip.getFilter().getMaterialId();
                            trackMaterialBean.material_name = mediaClip.getFilter().getName();
                            trackMaterialBean.material_type = mediaClip.getFilter().getType() + "";
                            trackMaterialBeans.add(trackMaterialBean);
                        }
                    }
                }
            }
        }

        List<ClipTransition> transitions = nonLinearEditingDataSource.getTransitions();
        if (!CollectionUtils.isEmpty(transitions)) {
            for (ClipTransition transition : transitions) {
                if (transition.getMaterialPro()) {
                    TrackMaterialBean trackMaterialBean = new TrackMaterialBean();
                    trackMaterialBean.element_unique_id = transition.getMaterialId();
                    trackMaterialBean.material_name = transition.getName();
                    // Every pro transition is recorded with the fixed type "19" rather than a type
                    // read from the transition.
                    trackMaterialBean.material_type = "19";
                    trackMaterialBeans.add(trackMaterialBean);
                }
            }
        }

        return trackMaterialBeans;
    }
}
