/*
 * Collects statistics about the edit currently held by EditorManager's data source and sends them
 * to TrackEventUtils around an export. Most methods fetch the data source again on each call and
 * walk its full clip list, its main track or its transitions. Each returns a count, a bucket
 * label, a brace-wrapped string or a JSON list. reportClipMaterials walks the same clips and emits
 * material_export events, using reportClipMotion and reportAnimation for animations and an RxJava
 * chain for a database lookup. The static soPaths list is the one piece of shared state:
 * loadSoPaths clears it and readSoPaths appends to it from the process memory map.
 */
package com.soldaza.phone.ui.export;

import app.log.LogDispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.media3.EditorManager;
import app.clip2.MotionUtils;
import app.config.StoragePaths;
import app.export2.ExportTaskBase;
import app.resource3.ResourceManager;
import app.resource4.GroupResourceEntry;
import app.resource4.ResourceItemInfo;
import app.tree.TreeNode;
import app.util2.DeviceInfo;
import app.ui.base2.AppContext;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import app.resource.local.LocalResource2;
import app.resource.local.LocalResourceRecord;
import scheduler.MainScheduler;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMotionCount;
import com.soldaza.phone.ui.edit.theme.ThemeActivity;
import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectUtil;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances declare no fields of their own, so every query reads the editor's data source at call
 * time. Results reflect the edit as it stands when the method runs, not when the reporter was
 * created.
 */
public class ExportStatsReporter extends ExportTaskBase {
    //用于存放应用的so路径的全局变量
    public static List<String> soPaths = new ArrayList<>();
    /**
     * Joins the bury-point strings of type 3 and type 13 clips into one brace-wrapped,
     * comma-separated string. Clips at level -9999 or -9998 are left out. An empty clip list gives
     * "", while a list holding a single clip gives "{}" because the loop only runs for two or more
     * clips. Example: clips A(type 3, level 1, "x"), B(type 13, level -9999) and C(type 3, level
     * 2, "y") give "{x,y}".
     */
    public String getEffectBuryPoints() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return "";
        }
        StringBuilder buryPointsBuilder = new StringBuilder();
        buryPointsBuilder.append("{");
        // With exactly one clip this block is skipped, and the method still returns the bare
        // braces appended around it.
        if(effectClips.size() > 1){
            boolean didNeedComma = false;
            for(int i = 0; i < effectClips.size(); i++){
                Clip effectClip = effectClips.get(i);
                if(effectClip != null && (effectClip.getType() == 3 || effectClip.getType() == 13)){
                    if(effectClip.getLevel() == -9999 || effectClip.getLevel() == -9998){
                        continue;
                    }
                    // The flag only turns true after something has been appended. Skipped or
                    // non-matching clips before the first match therefore never leave a leading
                    // comma.
                    if(didNeedComma){
                        buryPointsBuilder.append(",");
                    }
                    String filterBuryPoint = effectClip.getBuryPoint();
                    buryPointsBuilder.append(filterBuryPoint);
                    didNeedComma = true;
                }
            }
        }
        buryPointsBuilder.append("}");
        return buryPointsBuilder.toString();
    }
    /**
     * Uses the same type 3/13 selection as getEffectBuryPoints but keeps the opposite set: only
     * clips whose level is -9999 or -9998, which are exactly the ones getEffectBuryPoints skips.
     * Like that method, it returns an empty list unless the clip list has at least two entries.
     */
    public List<String> getEffectDescriptions() {
        List<String> effectDesList = new ArrayList<>();
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return effectDesList;
        }
        if(effectClips.size() > 1){
            for(int i = 0; i < effectClips.size(); i++){
                Clip effectClip = effectClips.get(i);
                if(effectClip != null && (effectClip.getType() == 3 || effectClip.getType() == 13)){
                    if(effectClip.getLevel() == -9999 || effectClip.getLevel() == -9998){
                        String effectDes = effectClip.getDes();
                        effectDesList.add(effectDes);
                    }
                }
            }
        }

        return effectDesList;
    }
    /**
     * Counts type 3 and type 13 clips at any level and then subtracts one from a positive total.
     * Example: three matching clips report 2, one reports 0, and none stays 0, so the result is
     * never negative.
     */
    public int getEffectCount() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return 0;
        }
        int pipEffectCount = 0;
        for(Clip effectClip: effectClips){
            if(effectClip != null && (effectClip.getType() == 3 || effectClip.getType() == 13)){
                pipEffectCount = pipEffectCount + 1;
            }
        }
        if(pipEffectCount >= 1){
            pipEffectCount = pipEffectCount - 1;
        }

        return pipEffectCount;

    }
    /**
     * Walks only the main track and joins the bury points of filters attached to MediaClips. The
     * comma is decided by the builder length: a length of 1 means only "{" has been written so
     * far. An empty main track gives "", and a track without filters gives "{}".
     */
    public String getFilterBuryPoints(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return "";
        }
        StringBuilder buryPointsBuilder = new StringBuilder();
        buryPointsBuilder.append("{");
        for(int i = 0; i < videoClips.size(); i++){
            Clip videoClip = videoClips.get(i);
            // instanceof is false for null entries, so null clips on the track drop out here
            // without a separate check.
            if((videoClip instanceof MediaClip) && ((MediaClip) videoClip).getFilter() != null){
                EffectClip filterClip = ((MediaClip) videoClip).getFilter();
                if(buryPointsBuilder.length() > 1){
                    buryPointsBuilder.append(",");
                }
                String filterBuryPoint = filterClip.getBuryPoint();
                buryPointsBuilder.append(filterBuryPoint);
            }
        }
        buryPointsBuilder.append("}");
        return buryPointsBuilder.toString();
    }
    /**
     * Returns filter names in main-track order, keeping duplicates. Its selection matches
     * getFilterCount, so the list size equals that count.
     */
    public List<String> getFilterNames(){
        List<String> filterNameList = new ArrayList<>();
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return filterNameList;
        }
        for(int i = 0; i < videoClips.size(); i++){
            Clip videoClip = videoClips.get(i);
            if(videoClip != null && (videoClip instanceof MediaClip) && ((MediaClip) videoClip).getFilter() != null){
                EffectClip filterClip = ((MediaClip) videoClip).getFilter();
                String filterName = filterClip.getName();
                String log = "name:" + filterName;
                filterNameList.add(filterName);
            }
        }
        return filterNameList;
    }
    /**
     * Counts main-track MediaClips that have a filter attached, using the same test as
     * getFilterNames.
     */
    public int getFilterCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return 0;
        }
        int filterCount = 0;
        for(int i = 0; i < videoClips.size(); i++){
            Clip videoClip = videoClips.get(i);
            if(videoClip != null && (videoClip instanceof MediaClip) && ((MediaClip) videoClip).getFilter() != null){
                filterCount = filterCount + 1;
            }
        }
        return filterCount;

    }
    /**
     * Counts type 7 clips across the whole clip list, not just the main track.
     */
    public int getAdjustClipCount(){

        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return 0;
        }

        int adjustClipCount = 0;

        for(int i = 0; i < effectClips.size(); i++){
            Clip clip = effectClips.get(i);
            if(clip != null && clip.getType() == 7){
                adjustClipCount = adjustClipCount + 1;
            }
        }

        return adjustClipCount;
    }
    /**
     * Despite the variable name, this scans every clip in the data source. It counts MediaClips on
     * any track whose human segmentation flag is set.
     */
    public int getHumanSegCount(){

        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getClips();
        if(videoClips.isEmpty()){
            return 0;
        }

        int humanSegCount = 0;

        for(int i = 0; i < videoClips.size(); i++){
            Clip clip = videoClips.get(i);
            if(clip instanceof MediaClip){
                MediaClip mediaClip = (MediaClip) clip;
                if(mediaClip.isHumanSegEnabled()){
                    humanSegCount = humanSegCount + 1;
                }
            }
        }

        return humanSegCount;
    }
    /**
     * Sums the keyframe list sizes of all clips. Clips whose list is empty by
     * CollectionUtils.isEmpty add nothing. Example: clips holding 2, 0 and 3 keyframes give 5.
     */
    public int getKeyFrameCount(){
        int keyFrameCount = 0;
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> clips = nleSource.getClips();
        if(CollectionUtils.isEmpty(clips)){
            return 0;
        }
        for(Clip clip : clips){
            if(clip != null && !CollectionUtils.isEmpty(clip.getKeyFrameInfoList())){
                int clipKeyFrameCount = clip.getKeyFrameInfoList().size();
                keyFrameCount = keyFrameCount + clipKeyFrameCount;
            }
        }
        return keyFrameCount;
    }
    /**
     * Uses the same keyframe sum as getKeyFrameCount and maps it to a label. An empty clip list
     * returns "0", but clips with no keyframes return "0-1". Examples: 7 gives "6-10", 50 gives
     * "21-50" and 51 gives "50+".
     */
    public String getKeyFrameBucket(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> clips = nleSource.getClips();
        if(CollectionUtils.isEmpty(clips)){
            return "0";
        }
        int totalKeyFrameCount = 0;
        for(Clip clip : clips){
            if(clip != null && !CollectionUtils.isEmpty(clip.getKeyFrameInfoList())){
                int clipKeyFrameCount = clip.getKeyFrameInfoList().size();
                totalKeyFrameCount = totalKeyFrameCount + clipKeyFrameCount;
            }
        }
        if(totalKeyFrameCount <= 1){
            return "0-1";
        }
        if(totalKeyFrameCount <= 5){
            return "2-5";
        }
        if(totalKeyFrameCount <= 10){
            return "6-10";
        }
        if(totalKeyFrameCount <= 20){
            return "11-20";
        }
        if(totalKeyFrameCount <= 50){
            return "21-50";
        }
        return "50+";
    }
    /**
     * Like getKeyFrameCount, but limited to MediaClips on the main track. Keyframes on other
     * tracks or on non-media main-track clips are not included.
     */
    public int getMainTrackKeyFrameCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return 0;
        }
        int keyFrameCount = 0;
        for(Clip mainTrackClip: videoClips){
            if(!(mainTrackClip instanceof MediaClip)){
                continue;
            }
            if(CollectionUtils.isEmpty(mainTrackClip.getKeyFrameInfoList())){
                continue;
            }
            int clipKeyFrameCount = mainTrackClip.getKeyFrameInfoList().size();
            keyFrameCount = keyFrameCount + clipKeyFrameCount;
        }
        return keyFrameCount;
    }
    /**
     * Counts main-track MediaClips whose reverse flag is set. Reversed clips on other tracks are
     * ignored.
     */
    public int getReverseCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return 0;
        }
        int reverseCount = 0;
        for(Clip mainTrackClip: videoClips){
            if(!(mainTrackClip instanceof MediaClip)){
                continue;
            }
            MediaClip mediaClip = (MediaClip) mainTrackClip;
            if(mediaClip.getReverse()){
                reverseCount = reverseCount + 1;
            }
        }
        return reverseCount;
    }
    /**
     * Counts main-track MediaClips whose speed rational is not one to one. Clips with a null speed
     * are skipped.
     */
    public int getSpeedChangedCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return 0;
        }
        int speedChangedCount = 0;
        for(Clip mainTrackClip: videoClips){
            if(!(mainTrackClip instanceof MediaClip)){
                continue;
            }
            MediaClip mediaClip = (MediaClip) mainTrackClip;
            Rational rational = mediaClip.getSpeed();
            if(rational == null){
                continue;
            }
            // The numerator and denominator are compared directly with no reduction. So 1/1 and
            // 2/2 count as unchanged, while 1/2, 3/2 and even 2/4 count as changed.
            if(rational.den != rational.num){
                speedChangedCount = speedChangedCount + 1;
            }
        }
        return speedChangedCount;
    }
    /**
     * Counts main-track MediaClips whose mask image path is non-empty. A null path and "" both
     * count as no mask.
     */
    public int getMaskCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if(videoClips.isEmpty()){
            return 0;
        }
        int maskCount = 0;
        for(Clip mainTrackClip: videoClips){
            if(!(mainTrackClip instanceof MediaClip)){
                continue;
            }
            String maskImage = ((MediaClip) mainTrackClip).getMaskImage();
            if(TextUtils.isEmpty(maskImage)){
                continue;
            }
            maskCount = maskCount + 1;
        }
        return maskCount;
    }
    /**
     * Counts type 15 clips across the whole clip list.
     */
    public int getType15Count(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return 0;
        }
        int type15Count = 0;
        for(Clip clip : effectClips){
            if(clip != null && clip.getType() == 15){
                type15Count = type15Count + 1;
            }
        }
        return type15Count;
    }
    /**
     * A clip counts only when denoise is enabled and its level is exactly 100. An enabled clip at
     * level 99 is not counted.
     */
    public int getDenoiseCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getClips();
        if(videoClips.isEmpty()){
            return 0;
        }
        int denoiseCount = 0;
        for(Clip clip: videoClips){
            if((clip instanceof MediaClip) && ((MediaClip) clip).getDenoiseEnable() &&
                    ((MediaClip) clip).getDenoiseLevel() == 100){
                denoiseCount = denoiseCount + 1;
            }
        }
        return denoiseCount;
    }
    /**
     * Counts type 9 and type 16 clips across the whole clip list.
     */
    public int getPipCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> effectClips = nleSource.getClips();
        if(effectClips.isEmpty()){
            return 0;
        }
        int pipCount = 0;
        for(Clip effectClip: effectClips){
            if(effectClip != null && (effectClip.getType() == 9
            || effectClip.getType() == 16)){
                pipCount = pipCount + 1;
            }
        }

        return pipCount;
    }
    /**
     * Returns 1 when the edit manager finds any clip for 18 and 0 otherwise, so it is a flag
     * rather than a count.
     */
    public int getPoseEffectFlag(){
        if(EditorManager.getEditManager().findClip(18) == null){

            return 0;

        }else{

            return 1;

        }
    }
    /**
     * Counts MediaClips on any track whose sky replace info exists and carries a non-empty path.
     * Info with an empty path does not count.
     */
    public int getSkyReplaceCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getClips();
        if (videoClips.isEmpty()) {
            return 0;
        }
        int skyReplaceCount = 0;
        for (Clip clip : videoClips) {
            if(clip instanceof MediaClip){
                MediaClip mediaClip = (MediaClip) clip;
                if(mediaClip.getSkyReplaceInfo() != null && !TextUtils.isEmpty(mediaClip.getSkyReplaceInfo().getSkyReplacePath())){
                    skyReplaceCount = skyReplaceCount + 1;
                }
            }
        }
        return skyReplaceCount;
    }
    /**
     * Returns null when the data source is missing or smart mode is off. Otherwise it checks
     * whether motions and transitions still match the preset rules and encodes the result as "1"
     * to "4". The mProject parameter may be null, in which case the transition check is skipped
     * and treated as unchanged.
     */
    public String getSmartModeCode(Project mProject){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        boolean smartMode = nleSource == null ? false : nleSource.getIsOpenSmart();
        if(!smartMode){
            return null;
        }
        boolean smartMotion = true;
        // The labeled block lets the break inside the loop leave both the loop and the whole
        // motion check at the first mismatch. If the preset record is not found, smartMotion stays
        // true.
        smartMotion:
        {
            LocalResourceRecord mMotionRecord = ResourceManager.getInstance().getPictureModule().findRecord("motion_preset_a");
            if (mMotionRecord != null) {
                // Prefers the named entry and falls back to the record's first item. The
                // comparison below then uses that entry's path.
                GroupResourceEntry mMotionRule = mMotionRecord.findEntry("motion_in_mini_zoom");
                if (mMotionRule == null) {
                    mMotionRule = (GroupResourceEntry) mMotionRecord.getItems().get(0);
                }
                List<Clip> clipList = nleSource.getMainTrack().getClip();
                for (Clip clip : clipList) {
                    // Only type 7 clips on the main track are compared. Clips of other types never
                    // change smartMotion.
                    if (clip.getType() == 7) {
                        if (!mMotionRule.getPath().equals(clip.getInAnimation())) {
                            smartMotion = false;// 用户修改
                            break smartMotion;
                        }
                    }
                }
            }
        }
        boolean smartTransition = true;
        // When there is no project, or no smart transition id is stored for it, the block below is
        // skipped and smartTransition stays true. The same happens if the preset tree or the item
        // for that id cannot be found.
        String tanstitionId = mProject != null ? ProjectUtil.getProjectSmartTransition(mProject.getProjectId()) : null;
        if(!TextUtils.isEmpty(tanstitionId)){
            TreeNode transitionRecord = ResourceManager.getInstance().getTransitionModule().findResourceById("transition_internal_preset_a");
            GroupResourceEntry transitionRule = null;
            if (transitionRecord != null) {
                transitionRule = transitionRecord.getItemById(tanstitionId);
                if (transitionRule != null) {
                    List<ClipTransition> clipTransitions = nleSource.getTransitions();
                    for (ClipTransition transition : clipTransitions) {
                        // A transition flagged by getIsSmart, or one whose source path differs
                        // from the rule's path, marks the transitions as changed. The loop stops
                        // at the first such transition.
                        if (transition.getIsSmart() || !transitionRule.getPath().equals(transition.getSourcePath())) {
                            smartTransition = false;// 用户修改
                            break;
                        }
                    }
                }
            }

        }

        // 1：均未修改 2：运镜被修改 3：转场被修改 4：均被修改
        int targetCode = -1;
        // Example: motions still match (true) and one transition differs (false), which falls
        // through to the third branch and gives code 3.
        if (smartMotion && smartTransition) {
            targetCode = 1;
        } else if (!smartMotion && smartTransition) {
            targetCode = 2;
        } else if (smartMotion && !smartTransition) {
            targetCode = 3;
        } else {
            targetCode = 4;
        }
        // The code is returned as a string, so callers receive "1" to "4", or null from the early
        // return above.
        return targetCode + "";
    }
    /**
     * Collects the descriptions of type 2 and type 14 clips and serializes them with JsonUtils. It
     * returns null only when the data source has no clips at all. Clips that exist but include no
     * stickers give the JSON of an empty list.
     */
    public String getStickerDescJson() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> stickerClips = nleSource.getClips();
        if(stickerClips.isEmpty()){
            return null;
        }
        List<String> stickerDesList = new ArrayList<>();
        for(Clip stickerClip: stickerClips){
            if(stickerClip != null && (stickerClip.getType() == 2 || stickerClip.getType() == 14)){
                String stickerDes = stickerClip.getDes();
                stickerDesList.add(stickerDes);
            }
        }
        return JsonUtils.toJson(stickerDesList);
    }
    /**
     * Uses the same type 2/14 selection as getStickerDescJson, so it equals the size of that list.
     */
    public int getStickerCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> stickerClips = nleSource.getClips();
        if(stickerClips.isEmpty()){
            return 0;
        }
        int stickerCount = 0;
        for(Clip stickerClip: stickerClips){
            if(stickerClip != null && (stickerClip.getType() == 2 || stickerClip.getType() == 14)){
                stickerCount = stickerCount + 1;
            }
        }
        return stickerCount;
    }
    /**
     * Counts MediaClips of type 1 or 9 whose path contains the resource directory's "samples"
     * folder. The match is a substring test, so the folder may appear anywhere in the path.
     */
    public int getSampleClipCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoTracks = nleSource.getClips();
        if (videoTracks.isEmpty()) {
            return 0;
        }
        int sampleClipCount = 0;
        for (Clip clip : videoTracks) {
            if(clip instanceof MediaClip && (clip.getType() == 9 || clip.getType() == 1)){
                String path = clip.getPath();
                String samplePath =  StoragePaths.getResourceDir().getAbsolutePath() + File.separator + "samples";
                if(path.contains(samplePath)){
                    sampleClipCount = sampleClipCount + 1;
                }
            }
        }
        return sampleClipCount;
    }
    /**
     * Counts type 5 clips across all tracks.
     */
    public int getTextClipCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoTracks = nleSource.getClips();
        if(videoTracks.isEmpty()){
            return 0;
        }
        int textClipCount = 0;
        for(Clip textClip : videoTracks){
            if(textClip != null && textClip.getType() == 5){
                textClipCount = textClipCount + 1;
            }
        }
        return textClipCount;
    }
    /**
     * Identifies text by class (TextClip) rather than by type code. It counts the text clips that
     * have a non-empty style path.
     */
    public int getTextStyleCount() {
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        List<Clip> textClips = nleSource.getClips();
        if (textClips.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Clip clip : textClips) {
            if (!(clip instanceof TextClip)) {
                continue;
            }
            String textStylePath = ((TextClip) clip).getTextStylePath();
            if (TextUtils.isEmpty(textStylePath)) {
                continue;
            }
            count = count + 1;
        }
        return count;
    }
    /**
     * Collects the descriptions of type 12 clips as JSON. It returns null when there are no clips
     * at all, and the JSON of an empty list when none are type 12.
     */
    public String getSubtitleDescJson() {
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        List<Clip> subtitleClips = nleSource.getClips();
        if (subtitleClips.isEmpty()) {
            return null;
        }
        List<String> subtitleDesList = new ArrayList<>();
        for (Clip clip : subtitleClips) {
            if (clip == null || !(clip.getType() == 12)) {
                continue;
            }
            String des = clip.getDes();
            subtitleDesList.add(des);
        }
        return JsonUtils.toJson(subtitleDesList);
    }
    /**
     * Uses the same type 12 test as getSubtitleDescJson and getSubtitleBucket.
     */
    public int getSubtitleCount(){
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        List<Clip> subtitleClips = nleSource.getClips();
        if(subtitleClips.isEmpty()){
            return 0;
        }
        int subtitleCount = 0;
        for(Clip clip : subtitleClips){
            if(clip == null || !(clip.getType() == 12)){
                continue;
            }
            subtitleCount = subtitleCount + 1;
        }
        return subtitleCount;
    }
    /**
     * Counts type 12 clips and maps the count to a label. It returns null when the clip list is
     * empty and "0" when clips exist but none are subtitles. Examples: 12 gives "10-15" and 16
     * gives "15+".
     */
    public String getSubtitleBucket(){
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        List<Clip> subtitleClips = nleSource.getClips();
        if(subtitleClips.isEmpty()){
            return null;
        }
        int subtitleCount = 0;
        for(Clip clip : subtitleClips){
            if(clip == null || !(clip.getType() == 12)){
                continue;
            }
            subtitleCount = subtitleCount + 1;
        }
        if(subtitleCount == 0){
            return "0";
        }
        if(subtitleCount == 1){
            return "1";
        }
        if(subtitleCount <= 5){
            return "2-5";
        }
        if(subtitleCount <= 10){
            return "6-10";
        }
        if(subtitleCount <= 15){
            return "10-15";
        }

        return "15+";
    }
    /**
     * Returns at the first type 4 clip found, so only that clip decides the answer and later audio
     * clips are never examined. Example: if the first audio path lies under the original music
     * directory, the result is "original" even when a later one does not. With no type 4 clip at
     * all, the result is "none".
     */
    public String getOriginalMaterialFlag() {
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        List<Clip> audioClips = nleSource.getClips();
        if (audioClips.isEmpty()) {
            return "none";
        }

        String originMusicPath = StoragePaths.getOriginalMusicDir().getPath();
        for (Clip clip : audioClips) {
            if (clip != null && clip.getType() == 4) {
                if(clip.getPath().contains(originMusicPath)){
                    return "original";
                }else{
                    return "extra";
                }
            }
        }

        return "none";
    }
    /**
     * Joins transition bury points into a brace-wrapped string. It returns "" for a null or empty
     * transition list. The comma is placed by index: every non-null entry after index 0 is
     * preceded by one.
     */
    public String getTransitionBuryPoints() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();

        List<ClipTransition> transitions = nleSource.getTransitions();

        if (CollectionUtils.isEmpty(transitions)) {
            return "";
        }

        StringBuilder buryPointsBuilder = new StringBuilder();

        buryPointsBuilder.append("{");

        for (int i = 0; i < transitions.size(); i++) {
            ClipTransition clipTransition = transitions.get(i);

            if (clipTransition != null) {
                if (i != 0) {
                    buryPointsBuilder.append(",");
                }

                String buryPoint = clipTransition.getBuryPoint();

                buryPointsBuilder.append(buryPoint);
            }
        }
        buryPointsBuilder.append("}");

        return buryPointsBuilder.toString();
    }

    /**
     * Reads the count from getTransitionCount rather than from the transition list. Zero or
     * negative counts give "0". Example: 7 transitions give "6-10", and 16 give "15+".
     */
    public String getTransitionBucket(){
        NonLinearEditingDataSource nleSource = EditorManager.getEditManager().getDataSource();
        int transitionsCount = nleSource.getTransitionCount();
        if(transitionsCount <= 0){
            return "0";
        }
        if(transitionsCount == 1){
            return "1";
        }
        if(transitionsCount <= 5){
            return "2-5";
        }
        if(transitionsCount <= 10){
            return "6-10";
        }
        if(transitionsCount <= 15){
            return "10-15";
        }

        return "15+";
    }
    /**
     * The only query in this class that checks the data source for null before using it. It
     * returns 0 in that case and otherwise counts type 1 clips.
     */
    public int getVideoClipCount(){

        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        if(nleSource == null){
            return 0;
        }

        List<Clip> effectClips = EditorManager.getEditManager().getDataSource().getClips();
        if(effectClips.isEmpty()){
            return 0;
        }

        int videoClipCount = 0;

        for(int i = 0; i < effectClips.size(); i++){
            Clip clip = effectClips.get(i);
            if(clip != null && clip.getType() == 1){
                videoClipCount = videoClipCount + 1;
            }
        }

        return videoClipCount;
    }
    /**
     * Sends two events per export: trackAction with a label ending in "pro" or "non_pro", and
     * reportAction with the bare source name. Any fromType not listed falls into the default
     * "project_script" pair. Example: fromType 12 with isPro false tracks "system non_pro" and
     * reports "system".
     */
    public void reportExportSuccess(int fromType, boolean isPro) {
        String proValue = "non_pro";
        if (isPro) {
            proValue = "pro";
        }
        switch (fromType) {
            case 1:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "project_new " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "new_project");
                break;
            case 5:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "pip_edit " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "pip_edit");
                break;
            case 9:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "store " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "store");
                break;
            case 10:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "main_camera " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "main_camera");
                break;
            case 11:
            // Three source codes share the "system" label.
            case 12:
            case 13:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "system " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "system");
                break;
            case 16:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "help " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "help");
                break;
            case 18:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "scrip_preset " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "scrip_preset");
                break;
            case 1101:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "effect " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "effect");
                break;
            case 1102:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "speed " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "speed");
                break;
            case 1103:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "pip " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "pip");
                break;
            case 1104:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "picture " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "picture");
                break;
            case 50:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "theme " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "theme");
                break;
            // Java requires distinct constant case labels, so ThemeActivity.FROM_TYPE cannot equal
            // 50 or any other code listed here. Both the 50 case and this case report "theme".
            case ThemeActivity.FROM_TYPE:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "theme " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "theme");
                break;

            case 1106://Text_template
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "text_template " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "text_template");
                break;
            default:
                TrackEventUtils.trackAction("Export_Data", "project_export_suc", "project_script " + proValue);
                TrackEventUtils.reportAction("export_data", "project_export_suc", "project_script");
                break;

        }
    }
    /**
     * Emits one material_export event per used resource in the edit. For each clip it may report a
     * progress image, a font and a text style, a sticker, effect, audio, filter or subtitle
     * material, its motions, and stock video. Transitions are reported after all clips. Returning
     * early on an empty clip list also means no transition events are sent in that case.
     */
    public void reportClipMaterials(){
        final NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> audioTracks = nleSource.getClips();
        if(audioTracks.isEmpty()){
            return;
        }
        for(Clip clip : audioTracks){
            // Clips at level -9998, -9999 or 9999 produce no events at all, including no motion
            // events.
            if( clip == null || (clip.getLevel() == -9998 || clip.getLevel() == -9999)){
                continue;
            }
            if(clip.getLevel() == 9999){
                continue;
            }
            // This event puts the boolean from getMaterialPro directly into is_pro_material. The
            // other events here convert it to 1 or 0.
            if(clip instanceof ProgressClip && !TextUtils.isEmpty(((ProgressClip) clip).getThumbnailPath())){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("material_unique_id",clip.getMaterialGroupId());
                    jsonObject.put("material_name",clip.getMaterialName());
                    jsonObject.put("material_type","progress_image");
                    jsonObject.put("element_unique_id",clip.getMaterialId());
                    jsonObject.put("is_pro_material",clip.getMaterialPro());
                    TrackEventUtils.trackEvent("material_export",jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Type 5 clips are cast to TextClip without an instanceof check, so every type 5 clip
            // is expected to be a TextClip. A font event is always sent, and a second text style
            // event is sent only when a style path is set.
            if(clip.getType() == 5){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("material_unique_id","");
                    jsonObject.put("material_name","");
                    jsonObject.put("material_type","font");
                    jsonObject.put("element_unique_id",((TextClip) clip).getFontName());
                    jsonObject.put("is_pro_material",0);
                    TrackEventUtils.logJsonEvent("material_export",jsonObject.toString());
                    TrackEventUtils.trackEvent("material_export",jsonObject);
                    String textStylePath = ((TextClip) clip).getTextStylePath();
                    if (!TextUtils.isEmpty(textStylePath)) {
                        JSONObject styleObject = new JSONObject();
                        styleObject.put("material_unique_id",clip.getMaterialGroupId());
                        styleObject.put("material_name",clip.getMaterialName());
                        styleObject.put("material_type","text_color_print");
                        styleObject.put("element_unique_id",clip.getMaterialId());
                        styleObject.put("is_pro_material",clip.getMaterialPro() ? 1 : 0);
                        TrackEventUtils.logJsonEvent("material_export",styleObject.toString());
                        TrackEventUtils.trackEvent("material_export",styleObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // These three values start fresh for every clip. If materialTypeValue is still empty
            // after the switch, the block at 936 sends nothing for this clip.
            EffectClip effectClip = null;
            String materialTypeValue = "";
            boolean transform = false;
            // Stickers and effects set transform, which makes their event wait for a database
            // lookup. Filters and subtitles are sent immediately. Types not listed here leave
            // materialTypeValue empty.
            switch (clip.getType()){
                case 14:
                case 2:
                    materialTypeValue = "sticker";
                    transform = true;
                    break;
                case 3:
                case 13:
                    materialTypeValue = "effect";
                    transform = true;
                    break;
                case 4:
                    int materialType = clip.getMaterialType();
                    // The clip's bury point serves as the music scene. Each material type except 3
                    // supplies a default when it is empty. Example: material type 0 with an empty
                    // bury point reports scene "download".
                    String musicScene = clip.getBuryPoint();
                    if(materialType == 2){
                        if(TextUtils.isEmpty(musicScene)){
                            musicScene = "effect";
                        }
                        materialTypeValue = "audio_effect";
                    }else if(materialType == 0){
                        if(TextUtils.isEmpty(musicScene)){
                            musicScene = "download";
                        }
                        materialTypeValue = "audio_music";
                    }else if(materialType == 3){
                        // Recordings get no default scene. A recording without a bury point
                        // therefore sends no audio_music_export event, but it still gets the
                        // audio_record material event below.
                        materialTypeValue = "audio_record";
                    }else if(materialType == 4){
                        if(TextUtils.isEmpty(musicScene)){
                            musicScene = "extract";
                        }
                        materialTypeValue = "audio_extract";
                    }else{
                        materialTypeValue = "audio_local";
                        if(TextUtils.isEmpty(musicScene)){
                            musicScene = "local";
                        }
                    }
                    if(!TextUtils.isEmpty(musicScene)){
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("music_id",clip.getMaterialId());
                            jsonObject.put("music_name",clip.getDes());
                            jsonObject.put("music_scene",musicScene);
                            jsonObject.put("is_pro_music",clip.getMaterialPro() ? 1 : 0);
                            TrackEventUtils.trackEvent("audio_music_export",jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                case 7:
                case 9:
                case 16:
                    // Types 1, 7, 9 and 16 are cast to MediaClip. They report only when their
                    // attached filter is type 6, and then the filter's own identifiers fill the
                    // event. Without such a filter nothing is sent for this switch.
                    effectClip = ((MediaClip)clip).getFilter();
                    if(effectClip != null && effectClip.getType() == 6){
                        materialTypeValue = "filter";
                    }
                    transform = false;
                    break;
                case 6:
                    materialTypeValue = "filter";
                    transform = false;
                    break;
                case 12:
                    materialTypeValue = "subtitle";
                    transform = false;
                    break;
            }
            // Sends the event built from the switch result. It uses the filter's fields when one
            // was found and the clip's own fields otherwise. Any exception while building or
            // sending is printed and the loop goes on with the next clip.
            if(!TextUtils.isEmpty(materialTypeValue)){
                try {
                    JSONObject jsonObject = new JSONObject();
                    String materialUniqueId = "";
                    if(effectClip != null){
                        materialUniqueId = effectClip.getMaterialGroupId();
                        jsonObject.put("element_unique_id",effectClip.getMaterialId());
                        jsonObject.put("material_name",effectClip.getMaterialName());
                        jsonObject.put("material_type",materialTypeValue);
                        jsonObject.put("is_pro_material",effectClip.getMaterialPro() ? 1 : 0);
                    }else{
                        materialUniqueId = clip.getMaterialGroupId();
                        jsonObject.put("element_unique_id",clip.getMaterialId());
                        jsonObject.put("material_name",clip.getMaterialName());
                        jsonObject.put("material_type",materialTypeValue);
                        jsonObject.put("is_pro_material",clip.getMaterialPro() ? 1 : 0);
                    }
                    jsonObject.put("material_unique_id",materialUniqueId);
                    if(transform){
                        // The lambda can only capture effectively final variables, hence the copy.
                        // Each clip gets its own jsonObject, so the asynchronous callbacks never
                        // share one object.
                        String finalMaterialUniqueId = materialUniqueId;
                        // The tab lookup runs on the io scheduler and the report runs on the main
                        // scheduler. These events therefore arrive after this method has returned,
                        // and errors are printed by the subscriber.
                        Observable.<String>create(emitter -> emitMaterialQuery(clip,finalMaterialUniqueId,emitter))
                                .subscribeOn(Schedulers.io())
                                .observeOn(MainScheduler.getMainScheduler())
                                .doOnNext(materialTab -> reportMaterialTab(jsonObject,materialTab)).subscribe(materialTab -> { }, Throwable::printStackTrace);
                    }else{
                        TrackEventUtils.logJsonEvent("material_export",jsonObject.toString());
                        TrackEventUtils.trackEvent("material_export",jsonObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for every clip that passed the level checks, whatever its type.
            // reportClipMotion decides whether anything is sent.
            reportClipMotion(clip);
            // Type 1 and type 9 clips whose path contains the resource directory are reported as
            // stock video. This is a wider match than the "samples" folder used by
            // getSampleClipCount. The thumbnail path fills all three identifier fields.
            if(clip.getType() == 1 || clip.getType() == 9) {
                String sampleMaterialPathStart = StoragePaths.getResourceDir().getPath();
                String clipPath = clip.getPath();
                if (clipPath.contains(sampleMaterialPathStart)) {
                    ResourceItemInfo resourceItemInfo = ResourceManager.getInstance().findItemByPath(clipPath);
                    if (resourceItemInfo != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("material_unique_id", resourceItemInfo.getThumbnailPath());
                            jsonObject.put("element_unique_id", resourceItemInfo.getThumbnailPath());
                            jsonObject.put("material_name", resourceItemInfo.getThumbnailPath());
                            jsonObject.put("material_type", "stock_video");
                            jsonObject.put("is_pro_material", 0);
                            TrackEventUtils.trackEvent("material_export", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The transitions are read from a freshly fetched data source. Each non-null transition
        // sends one event built from its group key, material id, name and pro flag.
        NonLinearEditingDataSource nleSourceTransition =
                EditorManager.getEditManager().getDataSource();

        List<ClipTransition> transitions = nleSourceTransition.getTransitions();

        if (CollectionUtils.isEmpty(transitions)) {
            return;
        }

        for (int i = 0; i < transitions.size(); i++) {
            ClipTransition clipTransition = transitions.get(i);
            if (clipTransition != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("material_unique_id", clipTransition.getGroupOnlyKey());
                    jsonObject.put("element_unique_id", clipTransition.getMaterialId());
                    jsonObject.put("material_name", clipTransition.getMaterialName());
                    jsonObject.put("material_type", "transition");
                    jsonObject.put("is_pro_material", clipTransition.getMaterialPro() ? 1 : 0);
                    TrackEventUtils.logJsonEvent("material_export", jsonObject.toString());
                    TrackEventUtils.trackEvent("material_export", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Maps clip types 2 and 14 to 2 and every other type to 6, then reads the material tab for
     * that group id and type from the track DAO. It emits exactly one value and never calls
     * onComplete. It runs on the io scheduler chosen by reportClipMaterials.
     */
    public static void emitMaterialQuery(Clip clip, final String finalMaterialUniqueId, ObservableEmitter<String> emitter) throws Exception {
        int type = 6;
        if (clip.getType() == 2 || clip.getType() == 14) {
            type = 2;
        } else {
            type = 6;
        }
        String tab = AppDatabase.getInstance(AppContext.getInstance().getContext()).getTrackDao().getMaterialTab(finalMaterialUniqueId, type);
        emitter.onNext(tab);
    }
    /**
     * Adds material_tab to the object built by reportClipMaterials and sends it. The object is
     * changed in place, so the event carries all the earlier fields plus the tab.
     */
    public static void reportMaterialTab(JSONObject jsonObject,String materialTab) throws Exception {
        jsonObject.put("material_tab",materialTab);
        TrackEventUtils.logJsonEvent("material_export",jsonObject.toString());
        TrackEventUtils.trackEvent("material_export",jsonObject);
    }
    /**
     * The main-track level is tested first, so any main-track clip reports as clip_motion whatever
     * its type. Types 2/14, 5/12 and 9/16 map to sticker, text and pip motion. Other clips report
     * nothing. In, out and combined animations are checked one by one, so one clip can send up to
     * three events.
     */
    public final void reportClipMotion(Clip clip){
        String materialType = null;
        if(clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL){
            materialType = "clip_motion";
        }else if(clip.getType() == 2 || clip.getType() == 14){
            materialType = "sticker_motion";
        }else if(clip.getType() == 5 || clip.getType() == 12){
            materialType = "text_motion";
        }else if(clip.getType() == 9 || clip.getType() == 16){
            materialType = "pip_motion";
        }
        if(materialType != null){
            String inAnimationPath = clip.getInAnimation();
            if(MotionUtils.hasMotion(inAnimationPath)){
                reportAnimation(inAnimationPath,materialType);
            }
            inAnimationPath = clip.getOutAnimation();
            if(MotionUtils.hasMotion(inAnimationPath)){
                reportAnimation(inAnimationPath,materialType);
            }
            inAnimationPath = clip.getAnimation();
            if(MotionUtils.hasMotion(inAnimationPath)){
                reportAnimation(inAnimationPath,materialType);
            }
        }
    }
    /**
     * Expects exactly two entries, the id followed by the name. Anything else is ignored. The send
     * sits outside the try, so a JSONException would still send the partly filled object.
     */
    public void reportTheme(String[] infoForReport){
        if(infoForReport == null || infoForReport.length != 2){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("material_unique_id", infoForReport[0]);
            jsonObject.put("material_name", infoForReport[1]);
            jsonObject.put("material_type", "theme");
            jsonObject.put("is_pro_material", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackEventUtils.logJsonEvent("material_export", jsonObject.toString());
        TrackEventUtils.trackEvent("material_export", jsonObject);
    }
    /**
     * Any exception raised while building or checking the File is treated as the file not
     * existing.
     */
    public final boolean fileExists(String strFile) {
        try{
            File f = new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }
    /**
     * Broadcasts a media scanner request for the saved file and then records a project_save page
     * flow event. If the file is missing, nothing is broadcast and nothing is tracked.
     */
    public void notifyMediaScanner(Context context, String saveFilePath) {
        boolean fileExist = fileExists(saveFilePath);
        if (!fileExist) {
            return;
        }
        Intent mediaScannerIntent =
                new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");      //扫描文件
        File file=new File(saveFilePath);
        Uri contentUri=Uri.fromFile(file);
        mediaScannerIntent.setData(contentUri);
        context.sendBroadcast(mediaScannerIntent);
        TrackEventUtils.trackAction("page_flow", "Project_UI", "project_save");
        TrackEventUtils.reportAction("page_flow", "project_ui", "project_save");
    }
    /**
     * Always returns true. loadSoPaths returns the static list itself, so this assignment keeps
     * the same list object.
     */
    public boolean prepareSoPaths(){
        soPaths = loadSoPaths();
        return true;
    }
    /**
     * Looks up the animation resource by its path and does nothing when the lookup finds nothing.
     * Resources at level 2 are reported as pro (1) and all other levels as 0.
     */
    public final void reportAnimation(String inAnimation,final String materialType){
        try {
            LocalResource2 localResource2 = ResourceManager.getInstance().findAnimation(inAnimation);
            if(localResource2 != null){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("material_unique_id",localResource2.getGroupOnlyKey());
                jsonObject.put("material_name",localResource2.getName());
                jsonObject.put("material_type",materialType);
                jsonObject.put("element_unique_id",localResource2.getElementId());
                jsonObject.put("is_pro_material",localResource2.getLevel() == 2? 1 : 0);
                TrackEventUtils.logJsonEvent("material_export",jsonObject.toString());
                TrackEventUtils.trackEvent("material_export",jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * For each type 4 clip it adds the clip's description when the path starts with the resource
     * directory's "musics" folder, and "local" otherwise. The list keeps clip order and
     * duplicates. An empty clip list returns "" rather than JSON.
     */
    public String getMusicSourceJson(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> audioClips = nleSource.getClips();
        if(CollectionUtils.isEmpty(audioClips)){
            return "";
        }
        List<String> musicSourceList = new ArrayList<>(audioClips.size());
        String samplePath = StoragePaths.getResourceDir() + File.separator + "musics";
        String samplePathReal = StoragePaths.getResourceDir() + File.separator + "musics";
        for(Clip clip : audioClips){
            if(clip == null || clip.getType() != 4){
                continue;
            }
            if(clip.getPath().startsWith(samplePath) || clip.getPath().startsWith(samplePathReal)){
                musicSourceList.add(clip.getDes());
            }else{
                musicSourceList.add("local");
            }
        }
        return JsonUtils.toJson(musicSourceList);
    }
    /**
     * Counts type 4 clips whose material type is not 2. Together with getAudioEffectCount, which
     * counts material type 2, the two results add up to all non-null type 4 clips.
     */
    public int getMusicCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> audioClips = nleSource.getClips();
        if(audioClips.isEmpty()){
            return 0;
        }
        int musicClipCount = 0;
        for(Clip clip : audioClips){
            if(clip == null || !(clip.getType() == 4 && clip.getMaterialType() != 2)){
                continue;
            }
            musicClipCount = musicClipCount + 1;
        }
        return musicClipCount;
    }

    public String buildExportFileName(long projectDuration,long videoDuration,String format){
        // The cast applies before the division, so the long duration is narrowed to int first and
        // then divided into whole seconds. Example: 12500 gives 12.
        int videoDurationSeconds = (int) videoDuration / 1000;
        StringBuffer mPublishFileNameBuffer = new StringBuffer();
        String modelBrand = DeviceInfo.getBrand();
        String modelName = DeviceInfo.getModel();
        String modelVersion = DeviceInfo.getOsVersion();
        // Builds "<brand> <model>-V<os>-<project>s-<video>s" plus format with no separator, so
        // format must carry its own dot. projectDuration is written as passed and is not divided.
        // Example: 30, 12500 and ".mp4" give "...-30s-12s.mp4".
        mPublishFileNameBuffer.append(modelBrand).append(" ")
                .append(modelName).append("-V").append(modelVersion).append("-")
                .append(projectDuration).append("s").append("-").append(videoDurationSeconds).append("s").append(format);
        return mPublishFileNameBuffer.toString();
    }
    /**
     * Counts MediaClips on any track that carry chroma key info. Only the presence of the info is
     * checked, not its values.
     */
    public int getChromaKeyCount(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoTracks = nleSource.getClips();
        if(videoTracks.isEmpty()){
            return 0;
        }
        int chromaCount = 0;
        for(Clip chromaClip : videoTracks){
            if(chromaClip instanceof MediaClip && ((MediaClip) chromaClip).getChromaKeyInfo() != null){
                chromaCount = chromaCount + 1;
            }
        }
        return chromaCount;
    }
    /**
     * Counts animations, not clips: each clip adds one for each of its in, out and combined
     * motions. Type 5 goes to text, type 2 to sticker, and every other type to video, including
     * type 14. Example: a text clip with in and out motions adds 2 to the text total, which is
     * stored through setObmeVoCount.
     */
    public TrackMotionCount getMotionCounts(){
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> clips = nleSource.getClips();
        TrackMotionCount mTrackMotionCount = new TrackMotionCount();
        if (clips.isEmpty()) {
            return mTrackMotionCount;
        }

        int videoCount = 0;
        int stickerCount = 0;
        int textCount = 0;

        for (Clip it : clips) {
            boolean hasInMotion = MotionUtils.hasMotion(it.getInAnimation());
            boolean hasOutMotion = MotionUtils.hasMotion(it.getOutAnimation());
            boolean hasCombineMotion = MotionUtils.hasMotion(it.getAnimation());
            if (it.type == 5) {
                if (hasInMotion) {
                    textCount = textCount + 1;
                }
                if (hasOutMotion) {
                    textCount = textCount + 1;
                }
                if (hasCombineMotion) {
                    textCount = textCount + 1;
                }
            } else if (it.getType() == 2) {
                if (hasInMotion) {
                    stickerCount = stickerCount + 1;
                }
                if (hasOutMotion) {
                    stickerCount = stickerCount + 1;
                }
                if (hasCombineMotion) {
                    stickerCount = stickerCount + 1;
                }
            } else {
                if (hasInMotion) {
                    videoCount = videoCount + 1;
                }
                if (hasOutMotion) {
                    videoCount = videoCount + 1;
                }
                if (hasCombineMotion) {
                    videoCount = videoCount + 1;
                }
            }
        }
        mTrackMotionCount.setVideoMotionCount(videoCount);
        mTrackMotionCount.setStickerMotionCount(stickerCount);
        mTrackMotionCount.setObmeVoCount(textCount);
        return mTrackMotionCount;
    }
    /**
     * Refills the shared list from this process's /proc/<pid>/maps file. If the file is missing,
     * it logs the path and returns the cleared, empty list. Only entries under /data/app/ are
     * written to the log, but the returned list holds every .so path found.
     */
    public final List<String> loadSoPaths() {
        if(soPaths == null){
            soPaths = new ArrayList<>();
        }
        soPaths.clear();
        String path = "/proc/" + android.os.Process.myPid() + "/maps";
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            readSoPaths(file.getAbsolutePath());
        } else
            LogDispatcher.log("1718test","不存在[" + path + "]文件.");

        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < soPaths.size(); i++){
            if(soPaths.get(i).startsWith("/data/app/")){
                stringBuilder.append(soPaths.get(i) + "\n");
            }
        }
        LogDispatcher.log("1718test", stringBuilder.toString());
        return soPaths;
    }

    /**
     * 读取应用所有的so文件路径
     */
    public static void readSoPaths(String path) {
        // 读取文件的路径，从/proc/pid/maps中可以获得相应信息
        File txt = new File(path);
        // Each maps line ends with the mapped path, so the text from the first "/" to the end of a
        // line ending in ".so" is that path. A library mapped in several segments appears on
        // several lines and is added once per line. On an exception, the entries read so far stay
        // in soPaths.
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(txt));
            String s = null;
            while ((s = br.readLine()) != null) { // 一行一行的读取
                if (s.endsWith(".so")) { // 以".so"结尾的行
                    int index = s.indexOf("/"); // 从左边开始，读取第一个"/"开始的字符串
                    if (index != -1) {
                        String substring = s.substring(index);
                        soPaths.add(substring); // 添加到集合
                    }
                }
            }
            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * Each main-track MediaClip adds its speed map size minus 2. Maps with two or fewer entries
     * add nothing. Example: maps of sizes 5, 2 and 3 give 3 + 0 + 1 = 4.
     */
    public int getSpeedPointCount() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> videoClips = nleSource.getMainTrack().getClip();
        if (videoClips.isEmpty()) {
            return 0;
        }
        int speedPointCount = 0;
        for (Clip mainTrackClip: videoClips) {
            if (!(mainTrackClip instanceof MediaClip)) {
                continue;
            }

            MediaClip mediaClip = (MediaClip) mainTrackClip;
            java.util.Map<?, ?> speedSplitInfos = mediaClip.getSpeedList();
            if (speedSplitInfos == null) {
                continue;
            }

            if (speedSplitInfos.size() > 2) {
                int size = speedSplitInfos.size() - 2;
                speedPointCount = speedPointCount + size;
            }
        }
        return speedPointCount;
    }

    /**
     * Counts type 4 clips whose material type is 2, the same value that reportClipMaterials
     * reports as audio_effect.
     */
    public int getAudioEffectCount() {
        NonLinearEditingDataSource nleSource =
                EditorManager.getEditManager().getDataSource();
        List<Clip> audioClips = nleSource.getClips();
        if (audioClips.isEmpty()) {
            return 0;
        }
        int audioEffectCount = 0;
        for (Clip clip : audioClips) {
            if (clip != null && clip.getType() == 4 && clip.getMaterialType() == 2) {
                audioEffectCount = audioEffectCount + 1;
            }
        }
        return audioEffectCount;
    }

    /**
     *1:1 = 5004
     * 4:5 = 5005
     * 16:9 = 5006
     * 9:16 = 5007
     * 5:4 = 5009
     */
    public String getAspectRatioName(int aspectRatio){
        // Any code outside the five listed, such as 0, returns "origin".
        switch (aspectRatio){
            case 5004:
                return "1:1";
            case 5006:
                return "16:9";
            case 5007:
                return "9:16";
            case 5005:
                return "4:5";
            case 5009:
                return "5:4";
            default:
                return "origin";// 原始

        }
    }
}
