/* Stand-in for libNLE5x's native media-clip methods (com.cydalin.jni.NativeMediaClip): keeps, per clip
   handle, what each setter set so that the matching getter reads it back; it renders and analyses nothing; a clip's video size is read from its file. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct Entry {
    jlong ref;
    char name[64];
    jlong j;
    jdouble d;
    jobject o;
    struct Entry *next;
} Entry;

static Entry *entries = NULL;
static jlong next_handle = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The entry of (ref, name); created when create is set. Call with the lock held. */
static Entry *find(jlong ref, const char *name, int create) {
    Entry *e;
    for (e = entries; e != NULL; e = e->next) {
        if (e->ref == ref && strcmp(e->name, name) == 0) return e;
    }
    if (!create) return NULL;
    e = (Entry *) calloc(1, sizeof(Entry));
    e->ref = ref;
    strncpy(e->name, name, sizeof(e->name) - 1);
    e->next = entries;
    entries = e;
    return e;
}

static void put_j(jlong ref, const char *name, jlong v) {
    pthread_mutex_lock(&lock);
    find(ref, name, 1)->j = v;
    pthread_mutex_unlock(&lock);
}

static jlong get_j(jlong ref, const char *name, jlong def) {
    pthread_mutex_lock(&lock);
    Entry *e = find(ref, name, 0);
    jlong v = e ? e->j : def;
    pthread_mutex_unlock(&lock);
    return v;
}

static void put_d(jlong ref, const char *name, jdouble v) {
    pthread_mutex_lock(&lock);
    find(ref, name, 1)->d = v;
    pthread_mutex_unlock(&lock);
}

static jdouble get_d(jlong ref, const char *name, jdouble def) {
    pthread_mutex_lock(&lock);
    Entry *e = find(ref, name, 0);
    jdouble v = e ? e->d : def;
    pthread_mutex_unlock(&lock);
    return v;
}

static void put_o(JNIEnv *env, jlong ref, const char *name, jobject v) {
    pthread_mutex_lock(&lock);
    Entry *e = find(ref, name, 1);
    if (e->o != NULL) (*env)->DeleteGlobalRef(env, e->o);
    e->o = v == NULL ? NULL : (*env)->NewGlobalRef(env, v);
    pthread_mutex_unlock(&lock);
}

static jobject get_o(JNIEnv *env, jlong ref, const char *name) {
    pthread_mutex_lock(&lock);
    Entry *e = find(ref, name, 0);
    jobject v = (e && e->o) ? (*env)->NewLocalRef(env, e->o) : NULL;
    pthread_mutex_unlock(&lock);
    return v;
}

static jlong new_handle(void) {
    pthread_mutex_lock(&lock);
    jlong h = next_handle++;
    pthread_mutex_unlock(&lock);
    return h;
}

static jobjectArray empty_array(JNIEnv *env, const char *cls) {
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) return NULL;
    return (*env)->NewObjectArray(env, 0, c, NULL);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAlgorithmRange(JNIEnv *env, jobject self, jlong ref, jint algType, jobject range) {
    put_o(env, ref, "AlgorithmRange", range);
    put_j(ref, "Algorithm", algType);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAlgorithm(JNIEnv *env, jobject self, jlong ref, jint algType) {
    put_j(ref, "Algorithm", (jlong) algType);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAlgorithmChromaKeyParams(JNIEnv *env, jobject self, jlong ref, jobject info) {
    put_o(env, ref, "ChromaKeyParams", info);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeStopAlgorithm(JNIEnv *env, jobject self, jlong ref, jint algType) {
    put_j(ref, "Algorithm", -1);
}

JNIEXPORT jobjectArray JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeStartHighLightAlg(JNIEnv *env, jobject self, jlong ref, jobject params) {
    return empty_array(env, "com/cydalin/jni/alg/HighLight$HighLightResult");
}

JNIEXPORT jobjectArray JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeStartObjectTrack(JNIEnv *env, jobject self, jlong ref, jobject bbox, jlong startPts, jlong duration) {
    return empty_array(env, "com/cydalin/jni/alg/ObjectTrackingNode");
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeStartObjectTrackAsync(JNIEnv *env, jobject self, jlong ref, jobject bbox, jlong startPts, jlong duration) {
    put_o(env, ref, "ObjectTrackBox", bbox);
}

JNIEXPORT jobjectArray JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetObjectTrackResult(JNIEnv *env, jobject self, jlong ref) {
    return empty_array(env, "com/cydalin/jni/alg/ObjectTrackingNode");
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeStopObjectTrack(JNIEnv *env, jobject self, jlong ref) {
    (void) ref;
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeCancelHighLightAlg(JNIEnv *env, jobject self, jlong ref) {
    (void) ref;
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetIntelligentHumanSegStatus(JNIEnv *env, jobject self, jlong ref, jint status) {
    put_j(ref, "IntelligentHumanSegStatus", (jlong) status);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetCropRect(JNIEnv *env, jobject self, jlong ref, jobject rect) {
    put_o(env, ref, "CropRect", rect);
}

JNIEXPORT jstring JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFileName(JNIEnv *env, jobject self, jlong ref) {
    return (jstring) get_o(env, ref, "FileName");
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFileType(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "FileType", 0);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetMirrorEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "MirrorEnable", 0);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetMirrorEnable(JNIEnv *env, jobject self, jlong ref, jboolean enable) {
    put_j(ref, "MirrorEnable", (jlong) enable);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFlipUpEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "FlipUp", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFlipUp(JNIEnv *env, jobject self, jlong ref, jboolean enable) {
    put_j(ref, "FlipUp", (jlong) enable);
}

JNIEXPORT jobject JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetCropRect(JNIEnv *env, jobject self, jlong ref) {
    return (jobject) get_o(env, ref, "CropRect");
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAutoWhiteTint(JNIEnv *env, jobject self, jlong ref, jdouble tint) {
    put_d(ref, "AutoWhiteTint", tint);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetAutoWhiteTint(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "AutoWhiteTint", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAutoWhiteBalance(JNIEnv *env, jobject self, jlong ref, jboolean isAutoWhiteBalance) {
    put_j(ref, "AutoWhiteBalance", (jlong) isAutoWhiteBalance);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetAutoWhiteBalance(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "AutoWhiteBalance", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAutoWhiteTemperature(JNIEnv *env, jobject self, jlong ref, jdouble value) {
    put_d(ref, "AutoWhiteTemperature", value);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetAutoWhiteTemperature(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "AutoWhiteTemperature", 0.0);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorBrightness(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "ColorBrightness", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorBrightness(JNIEnv *env, jobject self, jlong ref, jdouble value) {
    put_d(ref, "ColorBrightness", value);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorConstrast(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "ColorConstrast", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorConstrast(JNIEnv *env, jobject self, jlong ref, jdouble contrast) {
    put_d(ref, "ColorConstrast", contrast);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorExposure(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "ColorExposure", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorExposure(JNIEnv *env, jobject self, jlong ref, jdouble exposure) {
    put_d(ref, "ColorExposure", exposure);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorSaturation(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "ColorSaturation", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorSaturation(JNIEnv *env, jobject self, jlong ref, jdouble saturation) {
    put_d(ref, "ColorSaturation", saturation);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorVibrance(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "ColorVibrance", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorVibrance(JNIEnv *env, jobject self, jlong ref, jdouble vibrance) {
    put_d(ref, "ColorVibrance", vibrance);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetVariableSpeed(JNIEnv *env, jobject self, jlong ref, jobject speedTimeLine) {
    put_o(env, ref, "VariableSpeed", speedTimeLine);
}

JNIEXPORT jobject JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetSpeed(JNIEnv *env, jobject self, jlong ref) {
    return (jobject) get_o(env, ref, "Speed");
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFadeInRange(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "FadeInRange", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFadeInRange(JNIEnv *env, jobject self, jlong ref, jint duration) {
    put_j(ref, "FadeInRange", (jlong) duration);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFadeOutRange(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "FadeOutRange", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFadeOutRange(JNIEnv *env, jobject self, jlong ref, jint duration) {
    put_j(ref, "FadeOutRange", (jlong) duration);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetColorEnabled(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "ColorEnabled", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetColorEnabled(JNIEnv *env, jobject self, jlong ref, jboolean enabled) {
    put_j(ref, "ColorEnabled", (jlong) enabled);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetAdjustColorVignette(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "AdjustColorVignette", 0.0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAdjustColorVignette(JNIEnv *env, jobject self, jlong ref, jdouble vignette) {
    put_d(ref, "AdjustColorVignette", vignette);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetVideoEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "VideoEnable", 1);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetVideoEnable(JNIEnv *env, jobject self, jlong ref, jboolean enabled) {
    put_j(ref, "VideoEnable", (jlong) enabled);
}

JNIEXPORT jlong JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeAddAdditionalEffect(JNIEnv *env, jobject self, jlong ref, jstring effectName) {
    jlong h = new_handle();
    put_o(env, ref, "AdditionalEffect", effectName);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeAddAdditionalEffectFromCube(JNIEnv *env, jobject self, jlong ref, jstring effectName) {
    jlong h = new_handle();
    put_o(env, ref, "AdditionalEffect", effectName);
    return h;
}

JNIEXPORT jlong JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeRemoveAdditionalEffect(JNIEnv *env, jobject self, jlong ref, jlong handleID) {
    return handleID;
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetVolume(JNIEnv *env, jobject self, jlong ref, jdouble volume) {
    put_d(ref, "Volume", volume);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetVolumeEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "VolumeEnable", 1);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetVolumeEnable(JNIEnv *env, jobject self, jlong ref, jboolean out) {
    put_j(ref, "VolumeEnable", (jlong) out);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetVolume(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "Volume", 0.0);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeIsMute(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "Mute", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetMute(JNIEnv *env, jobject self, jlong ref, jboolean isMute) {
    put_j(ref, "Mute", (jlong) isMute);
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetAudioEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "AudioEnable", 1);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAudioEnable(JNIEnv *env, jobject self, jlong ref, jboolean isEnable) {
    put_j(ref, "AudioEnable", (jlong) isEnable);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetReverse(JNIEnv *env, jobject self, jlong ref, jint bReverse) {
    put_j(ref, "Reverse", (jlong) bReverse);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetReverse(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "Reverse", 0);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetVideoBitRate(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "VideoBitRate", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetSpeed(JNIEnv *env, jobject self, jlong ref, jobject speed) {
    put_o(env, ref, "Speed", speed);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFilter(JNIEnv *env, jobject self, jlong ref, jstring filter) {
    put_o(env, ref, "Filter", filter);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFilterValue(JNIEnv *env, jobject self, jlong ref, jint value) {
    put_j(ref, "FilterValue", (jlong) value);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetFilterValue(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "FilterValue", 0);
}

/* The video size of the clip's file, read once by NativeClipFactory.probeVideoSize (the engine opens the file). */
JNIEXPORT jobject JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetVideoSize(JNIEnv *env, jobject self, jlong ref) {
    jobject size = get_o(env, ref, "VideoSize");
    if (size != NULL) return size;
    jclass factory = (*env)->FindClass(env, "com/cydalin/jni/NativeClipFactory");
    if (factory == NULL) return NULL;
    jmethodID probe = (*env)->GetStaticMethodID(env, factory, "probeVideoSize", "(J)Lcom/cydalin/mid/base/Size;");
    if (probe == NULL) return NULL;
    size = (*env)->CallStaticObjectMethod(env, factory, probe, ref);
    if (size != NULL) put_o(env, ref, "VideoSize", size);
    return size;
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetRoiBlur(JNIEnv *env, jobject self, jlong ref, jdouble value) {
    put_d(ref, "RoiBlur", value);
}

JNIEXPORT jdouble JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetRoiBlur(JNIEnv *env, jobject self, jlong ref) {
    return get_d(ref, "RoiBlur", 0.0);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetDenoiseEnable(JNIEnv *env, jobject self, jlong ref, jboolean open) {
    put_j(ref, "DenoiseEnable", (jlong) open);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetDenoiseEnable(JNIEnv *env, jobject self, jlong ref) {
    return (jboolean) get_j(ref, "DenoiseEnable", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetDenoiseLevel(JNIEnv *env, jobject self, jlong ref, jint value) {
    put_j(ref, "DenoiseLevel", (jlong) value);
}

JNIEXPORT jint JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetDenoiseLevel(JNIEnv *env, jobject self, jlong ref) {
    return (jint) get_j(ref, "DenoiseLevel", 0);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetFilterValueKeyFrameInfoList(JNIEnv *env, jobject self, jlong ref, jlong addValueRef, jobject keyFrameInfoList) {
    put_o(env, ref, "FilterValueKeyFrameInfoList", keyFrameInfoList);
    put_j(ref, "FilterValueKeyFrameAddValueRef", addValueRef);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAlphaKeyFrameInfoList(JNIEnv *env, jobject self, jlong ref, jobject keyFrameInfoList) {
    put_o(env, ref, "AlphaKeyFrameInfoList", keyFrameInfoList);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAdjustKeyFrameInfoList(JNIEnv *env, jobject self, jlong ref, jobject keyFrameInfoList) {
    put_o(env, ref, "AdjustKeyFrameInfoList", keyFrameInfoList);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAdjustNewKeyFrameInfoList(JNIEnv *env, jobject self, jlong ref, jobject keyFrameInfoList) {
    put_o(env, ref, "AdjustNewKeyFrameInfoList", keyFrameInfoList);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAudioKeyFrameInfoList(JNIEnv *env, jobject self, jlong ref, jobject keyFrameInfoList) {
    put_o(env, ref, "AudioKeyFrameInfoList", keyFrameInfoList);
}

JNIEXPORT void JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeSetAdjustVignetteKeyFrame(JNIEnv *env, jobject self, jlong ref, jdouble offset, jdouble vignette) {
    put_d(ref, "AdjustVignetteKeyFrameOffset", offset);
    put_d(ref, "AdjustVignetteKeyFrame", vignette);
}

JNIEXPORT jobject JNICALL Java_com_cydalin_jni_NativeMediaClip_nativeGetBeatTrackingData(JNIEnv *env, jobject self, jlong ref) {
    jobject map = get_o(env, ref, "BeatTrackingData");
    if (map != NULL) return map;
    jclass c = (*env)->FindClass(env, "java/util/HashMap");
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "()V");
    return (*env)->NewObject(env, c, init);
}
