/* Stand-in for Tencent MMKV's native library (libmmkv, the AAR's JNI part, built for Android only): keeps each
   MMKV instance's string values in this process's memory, by instance id; it maps no files. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

typedef struct Value {
    char *key;
    char *text;
    struct Value *next;
} Value;

typedef struct Store {
    jlong handle;
    char *id;
    Value *values;
    struct Store *next;
} Store;

static Store *stores = NULL;
static jlong next_handle = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *copy(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *result = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return result;
}

/* Call with the lock held. */
static Store *store_of(jlong handle) {
    Store *s;
    for (s = stores; s != NULL; s = s->next) {
        if (s->handle == handle) return s;
    }
    return NULL;
}

static void clear(Store *s) {
    Value *v = s->values;
    while (v != NULL) {
        Value *next = v->next;
        free(v->key);
        free(v->text);
        free(v);
        v = next;
    }
    s->values = NULL;
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_jniInitialize(JNIEnv *env, jclass cls, jstring rootDir,
        jstring cacheDir, jint logLevel, jboolean logRedirect) {
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getMMKVWithID(JNIEnv *env, jclass cls, jstring mmapId, jint mode,
        jstring cryptKey, jstring rootPath, jlong capacity) {
    char *id;
    Store *s;
    jlong handle;
    if (mmapId == NULL) return 0;
    id = copy(env, mmapId);
    pthread_mutex_lock(&lock);
    for (s = stores; s != NULL; s = s->next) {
        if (strcmp(s->id, id) == 0) break;
    }
    if (s == NULL) {
        s = (Store *) calloc(1, sizeof(Store));
        s->handle = next_handle++;
        s->id = id;
        s->next = stores;
        stores = s;
    } else {
        free(id);
    }
    handle = s->handle;
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_checkProcessMode(JNIEnv *env, jclass cls, jlong handle) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeString(JNIEnv *env, jobject self, jlong handle,
        jstring key, jstring text) {
    char *k;
    Store *s;
    Value *v, **link;
    if (key == NULL) return JNI_FALSE;
    k = copy(env, key);
    pthread_mutex_lock(&lock);
    s = store_of(handle);
    if (s == NULL) {
        pthread_mutex_unlock(&lock);
        free(k);
        return JNI_FALSE;
    }
    for (link = &s->values; *link != NULL; link = &(*link)->next) {
        if (strcmp((*link)->key, k) == 0) break;
    }
    v = *link;
    if (text == NULL) {
        /* a null value removes the key */
        if (v != NULL) {
            *link = v->next;
            free(v->key);
            free(v->text);
            free(v);
        }
        free(k);
    } else if (v != NULL) {
        free(v->text);
        v->text = copy(env, text);
        free(k);
    } else {
        v = (Value *) calloc(1, sizeof(Value));
        v->key = k;
        v->text = copy(env, text);
        v->next = s->values;
        s->values = v;
    }
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_decodeString(JNIEnv *env, jobject self, jlong handle,
        jstring key, jstring fallback) {
    char *k;
    Store *s;
    Value *v = NULL;
    jstring result = fallback;
    if (key == NULL) return fallback;
    k = copy(env, key);
    pthread_mutex_lock(&lock);
    s = store_of(handle);
    if (s != NULL) {
        for (v = s->values; v != NULL; v = v->next) {
            if (strcmp(v->key, k) == 0) break;
        }
    }
    if (v != NULL) result = (*env)->NewStringUTF(env, v->text);
    pthread_mutex_unlock(&lock);
    free(k);
    return result;
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_clearAll(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jlong handle = (*env)->GetLongField(env, self, (*env)->GetFieldID(env, cls, "nativeHandle", "J"));
    Store *s;
    pthread_mutex_lock(&lock);
    s = store_of(handle);
    if (s != NULL) clear(s);
    pthread_mutex_unlock(&lock);
}
