/*
 * Manages project folders on disk: each project lives in a folder named by its id under a root
 * path, holding a .project metadata file, a separate data-source file (.nledata, or .theme for
 * theme copies) and PNG cover images. Create and copy build a Project, attach a data source and
 * hand it to saveProjectAndDataSource, which writes the data source, picks covers, computes
 * duration and then writes metadata through saveProject's temp-file-then-rename step. Loaders go
 * the other way: readProjectProper parses the .project file, then the data source is read from the
 * path stored in that project, and null is returned if either step fails. Per-project
 * smart-transition paths live in preferences under a key built from the project id, and removal
 * clears both the folder and that preference.
 */
package com.cydalin.mid.project;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cydalin.common.json.JsonUtils;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.mid.utils.VideoClipFrameCache;

import utils.PreferenceUtils;

import app.videocache.FrameTimeCalculator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import glide.GlideHelper;
import glide.VideoFrameOptions;

import org.json.JSONObject;

import app.core.FileUtils;

public class ProjectUtil {

    private static final String TAG = ProjectUtil.class.getSimpleName();

    /**
     * Suffix of the preference key; the full key is the project id, an underscore, then this
     * value, as built in getProjectSmartTransition and saveProjectSmartTransition.
     */
    public static final String KEY_SMART_TRANSITION_ONLY_KEY = "key_smart_transition_only_key";


    public static final String PROJECT_SUFFIX = ".project";

    /**
     * Filled lazily by getOnlineDemoProjectIds; callers all get this same list instance.
     */
    public static List<String> mOnlineDemoProjectIds;

    public static final String ONLINE_DEMO01 = "26cc1bfe-acea-466b-b8a3-62df3f12ea39";
    public static final String ONLINE_DEMO02 = "918779d7-fd44-4a1e-b498-4ccb9a529d2f";
    public static final String ONLINE_DEMO03 = "e9885c35-c666-4925-9763-43e96ec9129f";

    /**
     * The copy keeps the source's data but lives in its own folder named by the copy's id. Only
     * existing .png cover files are carried over, so other cover entries are dropped. The data
     * source comes from memory or, if not loaded, from disk using deSerializerKey; if neither
     * exists an empty one is used. Saving runs with snapshot false, so no new cover is extracted:
     * the copied covers stay unless the data source names an existing cover file of its own.
     */
    public static Project copyProject(String projectPathRoot, Project project, String name, String deSerializerKey) {
        Project copy = project.copy();
        copy.setName(name);
        File projectFolder = new File(projectPathRoot, copy.mProjectId);
        if (!projectFolder.exists()) {
            projectFolder.mkdirs();
        }

        List<String> copyFiles = project.getCover();
        List<String> coverUrl = new ArrayList<>();
        if (!CollectionUtils.isEmpty(copyFiles)) {
            for (String filePath : copyFiles) {
                if (TextUtils.isEmpty(filePath) || !filePath.endsWith(".png")) {
                    continue;
                }

                File coverFile = new File(filePath);
                if (!coverFile.exists()) {
                    continue;
                }

                // Copied covers keep their file names but move into the new folder, so the copy no
                // longer points at the source project's files.
                String path = projectFolder + File.separator + coverFile.getName();
                FileUtils.copyFile(filePath, path);
                coverUrl.add(path);
            }
        }
        copy.setCover(coverUrl);

        File projectFile = null;
        if (copy.isTheme()) {
            projectFile = new File(projectFolder, copy.mProjectId + ".theme");
        } else {
            projectFile = new File(projectFolder, copy.mProjectId + ".nledata");
        }

        NonLinearEditingDataSource dataSource = project.getDataSource();
        if (dataSource == null) {
            dataSource = ProjectSerializationUtil.readFrom(project.getPath(), deSerializerKey);
        }

        if (dataSource != null) {
            // copy() is called so that later edits to the copy go to a separate data-source object
            // rather than the one held by the source project.
            dataSource = dataSource.copy();
        } else {
            dataSource = new NonLinearEditingDataSource();
        }

        copy.setPath(projectFile.toString());
        copy.setDataSource(dataSource);
        // The copy's modify time is stamped before saving, so the written metadata carries the
        // time of the copy.
        copy.setModifyTime(System.currentTimeMillis());
        saveProjectAndDataSource(projectFolder.toString(), copy, false);

        return copy;
    }

    /**
     * Builds a new project in a fresh folder named by its generated id, with a canvas sized width
     * by height and smart mode switched on, then saves it with snapshot true so a cover can be
     * extracted from the main track. An empty name falls back to a fixed prefix plus the current
     * time in milliseconds.
     */
    public static Project createProject(String rootPathName, String name, int width, int height, int videoQualityOption, int fromType, int unlockMode) {
        Project project = new Project();
        project.setUnlockMode(unlockMode);

        if (!TextUtils.isEmpty(name)) {
            project.setName(name);
        } else {
            project.setName("项目 " + System.currentTimeMillis());
        }
        project.setFromType(fromType);
        project.setIsApplyOldAdjust(0);

        File projectFolder = new File(rootPathName, project.mProjectId);
        if (!projectFolder.exists()) {
            projectFolder.mkdirs();
        }

        project.setCreateTime(System.currentTimeMillis());
        project.setOriginalWidth(width);
        project.setOriginalHeight(height);
        project.mVideoQualityOption = videoQualityOption;

        File projectFile = new File(projectFolder, project.mProjectId + ".nledata");
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        dataSource.getCanvas().setSize(new Size(width, height));
        dataSource.setIsOpenSmart(true);

        project.setPath(projectFile.toString());
        project.setDataSource(dataSource);
        saveProjectAndDataSource(projectFolder.toString(), project, true);
        return project;
    }

    /**
     * Lazily builds the list of the three fixed demo ids on first call and returns the same list
     * afterwards.
     */
    public static List<String> getOnlineDemoProjectIds() {
        if (mOnlineDemoProjectIds == null) {
            mOnlineDemoProjectIds = new ArrayList<>();
            mOnlineDemoProjectIds.add(ONLINE_DEMO01);
            mOnlineDemoProjectIds.add(ONLINE_DEMO02);
            mOnlineDemoProjectIds.add(ONLINE_DEMO03);
        }

        return mOnlineDemoProjectIds;
    }

    /**
     * Returns the project length as the furthest end point over all visible, non-empty tracks. The
     * main track's length is the sum of its clips' trim lengths; for any other track it is the
     * last clip's position plus its trim length (0 if it has no trim range). For example, a main
     * track of 90 + 60 and an overlay whose last clip starts at 200 with length 30 gives max(150,
     * 230) = 230. Returns 0 when there is no data source or main track.
     */
    private static int getProjectAllFrameCount(Project project){
        if(project.getDataSource() == null || project.getDataSource().getMainTrack() == null){
            return 0;
        }
        int frameCount = 0;
        for (int i = 0;i < project.getDataSource().getTrackCount();i++){
            Track track = project.getDataSource().getTrackByIndex(i);
            // Locks the clip list so the iteration and last-clip lookup see a stable list while it
            // is read.
            synchronized (track.getClip()) {
                if (!CollectionUtils.isEmpty(track.getClip()) && !track.getIsGoneTrack()) {
                    if(track.getMainTrack()){
                        long count = 0;
                        for (Clip clip : track.getClip()) {
                            if(clip == null) continue;
                            count += clip.getTrimLength();
                        }
                        frameCount = (int) Math.max(count, frameCount);
                    }else{
                        // Only the last clip is checked, so this assumes clips on non-main tracks
                        // are ordered by position.
                        Clip clip = track.get(track.getClipCount() - 1);
                        if(clip == null) continue;
                        long count = clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength());
                        frameCount = (int) Math.max(count, frameCount);
                    }
                }
            }
        }

        return frameCount;
    }

    /**
     * 返回Project
     * @param projectPathRoot 项目根目录
     * @param projectId  项目Id
     * @param deSerializerKey 反序列化数据源所用的key
     * @return Project
     */
    public static Project getProjectById(String projectPathRoot, String projectId, String deSerializerKey) {
        if (TextUtils.isEmpty(projectId)) {
            return null;
        }

        File projectFolder = new File(projectPathRoot, projectId);

        Project project = null;
        // A project is found only if the folder exists and holds <id>.project; the result is
        // non-null only when that file parses and its data source also reads.
        if (projectFolder.isDirectory() && projectFolder.exists()) {
            File projectFile = new File(projectFolder, projectId + PROJECT_SUFFIX);
            if (projectFile.exists()) {
                project = readProjectProper(projectFile.toString());
            }
        }

        if (project != null) {
            NonLinearEditingDataSource dataSource = ProjectSerializationUtil.readFrom(project.getPath(), deSerializerKey);
            if (dataSource != null) {
                project.setDataSource(dataSource);
                return project;
            }
        }

        return null;
    }

    /**
     * 获取项目的封面路径
     * @param project currentProject
     * @return String
     */
    public static String getProjectImgPath(Project project){
        // Returns the path of the first main-track clip that has a trim range and whose file
        // exists, or an empty string when none qualifies.
        String coverPath = "";
        if(project != null && project.getDataSource() != null && project.getDataSource().getMainTrack() != null){
            List<Clip> list = project.getDataSource().getMainTrack().getClip();
            if (!CollectionUtils.isEmpty(list)) {
                for (Clip clip : list) {
                    if (clip != null && clip.getTrimRange() != null && FileUtils.isFileExists(clip.getPath())) {
                        coverPath = clip.getPath();
                        break;
                    }
                }

            }
        }

        return coverPath;
    }

    /**
     * Returns null when no transition path was saved for this project id.
     */
    public static String getProjectSmartTransition(String projectId) {
        return PreferenceUtils.getString(projectId + "_" + KEY_SMART_TRANSITION_ONLY_KEY, null);
    }

    /**
     * 返回Project,其中key值需要根据 模板名字来确定
     * @param projectPathRoot 根项目路径
     * @param projectId 项目Id
     * @param deSerializerKey key值
     * @param transformer 文件转换
     * @return Project
     */
    public static Project getTemplateProjectById(String projectPathRoot, String projectId, String deSerializerKey, ProjectSerializationUtil.ClipPathTransformer transformer) {
        File projectFolder = new File(projectPathRoot, projectId);

        Project project = null;
        if (projectFolder.isDirectory() && projectFolder.exists()) {
            File projectFile = new File(projectFolder, projectId + PROJECT_SUFFIX);
            if (projectFile.exists()) {
                project = readProjectProper(projectFile.toString());
            }
        }

        if (project != null) {
            NonLinearEditingDataSource dataSource = ProjectSerializationUtil.readTemplateDataSource(project.getPath(), deSerializerKey, project.getTemplateName(), transformer);
            if (dataSource != null) {
                project.setDataSource(dataSource);
                return project;
            }
        }

        return null;
    }

    /**
     * 将项目封面或主轨道第一个有效片段的首帧加载到ImageView
     * @param project 项目
     * @param view 目标ImageView
     */
    public static void loadFirstFrameOfProjectToImageView(Project project, ImageView view) {
        // An existing data-source cover file takes priority; otherwise the first main-track clip
        // with a trim range and an existing file is shown at its trim start. Nothing is loaded
        // when the project, data source or main track is missing.
        if (view == null) {
            return;
        }

        if (project != null && project.getDataSource() != null && project.getDataSource().getMainTrack() != null) {
            if (FileUtils.isFileExists(project.getDataSource().getCoverPath())) {
                GlideHelper.withView(view).load(project.getDataSource().getCoverPath()).into(view);

            } else {
                List<Clip> mainTrackClips = project.getDataSource().getMainTrack().getClip();
                if (!CollectionUtils.isEmpty(mainTrackClips)) {
                    for (Clip clip : mainTrackClips) {
                        if (clip != null && clip.getTrimRange() != null && FileUtils.isFileExists(clip.getPath())) {
                            // The trim start is in frames and the frame options take microseconds,
                            // so it is scaled by 1,000,000 and the frame rate denominator, then
                            // divided by the numerator; for example, frame 60 at 30 fps gives
                            // 2,000,000 us.
                            long frameTime = clip.getTrimRange().getStart() * 1000000L * clip.getFrameRate().den / clip.getFrameRate().num;
                            GlideHelper.withView(view).load(clip.getPath()).apply(VideoFrameOptions.frameOptions(frameTime, 0)).into(view);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the in-memory data source, or reads it from the project's path without attaching it
     * to the project, so repeated calls on an unloaded project read the file each time.
     */
    public static NonLinearEditingDataSource loadProject(Project project, String deSerializerKey) {
        NonLinearEditingDataSource dataSource = project.getDataSource();
        if (dataSource == null) {
            dataSource = ProjectSerializationUtil.readFrom(project.getPath(), deSerializerKey);
        }

        return dataSource;
    }

    /**
     * Lines are joined without separators before parsing. Any read or parse error is printed and
     * swallowed, so a missing or corrupt file yields null.
     */
    public static Project readProjectProper(String projectFilePath) {
        Project project = null;
        FileReader projectFileReader = null;
        BufferedReader projectReader = null;
        try {
            projectFileReader = new FileReader(projectFilePath);
            projectReader = new BufferedReader(projectFileReader);

            StringBuilder builder = new StringBuilder();
            String projectLine = null;
            while ((projectLine = projectReader.readLine()) != null) {
                builder.append(projectLine);
            }

            project = ProjectSerializationUtil.deSerializerProjectProper(builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (projectFileReader != null) {
                    projectFileReader.close();
                }
                if (projectReader != null) {
                    projectReader.close();
                }
            } catch (Exception e) {
            }
        }

        return project;
    }

    /**
     * Same file reading as readProjectProper, but returns the raw parsed JSONObject, or null on
     * any error.
     */
    public static JSONObject readProjectProperJSONObject(String projectFilePath) {
        JSONObject project = null;
        FileReader projectFileReader = null;
        BufferedReader projectReader = null;
        try {
            projectFileReader = new FileReader(projectFilePath);
            projectReader = new BufferedReader(projectFileReader);

            StringBuilder builder = new StringBuilder();
            String projectLine = null;
            while ((projectLine = projectReader.readLine()) != null) {
                builder.append(projectLine);
            }

            project = JsonUtils.parseJSONObject(builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (projectFileReader != null) {
                    projectFileReader.close();
                }
                if (projectReader != null) {
                    projectReader.close();
                }
            } catch (Exception e) {
            }
        }

        return project;
    }

    /**
     * Deletes the whole project folder (metadata, data source and covers), detaches the in-memory
     * data source and removes the saved smart-transition path. Returns early if the project or its
     * id is null.
     */
    public static void removeProject(String projectPathRoot, Project project) {
        if (project == null || project.mProjectId == null) {
            return;
        }

        File projectFolder = new File(projectPathRoot, project.mProjectId);
        if (projectFolder.exists()) {
            FileUtils.deleteFile(projectFolder);
        }

        project.setDataSource(null);
        saveProjectSmartTransition(project.getProjectId(), null);
    }

    /**
     * Like removeProject but works from an id alone, so there is no in-memory project to detach.
     */
    public static void removeThemeProject(String projectPathRoot, String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return;
        }

        File projectFolder = new File(projectPathRoot, projectId);
        if (projectFolder.exists()) {
            FileUtils.deleteFile(projectFolder);
        }

        saveProjectSmartTransition(projectId, null);
    }

    /**
     * Only the .project metadata is rewritten with the new name; the data-source file is left
     * alone.
     */
    public static void renameProject(String projectPathRoot, String name, Project project) {
        if (project == null || project.mProjectId == null) {
            return;
        }

        File projectFolder = new File(projectPathRoot, project.mProjectId);
        project.setName(name);

        saveProject(projectFolder.toString(), project);
    }

    /**
     * Writes the bitmap as PNG to coverPath; errors are printed and swallowed, so a failed write
     * leaves no file or a partial one.
     */
    public static void saveCoverFile(Bitmap bitmap, String coverPath) {
        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(coverPath))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cover for a non-video clip: the clip's own file is copied as the cover.
     */
    public static void saveCoverFile(String smallPath, String bigPath) {
        FileUtils.copyFile(smallPath, bigPath);
    }

    /**
     * Metadata is first written to <id>.temp, and <id>.project is replaced only after that file
     * has content, so a write that throws leaves the previous .project file as it was.
     */
    public static void saveProject(String projectFolderPath, Project project) {
        String projectStr = ProjectSerializationUtil.serializerProjectProper(project);

        // 新建临时文件
        File projectTempFile = new File(projectFolderPath, project.mProjectId + ".temp");
        if(projectTempFile.exists()) {
            projectTempFile.delete();

            try {
                projectTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(projectTempFile);
            fileWriter.write(projectStr);
            fileWriter.flush();

            // An empty temp file is never renamed, so an empty serialized string does not
            // overwrite the existing metadata.
            if (projectTempFile.length() > 0) {
                projectTempFile.renameTo(new File(projectFolderPath, project.mProjectId + PROJECT_SUFFIX));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the data source to project.getPath() first, then, only when a data source with a main
     * track exists, sets covers and duration and writes the .project file. With snapshot false no
     * cover is extracted and the project's cover list is kept unless the data source names an
     * existing cover file.
     */
    public static void saveProjectAndDataSource(String projectFolderPath, Project project, boolean snapshot) {
        /**
         * 项目文件 和 项目所对应的数据源 使用单独的文件进行存储
         */
        ProjectSerializationUtil.writeTo(project.getPath(), project.getDataSource());

        /**
         * 为project设置封面 cover
         */
        if (project.getDataSource() != null && project.getDataSource().getMainTrack() != null) {
            String dataSourceCoverPath = project.getDataSource().getCoverPath();
            if(!FileUtils.isFileExists(dataSourceCoverPath)) {
                List<Clip> mainTrackClips = project.getDataSource().getMainTrack().getClip();
                if (!CollectionUtils.isEmpty(mainTrackClips)) {
                    List<String> coverUrl = null;
                    if (snapshot) {
                        coverUrl = new ArrayList<>();
                    }

                    for (int i = 0; i < mainTrackClips.size(); i++) {
                        Clip clip = mainTrackClips.get(i);
                        // coverUrl is null unless snapshot is true, and the size check stops after
                        // the first clip that yields a cover, so at most one cover path is
                        // collected.
                        if (clip != null && clip.getTrimRange() != null && coverUrl != null && coverUrl.size() < 1) {
                            if(clip.getType() == 1){
                                if (FileUtils.isFileExists(clip.getPath())) {
                                    // The file name joins the trim start and the clip's des value,
                                    // so the same clip and trim start reuse an existing cover file
                                    // instead of decoding again.
                                    String path =  projectFolderPath + File.separator + clip.getTrimRange().getStart() + clip.getDes() + ".png";
                                    if (!FileUtils.isFileExists(path)) {
                                        // The same time in microseconds serves as the frame-cache
                                        // key and as the retriever seek time.
                                        long frameTimeUs = FrameTimeCalculator.toSourceTimeUs(clip, clip.getStart());
                                        Bitmap bitmap = VideoClipFrameCache.getInstance().getBitmapDiskCache(clip.getPath(), frameTimeUs);
                                        if(bitmap == null){
                                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                                            try {
                                                media.setDataSource(clip.getPath());

                                                // OPTION_CLOSEST decodes the exact frame; if that
                                                // returns null, OPTION_CLOSEST_SYNC falls back to
                                                // the nearest sync frame, which is cheaper to
                                                // decode.
                                                bitmap = media.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                                                if (bitmap == null) {
                                                    bitmap = media.getFrameAtTime(frameTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                                }
                                            } catch (Exception e) {
                                            }

                                            // Release sits in its own try so it still runs when
                                            // setDataSource or decoding failed.
                                            try { media.release(); } catch (IOException ignored) { }
                                        }


                                        if (bitmap != null) {
                                            saveCoverFile(bitmap, path);
                                        }
                                    }

                                    // The path is added even when no bitmap could be saved, so the
                                    // cover list may name a file that does not exist.
                                    coverUrl.add(path);
                                }
                            }else{
                                String path =  projectFolderPath + File.separator + clip.getDes() + ".png";
                                if (!FileUtils.isFileExists(path)) {
                                    saveCoverFile(clip.getPath(), path);
                                }
                                coverUrl.add(path);
                            }
                        }

                    }

                    if (coverUrl != null) {
                        project.setCover(coverUrl);
                    }
                }
            }else{
                // A data-source cover that exists on disk replaces any cover list with just that
                // path.
                project.setCover(Collections.singletonList(dataSourceCoverPath));
            }

            // For template modes 5 and 6 the stored duration is left unchanged instead of being
            // recomputed from the tracks.
            if(project.getTemplateMode() != 5
                    && project.getTemplateMode() != 6) {
                project.setDuration(getProjectAllFrameCount(project));
            }

            saveProject(projectFolderPath, project);
        }
    }

    /**
     * An empty or null path removes the preference entry instead of storing an empty value.
     */
    public static void saveProjectSmartTransition(String projectId, String transitionPath) {
        if(TextUtils.isEmpty(transitionPath)){
            PreferenceUtils.remove(projectId + "_" + KEY_SMART_TRANSITION_ONLY_KEY);
        } else{
            PreferenceUtils.putString(projectId + "_" + KEY_SMART_TRANSITION_ONLY_KEY, transitionPath);
        }
    }

    /**
     * Same as the keyed getProjectById, but reads the data source with the readFrom overload that
     * takes no key.
     */
    public static Project getProjectById(String projectPathRoot, String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return null;
        }

        File projectFolder = new File(projectPathRoot, projectId);

        Project project = null;
        if (projectFolder.isDirectory() && projectFolder.exists()) {
            File projectFile = new File(projectFolder, projectId + PROJECT_SUFFIX);
            if (projectFile.exists()) {
                project = readProjectProper(projectFile.toString());
            }
        }

        if (project != null) {
            NonLinearEditingDataSource dataSource = ProjectSerializationUtil.readFrom(project.getPath());
            if (dataSource != null) {
                project.setDataSource(dataSource);
                return project;
            }
        }

        return null;
    }
}
