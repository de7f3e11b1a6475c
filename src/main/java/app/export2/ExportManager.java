/*
 * Exports the current editing project through one NativeExportClip, adding an optional watermark,
 * a logo tail and a cover clip before encoding starts. Callers set the project id, encode
 * preferences and output path, then start an export. Setup and the native start run on an executor
 * taken from the editor, or on one created here on first use. The exporting flag is
 * compared-and-set when an export starts, so only one start runs while it is true. Pause, resume,
 * cancel and release are queued on that same executor, so they run after earlier queued work;
 * release removes the added clips, restores project state and clears every setting.
 */
package app.export2;

import app.log.LogDispatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeCore;
import com.cydalin.jni.NativeExportClip;
import com.cydalin.jni.NativeMediaClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.undo.AsyncExecutorService;
import com.cydalin.mid.utils.CollectionUtils;

import app.asset.AssetCopier;

import app.util2.DiskUtils;

import app.user.ResourceStateManager2;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import app.media3.EditorManager;

import app.core.FileUtils;

import app.ui.base2.AppContext;

import app.profeature.RemoteFlags;

public class ExportManager
{
   public static final String TAG = "t";

   /**
    * Lazily created singleton; getInstance is synchronized so concurrent first calls share one
    * object.
    */
   public static ExportManager instance;

   public int width;
   public int height;
   public int frameRate;

   public String exportMode = "normal";
   public VideoEncodePreference videoPreference;
   public AudioEncodePreference audioPreference;
   public String exportPath;
   /**
    * Becomes true when a start wins the compare-and-set, then takes the native start result, and
    * is reset to false by setExportProject and release.
    */
   public final AtomicBoolean exporting = new AtomicBoolean(false); // 导出是否开始

   public NativeExportClip exportClip = null;

   public NativeMediaClip logoClip;
   public NativeMediaClip logoBgClip;

   public NativeMediaClip coverClip;
   public NativeMediaClip coverBgClip;

   public boolean logoDisabled = false;

   /**
    * A negative value means no project; hasProject and every clip-adding method check it.
    */
   public long projectId = -1; // 当前要导出的project id

   public Executor executor;

   public static synchronized ExportManager getInstance()
   {
      if (instance == null)
      {
         instance = new ExportManager();
      }

      return instance;
   }

   public static int                               getWatermarkStyle()
   {
      // Values 0, 1 and 2 map to themselves, and any other flag value falls back to style 0.
      switch (RemoteFlags.getWatermarkNewTest())
      {/*水印样式  0:原始 1:需求 2:不生成*/
         default:
         case 0:
            return 0;
         case 1:
            return 1;
         case 2:
            return 2;
      }
   }

   public void setExportMode(boolean checked)
   {
      LogDispatcher.warn("1718test", "setExportMode: checked == " + checked);
      this.exportMode = checked ? "stable" : "normal";
   }

   public void setExportPath(String exportPath)
   {
      this.exportPath = exportPath;
   }

   /** Where on the timeline the export starts. */
   public long startTime;

   public void setStartTime(long startTime)
   {
      this.startTime = startTime;
   }

   /**
    * Copies size and frame rate out of the video preference, with the frame rate truncated to int;
    * these sizes build the black backgrounds, and the frame rate sets each added clip's
    * Rational(1, frameRate) and the logo length.
    */
   public void setExportPreference(VideoEncodePreference videoPreference, AudioEncodePreference audioPreference)
   {
      LogDispatcher.warn("1718test", "setExportPreference: ");
      this.width = videoPreference.getmWidth();
      this.height = videoPreference.getmHeight();
      this.frameRate = (int) videoPreference.getmFrameRate();
      this.videoPreference = videoPreference;
      this.audioPreference = audioPreference;
   }

   public void setExportProject(long dataSourceId)
   {
      // Negative ids are ignored, so the earlier project and the exporting flag stay as they were.
      if (dataSourceId < 0) {
         return;
      }

      LogDispatcher.warn("1718test", "setExportProject: ");
      // Clears the flag so a new project can start even if an earlier run left it set.
      exporting.set(false);

      this.projectId = dataSourceId;
   }

   public void setLogoDisabled(boolean logoDisabled)
   {
      this.logoDisabled = logoDisabled;
   }

   public boolean startExport2()
   {
      LogDispatcher.warn("1718test", "startExport: hasSetProject == " + hasProject() + ", mIsExporting == " + exporting.get());
      // The project check runs first, and only a caller that flips the flag from false to true
      // queues the task, so a second call during an export returns false.
      if (hasProject() && exporting.compareAndSet(false, true))
      {
         startExportInBackground();
         return true;
      }

      return false;
   }

   public void startExportIfIdle()
   {
      LogDispatcher.warn("1718test", "startExportIgnore: ");
      if (!hasProject())
      {
         return;
      }

      // Same guard as startExport2, but the queued work adds no watermark, logo or cover and swaps
      // no media paths.
      if (exporting.compareAndSet(false, true))
      {
         getExecutor().execute(this::startExportWork);
      }
   }

   public final void startExportInBackground()
   {
      getExecutor().execute(this::startExportTask);
   }

   private void startExportTask()
   {
      // The mode must be pushed to the native core before the export clip is configured and
      // started.
      NativeCore.setExportMode(exportMode.equals("stable"));

      NativeExportClip exportClip = getExportClip();
      exportClip.setExportProject(projectId);
      exportClip.setExportPreference(videoPreference, audioPreference);
      exportClip.setExportPath(exportPath);

      // Swaps source paths before any clips are added, so only the project's own clips are
      // checked.
      replaceOriginalMediaPaths(projectId);

      if (!logoDisabled)
      {
         // consumeLimitedFreeState is evaluated first and isVip runs only if it returns false; if
         // either is true, the logo is skipped and the watermark is added only when
         // isFeatureEnabled is false.
         boolean canRemoveLogo = ResourceStateManager2.getInstance().consumeLimitedFreeState()
                 || ResourceStateManager2.getInstance().isVip();
         if (!canRemoveLogo)
         {
            addWatermark();
            appendLogo2();
         }
         else  //移除水印
         {
            if (!ResourceStateManager2.getInstance().isFeatureEnabled())
            {
               addWatermark();
            }
         }
      }
      //记录下免费导出的状态
      ResourceStateManager2.getInstance().consumeFreeState();

      NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
      String coverPath = dataSource.getCoverPath();
      // A cover clip is added only if the project's cover file exists on disk.
      if (FileUtils.isFileExists(coverPath))
      {
         appendCoverClip();
      }

      LogDispatcher.warn("1718test", "startExportWithWorkThread: start 1");
      boolean success = getExportClip().startExport();
      // A failed native start returns the flag to false, so a later start can retry.
      exporting.set(success);
      LogDispatcher.warn("1718test", "startExportWithWorkThread: start 2");
   }

   private void startExportWork()
   {
      NativeCore.setExportMode(exportMode.equals("stable"));

      NativeExportClip exportClip = getExportClip();
      exportClip.setExportProject(projectId);
      exportClip.setExportPreference(videoPreference, audioPreference);
      exportClip.setExportPath(exportPath);

      boolean success = getExportClip().startExport();

      exporting.set(success);
   }

   private void resumeExportWork()
   {
      // Pause and resume act only while an export is flagged and an export clip exists; otherwise
      // they do nothing.
      if (exporting.get() && exportClip != null)
      {
         LogDispatcher.error("1718test", "resumeExport: need cancel");
         exportClip.resumeExport();
      }
   }

   private void pauseExportWork()
   {
      if (exporting.get() && exportClip != null)
      {
         LogDispatcher.error("1718test", "pauseExport: need cancel");
         exportClip.pauseExport();
      }
   }

   private void cancelExportWork()
   {
      LogDispatcher.warn("1718test", "cancelExport: start 1");
      if (exportClip != null)
      {
         LogDispatcher.error("1718test", "cancelExport: need cancel");
         exportClip.cancelExport();
      }
      LogDispatcher.warn("1718test", "cancelExport: start 2");
   }

   private void releaseWork(Runnable callback)
   {
      if (exportClip != null)
      {
         LogDispatcher.warn("1718test", "release:execute");
         exportClip.release();
      }

      // Project state and added clips are handled only while a project id is set, since
      // releaseClips builds its composite from projectId.
      if (hasProject())
      {
         // 恢复data source中的状态
         EditorManager.getEditManager().restoreProjectState();
         releaseClips();
      }

      logoClip = null;
      coverBgClip = null;
      coverClip = null;
      videoPreference = null;
      audioPreference = null;
      exportPath = null;
      // Dropping the export clip makes the next getExportClip build and initialise a new one.
      exportClip = null;
      projectId = -1;
      exporting.set(false);

      // The callback runs on the executor thread after all fields are reset.
      if (callback != null)
      {
         callback.run();
      }
   }

   public void cancelExport() {
      getExecutor().execute(this::cancelExportWork);
   }

   public void pauseExport() {
      getExecutor().execute(this::pauseExportWork);
   }

   public void resumeExport() {
      getExecutor().execute(this::resumeExportWork);
   }

   public synchronized void release() {
      releaseWithCallback(null);
   }

   public synchronized void releaseWithCallback(Runnable callback) {
      LogDispatcher.warn("1718test", "release:");
      // Only the queueing is synchronized; the release itself runs later on the executor, in order
      // after any queued export work.
      getExecutor().execute(() -> {
         releaseWork(callback);
      });
   }

   /**
    * 从工程中移除并释放附加的logo和封面片段
    */
   public final void releaseClips()
   {
      // Each clip is removed from the composite and released, then a single update applies all the
      // removals.
      NativeClipComposite clipComposite = new NativeClipComposite(projectId);
      if (logoClip != null)
      {
         clipComposite.removeClip(logoClip);
         logoClip.release();
         logoClip = null;
      }

      if (logoBgClip != null)
      {
         clipComposite.removeClip(logoBgClip);
         logoBgClip.release();
         logoBgClip = null;
      }

      if (coverClip != null)
      {
         clipComposite.removeClip(coverClip);
         coverClip.release();
         coverClip = null;
      }

      if (coverBgClip != null)
      {
         clipComposite.removeClip(coverBgClip);
         coverBgClip.release();
         coverBgClip = null;
      }

      clipComposite.update();
   }

   /**
    * 在时间线末尾追加logo视频片段
    */
   public void appendLogo2()
   {
      if (!hasProject())
      {
         return;
      }

      // Stops when the logo video and watermark image can be neither found nor copied from assets.
      boolean isPrepare = prepareLogoFile();
      if (!isPrepare)
      {
         return;
      }

      if (EditorManager.getEditManager().getMainTrack() == null)
      {
         LogDispatcher.error(TAG, "appendLogo(), get main track is null");
         return;
      }

      // Builds the logo only once per export; the clip stays set until release.
      if (logoClip == null)
      {
         logoClip = NativeClipFactory.createNativeMediaClip(AppContext.getInstance().getResourceDir() + "logo.mp4");
         logoClip.setFramerate(new Rational(1, frameRate));

         // Length in frames from the export frame rate: at 30 fps, 30 × 2.73 = 81.9, truncated to
         // 81.
         long duration = (long) (frameRate * 2.73f);
         logoClip.setContentRange(new TimeRange(0, duration));
         logoClip.setTrimRange(new TimeRange(0, duration));

         NativeClipComposite clipComposite = new NativeClipComposite(projectId);

         // Placing the logo at the current timeline duration puts it after all existing content.
         int position = EditorManager.getEditManager().getTimelineDuration();
         logoClip.setPosition(position);
         logoClip.setTransformScale(0.33f, 0.33f);
         logoClip.setlevel(50);
         clipComposite.addClip(logoClip);

         String fileNameBg = AppContext.getInstance().getResourceDir() + "logo_bg.png";
         // A black frame at export size is saved to a file and layered at level 48 under the
         // logo's level 50 for the same range; if saving fails, the logo is added without it.
         Bitmap bg_image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
         bg_image.eraseColor(Color.BLACK);

         boolean b = FileUtils.saveBitmap(bg_image, fileNameBg);
				 if(b)
         {
            logoBgClip = NativeClipFactory.createNativeMediaClip(fileNameBg);
            logoBgClip.setFramerate(new Rational(1, frameRate));
            logoBgClip.setContentRange(new TimeRange(0, duration));
            logoBgClip.setTrimRange(new TimeRange(0, duration));
            logoBgClip.setPosition(position);
            logoBgClip.setlevel(48);
            clipComposite.addClip(logoBgClip);
         }

         clipComposite.update();
      }
   }

   public String getWatermarkFileName()
   {
      // Each style maps to its own image in the resource directory; any other style value gets the
      // style 0 file.
      switch (getWatermarkStyle())
      {
         default:
         case 0:
            return ("watermark_new.png");
         case 1:
            return ("watermark_old.png");
         case 2:
            return ("watermark_no_create.png");
      }
   }
	 
	 public final boolean prepareLogoFile() {
		 File logoFile = new File(AppContext.getInstance().getResourceDir() + "logo.mp4");
		 String watermark_path = AppContext.getInstance().getResourceDir() + this.getWatermarkFileName();
		 File watermark = new File(watermark_path);

				// Skips the asset copy when both the logo video and the current style's watermark
				// image are already present.
				if(logoFile.exists() && watermark.exists()) {
					return true;
				}

		 try
		 {
			 // Copies the whole "logo" asset path into the resource directory; any exception makes
			 // the method return false.
			 AssetCopier.copyAssetPath(AppContext.getInstance().getContext(),
					 "logo",
					 AppContext.getInstance().getResourceDir());
				return true;
		 } catch (Exception e) {
		 }
		 return false;
	 }
   public void setExportCallback(ExportCallBack callback) {
      // Creates the export clip if needed, so the callback stays attached to that instance until
      // release drops it.
      getExportClip().setCallBack(callback);
   }

   public final void replaceOriginalMediaPaths(long dataSourceId)
   {
      if (!hasProject())
      {
         return;
      }

      HashMap<String, String> pathMap = new HashMap<>();

      NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
      List<Clip> clips = dataSource.getClips();
      // Maps each non-image clip's current path to its original path, keeping only the first clip
      // seen for each path; if no clip qualifies, no replacement call is made.
      for (Clip clip : clips)
      {
         if (clip instanceof MediaClip)
         {
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getIsImage())
            {
               continue;
            }

            String path = clip.getPath();
            if (TextUtils.isEmpty(path) || pathMap.containsKey(path))
            {
               continue;
            }

            String originPath = mediaClip.getOrgPath();
            String noReversePath = mediaClip.getNoReversePath();

            // Only swaps when the original file exists, differs from the current path, and the
            // clip does not count as reversed media.
            if (FileUtils.isFileExists(originPath)
                    && !path.equals(originPath)
                    && !isReverseMedia(path, noReversePath))
            {
               pathMap.put(path, originPath);
            }
         }
      }

      if (pathMap.size() > 0)
      {
         getExportClip().replaceMediaPath(dataSourceId, pathMap);
      }
   }

   /**
    * 生成一个图片片段（作为封面）
    */
   public final void appendCoverClip()
   {
      if (!hasProject())
      {
         return;
      }

      if (coverClip == null)
      {
         String coverPath = EditorManager.getEditManager().currentDataSource().getCoverPath();
         coverClip = NativeClipFactory.createNativeMediaClip(coverPath);
         coverClip.setFramerate(new Rational(1, frameRate));

         // Cover and background both span two units from position 0; level 9998 puts the cover
         // above its background at 9997.
         long duration = 2;
         coverClip.setContentRange(new TimeRange(0, duration));
         coverClip.setTrimRange(new TimeRange(0, duration));

         NativeClipComposite clipComposite = new NativeClipComposite(projectId);
         coverClip.setPosition(0);
         coverClip.setlevel(9998);
         clipComposite.addClip(coverClip);

         BitmapFactory.Options option = new BitmapFactory.Options();
         option.inJustDecodeBounds = true; //只解析图片边沿，获取宽高
         // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns
         // no pixels.
         BitmapFactory.decodeFile(coverPath, option);

         float imageRatio = option.outWidth * 1.0f / option.outHeight;
         float outputRatio = width * 1.0f / height * 1.0f;

         // 当图片大小与输出视频大小不符时需要加黑色的背景
         if (Math.abs(imageRatio - outputRatio) > 0.01f)
         {
            String fileNameBg = AppContext.getInstance().getResourceDir() + "cover_bg.png";
            Bitmap bg_image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            bg_image.eraseColor(Color.BLACK);

            boolean b = FileUtils.saveBitmap(bg_image, fileNameBg);
						if(b)
            {
               coverBgClip = NativeClipFactory.createNativeMediaClip(fileNameBg);
               coverBgClip.setFramerate(new Rational(1, frameRate));
               coverBgClip.setContentRange(new TimeRange(0, duration));
               coverBgClip.setTrimRange(new TimeRange(0, duration));
               coverBgClip.setPosition(0);
               coverBgClip.setlevel(9997);
               clipComposite.addClip(coverBgClip);
            }
         }

         clipComposite.update();
      }
   }

   public final void addWatermark()
   {
			if (hasProject() == false) {
				return;
			}

			boolean isPrepare = prepareLogoFile();
			if (!isPrepare)
			{
				return;
			}

			BitmapFactory.Options size = new BitmapFactory.Options();
			size.inJustDecodeBounds = true;
			// Reads only the watermark image's bounds; a and b below are its width and height in
			// pixels.
			BitmapFactory.decodeFile(AppContext.getInstance().getResourceDir() + this.getWatermarkFileName(), size);

			double w;
			double h;
			double a = size.outWidth;
			double b = size.outHeight;

			double scaley = 0.15;

			switch (getWatermarkStyle())
			{
				case 1:
					// Style 1 sets the wider side of the frame to 0.15 and derives the other
					// fraction from the image's aspect ratio and the output size.
					if (width >= height)
					{
						// 横向比例
						h = b / height / (a / width / scaley);
						w = scaley;
					}
					else
					{
						// 纵向比例
						h = scaley / (a / b);
						w = a / width / (b / height / h);
					}

					break;

				default:
					// Example: 1920×1080 output with a 300×100 watermark gives w = 0.333 and h =
					// 100/300 × 0.333 × 1920/1080 ≈ 0.197.
					w = width > height ? 0.333 : 0.5;
					h = b / a * w * width / ((double) height);
					break;
			}

			// Offsets are chosen so the box ends at 1 on both axes; the example gives x = 0.667
			// and y ≈ 0.803.
			double x = 1 - w;
			double y = 1 - h;
			new StringBuilder().append("width:").append(width);
			new StringBuilder().append("height:").append(height);
			new StringBuilder().append("x:").append(x);
			new StringBuilder().append("y:").append(y);
			new StringBuilder().append("w:").append(w);
			new StringBuilder().append("h:").append(h);
			// Values are passed in the order x, y, w, h.
			RectF rectF = new RectF(x, y, w, h);

			NativeClip clip = new NativeClip(projectId);

			TimeRange contentRange = clip.getContentRange();

			// Without a content range for the project, no watermark is set.
			if (contentRange == null) {
				return;
			}

			// Rescales the end from 30 units to the export frame rate: an end of 300 at 60 fps
			// becomes 600.
			contentRange.setEnd((contentRange.getEnd() * frameRate) /30);
			this.getExportClip().setSetWatermarkParam(AppContext.getInstance().getResourceDir() + this.getWatermarkFileName(), rectF, contentRange, 1);
	}

   public final boolean isReverseMedia(String materialPath, String noReversePath)
   {
      // A clip counts as reversed if it has a no-reverse path different from its current path, or
      // if its file sits in a directory named "reverse".
      if (!TextUtils.isEmpty(noReversePath) && !noReversePath.equals(materialPath))
      {
         return true;
      }

      return "reverse".equals(new File(materialPath).getParentFile().getName());
   }

   public long getFrameTime(int frame) {
      if (frame == 0)
      {
         return 0;
      }

      // An empty timeline gives 0; otherwise frame and the timeline length divided by the app
      // frame rate (integer division) go to DiskUtils.computeFrameTime.
      int len = getTimelineLength();
      if (len == 0) {
         return 0;
      }

      return DiskUtils.computeFrameTime(frame, len / AppContext.getInstance().getFrameRate());
   }

   public long getLogoDuration() {
      if (logoDisabled)
      {
         return 0;
      }

      // Uses the app frame rate rather than the export frameRate field, and returns 0 until a logo
      // clip has been built.
      return logoClip != null ? (long) (AppContext.getInstance().getFrameRate() * 2.73f) : 0;
   }

   public final int getTimelineLength() {
      NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
      if (dataSource == null)
      {
         return 0;
      }

      int maxLen = 0;
      // The main track's length is the sum of its clips' trim lengths; any other track ends at its
      // last clip's position plus trim length, and the longest track wins.
      for (int i = 0; i < dataSource.getTrackCount(); ++i) {
         Track track = dataSource.getTrackByIndex(i);
         // Locks each track's clip list while reading it, so these reads see one consistent state
         // of the list.
         synchronized (track.getClip()) {
            if (CollectionUtils.isEmpty(track.getClip()) || track.getIsGoneTrack()) {
               continue;
            }

            long len;

            if (track.getMainTrack()) {
               len = 0;
               for (Clip clip : track.getClip()) {
                  if (clip == null) {
                     continue;
                  }
                  len += clip.getTrimLength();
               }
               maxLen = (int) Math.max(len, maxLen);
            } else {
               Clip clip = (track.get(track.getClipCount() - 1));
               if (clip == null) {
                  continue;
               }

               len = clip.getPosition();
               len += (clip.getTrimRange() == null) ? 0 : clip.getTrimLength();

               maxLen = (int) Math.max(maxLen, len);
            }
         }
      }

      return maxLen;
   }

   public final Executor getExecutor() {
      // The editor's executor takes priority; the private one is only created and started when the
      // editor has none.
      Executor executor = EditorManager.getEditManager().getExecutor();
      if (executor != null)
      {
         return executor;
      }

      if (this.executor == null)
      {
         this.executor = new AsyncExecutorService();
         try
         {
            ((AsyncExecutorService)this.executor).start();
         } catch (Exception ignore) {
            ignore.printStackTrace();
         }
      }
      return this.executor;
   }

   public String getExportMode() {
      return this.exportMode;
   }

   public boolean isExporting() {
      return exporting.get();
   }

   public boolean isReady() {
      return hasProject();
   }

   public final boolean hasProject() {
      return projectId >= 0;
   }

   public final NativeExportClip getExportClip() {
      if (exportClip != null)
      {
         return exportClip;
      }

      exportClip = new NativeExportClip();
      // The media encoder is initialised once, when the export clip is created, before any other
      // call on it.
      exportClip.initMediaEncode();

      return exportClip;
   }
}
