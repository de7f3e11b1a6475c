/*
 * Turns a theme template and the user's media into a saved editing project, and turns a saved
 * project back into editable theme state. parseTemplateJson reads the template's groups, blur
 * clip, music clip, transitions, virtual tracks and canvas into instance fields.
 * buildDataSourceInternal calls it first and then reads those fields. The build fills each group's
 * first clip with a media item, realigns that group's other clips, numbers clips by mid, loops the
 * music to the timeline's end, and writes clips, tracks and transitions into a
 * NonLinearEditingDataSource by reflection. The apply and save methods copy the theme file into
 * the project folder, build the data source, derive a music ClipInfo from it, store the theme
 * fields on the Project and save it. The Observable factories wrap project lookup, media import,
 * theme unpacking or download, and rebuilding a ThemeEditContext.
 */
package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.text.TextUtils;

import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.project.ProjectUtil;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;
import app.asset.AssetCopier;
import app.timeline.volume.VolumeUtils;
import common.FileHelper;
import app.config.StoragePaths;
import app.resource3.ResourceManager;
import app.util2.LocalProjectManager;
import app.util2.TimeUtils;
import app.media3.EditorManager;
import app.core.FileUtils;
import app.media4.MediaImporter;
import app.theme.ClipInfo;
import app.theme.ThemeBundle;
import app.theme.ThemeEditContext;
import app.edit.presenter.EditPresenter;
import download.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeTemplateLoader extends EditPresenter {
   /**
    * Canvas JSON taken from the template's "mCanvas" key. It is kept across builds until a parse
    * runs with from set to true, or until the field is null or empty.
    */
   public JSONObject canvasJson;
   /**
    * Clips from "headGroup". Element 0 is the head placeholder, which receives the first media
    * item. The other elements are children whose timing is measured against it.
    */
   public List<Clip> headClips;
   /**
    * Clips from "footGroup". Element 0 is the foot placeholder, which receives the last media
    * item. The other elements are children positioned relative to the template's foot start.
    */
   public List<Clip> footClips;
   /**
    * Holds at most one clip, deserialized from the template's "blurClip" object.
    */
   public List<Clip> blurClips;
   /**
    * Holds at most one clip, deserialized from the template's "musicClip" object. A build copies
    * it repeatedly until the copies reach the timeline's end.
    */
   public List<Clip> musicClips;
   /**
    * One inner list per body group. Each group's first clip takes one middle media item, and the
    * group's other clips are laid out relative to it.
    */
   public List<List<Clip>> bodyGroups;
   /**
    * Raw "mVirtualTracks" JSON from the template. Each build turns every element into a Track.
    */
   public JSONArray virtualTracks;
   /**
    * Mids of the main-track clips from the last build.
    */
   public LinkedList<Integer> mids = new LinkedList<>();

   /**
    * Template transitions, kept only when the file named by their mSourcePath exists. They supply
    * both the clip-id pairings and the fallback patterns used for new transitions.
    */
   public List<ClipTransition> transitions;

   /**
    * Emits the looked-up project once and never calls onComplete.
    */
   public Observable<Project> observeProject(String projectId) {
      return Observable.create(emitter -> emitProject(projectId, emitter));
   }

   /**
    * Emits the same list it was given, whether or not the import succeeded.
    */
   public Observable<List<MediaResourceInfo>> observeMediaSave(List<MediaResourceInfo> mediaInfos) {
      return Observable.create(emitter -> saveMediaList(mediaInfos, emitter));
   }

   /**
    * Looks the project up by id and emits it as the only value. The emitter is never completed.
    */
   public static void emitProject(String projectId, ObservableEmitter<Project> emitter) throws Exception {
      Project project = LocalProjectManager.getInstance().getProjectById(projectId);
      emitter.onNext(project);
   }

   /**
    * An import failure is printed and swallowed. The caller always gets its own list back and
    * cannot tell whether the import failed.
    */
   public static void saveMediaList(List<MediaResourceInfo> mediaInfos, ObservableEmitter<List<MediaResourceInfo>> emitter) throws Exception {
      try {
         MediaImporter.getDefault().importWithDefaultType(mediaInfos);
      } catch (Exception e) {
         e.printStackTrace();
      }
      emitter.onNext(mediaInfos);
   }

   /**
    * Rebuilds the project from its media with from set to true, so the template is parsed again
    * from the copied file. No music replacement and no texts are passed. buildMusicInfo must run
    * before copyThemeInfo, because copyThemeInfo reads theme.music. mediaInfos needs at least one
    * item: an empty list makes the build return null, and buildMusicInfo then reads clips from
    * that null data source.
    */
   public ThemeEditContext applyThemeFromMedia(Project project, List<MediaResourceInfo> mediaInfos, ThemeDownloadObserver theme) {
      // The theme file is copied into the project folder as <projectId>.theme. The build then
      // reads the template from this copy.
      String projectPath = StoragePaths.getProjectPath() + File.separator + project.getProjectId();
      String themeFilePath = projectPath + File.separator + project.getProjectId() + ".theme";
      FileUtils.copyFile(theme.resourcePath, themeFilePath);
      NonLinearEditingDataSource dataSource = buildDataSource(true, themeFilePath, null, mediaInfos, null);
      ClipInfo clip = buildMusicInfo(dataSource);
      clip.name = theme.themeName;
      clip.cover = theme.coverPath;
      theme.music = clip;
      copyThemeInfo(project, theme);
      project.setDataSource(dataSource);
      project.setModifyTime(System.currentTimeMillis());
      ProjectUtil.saveProjectAndDataSource(projectPath, project, true);
      ThemeEditContext themeEditContext = new ThemeEditContext();
      themeEditContext.project = project;
      // The context gets a clone of the theme, while the theme passed in keeps the new music
      // ClipInfo.
      themeEditContext.theme = theme.clone();
      return themeEditContext;
   }

   /**
    * Same flow as applyThemeFromMedia, with three differences. from is false, so template fields
    * from an earlier parse on this instance are reused and only null fields are parsed again. clip
    * can replace the theme music. themeBundles supply the texts for text clips in timeline order.
    */
   public ThemeEditContext applyThemeToProject(Project project, List<MediaResourceInfo> mediaInfos, ThemeDownloadObserver theme, ClipInfo clip, List<ThemeBundle> themeBundles) {
      String projectPath = StoragePaths.getProjectPath() + File.separator + project.getProjectId();
      String themeFilePath = projectPath + File.separator + project.getProjectId() + ".theme";
      FileUtils.copyFile(theme.resourcePath, themeFilePath);
      NonLinearEditingDataSource dataSource = buildDataSource(false, themeFilePath, clip, mediaInfos, themeBundles);
      ClipInfo themeClip = buildMusicInfo(dataSource);
      themeClip.name = theme.themeName;
      themeClip.cover = theme.coverPath;
      theme.music = themeClip;
      copyThemeInfo(project, theme);
      project.setDataSource(dataSource);
      project.setModifyTime(System.currentTimeMillis());
      ProjectUtil.saveProjectAndDataSource(projectPath, project, true);

      ThemeEditContext themeEditContext = new ThemeEditContext();
      themeEditContext.project = project;
      themeEditContext.theme = theme.clone();

      return themeEditContext;
   }

   /**
    * theme.music must already be set, or the music getters here throw. The theme's defaultText is
    * stored as the group slug. The music name is the theme name, not the name on the music clip.
    */
   public void copyThemeInfo(Project project, ThemeDownloadObserver theme) {
      project.setThemeId(theme.themeId);
      project.setThemeGroupSlug(theme.defaultText);
      project.setThemeName(theme.themeName);
      project.setThemePath(theme.resourcePath);
      project.setThemeMusicName(theme.themeName);
      project.setThemeMusicPath(theme.music.path);
      project.setThemeMusicCover(theme.music.cover);
      project.setThemeMusicTrimStartTime(theme.music.startUs);
      project.setThemeMusicTrimEndTime(theme.music.endUs);
      project.setThemeMusicDuration(theme.music.duration);
   }

   /**
    * Example: trim range 10..10 gives 0 and is false; 10..11 gives 1 and is true. Callers drop
    * copied clips that fail this test.
    */
   public final boolean hasPositiveLength(Clip clip) {
      return clip.getTrimRange().mEnd - clip.getTrimRange().mStart > 0;
   }

   /**
    * Wraps the checked JSON and reflection exceptions of the build in a RuntimeException. Returns
    * null when mediaInfos is null or empty.
    */
   public NonLinearEditingDataSource buildDataSource(boolean from, String themeFilePath, ClipInfo clip, List<MediaResourceInfo> mediaInfos, List<ThemeBundle> themeBundles) {
      NonLinearEditingDataSource dataSource = null;
      try {
         dataSource = buildDataSourceInternal(from, themeFilePath, clip, mediaInfos, themeBundles);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
      return dataSource;
   }


   /**
    * The number and kind of media items choose the layout. A single item of type 2 fills only the
    * head group. One or two other items fill the head and the foot. Three or more fill the head,
    * repeat the body groups over the middle items, and end with the foot. After the layout the
    * method numbers clips by mid, stretches the blur clip, loops the music and sets the texts. It
    * then writes clips, virtual tracks and transitions into the data source's private fields.
    */
   public final NonLinearEditingDataSource buildDataSourceInternal(boolean from, String themeFilePath, ClipInfo clip, List<MediaResourceInfo> mediaInfos, List<ThemeBundle> themeBundles) throws JSONException, IllegalAccessException, NoSuchFieldException, InstantiationException, NoSuchMethodException, InvocationTargetException {
      // Null or empty media ends the build early with no data source.
      if (CollectionUtils.isEmpty(mediaInfos)) {
         return null;
      }
      NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
      File themeFile = new File(themeFilePath);
      String data = FileHelper.readText(themeFile);
      JSONObject obj = new JSONObject(data);
      // Fills the template fields that the rest of this method reads. With from set to false,
      // fields left by an earlier parse stay as they are.
      parseTemplateJson(obj, from);
      // Restarts the clip mid counter at 1 for this build. Each copy below then has its mid
      // overwritten, either with the template's mid or with a marker (-1 or -2) that is replaced
      // with a fresh number later.
      ClipIdHelper.getInstance().initMid(ClipIdHelper.TYPE_CLIP_MID, 1);
      ClipFactory factory = new ClipFactory(ClipIdHelper.getInstance());
      List<Clip> copyHeadClips = new ArrayList<>();
      List<Clip> copyBodyClips = new ArrayList<>();
      List<Clip> copyFootClips = new ArrayList<>();
      List<Clip> clips = new ArrayList<>();
      List<Clip> copyBlurClips = new ArrayList<>();
      List<Clip> copyMusicClip = new ArrayList<>();
      // Template mids that survive into the output. Their maximum is the base for every freshly
      // assigned mid, so new mids cannot collide with kept ones.
      List<Integer> mids = new ArrayList<>();
      int maxMid = -1;
      long start = 0;
      // Mids of main-track clips in timeline order: head first, then body, then foot. These drive
      // the transition pairing and are copied into this.mids at the end.
      LinkedList<Integer> mainMid = new LinkedList<>();
      // The blur clip keeps its template mid. Its trim end is set further down, once the
      // timeline's end is known.
      if (!CollectionUtils.isEmpty(blurClips)) {
         Clip  blurClip = factory.copyClip(blurClips.get(0));
         blurClip.setMid(blurClips.get(0).getMid());
         mids.add(blurClip.getMid());
         copyBlurClips.add(blurClip);
      }
      // A replacement without a track (no music chosen) leaves the theme's music out.
      if (!CollectionUtils.isEmpty(musicClips) && (clip == null || clip.enabled || !TextUtils.isEmpty(clip.path))) {
         Clip  musicClip = factory.copyClip(musicClips.get(0));
         musicClip.setPosition(0);
         musicClip.setMid(musicClips.get(0).getMid());
         // A replacement that is not enabled is the user's own song. Its start, end and duration
         // are converted from microseconds to frames at the app frame rate. The content range then
         // covers the whole song from 0, and the trim range covers the chosen part.
         if (clip != null && !clip.enabled) {
            int timeBase = AppContext.getInstance().getFrameRate();
            musicClip.setPath(clip.path);
            musicClip.setDes(clip.name);
            long startTime = TimeUtils.usToFrames(clip.startUs, timeBase);
            long endTime = TimeUtils.usToFrames(clip.endUs, timeBase);
            long duration = TimeUtils.usToFrames(clip.duration, timeBase);
            musicClip.setContentRange(new TimeRange(0, duration));
            musicClip.setTrimRange(new TimeRange(startTime, endTime));
         }
         copyMusicClip.add(musicClip);
      }
      // The single-video case. The whole video goes into the head placeholder, and the foot and
      // body groups contribute no placeholders.
      if (mediaInfos.size() == 1 && mediaInfos.get(0).type == 2) {
         MediaResourceInfo videoInfo = mediaInfos.get(0);

         if (!CollectionUtils.isEmpty(headClips)) {
            Clip headClip = factory.copyClip(headClips.get(0));
            headClip.setMid(headClips.get(0).getMid());
            // The placeholder is forced onto the main track and set to type 7 before
            // applyMediaInfo runs. applyMediaInfo switches it to 1 for a video, which is what the
            // type 1 check below tests.
            headClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
            headClip.type = 7;
            mids.add(headClip.getMid());
            // The template's head length, read before the media replaces it. If the video makes
            // the head longer than this, foot children are pulled into the head further down.
            long headTrimDuration = headClip.getTrimLength();
            long headPosition = headClip.getPosition();
            MediaClip mediaHeadClip = (MediaClip) headClip;
            applyMediaInfo(videoInfo, mediaHeadClip);
            headClip.setPosition(0);
            copyHeadClips.add(headClip);
            if (headClip.type == 1) {
               mediaHeadClip.setIsIgnoreBlur(true);
            }
            // Children keep their template positions in this branch, and none is skipped for its
            // level or start. Linked types 9 and 16 are realigned by adjustLinkedClip. Any other
            // child is shortened so it does not end after the head. Example: head ends at 300 and
            // a child at 250 with length 80 ends at 330, so inc is -30 and its trim end moves back
            // 30 frames.
            for (int i = 1; i < headClips.size(); i++) {
               Clip copyChild = factory.copyClip(headClips.get(i));
               if (copyChild.getType() == 9 || copyChild.getType() == 16) {
                  adjustLinkedClip(copyChild, headClip);
               }else {
                  copyChild.setMid(headClips.get(i).getMid());
                  long value = headClip.getPosition() + headClip.getTrimLength();
                  long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                  long inc = value - value1;
                  if (inc > 0) {
                     inc = 0;
                  }
                  copyChild.getTrimRange().mEnd += inc;
                  if (hasPositiveLength(copyChild)) {
                     mids.add(copyChild.getMid());
                  }
               }

               if (hasPositiveLength(copyChild)) {
                  copyHeadClips.add(copyChild);
               }
            }
            // The video runs past the template head, so foot children fill the extra time. Each
            // child is placed at headTrimDuration plus its offset from the template foot start.
            // Example: head length 150, foot at 900 and child at 930 gives position 180. Linked
            // children and those starting at or after the head's new end are skipped.
            if (headClip.getTrimLength() > headTrimDuration) {
               if (!CollectionUtils.isEmpty(footClips)) {
                  long footPosition = footClips.get(0).getPosition();
                  for (int i = 1; i < footClips.size(); i++) {
                     Clip copyChild = factory.copyClip(footClips.get(i));
                     copyChild.setMid(footClips.get(i).getMid());
                     long position = headTrimDuration + (copyChild.getPosition() - footPosition);
                     if (copyChild.getType() == 9 || copyChild.getType() == 16) {
                        continue;
                     }
                     if (position >= headClip.getTrimLength()) {
                        continue;
                     }
                     copyChild.setPosition(position);
                     //确保clip的end和head的end对齐
                     long value = headClip.getTrimLength() - position - copyChild.getTrimLength();
                     // A child that already ends at or before the head's end keeps its length.
                     // Only overruns are cut.
                     if (value >= 0) {
                        value = 0;
                     }
                     copyChild.getTrimRange().mEnd += value;
                     if (hasPositiveLength(copyChild)) {
                        copyHeadClips.add(copyChild);
                        mids.add(copyChild.getMid());
                     }
                  }
               }
            }
            // Clips marked -1 get consecutive numbers above the highest kept mid, in list order. A
            // text template clip (type 12) also renumbers its inner text items through
            // resetTextListMid, which returns the new highest mid.
            maxMid = findMaxMid(mids);
            for (Clip c : copyHeadClips) {
               if (c.getMid() == -1) {
                  maxMid = maxMid + 1;
                  c.setMid(maxMid);
               }
               if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                  mainMid.add(c.getMid());
               }
               if (c.getType() == 12) {
                  TextTemplateClip tc = (TextTemplateClip) c;
                  maxMid = tc.resetTextListMid(maxMid);
               }
            }
         } else {
            // With no head group, no clip is laid out for the video.
            maxMid = 0;
         }
      } else if (mediaInfos.size() <= 2) {
         MediaResourceInfo headVideoInfo;
         MediaResourceInfo footVideoInfo;
         if (mediaInfos.size() == 1) {
            headVideoInfo = mediaInfos.get(0);
            footVideoInfo = mediaInfos.get(0);
         } else {
            headVideoInfo = mediaInfos.get(0);
            footVideoInfo = mediaInfos.get(1);
         }
         if (!CollectionUtils.isEmpty(headClips)) {
            Clip headClip = factory.copyClip(headClips.get(0));

            headClip.setMid(headClips.get(0).getMid());
            headClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
            headClip.type = 7;
            //保存第一段素材分配给首段片段的trimDuration和position

            long headTrimDuration = headClip.getTrimLength();
            long headPosition = headClip.getPosition();// 记录主track上第一个片段的position
            mids.add(headClip.getMid());
            //设置headVideoInfo对应clip的trim，content等信息
            MediaClip mediaHeadClip = (MediaClip) headClip;
            applyMediaInfo(headVideoInfo, mediaHeadClip);

            headClip.setPosition(0);
            copyHeadClips.add(headClip);
            // The head's end on the timeline. The foot placeholder is placed here so the two abut.
            start = headClip.getPosition() + headClip.getTrimLength();
            if (headClip.type == 1) {
               mediaHeadClip.setIsIgnoreBlur(true);
            }
            for (int i = 1; i < headClips.size(); i++) {
               Clip copyChild = factory.copyClip(headClips.get(i));
               // Children on the main track, and children starting at or after the template head's
               // end, are dropped. The children that remain keep their template positions.
               if (copyChild.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL ||
                       copyChild.getPosition() >= headTrimDuration + headPosition) {
                  continue;
               }
               if (copyChild.getType() == 9 || copyChild.getType() == 16){
                  adjustLinkedClip(copyChild, headClip);
               }else {
                  long value = headClip.getPosition() + headClip.getTrimLength();
                  long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                  long inc = value - value1;
                  if (inc > 0) {
                     inc = 0;
                  }
                  copyChild.setMid(headClips.get(i).getMid());
                  copyChild.getTrimRange().mEnd += inc;
                  if (hasPositiveLength(copyChild)) {
                     mids.add(copyChild.getMid());
                  }
               }

               if (hasPositiveLength(copyChild)) {
                  copyHeadClips.add(copyChild);
               }
            }
         }

         if (!CollectionUtils.isEmpty(footClips)) {
            Clip footClip = factory.copyClip(footClips.get(0));
            footClip.setMid(footClips.get(0).getMid());
            footClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
            footClip.type = 7;
            // The template's foot position and length, read before the media replaces them.
            // Children that start at or after the template foot's end are dropped.
            long footPosition = footClip.getPosition();
            long footTrimLength = footClip.getTrimLength();
            mids.add(footClip.getMid());
            MediaClip mediaFootClip = (MediaClip) footClip;
            applyMediaInfo(footVideoInfo, mediaFootClip);
            footClip.setPosition(start);
            copyFootClips.add(footClip);
            if (footClip.type == 1) {
               mediaFootClip.setIsIgnoreBlur(true);
            }
            for (int i = 1; i < footClips.size(); i++) {
               Clip copyChild = factory.copyClip(footClips.get(i));
               if (copyChild.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL ||
                       copyChild.getPosition() >= footPosition + footTrimLength) {
                  continue;
               }
               // Children move by the same amount the foot moved. Example: template foot at 600,
               // child at 630 and foot now at 240 gives a child position of 270.
               long value = footClip.getPosition() + (copyChild.getPosition() - footPosition);
               copyChild.setPosition(value);
               if (copyChild.getType() == 9 || copyChild.getType() == 16){
                  adjustLinkedClip(copyChild, footClip);
               }else{
                  copyChild.setMid(footClips.get(i).getMid());
                  value = footClip.getPosition() + footClip.getTrimLength();
                  long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                  long inc = value - value1;
                  if (inc > 0) {
                     inc = 0;
                  }
                  copyChild.getTrimRange().mEnd += inc;
                  if (hasPositiveLength(copyChild)) {
                     mids.add(copyChild.getMid());
                  }
               }

               if (hasPositiveLength(copyChild)) {
                  copyFootClips.add(copyChild);
               }
            }

         }
         // The head list is numbered before the foot list, so new mids rise in timeline order.
         maxMid = findMaxMid(mids);
         for (Clip c : copyHeadClips) {
            if (c.getMid() == -1) {
               maxMid = maxMid + 1;
               c.setMid(maxMid);
            }
            if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
               mainMid.add(c.getMid());
            }
            if (c.getType() == 12) {
               TextTemplateClip tc = (TextTemplateClip) c;
               maxMid = tc.resetTextListMid(maxMid);
            }
         }
         for (Clip c : copyFootClips) {
            if (c.getMid() == -1) {
               maxMid = maxMid + 1;
               c.setMid(maxMid);
            }
            if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
               mainMid.add(c.getMid());
            }
            if (c.getType() == 12) {
               TextTemplateClip tc = (TextTemplateClip) c;
               maxMid = tc.resetTextListMid(maxMid);
            }
         }
      } else {
         if (!CollectionUtils.isEmpty(headClips)) {
            Clip headClip = factory.copyClip(headClips.get(0));

            headClip.setMid(headClips.get(0).getMid());
            headClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
            headClip.type = 7;
            //保存第一段素材分配给首段片段的trimDuration和position

            long headTrimDuration = headClip.getTrimLength();
            long headPosition = headClip.getPosition();// 记录主track上第一个片段的position
            mids.add(headClip.getMid());
            //设置headVideoInfo对应clip的trim，content等信息
            MediaClip mediaHeadClip = (MediaClip) headClip;
            MediaResourceInfo headVideoInfo = mediaInfos.get(0);
            applyMediaInfo(headVideoInfo, mediaHeadClip);
            headClip.setPosition(0);
            copyHeadClips.add(headClip);
            start = headClip.getPosition() + headClip.getTrimLength();
            if (headClip.type == 1) {
               mediaHeadClip.setIsIgnoreBlur(true);
            }
            for (int i = 1; i < headClips.size(); i++) {
               Clip copyChild = factory.copyClip(headClips.get(i));
               if (copyChild.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL ||
                       copyChild.getPosition() >= headTrimDuration + headPosition) {
                  continue;
               }
               // Children move with the head, which now sits at 0. Example: template head at 100
               // and child at 160 gives a child position of 60.
               long value = headClip.getPosition() + (copyChild.getPosition() - headPosition);
               copyChild.setPosition(value);
               if (copyChild.getType() == 9 || copyChild.getType() == 16){
                  adjustLinkedClip(copyChild, headClip);
               }else {
                  value = headClip.getPosition() + headClip.getTrimLength();
                  long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                  long inc = value - value1;
                  if (inc > 0) {
                     inc = 0;
                  }
                  copyChild.setMid(headClips.get(i).getMid());
                  copyChild.getTrimRange().mEnd += inc;
                  if (hasPositiveLength(copyChild)) {
                     mids.add(copyChild.getMid());
                  }
               }


               if (hasPositiveLength(copyChild)) {
                  copyHeadClips.add(copyChild);
               }
            }

         }
         // contentSize counts the middle items. Each pass takes up to one item per body group, and
         // group j gets item j of the pass. Example: 7 items and 3 groups gives contentSize 5.
         // Pass 0 takes items 1 to 3 and pass 1 takes items 4 and 5. The count then drops to -1
         // and the loop stops, leaving item 6 for the foot.
         if (!CollectionUtils.isEmpty(bodyGroups)) {

            int bodyGroupSize = bodyGroups.size();
            int contentSize = mediaInfos.size() - 2;
            List<MediaResourceInfo> subMediaInfos = new LinkedList<>();
            int bodyIndex = 0;
            while (contentSize > 0) {
               subMediaInfos.clear();
               if (contentSize < bodyGroupSize) {
                  subMediaInfos.addAll(mediaInfos.subList(bodyGroupSize * bodyIndex + 1, mediaInfos.size() - 1));
               } else {
                  subMediaInfos.addAll(mediaInfos.subList(bodyGroupSize * bodyIndex + 1, bodyGroupSize * bodyIndex + bodyGroupSize + 1));
               }
               for (int j = 0; j < subMediaInfos.size(); j++) {
                  // Works on a shallow copy of the group. An empty group is skipped, and its media
                  // item for this pass is left unused.
                  List<Clip> clipGroup = new LinkedList<>();
                  clipGroup.addAll(bodyGroups.get(j));
                  if (CollectionUtils.isEmpty(clipGroup)) {
                     continue;
                  }
                  Clip contentClip = factory.copyClip(clipGroup.get(0));
                  if (contentClip == null) {
                     continue;
                  }
                  contentClip.setMid(clipGroup.get(0).getMid());
                  contentClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
                  contentClip.type = 7;
                  //保存第一段素材分配给首段片段的trimDuration和position

                  long headPosition = contentClip.getPosition();// 记录主track上第一个片段的position
                  long bodyTrimLength = contentClip.getTrimLength();
                  //设置contentVideoInfo对应clip的trim，content等信息
                  MediaResourceInfo contentVideoInfo = subMediaInfos.get(j);
                  MediaClip mediaContentClip = (MediaClip) contentClip;
                  applyMediaInfo(contentVideoInfo, mediaContentClip);
                  // Placeholders are laid end to end from the head's end, and each one advances
                  // start by its new trim length.
                  contentClip.setPosition(start);
                  start = contentClip.getPosition() + contentClip.getTrimLength();
                  if (contentClip.type == 1) {
                     mediaContentClip.setIsIgnoreBlur(true);
                  }
                  copyBodyClips.add(contentClip);
                  // The first pass keeps template mids and records them. Later passes mark the
                  // placeholder -2 and its children -1, so that all of them receive fresh mids
                  // when the clips are numbered.
                  if (bodyIndex == 0) {
                     mids.add(contentClip.getMid());
                     for (int i = 1; i < clipGroup.size(); i++) {
                        Clip copyChild = factory.copyClip(clipGroup.get(i));
                        long value = contentClip.getPosition() + (copyChild.getPosition() - headPosition);
                        copyChild.setPosition(value);
                        if (copyChild.getType() == 9 || copyChild.getType() == 16){
                           adjustLinkedClip(copyChild, contentClip);
                        }else {
                           copyChild.setMid(clipGroup.get(i).getMid());
                           value = contentClip.getPosition() + contentClip.getTrimLength();
                           long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                           long inc = value - value1;
                           if (inc > 0) {
                              inc = 0;
                           }
                           copyChild.getTrimRange().mEnd += inc;
                           if (hasPositiveLength(copyChild)) {
                              mids.add(copyChild.getMid());
                           }
                        }

                        if (hasPositiveLength(copyChild)) {
                           copyBodyClips.add(copyChild);
                        }
                     }

                  } else {
                     contentClip.setMid(-2);
                     for (int i = 1; i < clipGroup.size(); i++) {
                        Clip copyChild = factory.copyClip(clipGroup.get(i));
                        copyChild.setMid(-1);
                        long value = contentClip.getPosition() + (copyChild.getPosition() - headPosition);
                        copyChild.setPosition(value);
                        if (copyChild.getType() == 9 || copyChild.getType() == 16){
                           adjustLinkedClip(copyChild, contentClip);
                        }else {
                           value = contentClip.getPosition() + contentClip.getTrimLength();
                           long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                           long inc = value - value1;
                           if (inc > 0) {
                              inc = 0;
                           }
                           copyChild.getTrimRange().mEnd += inc;
                        }

                        if (hasPositiveLength(copyChild)) {
                           copyBodyClips.add(copyChild);
                        }
                     }
                  }
               }
               contentSize = contentSize - bodyGroupSize;
               bodyIndex++;
            }
         }
         if (!CollectionUtils.isEmpty(footClips)) {
            Clip footClip = factory.copyClip(footClips.get(0));
            footClip.setMid(footClips.get(0).getMid());
            footClip.setLevel(NonLinearEditingDataSource.MAIN_TRACK_LEVEL);
            footClip.type = 7;
            long footPosition = footClip.getPosition();
            long footTrimLength = footClip.getTrimLength();
            mids.add(footClip.getMid());
            MediaResourceInfo footVideoInfo = mediaInfos.get(mediaInfos.size() - 1);
            MediaClip mediaFootClip = (MediaClip) footClip;
            applyMediaInfo(footVideoInfo, mediaFootClip);
            footClip.setPosition(start);
            copyFootClips.add(footClip);
            if (footClip.type == 1) {
               mediaFootClip.setIsIgnoreBlur(true);
            }
            for (int i = 1; i < footClips.size(); i++) {
               Clip copyChild = factory.copyClip(footClips.get(i));
               // Unlike the two-item branch, foot children here are not filtered by main-track
               // level, only by start.
               if (copyChild.getPosition() >= footPosition + footTrimLength) {
                  continue;
               }
               long value = footClip.getPosition() + (copyChild.getPosition() - footPosition);
               copyChild.setPosition(value);
               if (copyChild.getType() == 9 || copyChild.getType() == 16){
                  adjustLinkedClip(copyChild, footClip);
               }else {
                  copyChild.setMid(footClips.get(i).getMid());
                  value = footClip.getPosition() + footClip.getTrimLength();
                  long value1 = copyChild.getPosition() + copyChild.getTrimLength();
                  long inc = value - value1;
                  if (inc > 0) {
                     inc = 0;
                  }
                  // Non-linked foot children lose one extra frame. Example: foot ends at 500 and a
                  // child ends at 520, so inc is -20 and its trim end drops by 21.
                  copyChild.getTrimRange().mEnd = copyChild.getTrimRange().mEnd + inc - 1;
                  if (hasPositiveLength(copyChild)) {
                     mids.add(copyChild.getMid());
                  }
               }

               if (hasPositiveLength(copyChild)) {
                  copyFootClips.add(copyChild);
               }
            }
         }
         // Numbering runs over the head, then the body, then the foot, so fresh mids follow the
         // timeline.
         maxMid = findMaxMid(mids);
         for (Clip c : copyHeadClips) {
            new StringBuilder().append("head frame:").append(TimeUtils.framesToUs(c.getTrimLength(), AppContext.getInstance().getFrameRate()));
            if (c.getMid() == -1) {
               maxMid = maxMid + 1;
               c.setMid(maxMid);
            }
            if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
               mainMid.add(c.getMid());
            }
            if (c.getType() == 12) {
               TextTemplateClip tc = (TextTemplateClip) c;
               maxMid = tc.resetTextListMid(maxMid);
            }
         }

         if (!CollectionUtils.isEmpty(copyBodyClips)) {
            for (Clip c : copyBodyClips) {
               new StringBuilder().append(copyBodyClips.size()).append(" content frame:")
                       .append(TimeUtils.framesToUs(c.getTrimLength(), AppContext.getInstance().getFrameRate()));
               if (c.getMid() == -1) {
                  maxMid = maxMid + 1;
                  c.setMid(maxMid);
               }
               // -2 marks a placeholder of a repeated body group. Like -1, it takes the next free
               // mid.
               if (c.getMid() == -2) {
                  maxMid = maxMid + 1;
                  c.setMid(maxMid);
               }
               if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                  mainMid.add(c.getMid());
               }
               if (c.getType() == 12) {
                  TextTemplateClip tc = (TextTemplateClip) c;
                  maxMid = tc.resetTextListMid(maxMid);
               }
            }

         }

         for (Clip c : copyFootClips) {
            new StringBuilder().append("foot frame:").append(TimeUtils.framesToUs(c.getTrimLength(), AppContext.getInstance().getFrameRate()));
            if (c.getMid() == -1) {
               maxMid = maxMid + 1;
               c.setMid(maxMid);
            }
            if (c.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
               mainMid.add(c.getMid());
            }
            if (c.getType() == 12) {
               TextTemplateClip tc = (TextTemplateClip) c;
               maxMid = tc.resetTextListMid(maxMid);
            }
         }
      }

      // The last frame of the timeline: the foot's end minus one, or the head's end minus one when
      // there is no foot. Example: a foot at 400 with length 200 gives 599. At least one head or
      // foot clip must exist here.
      long startEnd = 0;
      if (copyFootClips.size() > 0) {
         startEnd = (copyFootClips.get(0).getPosition() + copyFootClips.get(0).getTrimLength()) - 1;
      } else {
         startEnd = (copyHeadClips.get(0).getPosition() + copyHeadClips.get(0).getTrimLength()) - 1;
      }
      if (copyBlurClips.size() > 0) {
         // Example: with startEnd 599 the blur clip's trim end becomes 598.
         copyBlurClips.get(0).getTrimRange().mEnd = startEnd - 1;
      }

      // Copies of the music clip are laid end to end from the template music's position. Each copy
      // takes a fresh mid above maxMid, and the last copy is cut at startEnd. Example: startEnd
      // 599, length 250 and position 0 give copies at 0 and 250, and a copy at 500 cut by 151 to a
      // length of 99. The counter goes 349, 99, then -151, so three copies are made.
      if (copyMusicClip.size() > 0) {
         List<Clip> newMusicClips = new ArrayList<>();
         Clip copyChild = copyMusicClip.get(0);
         long startTime = copyChild.getPosition();
         long musicDuration = startEnd;
         while (musicDuration > 0) {
            musicDuration = musicDuration - copyChild.getTrimLength();
            Clip musicClip  = factory.copyClip(copyChild);
            maxMid = maxMid + 1;
            mids.add(maxMid);
            musicClip.setMid(maxMid);
            musicClip.setPosition(startTime);
            if (startTime + musicClip.getTrimLength() >= startEnd) {
               musicClip.getTrimRange().mEnd -= (startTime + musicClip.getTrimLength() - startEnd);
            }
            ((MediaClip) musicClip).setVolume(VolumeUtils.percentToDb(100));
            newMusicClips.add(musicClip);
            startTime = startTime + musicClip.getTrimLength();
         }
         copyMusicClip.clear();
         copyMusicClip.addAll(newMusicClips);
      }


      // This order (head, body, foot, blur, music) becomes the data source's child order. It also
      // decides which text clip receives which bundle.
      clips.addAll(copyHeadClips);
      clips.addAll(copyBodyClips);
      clips.addAll(copyFootClips);
      clips.addAll(copyBlurClips);
      clips.addAll(copyMusicClip);

      //按次序替换模板中文字片段的文字
      if (themeBundles != null && themeBundles.size() > 0) {
         // Each text clip (type 5) takes the next bundle's first string. Each text template clip
         // (type 12) takes the next bundle and sets text i from string i. Replacement stops as
         // soon as the bundles run out, and surplus bundles are ignored.
         Queue<ThemeBundle> textQueue = new LinkedList<>(themeBundles);
         for (Clip clip1 : clips) {
            if (clip1.type == 5) {
               ThemeBundle wordDoc = textQueue.poll();
               if (wordDoc == null) {
                  break;
               }
               String word = wordDoc.getFile(0);
               ((TextClip) clip1).setText(word);
            }
            if (clip1.getType() == 12) {
               ThemeBundle wordDoc = textQueue.poll();
               if (wordDoc == null) {
                  break;
               }
               for (int i = 0; i < wordDoc.getFileCount(); i++) {
                  String word = wordDoc.getFile(i);
                  ((TextTemplateClip) clip1).setText(word, i);
               }
            }
         }
      }

      // After each build, this.mids holds only this build's main-track mids, in timeline order.
      this.mids.clear();
      this.mids.addAll(mainMid);

      logClipLists(copyHeadClips, copyBodyClips, copyFootClips);

      int total = copyHeadClips.size() + copyBodyClips.size() + copyFootClips.size() + copyBlurClips.size() + copyMusicClip.size();
      new StringBuilder().append("total:").append(total);
      new StringBuilder().append("audio total:").append(copyMusicClip.size());
      new StringBuilder().append("head total:").append(copyHeadClips.size());
      new StringBuilder().append("content total:").append(copyBodyClips.size());
      new StringBuilder().append("end total:").append(copyFootClips.size());

      // The children list is written straight into the private mChildren field, replacing the list
      // the new data source held.
      Class<NonLinearEditingDataSource> clazz4 = NonLinearEditingDataSource.class;
      Field mChildren = clazz4.getDeclaredField("mChildren");
      mChildren.setAccessible(true);
      mChildren.set(dataSource, clips);
      mChildren.setAccessible(false);
      HashMap<Integer, Integer> levelMap = new HashMap<>();
      // Each virtual-track JSON object becomes a Track through the non-public constructor (data
      // source, level, UI level, track type). The Track then reads the rest of its own JSON. The
      // finished list replaces mVirtualTracks.
      if (virtualTracks != null && virtualTracks.length() > 0) {
         LinkedList<Track> vTracks = new LinkedList<>();
         for (int i = 0; i < virtualTracks.length(); i++) {
            JSONObject virtualObj = virtualTracks.getJSONObject(i);
            int level = virtualObj.optInt("mLevel");
            int mUiLevel = virtualObj.optInt("mUiLevel");
            int tType = virtualObj.optInt("mTrackType");
            Integer tType1 = levelMap.get(level);
            if (tType1 != null) {
               if (tType1 != tType) {
                  tType = tType1;
                  virtualObj.put("mTrackType", tType);
               }
            }
            Class<Track> vClazz = Track.class;
            Constructor<Track> constructor = vClazz.getDeclaredConstructor(new Class[]{NonLinearEditingDataSource.class, int.class, int.class, int.class});
            constructor.setAccessible(true);
            Track track = constructor.newInstance(new Object[]{dataSource, level, mUiLevel, tType});
            track.deSerializer(virtualObj);
            vTracks.add(track);
         }
         Field mVTracks = clazz4.getDeclaredField("mVirtualTracks");
         mVTracks.setAccessible(true);
         mVTracks.set(dataSource, vTracks);
         mVTracks.setAccessible(false);
      }
      // Starts at the largest template transition mid, and at least at 1. Transitions built from
      // fallbacks take numbers above it. transitions is never null here, because the parse creates
      // it when it is missing.
      int transitionsPosition = 1;
      List<ClipTransition> newTransitions = new ArrayList<>();
      for (ClipTransition item : transitions) {
         if (transitionsPosition <= item.getMid()) {
            transitionsPosition = item.getMid();
         }
      }

      // Runs once for each adjacent pair of main-track clips. A template transition whose left
      // clip id equals the left mid is copied, keeping its own mid, and the copy's right id is set
      // to the next mid. Otherwise transition i modulo the count is copied under a fresh mid.
      // Example: 5 mids and 2 templates matching only the first two mids gives pairs 2 and 3
      // copies of templates 0 and 1.
      if (!CollectionUtils.isEmpty(transitions)) {
         int midSize = mainMid.size();
         int transitionSize = transitions.size();
         for (int i = 0; i < mainMid.size() - 1; i++) {
            int midPosition = mainMid.get(i);
            int index = i + 1;
            ClipTransition oldClipTransition = null;
            for (ClipTransition item : transitions) {
               if (midPosition != item.getLeftClipId()) {
                  continue;
               }
               ClipTransition copy = item.copy();
               copy.setLeftClipId(midPosition);
               if (index < midSize) {
                  copy.setRightClipId(mainMid.get(index));
                  newTransitions.add(copy);
               }
               oldClipTransition = item;
               break;
            }

            if (oldClipTransition == null) {
               int index1 = i % transitionSize;
               ClipTransition oldTransition = transitions.get(index1);
               ClipTransition copy = oldTransition.copy();
               transitionsPosition = transitionsPosition + 1;
               copy.setMid(transitionsPosition);
               copy.setLeftClipId(midPosition);
               if (index < midSize) {
                  copy.setRightClipId(mainMid.get(index));
                  newTransitions.add(copy);
               }
            }

         }
      }
      // The rebuilt list always replaces mTransitions, so a template without transitions yields an
      // empty list.
      Field mTransitions = clazz4.getDeclaredField("mTransitions");
      mTransitions.setAccessible(true);
      mTransitions.set(dataSource, newTransitions);
      mTransitions.setAccessible(false);


      // The canvas comes from the template only. Without "mCanvas", the data source keeps its
      // default canvas.
      if (canvasJson != null) {
         dataSource.getCanvas().deSerializer(canvasJson);
      }
      // The main track is unmuted, and computerVirtualTracks runs last, after clips, tracks and
      // transitions are in place.
      dataSource.getMainTrack().setMute(false);
      dataSource.computerVirtualTracks();
      return dataSource;
   }

   public final void logClipLists(List<Clip> copyHeadClips, List<Clip> copyContentClips, List<Clip> copyFootClips) {
      for (Clip c : copyHeadClips) {
         new StringBuilder().append("headClip--level:").append(c.getLevel()).append("  --position:")
                 .append(c.getPosition()).append("  --trimLength:").append(c.getTrimLength());
      }
      for (Clip c : copyContentClips) {
         new StringBuilder().append("contentClip--level:").append(c.getLevel()).append("  --position:")
                 .append(c.getPosition()).append("  --trimLength:").append(c.getTrimLength());
      }
      for (Clip c : copyFootClips) {
         new StringBuilder().append("footClip--level:").append(c.getLevel()).append("  --position:")
                 .append(c.getPosition()).append("  --trimLength:").append(c.getTrimLength());
      }
   }

   /**
    * Sets the mid to -1 so the clip receives a fresh mid, then moves its end to the anchor's end.
    * For the fixed file path that isSpecialVideo tests, the clip is only ever shortened. For any
    * other path, margin mode 6 is set and the end may also grow. Example: anchor ends at 300 and
    * the linked clip ends at 280, so inc is +20; it is applied except on the special path.
    */
   public final void adjustLinkedClip(Clip linkedClip, Clip headClip) {
      linkedClip.setMid(-1);
      long value = headClip.getPosition() + headClip.getTrimLength();
      long value1 = linkedClip.getPosition() + linkedClip.getTrimLength();
      long inc = value - value1;
      if (isSpecialVideo(linkedClip.getPath())) {
         if (inc > 0) {
            inc = 0;
         }
      } else {
         linkedClip.setMarginMode(6);
      }
      linkedClip.getTrimRange().mEnd += inc;
   }

   /**
    * Ascending by mid, and never returns 0: equal mids compare as -1. Used to pick the lowest-mid
    * music clip.
    */
   public static int compareByMid(Clip o1, Clip o2) {
      int res = -1;
      if (o1.getMid() > o2.getMid()) {
         res = 1;
      }
      return res;
   }

   /**
    * Ascending by mid with no 0 result. buildMusicInfo uses it to take the earliest-numbered music
    * copy.
    */
   public static int compareAudioByMid(Clip o1, Clip o2) {
      if (o1.getMid() > o2.getMid()) {
         return 1;
      }
      return -1;
   }

   /**
    * Descending order, so the largest mid comes first. Equal values return 1.
    */
   public static int compareMidDescending(Integer o1, Integer o2) {
      if (o1.intValue() > o2.intValue()) {
         return -1;
      }
      return 1;
   }

   /**
    * Orders clips by their frame position.
    */
   public static int compareByPosition(Clip o1, Clip o2) {
      return Long.compare(o1.getPosition(), o2.getPosition());
   }

   /**
    * Fills a template placeholder from one media item. Types 9 and 16 stay as they are. Any other
    * clip becomes 1 for a video or 7 for an image. Only type 1 gets its audio turned on and its
    * volume set from the item's percentage, so a linked clip holding a video keeps its audio
    * settings.
    */
   public static MediaClip applyMediaInfo(MediaResourceInfo info, MediaClip mediaClip) {
      int timeBase = AppContext.getInstance().getFrameRate();
      boolean isVideo = MediaImporter.getDefault().isVideoType(info);
      int type = mediaClip.type;
      if (type == 9) {
         type = 9;
      } else if (type == 16) {
         type = 16;
      } else {
         if (isVideo) {
            type = 1;
         } else {
            type = 7;
         }
      }
      mediaClip.type = type;
      if (type == 1) {
         mediaClip.setMute(false);
         mediaClip.setAudioEnable(true);
         mediaClip.setVolume(VolumeUtils.percentToDb(info.videoVolume));
      }
      long duration;
      // Video example: if usToFrames gives 300 for the duration, the content is 0..299. An end of
      // 299 is then capped at 294, because the trim end stays at least five frames short of the
      // content end.
      if (isVideo) {
         //根据 视频信息设置originVideoDuration
         duration = TimeUtils.usToFrames(info.duration, timeBase) - 1;
         //根据 视频信息 设置content,trim范围
         mediaClip.setContentRange(new TimeRange(0, duration));
         long start = TimeUtils.usToFrames(info.startUs, timeBase);
         long s = TimeUtils.usToFrames(info.endUs, timeBase) - 1;
         long end = Math.min(s, duration - 5);
         new StringBuilder().append("mediaInfoToMediaClip").append(" endUs:").append(info.endUs).toString();
         new StringBuilder().append("mediaInfoToMediaClip").append(" frame:").append(end).toString();
         new StringBuilder().append("mediaInfoToMediaClip").append(" contentEnd:").append(duration).toString();
         mediaClip.setTrimRange(new TimeRange(start, end));
         // A speed with a zero numerator is raised to 1. Reverse and margin mode are also reset,
         // whatever the template set.
         if (mediaClip.getSpeed().num == 0) {
            mediaClip.getSpeed().num = 1;
         }
         mediaClip.setReverse(false);
         mediaClip.setMarginMode(0);
         mediaClip.setIsIgnoreWriteBackTrim(true);
      } else {
         // An image has a content range of 0..0 and margin mode 5. It takes the media item's crop
         // rect, copied field by field into a new RectF.
         duration = 0;
         mediaClip.setContentRange(new TimeRange(0, duration));
         Rational temp = new Rational(1, (int) duration);
         mediaClip.setSpeed(temp);
         mediaClip.setMarginMode(5);
         RectF cropRect = new RectF();
         cropRect.formatY = info.mCropRect.formatY;
         cropRect.formatX = info.mCropRect.formatX;
         cropRect.x = info.mCropRect.x;
         cropRect.y = info.mCropRect.y;
         cropRect.height = info.mCropRect.height;
         cropRect.width = info.mCropRect.width;
         mediaClip.setCropRect(cropRect);
      }
      // The description shown for the clip is the file name taken from the media path.
      String path = info.path;
      String des = FileHelper.getFileName(path);
      mediaClip.setDes(des);
      mediaClip.setPath(path);
      return mediaClip;
   }


   /**
    * Emits once the string that prepareExport returns for these arguments.
    */
   public Observable<String> observeThemeClips(Context context, Project project, int beatThresold, int timeLength, boolean firstSplitClip) {
      return Observable.create(emitter -> emitThemeClips(context, project, beatThresold, timeLength, firstSplitClip, emitter));
   }

   private void emitThemeClips(Context context, Project project, int beatThresold, int timeLength, boolean firstSplitClip, ObservableEmitter<String> emitter) throws Exception {
      String s = prepareExport(context, project, beatThresold, timeLength, firstSplitClip);
      emitter.onNext(s);
   }

   /**
    * Returns -1 when the main track has no clip at that index.
    */
   public int getClipMid(int clipIndex) {
      Clip clip = EditorManager.getEditManager().getClipAtIndexOnMainTrack(clipIndex);
      if (clip == null) {
         return -1;
      }
      return clip.getMid();
   }

   /**
    * Sorts the caller's list in place, largest first, and returns its head, or -1 when the list is
    * empty. Example: [3, 7, 5] returns 7 and leaves the list as [7, 5, 3].
    */
   public final int findMaxMid(List<Integer> mids) {
      int res = -1;
      Collections.sort(mids, (o1, o2) -> compareMidDescending(o1, o2));
      if (mids.size() > 0) {
         res = mids.get(0);
      }
      return res;
   }

   /**
    * The longest track in frames, as an int. Tracks at levels -9999, -9998 and 9999 are ignored. A
    * main track's length is the sum of its clips' trim lengths. Any other track ends at its last
    * clip's position plus trim length, so that clip is assumed to end last.
    */
   public int computeTimelineLength(Project project) {
      List<Track> tracks = project.getDataSource().getTracks();
      if (CollectionUtils.isEmpty(tracks)) {
         return 0;
      }
      int maxAllTrackLength = 0;
      for (Track track : tracks) {
         if (track.getLevel() != -9999 && track.getLevel() != -9998 &&
                 track.getLevel() != 9999) {
            // The clip list is locked while it is read, so other code holding the same lock cannot
            // change it mid-walk.
            synchronized (track.getClip()) {
               if (CollectionUtils.isEmpty(track.getClip())) {
                  continue;
               }
               if (track.getMainTrack()) {
                  long maxTrackLength = 0;
                  for (Clip clip : track.getClip()) {
                     if (clip == null) {
                        continue;
                     }
                     maxTrackLength = maxTrackLength + clip.getTrimLength();
                  }
                  maxAllTrackLength = (int) Math.max(maxTrackLength, maxAllTrackLength);
               } else {
                  Clip lastClip = track.get(track.getClipCount() - 1);
                  if (lastClip == null) {
                     continue;
                  }
                  maxAllTrackLength = (int) Math.max(maxAllTrackLength,
                          lastClip.getPosition() + (lastClip.getTrimRange() == null ? 0 : lastClip.getTrimLength()));
               }
            }
         }

      }
      return maxAllTrackLength;
   }

   /**
    * True only for a non-empty path containing one fixed file name. adjustLinkedClip only shortens
    * linked clips with that path.
    */
   public final boolean isSpecialVideo(String path) {
      return !TextUtils.isEmpty(path) && path.contains("5729c18a30e6415c1f89f63c435ab081.MP4");

   }

   /**
    * 保存当前 绑定数据
    */
   public ThemeEditContext saveThemeAsProject(Project project, String folderPath, ThemeDownloadObserver theme, List<MediaResourceInfo> mediaInfos) {
      // Copies the theme directory's .project and .theme files into the new folder, pointing
      // resourcePath at the theme's .theme file. It then builds with from set to false, no music
      // replacement and no texts. The project is marked as a theme, neither a template nor
      // exported. Its path is set to the copied .theme file.
      String projectPath = StoragePaths.getProjectPath() + File.separator + folderPath;
      String projectFilePath = projectPath + File.separator + folderPath + ".project";
      String themeFilePath = projectPath + File.separator + folderPath + ".theme";
      File themeDirectory = new File(theme.resourceDirectory);
      if (themeDirectory.exists() && themeDirectory.isDirectory()) {
         File[] files = themeDirectory.listFiles();
         for (File file : files) {
            if (file.getName().endsWith(".project")) {
               FileUtils.copyFile(file.getPath(), projectFilePath);
            } else if (file.getName().endsWith(".theme")) {
               theme.resourcePath = file.getAbsolutePath();
               FileUtils.copyFile(file.getPath(), themeFilePath);
            }
         }

      }
      NonLinearEditingDataSource dataSource = buildDataSource(false, themeFilePath, null, mediaInfos, null);
      ClipInfo clip = buildMusicInfo(dataSource);
      // enabled marks the music as the theme's own. loadProjectBundle recognises such music later
      // by comparing its path with the theme file's musicClip path.
      clip.enabled = true;
      clip.name = theme.themeName;
      clip.cover = theme.coverPath;
      theme.music = clip;
      project.setTemplate(false);
      project.setExported(false);
      project.setTheme(true);
      copyThemeInfo(project, theme);
      project.setDataSource(dataSource);
      project.setModifyTime(System.currentTimeMillis());
      project.setPath(themeFilePath);
      ProjectUtil.saveProjectAndDataSource(projectPath, project, true);
      ThemeEditContext themeEditContext = new ThemeEditContext();
      themeEditContext.project = project;
      themeEditContext.theme = theme.clone();
      return themeEditContext;
   }

   /**
    * Takes the type 4 clip with the lowest mid, which is the first looped copy, since copies get
    * rising mids. Its content length and trim range are converted from frames to microseconds.
    * Without music, the ClipInfo returned has no fields set.
    */
   public ClipInfo buildMusicInfo(NonLinearEditingDataSource dataSource) {
      ClipInfo clip = new ClipInfo();
      int timeBase = AppContext.getInstance().getFrameRate();
      List<Clip> clips = dataSource.getClips();
      List<Clip> musicClips = new ArrayList<>();
      for (Clip clip1 : clips) {
         if (clip1.getType() == 4) {
            musicClips.add(clip1);
         }
      }
      if (musicClips.size() > 0) {
         Collections.sort(musicClips, (o1, o2) -> compareAudioByMid(o1, o2));
         MediaClip musicClip = (MediaClip) musicClips.get(0);
         clip.path = musicClip.getPath();
         clip.duration = TimeUtils.framesToUs(musicClip.getContentLength(), timeBase);
         TimeRange timeRange = musicClip.getTrimRange();
         clip.startUs = TimeUtils.framesToUs(timeRange.mStart, timeBase);
         clip.endUs = TimeUtils.framesToUs(timeRange.mEnd, timeBase);
      }
      return clip;
   }

   /**
    * Copies the bundled theme assets to the theme directory and unpacks the zip named after the
    * fixed theme name. That name is also used as the id and the default text.
    */
   public static void loadDefaultTheme(ObservableEmitter<ThemeDownloadObserver> emitter) throws Exception {
      ThemeDownloadObserver theme = new ThemeDownloadObserver();
      theme.themeName = "RetroStyle02";
      theme.themeId = theme.themeName;
      theme.downloaded = true;
      theme.defaultText = theme.themeName;
      File sdcard = StoragePaths.getThemeDir();
      AssetCopier.copyAssetPath(AppContext.getInstance().getContext(), "resources/theme", sdcard.getAbsolutePath());
      File themeFile = new File(sdcard.getAbsoluteFile() + File.separator + theme.themeName + ".zip");
      unpackTheme(theme, themeFile);
      emitter.onNext(theme);
   }

   /** The theme folder named by the zip's first directory entry, unpacked into the theme folder once. */
   public static void unpackTheme(ThemeDownloadObserver theme, File themeFile) throws Exception {
      // name comes from the first directory entry, with its trailing slash removed. Example: the
      // entry "Retro/" gives a resourcePath of <themeDir>/Retro/Retro.theme. Only that first
      // directory entry is read before the stream is closed.
      String name = "";
      FileInputStream inputStream = new FileInputStream(themeFile);
      ZipInputStream zipInputStream = new ZipInputStream(inputStream);
      ZipEntry zipEntry;
      try {
         while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (zipEntry.isDirectory()) {
               name = zipEntry.getName();
               name = name.substring(0, name.length() - 1);
               theme.resourcePath = StoragePaths.getThemeDir() + File.separator + name + File.separator + name + ".theme";
               new StringBuilder().append("path:").append(theme.resourcePath);
               break;
            }
         }
      } finally {
         // Both streams are closed whether or not reading the entries failed.
         inputStream.close();

         zipInputStream.close();
      }
      File themeDir = new File(StoragePaths.getThemeDir() + File.separator + name);
      // Unzips only when the folder is not already there; the zip stays (a market theme's is the theme module's).
      if (!themeDir.exists()) {
         FileUtils.unzip(themeFile, StoragePaths.getThemeDir());
      }
      theme.resourceDirectory = themeDir.getAbsolutePath();
      theme.coverPath = themeDir.getAbsolutePath() + File.separator + "cover.png";
   }

   /** A market theme (a store pick, its category key set): its zip is downloaded and unpacked. */
   public Observable<ThemeDownloadObserver> observeMarketTheme(MarketCommonBean bean) {
      return Observable.create(emitter -> {
         // The download URL comes from the first item of a synchronous execute() call. A
         // non-numeric id makes Integer.parseInt throw, and Observable.create turns that into
         // onError. The zip is saved as <id>.zip, unpacked, and then installed in the theme
         // module.
         ThemeDownloadObserver theme = new ThemeDownloadObserver();
         theme.themeId = bean.getId();
         theme.themeName = bean.getName();
         theme.defaultText = bean.getOnlyKey();
         theme.downloaded = true;
         String url = NewMarketCallFactory.getInstance().getResourceDownload(Integer.parseInt(bean.getId())).execute()
                 .body().getData().items.get(0).download_url;
         File themeFile = new File(StoragePaths.getThemeDir(), bean.getId() + ".zip");
         FileDownloader.download(url, themeFile, false, null);
         unpackTheme(theme, themeFile);
         // kept by the theme module, as a theme downloaded in the theme editor is
         ResourceManager.getInstance().getThemeModule().installResource(themeFile, null, ThemeResourceAdapter.buildDownloadRequest(theme, url));
         emitter.onNext(theme);
      });
   }


   public Observable<ThemeDownloadObserver> observeDefaultTheme() {
      // Emits the bundled default theme once and never completes.
      return Observable.create(emitter -> loadDefaultTheme(emitter));
   }

   /**
    * Rebuilds editing state from a saved project. A missing project, data source or clip list
    * emits a context with an empty media list. The clips are sorted by position in place. Type 7
    * becomes media type 1 (image), type 1 becomes type 2 (video), and type 4 clips are gathered as
    * music. The lowest-mid music clip becomes the ClipInfo.
    */
   public static void loadProjectBundle(String id, ObservableEmitter<ThemeEditContext> emitter) throws Exception {
      ThemeEditContext context = new ThemeEditContext();

      Project project = LocalProjectManager.getInstance().getProjectById(id);
      context.project = project;
      List<MediaResourceInfo> mediaResources = new ArrayList<>();
      context.mediaResources = mediaResources;
      if (project == null) {
         emitter.onNext(context);
         return;
      } else {
         NonLinearEditingDataSource dataSource = project.getDataSource();
         if (dataSource == null) {
            emitter.onNext(context);
            return;
         } else {
            ThemeDownloadObserver theme = new ThemeDownloadObserver();
            theme.themeId = project.getThemeId();
            theme.defaultText = project.getThemeGroupSlug();
            theme.themeName = project.getThemeName();
            theme.resourcePath = project.getThemePath();
            theme.coverPath = project.getThemeMusicCover();
            context.theme = theme;
            int timeBase = AppContext.getInstance().getFrameRate();
            List<Clip> clips = dataSource.getClips();
            clips.sort((o1, o2) -> compareByPosition(o1, o2));
            if (clips.size() <= 0) {
               emitter.onNext(context);
               return;
            }
            List<Clip> music = new ArrayList<>();
            for (Clip clip : clips) {
               MediaResourceInfo resourceInfo = new MediaResourceInfo();
               TimeRange timeRange = clip.getTrimRange();
               resourceInfo.path = clip.getPath();
               resourceInfo.startUs = TimeUtils.framesToUs(timeRange.mStart, timeBase);
               resourceInfo.endUs = TimeUtils.framesToUs(timeRange.mEnd, timeBase);
               resourceInfo.duration = TimeUtils.framesToUs(clip.getContentLength(), timeBase);
               if (clip.getType() == 7) {
                  resourceInfo.type = 1;
                  mediaResources.add(resourceInfo);
               } else if (clip.getType() == 1) {
                  resourceInfo.type = 2;
                  mediaResources.add(resourceInfo);
               } else if (clip.getType() == 4) {
                  music.add(clip);
               }
            }
            if (music.size() > 0) {
               Collections.sort(music, (o1, o2) -> compareByMid(o1, o2));
               Clip musicClip = music.get(0);
               ClipInfo clipInfo = new ClipInfo();
               // The song of the project's theme is marked as saveThemeAsProject marks it: a theme
               // applied to the project brings its own music in its place. A song of the user's own
               // stays not enabled, kept across the themes picked.
               JSONObject themeMusic = new JSONObject(FileHelper.readText(new File(project.getThemePath()))).optJSONObject("musicClip");
               clipInfo.enabled = themeMusic != null && TextUtils.equals(musicClip.getPath(), themeMusic.optString("mPath"));
               String path = musicClip.getPath();
               if (!TextUtils.isEmpty(path)) {
                  clipInfo.path = path;
                  clipInfo.name = musicClip.getDes();
               }
               TimeRange range = musicClip.getTrimRange();
               clipInfo.startUs = TimeUtils.framesToUs(range.mStart, timeBase);
               // Theme music keeps its trimmed end. A user's song reports its content end instead.
               // Example: a song trimmed to 0..300 with content 0..900 yields endUs for frame 900.
               clipInfo.endUs = TimeUtils.framesToUs((clipInfo.enabled ? range : musicClip.getContentRange()).mEnd, timeBase);
               clipInfo.duration = TimeUtils.framesToUs(musicClip.getContentRange().mEnd, timeBase);
               clipInfo.cover = musicClip.getCoverImageUri();
               context.clip = clipInfo;
               context.theme.music = clipInfo;
            }
            emitter.onNext(context);
            return;
         }
      }
   }

   /**
    * Returns a raw list of two entries. The first is the project bundle. The second is a context
    * holding the default theme, whose music is rebuilt from the project's stored theme music
    * fields. When the project is null, that music is an empty ClipInfo.
    */
   public static List mergeThemeMusic(ThemeEditContext projectBundle, ThemeDownloadObserver theme) throws Exception {
      List merges = new ArrayList<>();
      merges.add(projectBundle);
      ThemeEditContext context = new ThemeEditContext();
      context.theme = theme;
      ClipInfo clipInfo = new ClipInfo();
      Project project = projectBundle.project;
      if (project != null) {
         clipInfo.name = project.getThemeMusicName();
         clipInfo.path = project.getThemeMusicPath();
         clipInfo.cover = project.getThemeMusicCover();
         clipInfo.startUs = project.getThemeMusicTrimStartTime();
         clipInfo.endUs = project.getThemeMusicTrimEndTime();
         clipInfo.duration = project.getThemeMusicDuration();
      }
      context.clip = clipInfo;
      context.theme.music = context.clip;
      merges.add(context);
      return merges;
   }

   public Observable<ThemeEditContext> observeProjectBundle(String id) {
      // Emits the project bundle once and never completes.
      return Observable.create(emitter -> loadProjectBundle(id, emitter));
   }

   /**
    * 加载工程信息，转换为ThemeEditContext
    */
   public Observable<List<ThemeEditContext>> observeThemeBundles(String id) {
      // zipWith waits for one value from each source, then emits their merged pair as a single
      // list.
      return observeProjectBundle(id).zipWith(observeDefaultTheme(), (project, theme) -> mergeThemeMusic(project, theme));
   }

   /**
    * Each template field is parsed again when from is true or when it is still null. Virtual
    * tracks and the canvas are also parsed again when empty. Otherwise the earlier values stay, so
    * a loader reused with from set to false keeps its first template. Clips are deserialized
    * through ProjectSerializationUtil with DiffPropertyAccessor.
    */
   public final void parseTemplateJson(JSONObject obj, boolean from) throws JSONException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchMethodException {
      if (from || headClips == null) {
         headClips = new LinkedList<>();
         JSONArray headArr = obj.optJSONArray("headGroup");
         if (headArr != null) {
            Clip clip;
            for (int i = 0; i < headArr.length(); i++) {
               clip = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, headArr.getJSONObject(i));
               headClips.add(clip);
            }
         }
      }
      if (from || footClips == null) {
         footClips = new LinkedList<>();
         JSONArray footArr = obj.optJSONArray("footGroup");
         // A missing or empty "footGroup" leaves an empty list, and the build then lays out no
         // foot.
         if (footArr != null && footArr.length() > 0) {
            Clip clip;
            for (int i = 0; i < footArr.length(); i++) {
               clip = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, footArr.getJSONObject(i));
               footClips.add(clip);
            }
         }
      }
      if (from || blurClips == null) {
         blurClips = new LinkedList<>();
         JSONObject blurObj = obj.optJSONObject("blurClip");
         if (blurObj != null && blurObj.length() > 0) {
            Clip c = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, blurObj);
            blurClips.add(c);
         }
      }
      if (from || musicClips == null) {
         musicClips = new LinkedList<>();
         JSONObject musicObj = obj.optJSONObject("musicClip");
         if (musicObj != null && musicObj.length() > 0) {
            Clip c = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, musicObj);
            musicClips.add(c);
         }
      }

      if (from || bodyGroups == null) {
         bodyGroups = new LinkedList<>();
         JSONArray contentArr = obj.optJSONArray("bodyGroups");
         if (contentArr != null) {
            for (int i = 0; i < contentArr.length(); i++) {
               JSONArray childArr = contentArr.getJSONArray(i);
               List<Clip> clips = new LinkedList<>();
               for (int j = 0; j < childArr.length(); j++) {
                  clips.add(ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, childArr.getJSONObject(j)));
               }
               bodyGroups.add(clips);
            }
         }
      }
      JSONObject childObj;
      if (from || transitions == null) {
         transitions = new LinkedList<>();
         JSONArray transitionArr = obj.optJSONArray("mTransitions");
         if (transitionArr != null) {
            for (int i = 0; i < transitionArr.length(); i++) {
               childObj = transitionArr.getJSONObject(i);
               // A transition whose source file is missing is left out entirely. Kept transitions
               // are built through the non-public int constructor, taking their "mId", before
               // reading the rest of their JSON.
               if (FileUtils.exists(childObj.optString("mSourcePath"))) {
                  int id = childObj.optInt("mId");
                  Class<ClipTransition> clazz = ClipTransition.class;
                  Constructor<ClipTransition> constructor = clazz.getDeclaredConstructor(int.class);
                  constructor.setAccessible(true);
                  ClipTransition transition = constructor.newInstance(id);
                  transition.deSerializer(childObj);
                  transitions.add(transition);
               }
            }
         }
      }
      if (from || (virtualTracks == null || virtualTracks.length() <= 0)) {
         // optJSONArray gives null when the key is absent, so the field can stay null and the
         // build then adds no virtual tracks.
         virtualTracks = obj.optJSONArray("mVirtualTracks");
      }
      if (from || (canvasJson == null || canvasJson.length() <= 0)) {
         canvasJson = obj.optJSONObject("mCanvas");
      }
   }

}
