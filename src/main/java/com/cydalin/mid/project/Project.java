/*
 * Holds the metadata of one editing project: path, id, name, covers, resolution, timing, export
 * state, template and theme details, encoding preferences and an unlock level, plus a
 * NonLinearEditingDataSource kept only in memory. A list of projects can be sorted with compareTo,
 * which puts one preset id first and then orders by modifyTime, newest first. copy() goes through
 * the copy constructor, which starts from the no-argument constructor and so always yields a new
 * random id. writeToParcel and Project(Parcel) must stay in step field by field, and CREATOR
 * exposes that pair to Android. The unlock helpers compare unlockMode with the UNLOCK_MODE
 * constants, so they depend on those constants' numeric order.
 */
package com.cydalin.mid.project;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydalin.mid.base.ICopying;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.VideoEncodePreference;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.UUID;

/**
 * 工程。由代表磁盘上工程文件的文件路径以及NonLinearEditingDataSource组成。
 */
public class Project implements ICopying<Project>, Comparable, Parcelable {
    private static final String TAG = Project.class.getSimpleName();
    public static final String KEY_FIRST_PROJECT = "key_first_project_id";
    /**
     * compareTo checks both project ids against this value and sorts a matching project ahead of
     * every other project; within this class it is used only as an opaque id key.
     */
    public static final String KEY_SCRIP_PRESET_ID = "638b1d88-32ab-4377-8a77-9b1de155bbab";
    /**
     * The TEMPLATE_TYPE_* ints are stored in mTemplateMode through setTemplateMode.
     * isTimelineEditable treats 7, 8 and 10 as timeline-editable, so the deprecated value 8 still
     * counts there.
     */
    public static final int TEMPLATE_TYPE_NORMAL = 0;
    @Deprecated
    public static final int TEMPLATE_TYPE_PIP = 1;
    public static final int TEMPLATE_TYPE_HUMAN_SEG_NORMAL = 2;
    @Deprecated
    public static final int TEMPLATE_TYPE_HUMAN_SEG_PIP = 3;
    public static final int TEMPLATE_TYPE_STYLIZATION = 4;
    public static final int TEMPLATE_TYPE_LANROVO = 5;
    public static final int TEMPLATE_TYPE_LANROVO_AI = 6;
    public static final int TEMPLATE_TYPE_TIMELINE_EDITABLE = 7;
    @Deprecated
    public static final int TEMPLATE_TYPE_TIMELINE_EDITABLE_PIP = 8;
    public static final int TEMPLATE_TYPE_FREE_REPLACEABLE = 9;
    public static final int TEMPLATE_TYPE_TIMELINE_EDITABLE_FREE_REPLACEABLE = 10;

    /**
     * Public raw int with no range check; both the parcel and the copy constructor carry it
     * unchanged.
     */
    public int mVideoQualityOption;

    //创建时的分辨率
    private int originalWidth, originalHeight;

    /**
     * The four-argument constructor leaves both values at 0. The parcel and the copy constructor
     * carry them over unchanged.
     */
    private long createTime, mDuration;

    /**
     * Sort key for compareTo, where a larger value means newer. Project() sets it to the current
     * time, but the four-argument constructor leaves it 0, so such a project sorts after any
     * project with a positive time until setModifyTime is called.
     */
    private long modifyTime;

    //导出的视频封面路径
    private String mExportCoverPath;

    private boolean isTemplate;

    /**
     * Holds one of the TEMPLATE_TYPE_* ints. It is separate from the String field templateType,
     * and only this int is read by isTimelineEditable.
     */
    private int mTemplateMode;

    //帧率
    private int mFps;

    //来源页面类型
    private int mFromType;

    private boolean isTheme;

    private String themeId;

    private String themeGroupSlug;

    private String themeName;

    private String themePath;

    private String themeMusicName;

    private String themeMusicPath;

    //主题用的封面
    private String themeMusicCover;

    private long themeMusicTrimStartTime;

    private long themeMusicTrimEndTime;

    private long themeMusicDuration;

    /*模板新建项目预设展示的封面*/
    public String mediaCoverPath;

    //模板名称
    private String templateName;

    /**
     * Free-form String, independent of mTemplateMode; nothing in this class reads its value.
     */
    private String templateType;

    /**
     * The copy constructor does not assign this field, so a copy has a null path until setPath is
     * called.
     */
    public String mPath;

    /**
     * 工程UUID.
     */
    public String mProjectId;

    /**
     * Holds an UNLOCK_MODE value and defaults to UNLOCK_NULL (0). The helpers test it with both ==
     * and >=, so a new constant must keep the existing numeric order.
     */
    private int unlockMode = 0;

    /**
     * Starts as an empty string rather than null. setSkyReplaceLocalPath or a parcel that carried
     * null can still leave it null.
     */
    private String skyReplaceLocalPath = "";

    // 是否已导出
    private boolean isExported;

    //导出次数
    private int exportCount = 0;

    //导出的视频路径
    private String mExportVideoPath;

    //是否套用旧版调节
    private int isApplyOldAdjust = 1;

    /**
     * 工程名称.
     */
    public String mName;

    /**
     * 工程配置名称.
     */
    public String mProjectSetting;

    /**
     * 工程封面,顺序排列.
     */
    public List<String> mCover;

    /**
     * 非线性编辑数据源.
     */
    private transient NonLinearEditingDataSource mDataSource;

    /**
     * The copy constructor assigns this same reference, so the original and its copy share one
     * AudioEncodePreference object; mVideoPref is shared the same way.
     */
    private AudioEncodePreference mAudioPref;

    private VideoEncodePreference mVideoPref;

    private int mContainerFormat;

    private String templateId;

    private boolean isOnlineDemoProject;

    /**
     * 空工程.
     *
     * @param path       工程文件路径.
     * @param projectId  工程UUID.
     * @param name       工程名称.
     * @param dataSource 非线性编辑数据源.
     */
    public Project(String path, String projectId, String name, NonLinearEditingDataSource dataSource) {
        // Unlike Project(), this constructor generates no id and leaves modifyTime and createTime
        // at 0. Its arguments are stored as given, with no null checks.
        mPath = path;
        mName = name;
        mProjectId = projectId;
        mDataSource = dataSource;
    }

    public Project() {
        // Each project built this way gets a fresh random UUID. The copy constructor calls this
        // first, which is why a copy never keeps the source's id.
        mProjectId = UUID.randomUUID().toString();
        modifyTime = System.currentTimeMillis();
    }

    /**
     * Sorts newest modifyTime first, so a list sorted with this puts recent projects on top. A
     * project whose id equals KEY_SCRIP_PRESET_ID sorts before any other project, so it always
     * goes to the front; two such projects compare as equal. A non-Project argument compares as
     * equal.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof Project) {
            Project other = (Project) o;
            boolean thisPreset = KEY_SCRIP_PRESET_ID.equals(getProjectId());
            boolean otherPreset = KEY_SCRIP_PRESET_ID.equals(other.getProjectId());
            if (thisPreset || otherPreset) {
                return thisPreset == otherPreset ? 0 : (thisPreset ? -1 : 1);
            }
            // Example: this.modifyTime = 200 and other.modifyTime = 100 returns -1, so this comes
            // first. Swapping the two times returns 1.
            if (other.getModifyTime() > getModifyTime()) {
                return 1;
            } else if (other.getModifyTime() < getModifyTime()) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }


    public AudioEncodePreference getAudioPref() {
        return mAudioPref;
    }

    public int getContainerFormat() {
        return mContainerFormat;
    }


    public List<String> getCover() {
        return mCover;
    }

    public String getCoverPath() {
        // A null or empty list gives null; otherwise the first entry is returned, e.g. ["a.jpg",
        // "b.jpg"] gives "a.jpg".
        if (mCover == null || mCover.size() == 0) {
            return null;
        }

        return mCover.get(0);
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return 当前时间线的帧率，未设置时为30
     */
    public int getCurTimeLineFps() {
        // Any stored value of 0 or less reads as 30. For example, a project unparceled with mFps =
        // 0 reports 30, while mFps = 60 reports 60.
        return mFps <= 0 ? 30 : mFps;
    }

    public NonLinearEditingDataSource getDataSource() {
        return mDataSource;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getExportCount() {
        return exportCount;
    }

    public String getExportCoverPath() {
        return mExportCoverPath;
    }

    public String getExportVideoPath() {
        return mExportVideoPath;
    }

    public int getFromType() {
        return mFromType;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return mName;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public String getPath() {
        return mPath;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getProjectSetting() {
        return mProjectSetting;
    }

    public String getSkyReplaceLocalPath() {
        return skyReplaceLocalPath;
    }


    public String getTemplateId() {
        return templateId;
    }

    public int getTemplateMode() {
        return mTemplateMode;
    }


    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateType() {
        return templateType;
    }


    public String getThemeGroupSlug() {
        return themeGroupSlug;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeMusicCover() {
        return themeMusicCover;
    }

    public long getThemeMusicDuration() {
        return themeMusicDuration;
    }

    public String getThemeMusicName() {
        return themeMusicName;
    }

    public String getThemeMusicPath() {
        return themeMusicPath;
    }

    public long getThemeMusicTrimEndTime() {
        return themeMusicTrimEndTime;
    }

    public long getThemeMusicTrimStartTime() {
        return themeMusicTrimStartTime;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemePath() {
        return themePath;
    }


    public int getUnlockMode() {
        return unlockMode;
    }

    public VideoEncodePreference getVideoPref() {
        return mVideoPref;
    }

    public int getVideoQualityOption() {
        return mVideoQualityOption;
    }

    public int isApplyOldAdjust() {
        return isApplyOldAdjust;
    }

    public boolean isExported() {
        return isExported;
    }

    public boolean isGreaterThanUnlockEdit() {
        // True for UNLOCK_EDIT (2) and UNLOCK_DRAFT (3), false for UNLOCK_NULL (0) and
        // UNLOCK_CLICK (1); any larger stored value also counts as true.
        return unlockMode >= UNLOCK_MODE.UNLOCK_EDIT;
    }


    public boolean isOnlineDemoProject() {
        return isOnlineDemoProject;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public boolean isTheme() {
        return isTheme;
    }

    public boolean isTimelineEditable() {
        // Matches template modes 7, 8 and 10 only; every other mode, including 9, returns false.
        return getTemplateMode() == Project.TEMPLATE_TYPE_TIMELINE_EDITABLE || getTemplateMode() == Project.TEMPLATE_TYPE_TIMELINE_EDITABLE_PIP
                || getTemplateMode() == Project.TEMPLATE_TYPE_TIMELINE_EDITABLE_FREE_REPLACEABLE;
    }

    public boolean isUnlockClick() {
        return unlockMode == UNLOCK_MODE.UNLOCK_CLICK;
    }

    public boolean isUnlockDraft() {
        return unlockMode == UNLOCK_MODE.UNLOCK_DRAFT;
    }

    public boolean isUnlockEdit() {
        return unlockMode == UNLOCK_MODE.UNLOCK_EDIT;
    }

    public boolean isUnlockProject(boolean checkClick) {
        // The result is computed before any reset, so a click-unlocked project still reports true
        // on this call. Trace with unlockMode = 1 and checkClick = true: the call returns true and
        // sets unlockMode to 0, so the next call returns false. Values 2 and 3 return true and are
        // never reset here.
        boolean unlock = unlockMode >= UNLOCK_MODE.UNLOCK_CLICK;
        if (checkClick && unlockMode == UNLOCK_MODE.UNLOCK_CLICK) {
            // This side effect changes the object's state. It only happens in memory, and it
            // persists only if the project is saved or parceled afterward.
            resetUnlockMode();
        }
        return unlock;
    }

    public void resetUnlockMode() {
        unlockMode = UNLOCK_MODE.UNLOCK_NULL;
    }


    /**
     * Setters that return this can be chained, e.g. new Project().setName(n).setPath(p).
     */
    public Project setAudioPref(AudioEncodePreference audioPref) {
        mAudioPref = audioPref;
        return this;
    }

    public Project setContainerFormat(int containerFormat) {
        mContainerFormat = containerFormat;
        return this;
    }


    public void setCover(List<String> cover) {
        mCover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    /**
     * Stores the raw value without checking it; getCurTimeLineFps maps 0 or any negative value to
     * 30 when it is read.
     */
    public void setCurTimeLineFps(int fps) {
        this.mFps = fps;
    }

    /**
     * The data source is transient, and neither writeToParcel nor the copy constructor carries it.
     * A project read from a parcel or made by copy() has a null data source until this is called.
     */
    public Project setDataSource(NonLinearEditingDataSource dataSource) {
        mDataSource = dataSource;
        return this;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setExportCount(int exportCount) {
        this.exportCount = exportCount;
    }

    public Project setExportCoverPath(String exportCoverPath) {
        mExportCoverPath = exportCoverPath;
        return this;
    }

    public Project setExportVideoPath(String exportVideoPath) {
        mExportVideoPath = exportVideoPath;
        return this;
    }

    public void setExported(boolean exported) {
        isExported = exported;
    }

    public void setFromType(int fromType) {
        this.mFromType = fromType;
    }

    public void setIsApplyOldAdjust(int applyAdjust) {
        this.isApplyOldAdjust = applyAdjust;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Project setName(String name) {
        mName = name;
        return this;
    }

    public void setOnlineDemoProject(boolean onlineDemoProject) {
        isOnlineDemoProject = onlineDemoProject;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public Project setPath(String path) {
        mPath = path;
        return this;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }

    public void setProjectSetting(String setting) {
        mProjectSetting = setting;
    }

    public void setSkyReplaceLocalPath(String path) {
        skyReplaceLocalPath = path;
    }

    public void setTemplate(boolean template) {
        isTemplate = template;
    }


    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateMode(int templateType) {
        this.mTemplateMode = templateType;
    }


    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public void setTheme(boolean theme) {
        isTheme = theme;
    }

    public void setThemeGroupSlug(String themeGroupSlug) {
        this.themeGroupSlug = themeGroupSlug;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setThemeMusicCover(String themeMusicCover) {
        this.themeMusicCover = themeMusicCover;
    }

    public void setThemeMusicDuration(long themeMusicDuration) {
        this.themeMusicDuration = themeMusicDuration;
    }

    public void setThemeMusicName(String themeMusicName) {
        this.themeMusicName = themeMusicName;
    }

    public void setThemeMusicPath(String themeMusicPath) {
        this.themeMusicPath = themeMusicPath;
    }

    public void setThemeMusicTrimEndTime(long themeMusicTrimEndTime) {
        this.themeMusicTrimEndTime = themeMusicTrimEndTime;
    }

    public void setThemeMusicTrimStartTime(long themeMusicTrimStartTime) {
        this.themeMusicTrimStartTime = themeMusicTrimStartTime;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemePath(String themePath) {
        this.themePath = themePath;
    }

    public void setUnlockMode(int unlockMode) {
        this.unlockMode = unlockMode;
    }

    public Project setVideoPref(VideoEncodePreference videoPref) {
        mVideoPref = videoPref;
        return this;
    }

    public void setVideoQualityOption(int videoQualityOption) {
        this.mVideoQualityOption = videoQualityOption;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    // The write order must match the read order of Project(Parcel)
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field except mDataSource is written here. A new field needs its write and its read
        // inserted at the same position in both methods, or every later value is read into the
        // wrong field.
        dest.writeString(this.mProjectId);
        dest.writeString(this.mPath);
        dest.writeString(this.mProjectSetting);
        // A null list is written so that createStringArrayList on the reading side returns null
        // rather than an empty list.
        dest.writeStringList(this.mCover);
        dest.writeString(this.mName);
        dest.writeInt(this.originalWidth);
        dest.writeInt(this.originalHeight);
        dest.writeInt(this.mVideoQualityOption);
        dest.writeLong(this.createTime);
        dest.writeLong(mDuration);
        dest.writeInt(mContainerFormat);
        // writeParcelable records the concrete class name so readParcelable can rebuild the object
        // with the given class loader; a null preference is written as null and read back as null.
        dest.writeParcelable(this.mAudioPref, flags);
        dest.writeParcelable(this.mVideoPref, flags);
        dest.writeString(this.mExportVideoPath);
        dest.writeString(this.mExportCoverPath);
        dest.writeLong(this.modifyTime);
        // Booleans travel as single bytes, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.isExported ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTemplate ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.isTheme ? 1 : 0));
        dest.writeString(this.mediaCoverPath);
        dest.writeString(this.templateId);
        dest.writeString(this.templateType);
        dest.writeString(this.templateName);
        dest.writeInt(this.mTemplateMode);
        dest.writeInt(this.mFps);
        dest.writeInt(this.mFromType);
        dest.writeString(this.themeId);
        dest.writeString(this.themeGroupSlug);
        dest.writeString(this.themeName);
        dest.writeString(this.themePath);
        dest.writeString(this.themeMusicName);
        dest.writeString(this.themeMusicPath);
        dest.writeString(this.themeMusicCover);
        dest.writeLong(this.themeMusicDuration);
        dest.writeLong(this.themeMusicTrimStartTime);
        dest.writeLong(this.themeMusicTrimEndTime);
        dest.writeInt(this.unlockMode);
        dest.writeString(this.skyReplaceLocalPath);
        dest.writeByte(this.isOnlineDemoProject ? (byte) 1 : (byte) 0);
        dest.writeInt(this.exportCount);
        dest.writeInt(this.isApplyOldAdjust);
    }

    @Override
    public Project copy() {
        // The result is a new project with a new random id, built by the copy constructor.
        return new Project(this);
    }

    public Project(Project project) {
        this();
        // Fields not assigned below (mPath, mCover, mExportCoverPath, mediaCoverPath and
        // mDataSource) keep what this() left them, which is null; mProjectId keeps the fresh UUID.
        this.mName = project.mName;
        this.mProjectSetting = project.mProjectSetting;
        this.originalWidth = project.originalWidth;
        this.originalHeight = project.originalHeight;
        this.mVideoQualityOption = project.mVideoQualityOption;
        this.mContainerFormat = project.mContainerFormat;
        // Reference assignment, not a deep copy: both projects point at the same preference
        // objects.
        this.mAudioPref = project.mAudioPref;
        this.mVideoPref = project.mVideoPref;
        // modifyTime overwrites the current time set by this(), so compareTo returns 0 between a
        // project and its copy.
        this.modifyTime = project.modifyTime;
        this.createTime = project.createTime;
        this.mExportVideoPath = project.mExportVideoPath;
        this.isExported = project.isExported;
        this.isTemplate = project.isTemplate;
        this.isOnlineDemoProject = project.isOnlineDemoProject;
        this.isTheme = project.isTheme;
        this.templateId = project.templateId;
        this.templateName = project.templateName;
        this.mTemplateMode = project.mTemplateMode;
        this.templateType = project.templateType;
        this.mFps = project.mFps;
        this.mFromType = project.mFromType;
        this.themeId = project.themeId;
        this.themeGroupSlug = project.themeGroupSlug;
        this.themeName = project.themeName;
        this.themePath = project.themePath;
        this.themeMusicName = project.themeMusicName;
        this.themeMusicCover = project.themeMusicCover;
        this.themeMusicPath = project.themeMusicPath;
        this.themeMusicDuration = project.themeMusicDuration;
        this.themeMusicTrimStartTime = project.themeMusicTrimStartTime;
        this.themeMusicTrimEndTime = project.themeMusicTrimEndTime;
        this.mDuration = project.mDuration;
        this.unlockMode = project.unlockMode;
        this.exportCount = project.exportCount;
        this.skyReplaceLocalPath = project.skyReplaceLocalPath;
        this.isApplyOldAdjust = project.isApplyOldAdjust;
    }

    public Project(Parcel in) {
        // This constructor does not call this(), so no new UUID is generated. The id and both
        // timestamps come straight from the parcel, read in exactly the order writeToParcel wrote
        // them.
        this.mProjectId = in.readString();
        this.mPath = in.readString();
        this.mProjectSetting = in.readString();
        this.mCover = in.createStringArrayList();
        this.mName = in.readString();
        this.originalWidth = in.readInt();
        this.originalHeight = in.readInt();
        this.mVideoQualityOption = in.readInt();
        this.createTime = in.readLong();
        this.mDuration = in.readLong();
        this.mContainerFormat = in.readInt();
        // The preference class's own class loader resolves the class name that writeParcelable
        // recorded.
        this.mAudioPref = in.readParcelable(AudioEncodePreference.class.getClassLoader());
        this.mVideoPref = in.readParcelable(VideoEncodePreference.class.getClassLoader());
        this.mExportVideoPath = in.readString();
        this.mExportCoverPath = in.readString();
        this.modifyTime = in.readLong();
        this.isExported = in.readByte() != 0;
        this.isTemplate = in.readByte() != 0;
        this.isTheme = in.readByte() != 0;
        this.mediaCoverPath = in.readString();
        this.templateId = in.readString();
        this.templateType = in.readString();
        this.templateName = in.readString();
        this.mTemplateMode = in.readInt();
        this.mFps = in.readInt();
        this.mFromType = in.readInt();
        this.themeId = in.readString();
        this.themeGroupSlug = in.readString();
        this.themeName = in.readString();
        this.themePath = in.readString();
        this.themeMusicName = in.readString();
        this.themeMusicPath = in.readString();
        this.themeMusicCover = in.readString();
        this.themeMusicDuration = in.readLong();
        this.themeMusicTrimStartTime = in.readLong();
        this.themeMusicTrimEndTime = in.readLong();
        this.unlockMode = in.readInt();
        // May be null if a null was written, even though the field's declared default is an empty
        // string.
        this.skyReplaceLocalPath = in.readString();
        this.isOnlineDemoProject = in.readByte() != 0;
        this.exportCount = in.readInt();
        this.isApplyOldAdjust = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild Projects from a Parcel. createFromParcel delegates to
     * Project(Parcel), and newArray only allocates an empty array.
     */
    public static final Creator<Project> CREATOR = new Creator<Project>() {
        @Override
        public Project createFromParcel(Parcel source) {
            return new Project(source);
        }

        @Override
        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface TEMPLATE_MODE {
    }

    /**
     * A source-retention annotation used here only to hold the int constants. The order 0 < 1 < 2
     * < 3 is what isUnlockProject and isGreaterThanUnlockEdit rely on in their >= checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UNLOCK_MODE {
        int UNLOCK_NULL = 0;  //未解锁。
        int UNLOCK_CLICK = 1; //点击解锁。
        int UNLOCK_EDIT = 2;  //编辑解锁。
        int UNLOCK_DRAFT = 3; //草稿解锁。
    }

}
