/*
 * Imports a material folder into the editor timeline through one shared instance. addMaterial
 * inspects the folder first. If it holds a .project file, the folder's <name>/<name>.nledata JSON
 * is parsed off the main thread into clips; these are relocated into this folder, filtered, given
 * new ids and placed relative to the playhead. Otherwise the first .mp4 found becomes one media
 * clip inserted at the playhead, splitting the clip under it when needed. All timeline changes go
 * through EditorManager's shared editor, and ImportCallback reports the outcome.
 */
package app.material;

import app.log.LogDispatcher;

import android.text.TextUtils;

import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.ITextTemplateClip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.base2.AppContext;
import app.core.FileUtils;
import app.media3.EditorManager;
import playback2.PlayerControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import app.media4.MediaLoader;

public class MaterialImporter {

    public static final String TAG = "b";

    /**
     * The holder class is initialized on first use, so the instance is created lazily and once,
     * with the JVM's class initialization guarding against races.
     */
    public static class InstanceHolder {

        public static final MaterialImporter INSTANCE = new MaterialImporter();

        public static MaterialImporter getInstance() {
            return INSTANCE;
        }
    }

    /**
     * result is true on success and false when no video clip can be built or the package fails to
     * load. addClip is the video clip, or for a package the clip ending latest, which may be null.
     * The third argument is -1 except after a video import, where it is that clip's position.
     */
    public interface ImportCallback {

        void onResult(Boolean result, Clip addClip, long duration);
    }

    public static String getTag() {
        return TAG;
    }

    public static MaterialImporter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Emits the clip list once and never signals completion. A missing data file or an empty clip
     * list becomes a NullPointerException error, so the subscriber reports failure.
     */
    private void loadClips(String materialPath, ObservableEmitter<List<Clip>> emitter) throws Exception {
        NonLinearEditingDataSource dataSource = deserializeDataSource(materialPath);
        if (null == dataSource) {
            emitter.onError(new NullPointerException());
            return;
        }
        List<Clip> clipList = dataSource.getClips();
        if (CollectionUtils.isEmpty(clipList)) {
            emitter.onError(new NullPointerException());
        } else {
            emitter.onNext(clipList);
        }
    }

    public void addMaterialPackage2(String materialPath, ImportCallback callback) {

        // Parses on Schedulers.io() and edits the timeline in onNext on AndroidSchedulers.mainThread().
        // A null data source or an empty clip list both reach onError.
        Observable.<List<Clip>>create(emitter -> loadClips(materialPath, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Clip>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onNext(List<Clip> clips) {
                        // Tracks the added clip with the greatest end, taken as position plus trim
                        // length. Ties keep the earlier clip.
                        Clip lastClip = null;
                        // Read once, so every clip keeps its spacing from the package. With the
                        // playhead at 5000 and clip positions 0 and 1200, the clips start at 5000
                        // and 6200.
                        long playAt = EditorManager.getEditManager().getPlayPositionMs();
                        for (Clip clip : clips) {
                            if (clip.getLevel() == -9998) {
                                continue;
                            }
                            // only these clip types are imported
                            switch (clip.type) {
                                // The same nine codes filter clips in deserializeDataSource, so a
                                // type added to only one of the two lists is still dropped by the
                                // other.
                                case 4:
                                case 3:
                                case 5:
                                case 2:
                                case 9:
                                case 16:
                                case 12:
                                case 13:
                                case 14:
                                    int level = EditorManager.getEditManager().findTrackLevel(clip);
                                    ClipLayoutParam param = new ClipLayoutParam(level, playAt + clip.getPosition(), 0);
                                    // New ids from ClipIdHelper replace those read from the
                                    // package, for the clip and for each combined text sub-clip
                                    // below, before the clip joins the timeline.
                                    clip.setId(ClipIdHelper.getInstance().getMid(ClipIdHelper.TYPE_CLIP_MID));
                                    if (clip.type == 12) {
                                        // Type 12 is treated as a TextTemplateClip here, and the
                                        // cast throws if it is not one.
                                        LogDispatcher.debug(MaterialImporter.getTag(),
                                                "addMaterialPackage(), font path: " + ((TextTemplateClip)clip).getFontPath());

                                    }
                                    if (clip instanceof ITextTemplateClip){
                                        ArrayList<Clip> clipList = ((ITextTemplateClip)clip).getCombineTextClipList();
                                        if (!CollectionUtils.isEmpty(clipList)){
                                            for (Clip c : clipList){
                                                c.setId(ClipIdHelper.getInstance().getMid(ClipIdHelper.TYPE_CLIP_MID));
                                            }
                                        }
                                    }
                                    LogDispatcher.debug(MaterialImporter.getTag(), "addMaterialPackage(), path: " + clip.getPath());
                                    clip.setWriteback(true);
                                    EditorManager.getEditManager().addClipAt(clip, param);
                                    if (lastClip == null) {
                                        lastClip = clip;
                                    } else {
                                        if (clip.getPosition() + clip.getTrimLength() > lastClip.getPosition() + lastClip.getTrimLength()) {
                                            lastClip = clip;
                                        }
                                    }
                                    break;
                            }
                        }
                        // The timeline is synced once, after all adds, rather than once per clip.
                        EditorManager.getEditManager().syncTimeline(false);
                        if (callback != null) {
                            // Success is reported even when every clip was skipped, and lastClip
                            // is then null.
                            callback.onResult(true, lastClip, -1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onResult(false, null, -1);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void addMaterialVideo2(String videoPath2, ImportCallback callback) {

        PlayerControl player = EditorManager.getEditManager().getPlayer();

        // Without a player the import stops and the callback is never called.
        if (player == null) {
            return;
        }

        Clip mediaClip = createMediaClip(videoPath2);

        if (mediaClip == null) {
            if (callback != null) {
                callback.onResult(false, null, -1);
            }
            return;
        }

        float position = player.getCurrentPosition();

        Clip clip = EditorManager.getEditManager().getClipAtPosition(position);

        if (clip != null) {
            long clipStartPosition = clip.getPosition();
            long clipEndPosition = clip.getPosition() + clip.getTrimLength();

            float startLeft = position - clipStartPosition;
            float startRight = clipEndPosition - position;
            // A split happens only when the playhead is more than 1 away from both clip edges. For
            // a clip spanning 1000 to 4000, a playhead at 2500 gives 1500 on each side, and the
            // clip is split at 2500 after adding 0.5 and truncating. A playhead at 1000.5 gives
            // 0.5, and the clip is left whole.
            boolean inStart = startLeft <= 1f || startRight <= 1f;
            LogDispatcher.info(TAG, "addMaterialVideo(), startLeft:" + startLeft + " startRight:" + startRight + " notSplit：" + inStart);
            if (!inStart) {
                EditorManager.getEditManager().splitClip(clip, (int) (position + 0.5f));
            }
        }

        List<Clip> list = new ArrayList<>();
        list.add(mediaClip);
        // createMediaClip sets no position, so placement is left to addClipsWithCheck, and the
        // position passed to the callback is read afterwards.
        EditorManager.getEditManager().addClipsWithCheck(list);
        EditorManager.getEditManager().syncTimeline(false);

        if (callback != null) {
            callback.onResult(true, mediaClip, mediaClip.getPosition());
        }
    }

    /**
     * A folder with neither a .project file nor an .mp4 does nothing and never calls the callback.
     */
    public void addMaterial(String videoPath, ImportCallback callback) {
        if (containsProjectFile(videoPath)) {
            addMaterialPackage2(videoPath, callback);
        } else {
            String srcPath = findVideoFile(videoPath);
            if (!TextUtils.isEmpty(srcPath)) {
                addMaterialVideo2(srcPath, callback);
            }
        }
    }

    public final Clip createMediaClip(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        File file = new File(videoPath);

        if (!file.exists()) {
            return null;
        }

        // The duration is taken as milliseconds, since timeToFrames scales by 0.001. A value of
        // zero or below rejects the file.
        long duration = MediaLoader.getVideoDuration(videoPath);

        if (duration <= 0) {
            return null;
        }

        Clip clip = EditorManager.getEditManager().getClipFactory().createClip(videoPath, 1);

        // Content and trim both span the whole file in frames, end inclusive: 2000 ms at 30 fps
        // gives 60 frames, so the range is 0 to 59.
        clip.setContentRange(new TimeRange(0, timeToFrames(duration) - 1L));
        clip.setTrimRange(new TimeRange(timeToFrames(0), timeToFrames(duration) - 1L));

        clip.setDes(file.getName());

        if (clip instanceof MediaClip) {
            ((MediaClip) clip).setOrgPath(videoPath);
        }

        return clip;
    }

    public final int timeToFrames(long time) {
        // Rounds half up by adding 0.5 before truncating: 1000 ms at 29.97 fps gives 29.97 + 0.5 =
        // 30.47, so 30 frames.
        return (int) (time * AppContext.getInstance().getFrameRate() * 0.001f + 0.5f);
    }

    /**
     * Returns null only when the data file is missing. Any later read, JSON or reflection error is
     * logged, and the partly filled data source is still returned.
     */
    public final NonLinearEditingDataSource deserializeDataSource(String materialPath) {
        String folderName = getFileName(materialPath);
        String filePath = buildDataFilePath(materialPath, folderName);
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        File nleDataFile = new File(filePath);
        if (!nleDataFile.exists()) {
            return null;
        }
        BufferedReader read = null;
        StringBuilder builder = new StringBuilder();
        try {
            read = new BufferedReader(new FileReader(nleDataFile));
            String line;
            while ((line = read.readLine()) != null) {
                builder.append(line);
            }
            JSONObject jo = new JSONObject(builder.toString());

            dataSource.setIsOpenSmart(jo.optBoolean("mIsOpenSmart"));
            dataSource.setRemoveWatermarkProTrail(jo.optBoolean("removeWatermark"));
            dataSource.setCoverPath(jo.optString("coverPath"));
            dataSource.setProgressThumbImg(jo.optString("progressThumbImg"));
            //读取Clip数据
            JSONArray clipsArray = jo.optJSONArray("mChildren");
            if (clipsArray != null) {
                List<Clip> list = new ArrayList<>(clipsArray.length());
                for (int i = 0; i < clipsArray.length(); i++) {
                    Clip clip = ProjectSerializationUtil.deSerializerClip(DiffPropertyAccessor.class, clipsArray.optJSONObject(i));
                    if (clip != null) {
                        switch (clip.type) {
                            case 4:
                            case 3:
                            case 5:
                            case 2:
                            case 9:
                            case 16:
                            case 12:
                            case 13:
                            case 14:
                                String path = clip.getPath();
                                if (FileUtils.fileExists(path)) {
                                    list.add(clip);
                                } else {
                                    // Splits the stored path on the folder name, taken literally,
                                    // and only a result of two parts is relocated. For example,
                                    // /old/PackA/Data/a.mp4 with folder PackA and materialPath
                                    // /sdcard/m/PackA becomes /sdcard/m/PackA/Data/a.mp4. A name
                                    // that is absent, repeated or at the very end drops the clip.
                                    String[] arys = path.split(java.util.regex.Pattern.quote(folderName));
                                    if (arys.length == 2) {
                                        String finalPath = materialPath + arys[1];
                                        clip.setPath(finalPath);
                                        // For a text template, the font path is the relocated path
                                        // with its last Data replaced by Font, so
                                        // /sdcard/m/PackA/Data/t1 gives /sdcard/m/PackA/Font/t1.
                                        // It is set even when the clip is then dropped.
                                        if (clip instanceof TextTemplateClip){
                                            ((TextTemplateClip) clip).setFontPath(replaceLast(finalPath, "Data", "Font"));
                                            LogDispatcher.debug(TAG, "deSerializerDataSource(), font path: " + ((TextTemplateClip) clip).getFontPath());
                                        }
                                        if (FileUtils.fileExists(finalPath)) {
                                            list.add(clip);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
                //修改字段值
                Field ddClips = NonLinearEditingDataSource.class.getDeclaredField("mChildren");
                // The mChildren field is opened only around the set call, which replaces the data
                // source's children with the filtered clips.
                ddClips.setAccessible(true);
                ddClips.set(dataSource, list);
                ddClips.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every non-null return, including after a caught failure, once the children list
        // is in place.
        dataSource.computerVirtualTracks();
        return dataSource;
    }

    public final String buildDataFilePath(String materialPath, String folderName) {
        // For example, /sdcard/m/PackA gives /sdcard/m/PackA/PackA.nledata.
        return materialPath + File.separator + folderName + ".nledata";
    }

    public final String getFileName(String materialPath) {
        // Returns the text after the last separator. A path with no separator is returned whole,
        // since lastIndexOf gives -1.
        return materialPath.substring(materialPath.lastIndexOf(File.separator) + 1);
    }

    public final String findVideoFile(String folderPath) {
        File folderFile = new File(folderPath);
        if (folderFile.exists()) {
            // listFiles gives null for a non-directory or on an I/O error, and its order is
            // unspecified. With several .mp4 files, any one of them may be chosen, and the suffix
            // match is case-sensitive.
            File[] fileList = folderFile.listFiles();
            if (fileList == null) {
                return null;
            }
            for (File file : fileList) {
                if (file.getName().endsWith(".mp4")) {
                    return file.getPath();
                }
            }
        }
        return null;
    }

    public final boolean containsProjectFile(String folderPath) {
        File folderFile = new File(folderPath);
        if (folderFile.exists()) {
            File[] fileList = folderFile.listFiles();
            if (fileList == null) {
                return false;
            }
            for (File file : fileList) {
                if (file.getName().endsWith(".project")) {
                    return true;
                }
            }
        }
        return false;
    }


    public String replaceLast(String text, String regex, String replacement) {
        // regex is a regular expression, not literal text. The negative lookahead accepts only a
        // match with no later match, and (?s) lets the dot cross line breaks, so a/Data/b/Data/c
        // becomes a/Data/b/Font/c.
        return text.replaceFirst("(?s)"+regex+"(?!.*?"+regex+")", replacement);
    }


}
