/*
 * Converts an editing project (NonLinearEditingDataSource) to and from JSON files by reflecting
 * over clip accessor methods marked with an annotation whose name() and type() give the JSON key
 * and the direction. To write, writeTo calls serializerDataSource, which turns each clip into an
 * object through serializerClip and serializerByMethods. It then adds tracks, transitions, the
 * canvas and the reserved levels, and swaps the temp file in. To read, readFrom and
 * readTemplateDataSource call a deSerializerDataSource overload. For each clip, deSerializerClip
 * picks a class from the type code, getSetMethods maps keys to setters, and setClipProperty
 * converts each value before the private clip, track and transition fields are filled
 * reflectively. Track types are checked against the levels seen among the clips, so clips must
 * load before tracks. The outer Project object goes through Gson separately.
 */
package com.cydalin.mid.project;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;

import app.log.LogDispatcher;

import com.google.gson.Gson;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.IClip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.diff.annotation.AccessorType;
import com.cydalin.mid.diff.annotation.DiffPropertyAccessor;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.utils.CollectionUtils;

import util.IoUtils;
import io.TextFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.FileUtils;

public class ProjectSerializationUtil {
    private static final String TAG = "ProjectSerializationUtil";

    /**
     * Fills one collection argument for a setter whose parameter is a Collection. The element
     * class comes from the first generic type argument of the setter's first parameter, so a
     * setter taking List<Float> yields Float. Each array element goes first to setBaseValue. If
     * that refuses it, an element with a positive "mid" is rebuilt as a Clip and any other element
     * is created with a no-arg constructor. The ArrayList is added to real_parameters only when
     * the loop completes, so on an early return or a caught exception setClipProperty sees a
     * missing argument and skips the setter.
     */
    private static void BuildListParameter(JSONObject childObject, String key, Method setMethod, ArrayList<Object> real_parameters) {
        Collection<Object> collectionObject = new ArrayList<>();
        JSONArray childArrayInArray = childObject.optJSONArray(key);
        Type[] docParameterTypes = setMethod.getGenericParameterTypes();
        if (docParameterTypes == null || docParameterTypes.length <= 0) return;
        // The setter must declare a parameterized type such as List<Foo>, because the first
        // parameter type is cast to ParameterizedType.
        Type[] docParameterTypeArguments = ((ParameterizedType) docParameterTypes[0]).getActualTypeArguments();
        if (docParameterTypeArguments == null || docParameterTypeArguments.length <= 0) return;
        try {
            for (int docChildIndex = 0; docChildIndex < childArrayInArray.length(); docChildIndex++) {
                // The type argument is cast to Class, so it has to be a concrete class rather than
                // a wildcard or a type variable.
                Class valueClass = (Class) docParameterTypeArguments[0];
                if (!setBaseValue(key, valueClass, collectionObject, childArrayInArray, docChildIndex)) {
                    JSONObject subChild = childArrayInArray.getJSONObject(docChildIndex);
                    // optInt yields 0 when "mid" is absent, so only elements carrying a positive
                    // clip id are read as clips; everything else is treated as a plain value
                    // object.
                    if (subChild.optInt("mid") > 0) {
                        Clip clip = deSerializerClip(DiffPropertyAccessor.class, subChild);
                        collectionObject.add(clip);
                    } else {
                        // This needs an accessible no-arg constructor. An instance that does not
                        // implement IDataSerializer is silently dropped, so the list can end up
                        // shorter than the JSON array.
                        Object childObj = valueClass.newInstance();
                        if (childObj instanceof IDataSerializer) {
                            ((IDataSerializer) childObj).deSerializer(subChild);
                            collectionObject.add(childObj);
                        }
                    }
                }
            }
            // An ArrayList is always passed, whatever collection type the setter declares, so the
            // parameter must accept an ArrayList (List or Collection, not Set or a concrete
            // non-list class).
            real_parameters.add(collectionObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between nested-object and plain-value conversion for one non-collection setter
     * parameter. Only the interfaces that the parameter type declares directly are checked. A
     * class that gets IDataSerializer only through its superclass falls through to SetBaseData,
     * which throws for it.
     */
    private static void BuildSerializerParamerter(JSONObject childObj, String key, String v, ArrayList<Object> real_parameters, Class type) {
        boolean isSerializer = false;
        Class[] interfaces = type.getInterfaces();
        for (Class clazz : interfaces) {
            if (IDataSerializer.class.isAssignableFrom(clazz)) {
                //is IDataSerializer
                isSerializer = true;
                break;
            }
        }
        if (isSerializer) {
            // getSerializerInstance throws IllegalArgumentException when there is no no-arg
            // constructor and returns null when construction fails. In the null case no argument
            // is added and setClipProperty skips the setter.
            IDataSerializer object = getSerializerInstance(type);
            if (object != null) {
                // optJSONObject gives null when the key holds something other than an object, and
                // that null is handed to deSerializer as is.
                JSONObject childObj2 = childObj.optJSONObject(key);
                object.deSerializer(childObj2);
                real_parameters.add(object);
            }
        } else {
            SetBaseData(key, v, real_parameters, type);
        }
    }

    /**
     * Parses the optString text of a JSON value into the boxed form of the parameter type. Parse
     * errors such as "1.5" for an int parameter raise NumberFormatException, which neither this
     * method nor setClipProperty catches. Boolean.valueOf gives false for any text other than
     * "true" in any letter case.
     */
    private static void SetBaseData(String key, String v, ArrayList<Object> real_parameters, Class type) {
        if (String.class.isAssignableFrom(type)) {
            real_parameters.add(String.valueOf(v));
        } else if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
            real_parameters.add(Integer.valueOf(v));
        } else if (Byte.class.isAssignableFrom(type) || byte.class.isAssignableFrom(type)) {
            real_parameters.add(Byte.valueOf(v));
        } else if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
            real_parameters.add(Float.valueOf(v));
        } else if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
            real_parameters.add(Double.valueOf(v));
        } else if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
            real_parameters.add(Long.valueOf(v));
        } else if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
            real_parameters.add(Boolean.valueOf(v));
        } else if (Character.class.isAssignableFrom(type) || char.class.isAssignableFrom(type)) { //char
            real_parameters.add(String.valueOf(v));
        } else if (TreeMap.class.isAssignableFrom(type)) {
            // Expects the Map.toString shape: braces are stripped, then pairs are split on commas
            // and on '='. For example "{0.0=1.0, 0.5=0.8}" becomes {0.0→1.0, 0.5→0.8}, because
            // Double.valueOf trims the leading space. Pieces without '=' are skipped, so "{}"
            // yields an empty map.
            TreeMap<Double, Double> treeMap = new TreeMap<>();
            String[] split = v.replace("{", "").replace("}", "").split(",");
            for (String s : split) {
                String[] split1 = s.split("=");
                if (split1.length > 1) {
                    treeMap.put(Double.valueOf(split1[0]), Double.valueOf(split1[1]));
                }
            }
            real_parameters.add(treeMap);
        } else {
            // Any other parameter type aborts loading with IllegalArgumentException carrying the
            // key and the raw value. The exception propagates up through setClipProperty and
            // deSerializerClip.
            throw new IllegalArgumentException(" 字段 " + key + " 需要实现 IDataSerializer 序列化  value " + v);
        }
    }

    /**
     * Re-packs the main track so its clips follow each other with no gap, in list order. With trim
     * lengths 100, 50 and 30 the positions become 0, 100 and 150. sortClip is called only when the
     * first clip does not already start at 0. A null data source or a missing main track is
     * ignored, which lets the read methods call this after a failed load.
     */
    private static void checkMainTrackPos(NonLinearEditingDataSource dataSource) {
        if (dataSource == null || dataSource.getMainTrack() == null) return;
        if (!CollectionUtils.isEmpty(dataSource.getMainTrack().getClip())) {
            List<Clip> clipList = dataSource.getMainTrack().getClip();
            if (clipList.get(0).getPosition() != 0) {
                dataSource.getMainTrack().sortClip();
            }
            for (int i = 0; i < clipList.size(); i++) {
                if (i == 0) {
                    clipList.get(0).setPosition(0);
                } else {
                    clipList.get(i).setPosition(clipList.get(i - 1).getPosition() + clipList.get(i - 1).getTrimLength());
                }
            }

        }
    }

    /**
     * Writes a 1×1 opaque black PNG to the given path. For PNG the quality argument 100 has no
     * effect. Failures are only printed, so the file may not exist afterwards and later clips will
     * still point at that path.
     */
    private static void createPlaceholderFile(String filePath) {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Rebuilds one clip from its JSON object. optInt turns a missing "type" or "mid" into 0, and 0
     * maps to MediaClip. The setter map is built fresh on every call. Returns null if the clip
     * class could not be instantiated; otherwise every matching property is applied and the clip
     * is marked for writeback only after all setters have run.
     */
    public static Clip deSerializerClip(Class<? extends Annotation> annotationClass, JSONObject childObj) {
        Clip clip = null;
        HashMap<String, Method> setMethods = new HashMap<>();
        int type = childObj.optInt("type");
        Integer mid = childObj.optInt("mid");
        Class clazzImpl = getClassType(type);
        clip = getClipAndInitClipMethod(annotationClass, mid, clazzImpl, setMethods);
        if (clip == null) {
            return null;
        }
        setClipProperty(childObj, setMethods, clip);
        clip.setWriteback(true);
        return clip;
    }

    /**
     * Loads a saved or template project. It returns null when the file is absent, when reading
     * throws IOException, or when the declared type of the track field is not a List. Reflection
     * failures are printed and a partly filled data source is still returned. JSONException and
     * runtime exceptions propagate to the caller. A null rootPath (readFrom) drops transitions
     * whose source file is missing, while a non-empty folder keeps them all.
     */
    private static NonLinearEditingDataSource deSerializerDataSource(String fileName, String placeholderFileName, String rootPath, ClipPathTransformer transformer) throws JSONException {
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        File readFile = new File(fileName);
        if (!readFile.exists()) return null;
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(readFile));
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject object = new JSONObject(stringBuilder.toString());

            // The opt* getters give false or "" for missing keys, so older files without these
            // keys load with defaults.
            dataSource.setIsOpenSmart(object.optBoolean("mIsOpenSmart"));
            dataSource.setRemoveWatermarkProTrail(object.optBoolean("removeWatermark"));
            dataSource.setCoverPath(object.optString("coverPath"));
            dataSource.setProgressThumbImg(object.optString("progressThumbImg"));

            JSONArray array = object.optJSONArray("mChildren");
            Map<Integer, Integer> trackTypes = new HashMap<>();
            if (array != null) {
                List<Clip> clips = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, item);
                    if (clip != null) {
                        // Paths are rewritten before the existence check below, so that check
                        // tests the transformed location and not the stored one.
                        if (transformer != null) {
                            clip.setPath(transformer.transform(clip.getPath()));
                            clip.setAnimation(transformer.transform(clip.getAnimation()));
                            clip.setInAnimation(transformer.transform(clip.getInAnimation()));
                            clip.setOutAnimation(transformer.transform(clip.getOutAnimation()));
                            if (clip instanceof TextClip) {
                                TextClip textClip = (TextClip) clip;
                                textClip.setTextStylePath(transformer.transform(textClip.getTextStylePath()));
                            } else if (clip instanceof TextTemplateClip) {
                                TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
                                textTemplateClip.setFontPath(transformer.transform(textTemplateClip.getFontPath()));
                            } else if (clip instanceof MediaClip) {
                                if (((MediaClip) clip).getFilter() != null) {
                                    ((MediaClip) clip).getFilter().setPath(transformer.transform( ((MediaClip) clip).getFilter().getPath()));
                                }
                                ((MediaClip) clip).setOrgPath( transformer.transform(((MediaClip) clip).getOrgPath()));
                            }
                        }
                        // Handles a clip whose file is missing, except type 18, which is kept
                        // whatever its path. Types 7 and 1 become type 7 and types 9 and 16 become
                        // type 16. Each points at the shared placeholder image with an empty
                        // content range. For example, a type 1 clip with a deleted file ends up as
                        // type 7, path = placeholderFileName, range (0, 0). Every other type is
                        // skipped.
                        if (!FileUtils.exists(clip.getPath()) && clip.getType() != 18) {
                            if (clip.getType() == 7
                                    || clip.getType() == 1
                                    || clip.getType() == 9
                                    || clip.getType() == 16) {
                                // The placeholder image is created once and then reused by every
                                // later clip that needs it.
                                if (!FileUtils.exists(placeholderFileName)) {
                                    createPlaceholderFile(placeholderFileName);
                                }
                                clip.setPath(placeholderFileName);
                                if (clip.getType() == 7 || clip.getType() == 1) {
                                    clip.setType(7);
                                } else {
                                    clip.setType(16);
                                }
                                clip.setContentRange(new TimeRange(0, 0));
                            } else {
                                // clips of other types whose file is missing are dropped
                                continue;
                            }
                        }
                        // For type 7 and type 16 media clips, an empty original path is filled
                        // with the current path, which may already be the placeholder.
                        if ((clip.getType() == 7 || clip.getType() == 16)
                                && clip instanceof MediaClip && TextUtils.isEmpty(((MediaClip) clip).getOrgPath())) {
                            ((MediaClip) clip).setOrgPath(clip.getPath());
                        }
                        clips.add(clip);
                        // Records the track type that this clip implies for its level. When
                        // several clips share a level, the last one read decides the entry.
                        Integer trackType = getClipTrackType(clip);
                        if (trackType != null) {
                            trackTypes.put(clip.getLevel(), trackType);
                        }
                    }
                }
                // Puts the clip list straight into the private field, replacing the list created
                // by the constructor, then turns off the accessibility flag again.
                Field mFieldChildren = NonLinearEditingDataSource.class.getDeclaredField("mChildren");
                mFieldChildren.setAccessible(true);
                mFieldChildren.set(dataSource, clips);
                mFieldChildren.setAccessible(false);
            }

            // Builds each track through Track's private four-argument constructor, taking level,
            // UI level and track type from the JSON item. If the clips on that level implied a
            // different type, the clip-derived type wins. The item is also patched so that
            // deSerializer reads the same value. For example, a track with mLevel 2 and mTrackType
            // 1 whose level holds a type 5 clip is created with type 2.
            array = object.optJSONArray("mVirtualTracks");
            if (array != null && array.length() != 0) {
                Field mFieldVT = NonLinearEditingDataSource.class.getDeclaredField("mVirtualTracks");
                // The list is created from the field's declared type, which must be a concrete
                // List class with an accessible no-arg constructor. Otherwise
                // InstantiationException is caught and the method goes on without tracks.
                Class<?> clazzImpl = mFieldVT.getType();
                Object obj = clazzImpl.newInstance();
                List<Track> list = null;
                if (obj instanceof List) {
                    list = (List<Track>) obj;
                }
                if (list == null) return null;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int level = item.optInt("mLevel");
                    int uiLevel = item.optInt("mUiLevel");
                    int trackType = item.optInt("mTrackType");
                    Integer trackTypeTemp = trackTypes.get(level);
                    // trackTypeTemp is an Integer compared with an int, so it is unboxed and the
                    // comparison is numeric, not by reference.
                    if (trackTypeTemp != null && trackTypeTemp != trackType) {
                        //track type error, use clip track type
                        trackType = trackTypeTemp;
                        item.put("mTrackType", trackType);
                    }
                    Constructor<Track> trackConstructor = Track.class.getDeclaredConstructor(NonLinearEditingDataSource.class, int.class, int.class, int.class);
                    trackConstructor.setAccessible(true);
                    Track itemTrack = trackConstructor.newInstance(dataSource, level, uiLevel, trackType);
                    itemTrack.deSerializer(item);
                    list.add(itemTrack);
                }
                mFieldVT.setAccessible(true);
                mFieldVT.set(dataSource, list);
                mFieldVT.setAccessible(false);
            }

            // When rootPath is empty, a transition whose mSourcePath does not exist is skipped.
            // The check uses the stored path before any transformer runs, and the transformer
            // rewrites only the transitions that are kept.
            array = object.optJSONArray("mTransitions");
            if (array != null && array.length() != 0) {
                LinkedList<ClipTransition> list = new LinkedList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (TextUtils.isEmpty(rootPath) && item != null) {
                        if (!FileUtils.exists(item.optString("mSourcePath"))) {
                            //过滤掉模板不存在的转场
                            continue;
                        }
                    }
                    int id = item.optInt("mId");
                    // ClipTransition's int constructor is private, so it is made accessible before
                    // the id from "mId" is passed in. The rest of the fields come from
                    // deSerializer.
                    Constructor<ClipTransition> constructor = ClipTransition.class.getDeclaredConstructor(int.class);
                    constructor.setAccessible(true);
                    ClipTransition transition = constructor.newInstance(id);
                    transition.deSerializer(item);
                    if (transformer != null) {
                        transition.setSourcePath(transformer.transform(transition.getSourcePath()));
                    }
                    list.add(transition);
                }
                Field mFieldTrans = NonLinearEditingDataSource.class.getDeclaredField("mTransitions");
                mFieldTrans.setAccessible(true);
                mFieldTrans.set(dataSource, list);
                mFieldTrans.setAccessible(false);
            }

            // 画布属性
            dataSource.getCanvas().deSerializer(object.optJSONObject("mCanvas"));

            // 序列化出来的预留空轨道，实际为空轨道层级
            JSONArray jsonArray = object.optJSONArray("reservedEmptyTrackLevels");
            // Entries go into an ArraySet, so duplicate levels collapse. optInt turns a
            // non-numeric entry into 0.
            if (jsonArray != null && jsonArray.length() > 0) {
                final int length = jsonArray.length();
                final Set<Integer> set = new ArraySet<>();
                for (int i = 0; i < length; i++) {
                    set.add(jsonArray.optInt(i));
                }
                dataSource.setReservedEmptyTrackLevels(set);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Only a read failure discards the result. The reflection exceptions above leave a
            // partial data source that is still returned.
            return null;
        } finally {
            // The reader is closed whether parsing succeeded or threw, including the JSONException
            // that escapes this method.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Virtual tracks are recomputed only after clips, tracks and transitions are all
        // installed, because the computation depends on that state. It also runs after a caught
        // reflection exception cut loading short.
        dataSource.computerVirtualTracks();
        return dataSource;
    }

    /**
     * 反序列化最外层数据
     */
    public static Project deSerializerProjectProper(String content) {
        // Parses the outer project object with Gson. Any exception is printed and null is
        // returned, so callers must handle null.
        Project dataSource = null;
        try {
            dataSource = new Gson().fromJson(content, Project.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataSource;
    }

    /**
     * Assembles a project from a theme description with "blurClip", "musicClip", "headGroup",
     * "bodyGroups" (an array of clip arrays), "footGroup", tracks, transitions and canvas. Unless
     * mediaCount is 1 or 2, it keeps mediaCount − 2 body groups and repeats existing groups later
     * in time when there are too few. It then moves the foot group to follow the body. The blur
     * clip is cut to the end of the content and the music clip is repeated to cover it.
     * Transitions are re-linked by following the first clip of each segment.
     */
    private static NonLinearEditingDataSource deSerializerThemeDataSource(String fileName, int mediaCount, long bgmDuration) throws JSONException, IllegalAccessException, NoSuchFieldException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        String readFile = TextFileUtils.readText(new File(fileName));
        JSONObject jsonObjectMain = new JSONObject(readFile);

        List<Clip> clipList = new ArrayList<>();

        //替换id
        int nextMid = 0;
        // Collects every clip id read so that the largest can seed the new ids handed to repeated
        // copies.
        List<Integer> mids = new ArrayList<>();
        List<Clip> headGoupList = new ArrayList<>();
        List<Clip> bodyGroupList = new ArrayList<>();
        List<Clip> footGroupList = new ArrayList<>();
        List<JSONArray> jsonBodyGroupList = new ArrayList<>();

        List<Clip> blurClipList = new ArrayList<>();
        JSONObject blurObject = jsonObjectMain.optJSONObject("blurClip");
        if (blurObject != null) {
            Clip clip = deSerializerClip(DiffPropertyAccessor.class, blurObject);
            mids.add(clip.getMid());
            blurClipList.add(clip);
        }
        List<Clip> musicClipList = new ArrayList<>();
        JSONObject musicObject = jsonObjectMain.optJSONObject("musicClip");
        if (musicObject != null) {
            Clip clip = deSerializerClip(DiffPropertyAccessor.class, musicObject);
            mids.add(clip.getMid());
            musicClipList.add(clip);
        }
        // Parallel lists. Entry j holds the first-clip id of a segment as it appears in the
        // template and as it ends up in the result. Original clips get the same id in both, and
        // repeated copies get new ones. The transition rebuild at the end walks these pairs in
        // order.
        List<Integer> oldIds = new LinkedList<>();
        List<Integer> newIds = new LinkedList<>();

        long headGroupAdd = 0;
        long bodyGroupStart = 0;
        long bodyGroupEnd = 0;
        long footGroupStart = 0;
        // With one or two media items the body groups are not used at all and the foot group is
        // attached straight after the first head clip.
        if (mediaCount != 1 && mediaCount != 2) {
            JSONArray headJsonArray = jsonObjectMain.optJSONArray("headGroup");
            if (headJsonArray != null && headJsonArray.length() > 0) {
                for (int i = 0; i < headJsonArray.length(); i++) {
                    JSONObject arrayJSONObject = headJsonArray.getJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, arrayJSONObject);
                    mids.add(clip.getMid());
                    if (i == 0) {
                        oldIds.add(clip.getMid());
                        newIds.add(clip.getMid());
                    }
                    headGoupList.add(clip);
                }
            }
            JSONArray footJsonArray = jsonObjectMain.optJSONArray("footGroup");
            if (footJsonArray != null && footJsonArray.length() > 0) {
                for (int i = 0; i < footJsonArray.length(); i++) {
                    JSONObject arrayJSONObject = footJsonArray.getJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, arrayJSONObject);
                    mids.add(clip.getMid());
                    footGroupList.add(clip);
                }
            }
            // Number of body groups wanted. For example, mediaCount 5 wants 3. A mediaCount of 0
            // gives −2, and then no body group is read.
            int fixBodyGroup = mediaCount - 2;

            //先取出现有body分栏结束时间，方便之后重复片段拼接
            JSONArray jsonArray = jsonObjectMain.optJSONArray("bodyGroups");
            if (jsonArray != null && jsonArray.length() > 0) {
                bodyGroupStart = 0;
                // Uses at most the wanted number of groups from the template. Any shortfall is
                // filled by the repetition loop below.
                int fixLength = jsonArray.length() >= fixBodyGroup ? fixBodyGroup : jsonArray.length();

                for (int i = 0; i < fixLength; i++) {
                    JSONArray bodyJsonArray = jsonArray.getJSONArray(i);
                    if (bodyJsonArray == null || bodyJsonArray.length() <= 0) {
                        continue;
                    }
                    jsonBodyGroupList.add(bodyJsonArray);
                    for (int j = 0; j < bodyJsonArray.length(); j++) {
                        JSONObject arrayJSONObject = bodyJsonArray.getJSONObject(j);
                        Clip clip = deSerializerClip(DiffPropertyAccessor.class, arrayJSONObject);
                        mids.add(clip.getMid());
                        if (j == 0) {
                            oldIds.add(clip.getMid());
                            newIds.add(clip.getMid());
                            if (i == 0) {
                                // The segment span is measured from one unit before the first
                                // group's first clip to the end of the last used group's first
                                // clip. For example, first clips at 1001 and 2001 with a trim
                                // length of 1000 give start 1000, end 3000 and a span of 2000.
                                bodyGroupStart = clip.getPosition() - 1;
                            }
                            if (i == fixLength - 1) {
                                bodyGroupEnd = clip.getPosition() - 1 + clip.getTrimLength();
                            }
                        }
                        bodyGroupList.add(clip);
                    }
                }
            }
            //取出每一份body中的段落时间,后面计算作为添加片段的幅度
            long bodyFieldLength = bodyGroupEnd - bodyGroupStart;

            // Sorts in descending order so that element 0 is the largest id; new ids continue
            // upward from it.
            Collections.sort(mids, (o1, o2) -> o1 > o2 ? -1 : 1);
            if (mids.size() > 0) {
                nextMid = mids.get(0);
            }
            //清空取出最大ID后的数据
            mids.clear();
            // Repeats stored groups until the wanted count is reached. a = i / size is the
            // repetition round, and i % (size·a) picks the group within that round. With 2 groups
            // and 5 wanted, i = 2, 3, 4 gives (a, b) = (1, 0), (1, 1), (2, 0). Each copy is
            // reparsed from its JSON, gets a fresh id, and is shifted by a × span. With a span of
            // 2000, the round-1 copy of a clip at 1001 lands at 3001.
            if (fixBodyGroup > jsonBodyGroupList.size() && !jsonBodyGroupList.isEmpty()) {
                int start = jsonBodyGroupList.size();
                for (int i = start; i < fixBodyGroup; i++) {
                    int a = i / jsonBodyGroupList.size();

                    int b = i % (jsonBodyGroupList.size() * a);
                    JSONArray bodyJsonArray = jsonBodyGroupList.get(b);
                    for (int j = 0; j < bodyJsonArray.length(); j++) {
                        JSONObject arrayJSONObject = bodyJsonArray.getJSONObject(j);
                        Clip clip = deSerializerClip(DiffPropertyAccessor.class, arrayJSONObject);
                        if (j == 0) {
                            oldIds.add(clip.getMid());
                        }
                        nextMid += 1;
                        clip.setMid(nextMid);
                        if (j == 0) {
                            newIds.add(clip.getMid());
                        }
                        long add = a * bodyFieldLength;
                        clip.setPosition(clip.getPosition() + add);
                        if (j == 0) {
                            // Moves the body end forward to the end of the latest copy's first
                            // clip, so that the foot group starts after the repeated material.
                            bodyGroupEnd = clip.getPosition() - 1 + clip.getTrimLength();
                        }
                        bodyGroupList.add(clip);
                    }
                }
            }
            // Places the foot group one unit after the body end and keeps each foot clip's offset
            // from the first foot clip. For example, with body end 7000, foot clips at 9001 and
            // 9500 move to 7001 and 7500. If there were no body groups, the body end is still 0
            // and the foot group starts at 1.
            footGroupStart = bodyGroupEnd + 1;
            long temp = 0;
            for (int i = 0; i < footGroupList.size(); i++) {
                Clip clip = footGroupList.get(i);
                long dis = 0;
                if (i == 0) {
                    temp = clip.getPosition();
                    dis = 0;
                } else {
                    dis = clip.getPosition() - temp;
                }
                clip.setPosition(footGroupStart + dis);
                if (i == 0) {
                    // From here on, bodyGroupEnd means the end of the first foot clip (position
                    // plus trim, with no −1). The blur and music steps use that value.
                    bodyGroupEnd = clip.getPosition() + clip.getTrimLength();
                    oldIds.add(clip.getMid());
                    newIds.add(clip.getMid());
                }
            }

        } else {
            //取出head时间
            JSONArray headJsonArray = jsonObjectMain.optJSONArray("headGroup");
            // Uses the first head clip's trim length as the point where the foot group starts.
            // Only that first clip's id goes into the transition chain.
            if (headJsonArray != null && headJsonArray.length() > 0) {
                for (int i = 0; i < headJsonArray.length(); i++) {
                    JSONObject jsonObject = headJsonArray.getJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, jsonObject);
                    if (clip != null) {
                        mids.add(clip.getMid());
                    }
                    if (i == 0 && clip != null) {
                        headGroupAdd = clip.getTrimLength();
                        oldIds.add(clip.getMid());
                        newIds.add(clip.getMid());
                    }
                    headGoupList.add(clip);
                }
            }
            JSONArray footJsonArray = jsonObjectMain.optJSONArray("footGroup");
            // If there is no foot group, the content ends where the first head clip ends.
            bodyGroupEnd = headGroupAdd;
            if (footJsonArray != null && footJsonArray.length() > 0) {
                for (int i = 0; i < footJsonArray.length(); i++) {
                    JSONObject arrayJSONObject = footJsonArray.getJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, arrayJSONObject);
                    if (clip != null) {
                        mids.add(clip.getMid());
                        // The first foot clip moves to headGroupAdd and the others keep their
                        // offsets from it. For example, with a head trim of 3000 and foot clips at
                        // 9001 (trim 2000) and 9500, they move to 3000 and 3499, and bodyGroupEnd
                        // becomes 4999.
                        if (i == 0) {
                            footGroupStart = clip.getPosition();
                            clip.setPosition(headGroupAdd);
                            bodyGroupEnd = clip.getPosition() - 1 + clip.getTrimLength();
                            oldIds.add(clip.getMid());
                            newIds.add(clip.getMid());
                        } else {
                            clip.setPosition(headGroupAdd + (clip.getPosition() - footGroupStart));
                        }
                        footGroupList.add(clip);
                    }
                }
            }
            Collections.sort(mids, (o1, o2) -> o1 > o2 ? -1 : 1);
            if (mids.size() > 0) {
                nextMid = mids.get(0);
            }
        }

        // Trims the blur clip by writing its trim range end directly, one unit before the content
        // end, so the blur covers the assembled timeline.
        if (blurClipList.size() > 0) {
            long fixEnd = bodyGroupEnd - 1;
            Clip clip = blurClipList.get(0);
            clip.getTrimRange().mEnd = fixEnd;
        }

        // Repeats the music clip until it covers the content end. It adds floor((diff − d) / d) +
        // 1 copies at start + d·(i+1), where d is bgmDuration when that is non-zero and otherwise
        // the clip's own trim length. The last copy is cut to end at the content end. For example,
        // start 0, d 3000 and end 10000 give 3 copies at 3000, 6000 and 9000, and the last one's
        // trim end is set to trimStart + 999.
        if (musicClipList.size() > 0) {
            Clip clip = musicClipList.get(0);
            long startPos = clip.getPosition();

            long musicDuration = clip.getTrimLength();

            if (bgmDuration != 0) {
                //替换音乐时长
                musicDuration = bgmDuration;
            }
            long diff = bodyGroupEnd - startPos;

            if (diff > musicDuration) {
                int child = (int) ((diff - musicDuration) / musicDuration);
                child++;
                for (int i = 0; i < child; i++) {
                    // Each copy is parsed again from the music JSON, so it starts from the stored
                    // trim range and not from bgmDuration. Only the last copy is shortened.
                    Clip clip2 = deSerializerClip(DiffPropertyAccessor.class, musicObject);
                    if (clip2 != null) {
                        nextMid += 1;
                        clip2.setMid(nextMid);
                        clip2.setPosition(startPos + musicDuration * (i + 1));
                        if (i == child - 1) {
                            long diffTemp = bodyGroupEnd - clip2.getPosition();
                            TimeRange trimRange = clip2.getTrimRange();
                            if (trimRange != null) {
                                trimRange.mEnd = trimRange.mStart + diffTemp - 1;
                            }
                        }
                        musicClipList.add(clip2);
                    }
                }
            }
        }

        // The concatenation order decides the order of mChildren: head, body, foot, blur, then
        // music.
        clipList.addAll(headGoupList);
        clipList.addAll(bodyGroupList);
        clipList.addAll(footGroupList);
        clipList.addAll(blurClipList);
        clipList.addAll(musicClipList);
        Field mFieldChildren = NonLinearEditingDataSource.class.getDeclaredField("mChildren");
        mFieldChildren.setAccessible(true);
        mFieldChildren.set(dataSource, clipList);
        mFieldChildren.setAccessible(false);
        //计算轨道

        Map<Integer, Integer> trackTypes = new HashMap<>();
        for (Clip clip : clipList) {
            Integer clipTrackType = getClipTrackType(clip);
            if (clipTrackType != null) {
                trackTypes.put(clip.getLevel(), clipTrackType);
            }
        }

        // The same correction as in the file loader: a track whose stored type disagrees with the
        // type implied by its level's clips takes the clip-derived type.
        JSONArray array = jsonObjectMain.optJSONArray("mVirtualTracks");
        if (array != null && array.length() != 0) {
            Field mFieldVT = NonLinearEditingDataSource.class.getDeclaredField("mVirtualTracks");
            List<Track> list = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int level = item.optInt("mLevel");
                int uiLevel = item.optInt("mUiLevel");
                int trackType = item.optInt("mTrackType");
                Integer trackTypeTemp = trackTypes.get(level);
                if (trackTypeTemp != null && trackTypeTemp != trackType) {
                    //track type error, use clip track type
                    trackType = trackTypeTemp;
                    item.put("mTrackType", trackType);
                }
                Constructor<Track> trackConstructor = Track.class.getDeclaredConstructor(NonLinearEditingDataSource.class, int.class, int.class, int.class);
                trackConstructor.setAccessible(true);
                Track itemTrack = trackConstructor.newInstance(dataSource, level, uiLevel, trackType);
                itemTrack.deSerializer(item);
                list.add(itemTrack);
            }
            mFieldVT.setAccessible(true);
            mFieldVT.set(dataSource, list);
            mFieldVT.setAccessible(false);
        }

        // Transitions whose source file is missing are always skipped here; there is no folder
        // exception.
        array = jsonObjectMain.optJSONArray("mTransitions");
        List<ClipTransition> list = new ArrayList<>();
        if (array != null && array.length() != 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (!FileUtils.exists(item.optString("mSourcePath"))) {
                    //过滤掉模板不存在的转场
                    continue;
                }
                int id = item.optInt("mId");
                Constructor<ClipTransition> constructor = ClipTransition.class.getDeclaredConstructor(int.class);
                constructor.setAccessible(true);
                ClipTransition transition = constructor.newInstance(id);
                transition.deSerializer(item);
                list.add(transition);
            }
        }
        // Re-links transitions along the chain of segments. For every pair j, each template
        // transition whose left clip is oldIds[j] is copied with left = newIds[j] and right =
        // newIds[j+1]. The last pair keeps its stored right clip. For example, oldIds [10, 20, 20,
        // 40] and newIds [10, 20, 31, 40] turn a transition leaving 20 into 20→31 and 31→40.
        // Transitions leaving a clip not in oldIds are dropped.
        List<ClipTransition> newTransList = new ArrayList<>();
        if (list.size() > 0) {
            ClipTransition clipTransitionTemp = list.get(0);
            int clipTransitionId = clipTransitionTemp.getMid();
            int oldIdSize = oldIds.size();
            for (int j = 0; j < oldIdSize; j++) {
                int oldid = oldIds.get(j);
                int newid = newIds.get(j);
                for (ClipTransition clipTransition :
                        list) {
                    if (oldid == clipTransition.getLeftClipId()) {
                        ClipTransition temp = clipTransition.copy();
                        temp.setLeftClipId(newid);
                        if ((j + 1) < oldIdSize) {
                            temp.setRightClipId(newIds.get(j + 1));
                        }
                        // New transition ids count upward from the first template transition's id.
                        // Each copy uses that number as both its mid and its instance id.
                        clipTransitionId++;
                        temp.setMid(clipTransitionId);
                        temp.setInstanceId(clipTransitionId);
                        newTransList.add(temp);
                    }
                }
            }
        }
        // The rebuilt list is always installed, even when it is empty, replacing the field's
        // initial list.
        Field mFieldTrans = NonLinearEditingDataSource.class.getDeclaredField("mTransitions");
        mFieldTrans.setAccessible(true);
        mFieldTrans.set(dataSource, newTransList);
        mFieldTrans.setAccessible(false);
        // 画布属性
        JSONObject canvasObject = jsonObjectMain.optJSONObject("mCanvas");
        // The canvas is read only when the key is present, so a theme without "mCanvas" keeps the
        // canvas from the constructor.
        if (canvasObject != null) {
            dataSource.getCanvas().deSerializer(canvasObject);
        }
        dataSource.computerVirtualTracks();
        return dataSource;
    }

    /**
     * Maps the stored type code to the clip class that is instantiated. Any code not listed,
     * including the 0 that a missing "type" produces, yields MediaClip.
     */
    private static Class getClassType(int type) {
        Class clazzImpl = null;
        switch (type) {
            case 5:
            case 14:
                clazzImpl = TextClip.class;
                break;
            case 3:
            case 6:
            case 15:
                clazzImpl = EffectClip.class;
                break;
            case 12:
                clazzImpl = TextTemplateClip.class;
                break;
            case 18:
                clazzImpl = ProgressClip.class;
                break;
            default:
                clazzImpl = MediaClip.class;
                break;
        }
        return clazzImpl;
    }

    /**
     * Gathers setters declared for the base Clip, then for the concrete class. Because putAll runs
     * second for the subclass, a key defined at both levels ends up with the subclass method. The
     * clip is built through the class's int constructor without making it accessible, so that
     * constructor must be reachable from this package. Any exception is printed and null is
     * returned, possibly after the setter map was partly filled.
     */
    private static Clip getClipAndInitClipMethod(Class<? extends Annotation> annotationClass, Integer id, Class clazzImpl, HashMap<String, Method> setMethods) {
        Clip clip = null;
        try {
            setMethods.putAll(getSetMethods(Clip.class, annotationClass));
            if (MediaClip.class.isAssignableFrom(clazzImpl)) {
                setMethods.putAll(getSetMethods(MediaClip.class, annotationClass));
                Constructor construct = clazzImpl.getDeclaredConstructor(int.class);
                clip = (MediaClip) construct.newInstance(id);
            } else if (TextClip.class.isAssignableFrom(clazzImpl)) {
                setMethods.putAll(getSetMethods(TextClip.class, annotationClass));
                Constructor construct = clazzImpl.getDeclaredConstructor(int.class);
                clip = (TextClip) construct.newInstance(id);
            } else if (EffectClip.class.isAssignableFrom(clazzImpl)) {
                setMethods.putAll(getSetMethods(EffectClip.class, annotationClass));
                Constructor construct = clazzImpl.getDeclaredConstructor(int.class);
                clip = (EffectClip) construct.newInstance(id);
            } else if (TextTemplateClip.class.isAssignableFrom(clazzImpl)) {
                setMethods.putAll(getSetMethods(TextTemplateClip.class, annotationClass));
                Constructor construct = clazzImpl.getDeclaredConstructor(int.class);
                clip = (TextTemplateClip) construct.newInstance(id);
            } else if (ProgressClip.class.isAssignableFrom(clazzImpl)) {
                setMethods.putAll(getSetMethods(ProgressClip.class, annotationClass));
                Constructor construct = clazzImpl.getDeclaredConstructor(int.class);
                clip = (ProgressClip) construct.newInstance(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clip;
    }

    /**
     * Derives a track type from a clip. Any clip with a positive fatherMid gives 9 whatever its
     * own type. Clip types 2, 4 and 5 give 3, 1 and 2. Every other clip returns null and has no
     * say in the track type of its level.
     */
    private static Integer getClipTrackType(Clip clip) {
        if (clip == null) {
            return null;
        }
        if (clip.getFatherMid() > 0) {
            //附着clip
            return 9;
        }
        switch (clip.getType()) {
            case 2:
                return 3;

            case 4:
                return 1;

            case 5:
                return 2;

            default:
                return null;
        }
    }

    /**
     * Creates a collection through its declared no-arg constructor. A missing constructor becomes
     * IllegalArgumentException, other construction failures return null, and a class that is not a
     * Collection throws ClassCastException.
     */
    private static Collection<?> getCollectionInstance(Class clazz) {
        Constructor construct = null;
        try {
            construct = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(clazz.getName() + " 需要创建有一个无参构造函数 ");
        }
        Collection object = null;
        try {
            object = (Collection) construct.newInstance();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same pattern for value objects. A missing no-arg constructor throws IllegalArgumentException
     * and a failed construction returns null, which BuildSerializerParamerter treats as "no
     * argument".
     */
    private static IDataSerializer getSerializerInstance(Class clazz) {
        Constructor construct = null;
        try {
            construct = clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new IllegalArgumentException(clazz.getName() + " 需要创建有一个无参构造函数 ");
        }
        IDataSerializer object = null;
        try {
            object = (IDataSerializer) construct.newInstance();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns key → setter for a class. It scans only the first interface that the class declares
     * directly, and only methods carrying the annotation with type Set. The annotation's name()
     * becomes the key, and getter entries are ignored. A class with no directly declared interface
     * yields an empty map, so inherited interfaces contribute nothing at this level.
     */
    public static HashMap<String, Method> getSetMethods(Class clazz, Class<? extends Annotation> annotationClass) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        HashMap<String, Method> setMethods = new HashMap<>();
        Class[] interfaces = clazz.getInterfaces();
        if (interfaces == null || interfaces.length <= 0) return setMethods;
        Method[] methods = interfaces[0].getDeclaredMethods();
        for (Method tmp : methods) {
            if (tmp.isAnnotationPresent(annotationClass)) {
                Annotation annot = tmp.getAnnotation(annotationClass);
                // name() and type() are fetched reflectively from the annotation instance, so any
                // annotation passed in must declare both members with these names.
                Method callDataNameTmp = annot.getClass().getDeclaredMethod("name");// 获取name方法
                Method callDataTypeTmp = annot.getClass().getDeclaredMethod("type");// 获取type方法
                Annotation tempAnnot = tmp.getAnnotation(annotationClass);
                String name = (String) callDataNameTmp.invoke(tempAnnot);
                AccessorType type = (AccessorType) callDataTypeTmp.invoke(tempAnnot);
                switch (type) {
                    case Get:
                        break;
                    case Set:
                        try {
                            // getDeclaredMethod finds only methods declared in clazz itself, not
                            // inherited ones, so a setter implemented in a superclass fails here.
                            tmp = clazz.getDeclaredMethod(tmp.getName(), tmp.getParameterTypes());
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            //隐式调用
                            try {
                                // Falls back to a parameterless method of the same name on Clip.
                                // If that is missing too, the method returns at once with what it
                                // has collected so far. Because getDeclaredMethods has no fixed
                                // order, which keys were collected before that point is not fixed
                                // either.
                                tmp = Clip.class.getDeclaredMethod(tmp.getName());
                            } catch (NoSuchMethodException e1) {
                                e1.printStackTrace();
                                return setMethods;
                            }
                        }
                        setMethods.put(name, tmp);
                        break;
                    default:
                        break;
                }
            }
        }
        return setMethods;
    }

    /**
     * True for any Collection, including Set, so such parameters are routed to BuildListParameter
     * and are always given an ArrayList.
     */
    public static boolean isListClass(Class parameter) {
        return Collection.class.isAssignableFrom(parameter);
    }

    /**
     * Writes a collection as a JSON array under key. A nested collection becomes an object whose
     * single key is the nested collection's class name. Clips of the four listed classes are
     * written by serializerClip, and a clip whose serialization throws is left out without a
     * trace. IDataSerializer elements use their own toSerializer, and anything else is put as is.
     */
    private static void putCollectionToJs(String key, JSONObject parent, Object value) {

        try {
            Collection<?> collectionObject1 = (Collection<?>) value;
            JSONArray childArray = new JSONArray();
            Iterator<?> collectionObjectItr1 = collectionObject1.iterator();
            while (collectionObjectItr1.hasNext()) {
                Object clipObject = collectionObjectItr1.next();
                if (Collection.class.isAssignableFrom(clipObject.getClass())) {
                    JSONObject jsonObject = new JSONObject();
                    putCollectionToJs(clipObject.getClass().getName(), jsonObject, clipObject);
                    childArray.put(jsonObject);
                } else if (clipObject instanceof Clip) {
                    Class clazzType = null;
                    if (clipObject instanceof MediaClip) {
                        clazzType = MediaClip.class;
                    } else if (clipObject instanceof TextClip) {
                        clazzType = TextClip.class;
                    } else if (clipObject instanceof EffectClip) {
                        clazzType = EffectClip.class;
                    } else if (clipObject instanceof TextTemplateClip) {
                        clazzType = TextTemplateClip.class;
                    }
                    if (clazzType != null) {
                        try {
                            childArray.put(serializerClip((Clip) clipObject, DiffPropertyAccessor.class, clazzType.getName()));
                        } catch (Exception e) {
                        }
                    }
                } else if (clipObject instanceof IDataSerializer) {
                    childArray.put(((IDataSerializer) clipObject).toSerializer());
                } else {
                    childArray.put(clipObject);
                }
            }
            parent.put(key, childArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a saved project with a placeholder image for clips whose files are missing. A null
     * root drops transitions with missing source files, and no transformer is used. Any exception
     * leaves the result null, which checkMainTrackPos accepts.
     */
    public static NonLinearEditingDataSource readFrom(final String fileName, String placeholderFileName) {
        NonLinearEditingDataSource dataSource = null;
        try {
            dataSource = deSerializerDataSource(fileName, placeholderFileName, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkMainTrackPos(dataSource);
        return dataSource;
    }

    /**
     * Loads a template. The folder acts as the root, so a non-empty folder keeps every transition.
     * The transformer rewrites stored paths before the missing-file and placeholder check.
     */
    public static NonLinearEditingDataSource readTemplateDataSource(final String fileName, String placeholderFileName, String folder, ClipPathTransformer transformer) {
        NonLinearEditingDataSource dataSource = null;
        try {
            dataSource = deSerializerDataSource(fileName, placeholderFileName, folder, transformer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkMainTrackPos(dataSource);
        return dataSource;
    }

    /**
     * Writes one JSON key for each annotated getter among the given methods. The getter is
     * resolved by name with no parameters on clazz, and then on IClip. If neither has it, the
     * break leaves only the switch and the loop continues. A null value leaves the key out.
     * Non-finite doubles make org.json throw JSONException, which propagates to the caller.
     */
    public static void serializerByMethods(JSONObject childObject, Method[] methods, Class<? extends Annotation> annotationClass, Class<?> clazz, Clip clip) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, JSONException {
        if (methods != null && methods.length != 0) {
            for (Method tmp : methods) {
                if (tmp.isAnnotationPresent(annotationClass)) {
                    Annotation annot = tmp.getAnnotation(annotationClass);
                    Annotation tempAnnot = tmp.getAnnotation(annotationClass);
                    Method callDataNameTmp = tempAnnot.getClass().getDeclaredMethod("name");// 获取name方法
                    Method callDataTypeTmp = tempAnnot.getClass().getDeclaredMethod("type");// 获取type方法
                    String key = (String) callDataNameTmp.invoke(annot);
                    AccessorType type = (AccessorType) callDataTypeTmp.invoke(annot);
                    switch (type) {
                        case Get:
                            try {
                                tmp = clazz.getDeclaredMethod(tmp.getName());
                            } catch (NoSuchMethodException e) {
                                try {
                                    tmp = IClip.class.getDeclaredMethod(tmp.getName());
                                } catch (NoSuchMethodException e1) {
                                    e1.printStackTrace();
                                    break;
                                }
                            }
                            // The resolved method is invoked on clip, so clip must be an instance
                            // of clazz, or of IClip for the fallback.
                            Object value = tmp.invoke(clip);
                            if (value != null) {
                                if (value instanceof IDataSerializer) {
                                    childObject.put(key, ((IDataSerializer) value).toSerializer());
                                } else if (Collection.class.isAssignableFrom(value.getClass())) {
                                    putCollectionToJs(key, childObject, value);
                                } else {
                                    childObject.put(key, value);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds a clip's JSON in two passes, first the IClip getters and then those of the first
     * interface declared by the named class. A key written in both passes keeps the second value.
     * Returns null when the named class declares no interface. Getters are looked up on the named
     * class and not on the clip's runtime class.
     */
    public static JSONObject serializerClip(Clip clip, Class annotationClass, String className) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, JSONException {
        Class clazz = Class.forName(className);
        JSONObject childObject = new JSONObject();
        //序列化IClip
        Method[] methods = IClip.class.getDeclaredMethods();
        serializerByMethods(childObject, methods, annotationClass, clazz, clip);
        Class[] interfaces = clazz.getInterfaces();
        if (interfaces.length <= 0) return null;
        methods = interfaces[0].getDeclaredMethods();
        serializerByMethods(childObject, methods, annotationClass, clazz, clip);
        return childObject;
    }

    /**
     * 序列化最外层数据
     */
    public static String serializerProjectProper(Project project) {
        // Serializes the outer project with Gson. On any exception it returns an empty string
        // instead of null.
        String repStr = "";
        try {
            repStr = new Gson().toJson(project);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repStr;
    }

    /**
     * Rebuilds the project file from scratch: any existing file is deleted first, then the whole
     * JSON is assembled in memory. Clip, track and transition errors propagate before anything is
     * written. File I/O errors are only printed, and writeTo catches the empty result through its
     * length check. FileWriter uses the platform default charset.
     */
    public static void serializerDataSource(String fileName, NonLinearEditingDataSource dataSource) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, JSONException {
        File saveFile = new File(fileName);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        JSONObject jsonObjectMain = new JSONObject();
        //序列化IDataSource
        jsonObjectMain.put("mIsOpenSmart", dataSource.getIsOpenSmart());
        jsonObjectMain.put("coverPath", dataSource.getCoverPath());
        jsonObjectMain.put("progressThumbImg", dataSource.getProgressThumbImg());
        List<Clip> clips = dataSource.getClips();
        // Watermark flag, tracks and transitions are written only when there is at least one clip.
        // A project with no clips reloads with removeWatermark as false and no tracks or
        // transitions.
        if (!clips.isEmpty()) {
            JSONArray childArray = new JSONArray();
            for (Clip clip : clips) {
                Class clazzType = null;
                if (clip instanceof MediaClip) {
                    clazzType = MediaClip.class;
                } else if (clip instanceof TextClip) {
                    clazzType = TextClip.class;
                } else if (clip instanceof EffectClip) {
                    clazzType = EffectClip.class;
                } else if (clip instanceof TextTemplateClip) {
                    clazzType = TextTemplateClip.class;
                } else if (clip instanceof ProgressClip) {
                    clazzType = ProgressClip.class;
                }
                // Clips of any class other than these five are left out of the file.
                if (clazzType != null) {
                    childArray.put(serializerClip(clip, DiffPropertyAccessor.class, clazzType.getName()));
                }
            }
            jsonObjectMain.put("removeWatermark", dataSource.isRemoveWatermarkProTrail());
            jsonObjectMain.put("mChildren", childArray);

            List<Track> tracks = dataSource.getTracks();
            if (tracks.size() != 0) {
                childArray = new JSONArray();
                for (Track track : tracks) {
                    childArray.put(track.toSerializer());
                }
                jsonObjectMain.put("mVirtualTracks", childArray);
            }

            List<ClipTransition> transitions = dataSource.getOriginalTransitions();
            if (!transitions.isEmpty()) {
                childArray = new JSONArray();
                for (ClipTransition clipTransition : transitions) {
                    childArray.put(clipTransition.toSerializer());
                }
                jsonObjectMain.put("mTransitions", childArray);
            }
        }
        // 画布属性
        jsonObjectMain.put("mCanvas", dataSource.getCanvas().toSerializer());
        if (!CollectionUtils.isEmpty(dataSource.getReservedEmptyTrackLevels())) {
            JSONArray childArray = new JSONArray();
            for (Integer level : dataSource.getReservedEmptyTrackLevels()) {
                childArray.put(level.intValue());
            }
            jsonObjectMain.put("reservedEmptyTrackLevels", childArray);
        }
        BufferedWriter bw = null;
        try {
            // createNewFile runs after the earlier delete, so the writer always starts from an
            // empty file.
            saveFile.createNewFile();
            bw = new BufferedWriter(new FileWriter(saveFile));
            bw.write(jsonObjectMain.toString());
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds element docChildIndex as a boxed value of the requested kind. Returns false for any
     * type not handled, so the caller reads the element as an object. Byte is stored as Integer.
     */
    private static boolean setBaseValue(String key, Class type, Collection<Object> collectionObject, JSONArray childArrayInArray, int docChildIndex) {
        // Missing or mistyped elements take the opt defaults: "" for text, 0 for int and long, NaN
        // for double and float, and false for boolean. Float is narrowed from the double, and
        // Character is stored as a String.
        if (String.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optString(docChildIndex));
        } else if (Integer.class.isAssignableFrom(type) || int.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optInt(docChildIndex));
        } else if (Byte.class.isAssignableFrom(type) || byte.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optInt(docChildIndex));
        } else if (Float.class.isAssignableFrom(type) || float.class.isAssignableFrom(type)) {
            collectionObject.add((float) childArrayInArray.optDouble(docChildIndex));
        } else if (Double.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optDouble(docChildIndex));
        } else if (Long.class.isAssignableFrom(type) || long.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optLong(docChildIndex));
        } else if (Boolean.class.isAssignableFrom(type) || boolean.class.isAssignableFrom(type)) {
            collectionObject.add(childArrayInArray.optBoolean(docChildIndex));
        } else if (Character.class.isAssignableFrom(type) || char.class.isAssignableFrom(type)) { //char
            collectionObject.add(childArrayInArray.optString(docChildIndex));
        } else {
            LogDispatcher.warn(TAG, "setBaseValue: name == " + key + ", 类型 == " + type.getName() + ", 没有处理此类型");
            return false;
        }
        return true;
    }

    /**
     * Applies each known property in turn. For every setter key the JSON value is read as text,
     * and one argument is built per setter parameter. The setter is invoked only if every
     * parameter got an argument. Keys are visited in HashMap order, so no order between setters is
     * guaranteed. An invocation failure is printed and the remaining properties still run.
     */
    private static void setClipProperty(JSONObject childObj, HashMap<String, Method> setMethods, Clip clip) {
        for (String key : setMethods.keySet()) {
            String v = childObj.optString(key);
            // Missing keys give "", and a JSON null comes back from optString as the text null.
            // Both the bare and the quoted forms are skipped, so the clip keeps its constructor
            // default.
            if (v.isEmpty() || v.equals("null") || v.equals("\"null\"")) continue;
            Method setMethod = setMethods.get(key);
            Class[] parameterTypes = setMethod.getParameterTypes();
            /*声明要反序列化出来的实体对象list*/
            ArrayList<Object> real_parameters = new ArrayList<>();
            // Every parameter is built from the same key and value. For a setter with two int
            // parameters, both arguments receive the same number.
            for (Class parameter : parameterTypes) {
                if (isListClass(parameter)) {
                    //find list data
                    BuildListParameter(childObj, key, setMethod, real_parameters);
                } else {
                    //find serializer data
                    BuildSerializerParamerter(childObj, key, v, real_parameters, parameter);
                }
            }
            if (real_parameters.size() == parameterTypes.length) {
                try {
                    setMethod.invoke(clip, real_parameters.toArray());
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Serializes to a sibling file named fileName + "tmp" + current millis, then renames it over
     * the target only if it is non-empty. The old file is replaced only after a complete write. If
     * serialization throws, the target is untouched. A zero-length temp file is left where it is.
     */
    public static void writeTo(String fileName, final NonLinearEditingDataSource dataSource) {
        final String newFileName = fileName + "tmp" + System.currentTimeMillis();
        try {
            serializerDataSource(newFileName, dataSource);
        } catch (Exception e) {
            LogDispatcher.warn(TAG, "writeTo: serializerDataSource err == " + Log.getStackTraceString(e));
            return;
        }
        try {
            File tmp = new File(newFileName);
            if (tmp.length() > 0) {
                // The boolean result of renameTo is not checked; if the rename does not happen,
                // the temp file stays and the target keeps its previous content.
                tmp.renameTo(new File(fileName));
            }
        } catch (Exception e) {
            LogDispatcher.warn(TAG, "writeTo: renameTo err == " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Maps a stored path to the location it should have now. It is called for each path-like clip
     * field and transition source, and it receives the stored value as is, which may be empty.
     */
    public interface ClipPathTransformer {
        String transform(String sourcePath);
    }

    /**
     * Loads a saved project without any placeholder handling: clips whose files are missing are
     * kept with their stored paths. Transitions with missing sources are dropped because
     * includeAll is false.
     */
    public static NonLinearEditingDataSource readFrom(final String fileName) {
        NonLinearEditingDataSource dataSource = null;
        try {
            dataSource = deSerializerDataSource(fileName, false, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkMainTrackPos(dataSource);
        return dataSource;
    }

    /**
     * Same load sequence as the placeholder-aware overload, but with no missing-file step. Every
     * clip that constructs is kept, and includeAll decides whether transitions with missing source
     * files survive. It returns null when the file is absent, on an IOException, or when the track
     * field's type is not a List.
     */
    private static NonLinearEditingDataSource deSerializerDataSource(String fileName, boolean includeAll, ClipPathTransformer transformer) throws JSONException {
        NonLinearEditingDataSource dataSource = new NonLinearEditingDataSource();
        File readFile = new File(fileName);
        if (!readFile.exists()) return null;
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(readFile));
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            JSONObject object = new JSONObject(stringBuilder.toString());

            dataSource.setIsOpenSmart(object.optBoolean("mIsOpenSmart"));
            dataSource.setRemoveWatermarkProTrail(object.optBoolean("removeWatermark"));
            dataSource.setCoverPath(object.optString("coverPath"));
            dataSource.setProgressThumbImg(object.optString("progressThumbImg"));

            JSONArray array = object.optJSONArray("mChildren");
            Map<Integer, Integer> trackTypes = new HashMap<>();
            if (array != null) {
                List<Clip> clips = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Clip clip = deSerializerClip(DiffPropertyAccessor.class, item);
                    if (clip != null) {
                        if (transformer != null) {
                            clip.setPath(transformer.transform(clip.getPath()));
                            clip.setAnimation(transformer.transform(clip.getAnimation()));
                            clip.setInAnimation(transformer.transform(clip.getInAnimation()));
                            clip.setOutAnimation(transformer.transform(clip.getOutAnimation()));
                            if (clip instanceof TextClip) {
                                TextClip textClip = (TextClip) clip;
                                textClip.setTextStylePath(transformer.transform(textClip.getTextStylePath()));
                            } else if (clip instanceof TextTemplateClip) {
                                TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
                                textTemplateClip.setFontPath(textTemplateClip.getFontPath());
                            } else if (clip instanceof MediaClip) {
                                if (((MediaClip) clip).getFilter() != null) {
                                    ((MediaClip) clip).getFilter().setPath(transformer.transform( ((MediaClip) clip).getFilter().getPath()));
                                }
                            }
                        }
                        // Type 7 and type 16 media clips with an empty original path take their
                        // current path as the original path.
                        if ((clip.getType() == 7 || clip.getType() == 16)
                                && clip instanceof MediaClip && TextUtils.isEmpty(((MediaClip) clip).getOrgPath())) {
                            ((MediaClip) clip).setOrgPath(clip.getPath());
                        }
                        clips.add(clip);
                        Integer trackType = getClipTrackType(clip);
                        if (trackType != null) {
                            trackTypes.put(clip.getLevel(), trackType);
                        }
                    }
                }
                Field mFieldChildren = NonLinearEditingDataSource.class.getDeclaredField("mChildren");
                mFieldChildren.setAccessible(true);
                mFieldChildren.set(dataSource, clips);
                mFieldChildren.setAccessible(false);
            }

            // Tracks are built after the clip loop so that the level-to-type map is complete. A
            // stored track type that disagrees with its level's clips is replaced, both in the
            // constructor call and in the JSON item given to deSerializer.
            array = object.optJSONArray("mVirtualTracks");
            if (array != null && array.length() != 0) {
                Field mFieldVT = NonLinearEditingDataSource.class.getDeclaredField("mVirtualTracks");
                Object obj = mFieldVT.getType().newInstance();
                List<Track> list = null;
                if (obj instanceof List) {
                    list = (List<Track>) obj;
                }
                // A track field whose type cannot be created as a List ends the load with null,
                // even though clips were already installed.
                if (list == null) return null;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int level = item.optInt("mLevel");
                    int uiLevel = item.optInt("mUiLevel");
                    int trackType = item.optInt("mTrackType");
                    Integer trackTypeTemp = trackTypes.get(level);
                    if (trackTypeTemp != null && trackTypeTemp != trackType) {
                        //track type error, use clip track type
                        trackType = trackTypeTemp;
                        item.put("mTrackType", trackType);
                    }
                    Constructor<Track> trackConstructor = Track.class.getDeclaredConstructor(NonLinearEditingDataSource.class, int.class, int.class, int.class);
                    trackConstructor.setAccessible(true);
                    Track itemTrack = trackConstructor.newInstance(dataSource, level, uiLevel, trackType);
                    itemTrack.deSerializer(item);
                    list.add(itemTrack);
                }
                mFieldVT.setAccessible(true);
                mFieldVT.set(dataSource, list);
                mFieldVT.setAccessible(false);
            }

            array = object.optJSONArray("mTransitions");
            if (array != null && array.length() != 0) {
                LinkedList<ClipTransition> list = new LinkedList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Only when includeAll is false are transitions filtered by whether their
                    // stored source path exists. The check runs before the transformer rewrites
                    // the path.
                    if (!includeAll && item != null) {
                        if (!FileUtils.exists(item.optString("mSourcePath"))) {
                            //过滤掉模板不存在的转场
                            continue;
                        }
                    }
                    int id = item.optInt("mId");
                    Constructor<ClipTransition> constructor = ClipTransition.class.getDeclaredConstructor(int.class);
                    constructor.setAccessible(true);
                    ClipTransition transition = constructor.newInstance(id);
                    transition.deSerializer(item);
                    if (transformer != null) {
                        transition.setSourcePath(transformer.transform(transition.getSourcePath()));
                    }
                    list.add(transition);
                }
                Field mFieldTrans = NonLinearEditingDataSource.class.getDeclaredField("mTransitions");
                mFieldTrans.setAccessible(true);
                mFieldTrans.set(dataSource, list);
                mFieldTrans.setAccessible(false);
            }

            // 画布属性
            dataSource.getCanvas().deSerializer(object.optJSONObject("mCanvas"));

            // 序列化出来的预留空轨道，实际为空轨道层级
            JSONArray jsonArray = object.optJSONArray("reservedEmptyTrackLevels");
            if (jsonArray != null && jsonArray.length() > 0) {
                final int length = jsonArray.length();
                final Set<Integer> set = new ArraySet<>();
                for (int i = 0; i < length; i++) {
                    set.add(jsonArray.optInt(i));
                }
                // Reserved levels replace the data source's set only when the array is present and
                // non-empty; otherwise its initial value stays.
                dataSource.setReservedEmptyTrackLevels(set);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recomputes virtual tracks once all fields are in place, also after a caught reflection
        // exception left the load partial.
        dataSource.computerVirtualTracks();
        return dataSource;
    }
}
