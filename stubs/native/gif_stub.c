/* Stand-in for android-gif-drawable's native library (libpl_droidsonroids_gif, the AAR's JNI part, built for Android only):
   reads a GIF stream's structure (screen size, frames, frame delays, loop count), steps through its frames and decodes each
   one's LZW pixels (colour tables, transparency, position, interlacing, disposal) onto a canvas that every render hands to
   the Java Bitmap with setPixels. Surfaces, GL textures and the decoder thread are not served. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <stdint.h>

typedef struct {
    long offset;         /* of the image descriptor, after its 0x2C */
    int disposal;        /* graphic control extension's disposal method */
    int transparent;     /* transparent colour index, -1 for none */
} Frame;

typedef struct {
    int width, height;
    int frame_count;
    int *durations;      /* milliseconds, one per frame */
    int loop_count;      /* 0: forever */
    int opaque;
    long source_length;
    int index;           /* frame shown, -1 before the first render */
    int loop;            /* loops completed */
    float speed;
    unsigned char *data; /* the whole stream */
    Frame *frames;
    uint32_t *canvas;    /* ARGB, width x height */
    uint32_t *previous;  /* the canvas before a frame of disposal 3 */
    int drawn;           /* last frame drawn on the canvas, -1 for none */
} Gif;

static void throw_gif(JNIEnv *env, int code) {
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    jmethodID init;
    jobject error;
    if (cls == NULL) return;
    init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    error = (*env)->NewObject(env, cls, init, (jint) code, NULL);
    if (error != NULL) (*env)->Throw(env, (jthrowable) error);
}

static int u16(const unsigned char *p) {
    return p[0] | (p[1] << 8);
}

/* Skips data sub-blocks from *pos; 0 when the data ends first. */
static int skip_blocks(const unsigned char *d, long n, long *pos) {
    while (*pos < n) {
        int size = d[(*pos)++];
        if (size == 0) return 1;
        *pos += size;
    }
    return 0;
}

/* Parses the GIF in d[0..n); gives the handle or 0 with *error set to the library's GifError code. */
static Gif *parse(const unsigned char *d, long n, int *error) {
    Gif *g;
    long pos = 13;
    int delay = 0, capacity = 8, disposal = 0, transparent = -1;
    if (n < 6 || memcmp(d, "GIF", 3) != 0) { *error = 103; return NULL; }
    if (n < 13) { *error = 104; return NULL; }
    g = calloc(1, sizeof(Gif));
    g->width = u16(d + 6);
    g->height = u16(d + 8);
    g->loop_count = 1;
    g->opaque = 1;
    g->index = -1;
    g->speed = 1.0f;
    g->source_length = n;
    g->durations = malloc(capacity * sizeof(int));
    g->frames = malloc(capacity * sizeof(Frame));
    g->drawn = -1;
    if (d[10] & 0x80) pos += 3 * (1 << ((d[10] & 7) + 1));
    while (pos < n && d[pos] != 0x3B) {
        int kind = d[pos++];
        if (kind == 0x21 && pos < n) {
            int label = d[pos++];
            if (label == 0xF9 && pos + 5 <= n && d[pos] == 4) {
                if (d[pos + 1] & 1) g->opaque = 0;
                delay = u16(d + pos + 2);
                disposal = (d[pos + 1] >> 2) & 7;
                transparent = d[pos + 1] & 1 ? d[pos + 4] : -1;
            } else if (label == 0xFF && pos + 16 <= n && d[pos] == 11
                       && (memcmp(d + pos + 1, "NETSCAPE2.0", 11) == 0 || memcmp(d + pos + 1, "ANIMEXTS1.0", 11) == 0)
                       && d[pos + 12] == 3 && d[pos + 13] == 1) {
                g->loop_count = u16(d + pos + 14);
            }
            if (!skip_blocks(d, n, &pos)) break;
        } else if (kind == 0x2C && pos + 9 <= n) {
            int packed = d[pos + 8];
            long offset = pos;
            pos += 9;
            if (packed & 0x80) pos += 3 * (1 << ((packed & 7) + 1));
            pos++; /* LZW minimum code size */
            if (!skip_blocks(d, n, &pos)) break;
            if (g->frame_count == capacity) {
                g->durations = realloc(g->durations, (capacity *= 2) * sizeof(int));
                g->frames = realloc(g->frames, capacity * sizeof(Frame));
            }
            g->frames[g->frame_count].offset = offset;
            g->frames[g->frame_count].disposal = disposal;
            g->frames[g->frame_count].transparent = transparent;
            /* A delay of 0 plays at 100 ms, as browsers do. */
            g->durations[g->frame_count++] = delay > 0 ? delay * 10 : 100;
            delay = 0;
            disposal = 0;
            transparent = -1;
        } else {
            *error = kind == 0x2C || kind == 0x21 ? 113 : 107;
            break;
        }
    }
    if (g->frame_count == 0 || g->width <= 0 || g->height <= 0) {
        *error = g->frame_count == 0 ? (*error ? *error : 1000) : 1001;
        free(g->durations);
        free(g->frames);
        free(g);
        return NULL;
    }
    g->data = malloc(n);
    memcpy(g->data, d, n);
    g->canvas = calloc((size_t) g->width * g->height, sizeof(uint32_t));
    g->previous = calloc((size_t) g->width * g->height, sizeof(uint32_t));
    return g;
}

/* Row of the frame that the n-th decoded row fills: interlaced images come in four passes
   (every 8th row from 0, every 8th from 4, every 4th from 2, every 2nd from 1). */
static int frame_row(int n, int height, int interlaced) {
    int pass1 = (height + 7) / 8, pass2 = (height + 3) / 8, pass3 = (height + 1) / 4;
    if (!interlaced) return n;
    if (n < pass1) return n * 8;
    n -= pass1;
    if (n < pass2) return 4 + n * 8;
    n -= pass2;
    if (n < pass3) return 2 + n * 4;
    return 1 + (n - pass3) * 2;
}

/* Decodes frame i's LZW data and draws its pixels, but the transparent ones, over the canvas. */
static void draw_frame(Gif *g, int i) {
    const unsigned char *d = g->data, *table = NULL;
    long n = g->source_length, pos = g->frames[i].offset, length = 0;
    int left = u16(d + pos), top = u16(d + pos + 2), w = u16(d + pos + 4), h = u16(d + pos + 6);
    int packed = d[pos + 8], colours = 0, interlaced = packed & 0x40;
    int min_size, clear, size, next, old = -1, first = 0, bits = 0, code, in_code, sp;
    unsigned int buffer = 0;
    long pixel = 0, total = (long) w * h, k = 0;
    unsigned short prefix[4096];
    unsigned char suffix[4096], stack[4097], *lzw;
    pos += 9;
    if (packed & 0x80) {
        table = d + pos;
        colours = 1 << ((packed & 7) + 1);
        pos += 3 * colours;
    } else if (d[10] & 0x80) {
        table = d + 13;
        colours = 1 << ((d[10] & 7) + 1);
    }
    if (pos >= n) return;
    min_size = d[pos++];
    if (min_size < 1 || min_size > 11) return;
    /* the data sub-blocks joined */
    lzw = malloc(n - pos);
    while (pos < n && d[pos] != 0) {
        int block = d[pos++];
        if (block > n - pos) block = (int) (n - pos);
        memcpy(lzw + length, d + pos, block);
        length += block;
        pos += block;
    }
    clear = 1 << min_size;
    size = min_size + 1;
    next = clear + 2;
    for (code = 0; code < clear; code++) {
        prefix[code] = 0;
        suffix[code] = (unsigned char) code;
    }
    while (pixel < total) {
        while (bits < size && k < length) {
            buffer |= (unsigned int) lzw[k++] << bits;
            bits += 8;
        }
        if (bits < size) break;
        code = buffer & ((1 << size) - 1);
        buffer >>= size;
        bits -= size;
        if (code == clear) {
            size = min_size + 1;
            next = clear + 2;
            old = -1;
            continue;
        }
        if (code == clear + 1) break;
        if (old == -1) {
            if (code >= clear) break;
            stack[0] = (unsigned char) code;
            sp = 1;
            first = code;
        } else {
            in_code = code;
            sp = 0;
            if (code > next) break;
            if (code == next) {
                stack[sp++] = (unsigned char) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = code;
            stack[sp++] = (unsigned char) first;
            if (next < 4096) {
                prefix[next] = (unsigned short) old;
                suffix[next] = (unsigned char) first;
                if (++next == 1 << size && size < 12) size++;
            }
            code = in_code;
        }
        old = code;
        /* the stack holds the string backwards */
        while (sp > 0 && pixel < total) {
            int index = stack[--sp];
            int x = left + (int) (pixel % w), y = top + frame_row((int) (pixel / w), h, interlaced);
            pixel++;
            if (index == g->frames[i].transparent || index >= colours) continue;
            if (x >= g->width || y >= g->height) continue;
            g->canvas[(long) y * g->width + x] = 0xFF000000u | (uint32_t) table[3 * index] << 16
                    | (uint32_t) table[3 * index + 1] << 8 | table[3 * index + 2];
        }
    }
    free(lzw);
}

/* Clears the area frame i covered, as its disposal method 2 asks (the background shows as transparent). */
static void clear_frame(Gif *g, int i) {
    const unsigned char *d = g->data + g->frames[i].offset;
    int left = u16(d), top = u16(d + 2), w = u16(d + 4), h = u16(d + 6), x, y;
    for (y = top; y < top + h && y < g->height; y++)
        for (x = left; x < left + w && x < g->width; x++) g->canvas[(long) y * g->width + x] = 0;
}

/* Brings the canvas to frame index, drawing on from the frame drawn last or from the start. */
static void draw_to(Gif *g, int index) {
    size_t bytes = (size_t) g->width * g->height * sizeof(uint32_t);
    if (index < 0) index = 0;
    if (index >= g->frame_count) index = g->frame_count - 1;
    if (index < g->drawn) g->drawn = -1;
    while (g->drawn < index) {
        int k = g->drawn + 1;
        if (k == 0) {
            memset(g->canvas, 0, bytes);
        } else if (g->frames[k - 1].disposal == 2) {
            clear_frame(g, k - 1);
        } else if (g->frames[k - 1].disposal == 3) {
            memcpy(g->canvas, g->previous, bytes);
        }
        if (g->frames[k].disposal == 3) memcpy(g->previous, g->canvas, bytes);
        draw_frame(g, k);
        g->drawn = k;
    }
}

/* Draws the frame shown and hands the canvas to the Java Bitmap (its setPixels). */
static void show(JNIEnv *env, Gif *g, jobject bitmap) {
    jsize n = g->width * g->height;
    jintArray pixels;
    jmethodID set_pixels;
    draw_to(g, g->index);
    if (bitmap == NULL) return;
    set_pixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    if (set_pixels == NULL) return;
    pixels = (*env)->NewIntArray(env, n);
    if (pixels == NULL) return;
    (*env)->SetIntArrayRegion(env, pixels, 0, n, (const jint *) g->canvas);
    (*env)->CallVoidMethod(env, bitmap, set_pixels, pixels, 0, g->width, 0, 0, g->width, g->height);
    (*env)->DeleteLocalRef(env, pixels);
}

static jlong open_bytes(JNIEnv *env, const unsigned char *d, long n) {
    int error = 0;
    Gif *g = parse(d, n, &error);
    if (g == NULL) throw_gif(env, error);
    return (jlong) (intptr_t) g;
}

/* Reads the whole of fd from where it stands; gives the byte count, or -1. */
static long read_fd(int fd, unsigned char **out) {
    long size = 0, capacity = 65536;
    ssize_t got;
    unsigned char *d = malloc(capacity);
    while ((got = read(fd, d + size, capacity - size)) > 0) {
        size += got;
        if (size == capacity) d = realloc(d, capacity *= 2);
    }
    if (got < 0) { free(d); return -1; }
    *out = d;
    return size;
}

#define GIF(h) ((Gif *) (intptr_t) (h))
#define METHOD(type, name) JNIEXPORT type JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_##name

METHOD(jlong, openFile)(JNIEnv *env, jclass cls, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(name, O_RDONLY);
    unsigned char *d;
    long n;
    jlong result = 0;
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (fd < 0) { throw_gif(env, 101); return 0; }
    n = read_fd(fd, &d);
    close(fd);
    if (n < 0) { throw_gif(env, 102); return 0; }
    result = open_bytes(env, d, n);
    free(d);
    return result;
}

METHOD(jlong, openByteArray)(JNIEnv *env, jclass cls, jbyteArray bytes) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *d = (*env)->GetByteArrayElements(env, bytes, NULL);
    jlong result = open_bytes(env, (const unsigned char *) d, n);
    (*env)->ReleaseByteArrayElements(env, bytes, d, JNI_ABORT);
    return result;
}

METHOD(jlong, openDirectByteBuffer)(JNIEnv *env, jclass cls, jobject buffer) {
    void *d = (*env)->GetDirectBufferAddress(env, buffer);
    if (d == NULL) { throw_gif(env, 1005); return 0; }
    return open_bytes(env, d, (long) (*env)->GetDirectBufferCapacity(env, buffer));
}

METHOD(jlong, openStream)(JNIEnv *env, jclass cls, jobject stream) {
    jmethodID read_method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "read", "([BII)I");
    jbyteArray chunk = (*env)->NewByteArray(env, 8192);
    long size = 0, capacity = 65536;
    unsigned char *d = malloc(capacity);
    jint got;
    jlong result;
    while ((got = (*env)->CallIntMethod(env, stream, read_method, chunk, 0, 8192)) > 0) {
        if (size + got > capacity) d = realloc(d, capacity = 2 * (size + got));
        (*env)->GetByteArrayRegion(env, chunk, 0, got, (jbyte *) (d + size));
        size += got;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        free(d);
        throw_gif(env, 102);
        return 0;
    }
    result = open_bytes(env, d, size);
    free(d);
    return result;
}

METHOD(jint, extractNativeFileDescriptor)(JNIEnv *env, jclass cls, jobject descriptor, jboolean close_original) {
    jclass fd_class = (*env)->GetObjectClass(env, descriptor);
    jfieldID field = (*env)->GetFieldID(env, fd_class, "descriptor", "I");
    int fd, copy;
    if (field == NULL) {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, fd_class, "fd", "I");
    }
    fd = (*env)->GetIntField(env, descriptor, field);
    copy = dup(fd);
    if (copy < 0) { throw_gif(env, 101); return -1; }
    if (close_original) close(fd);
    return copy;
}

METHOD(jlong, openNativeFileDescriptor)(JNIEnv *env, jclass cls, jint fd, jlong offset) {
    unsigned char *d;
    long n;
    jlong result;
    if (lseek(fd, offset, SEEK_SET) < 0 || (n = read_fd(fd, &d)) < 0) {
        close(fd);
        throw_gif(env, 102);
        return 0;
    }
    close(fd);
    result = open_bytes(env, d, n);
    free(d);
    return result;
}

METHOD(jint, createTempNativeFileDescriptor)(JNIEnv *env, jclass cls) {
    return open("/dev/null", O_RDONLY);
}

METHOD(void, free)(JNIEnv *env, jclass cls, jlong h) {
    if (h == 0) return;
    free(GIF(h)->durations);
    free(GIF(h)->frames);
    free(GIF(h)->data);
    free(GIF(h)->canvas);
    free(GIF(h)->previous);
    free(GIF(h));
}

static jint frame_duration(Gif *g, int index) {
    return (jint) (g->durations[index] / g->speed);
}

/* Steps to the next frame; gives the time it stays, or -1 once the animation has played its loops. */
METHOD(jlong, renderFrame)(JNIEnv *env, jclass cls, jlong h, jobject bitmap) {
    Gif *g = GIF(h);
    if (g->loop_count != 0 && g->loop >= g->loop_count) return -1;
    if (++g->index >= g->frame_count) g->index = 0;
    if (g->index == g->frame_count - 1) g->loop++;
    show(env, g, bitmap);
    if (g->frame_count == 1 || (g->loop_count != 0 && g->loop >= g->loop_count)) return -1;
    return frame_duration(g, g->index);
}

METHOD(jboolean, reset)(JNIEnv *env, jclass cls, jlong h) {
    GIF(h)->index = -1;
    GIF(h)->loop = 0;
    return JNI_TRUE;
}

METHOD(void, setSpeedFactor)(JNIEnv *env, jclass cls, jlong h, jfloat factor) {
    GIF(h)->speed = factor;
}

METHOD(jstring, getComment)(JNIEnv *env, jclass cls, jlong h) {
    return NULL;
}

METHOD(jint, getLoopCount)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->loop_count;
}

METHOD(void, setLoopCount)(JNIEnv *env, jclass cls, jlong h, jchar count) {
    GIF(h)->loop_count = count;
}

METHOD(jlong, getSourceLength)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->source_length;
}

METHOD(jint, getDuration)(JNIEnv *env, jclass cls, jlong h) {
    int i, sum = 0;
    for (i = 0; i < GIF(h)->frame_count; i++) sum += frame_duration(GIF(h), i);
    return sum;
}

METHOD(jint, getCurrentPosition)(JNIEnv *env, jclass cls, jlong h) {
    int i, sum = 0;
    for (i = 0; i < GIF(h)->index; i++) sum += frame_duration(GIF(h), i);
    return sum;
}

METHOD(void, seekToFrame)(JNIEnv *env, jclass cls, jlong h, jint index, jobject bitmap) {
    Gif *g = GIF(h);
    g->index = index < 0 ? 0 : index >= g->frame_count ? g->frame_count - 1 : index;
    show(env, g, bitmap);
}

METHOD(void, seekToTime)(JNIEnv *env, jclass cls, jlong h, jint ms, jobject bitmap) {
    Gif *g = GIF(h);
    int i = 0, sum = 0;
    while (i < g->frame_count - 1 && sum + frame_duration(g, i) <= ms) sum += frame_duration(g, i++);
    g->index = i;
    show(env, g, bitmap);
}

METHOD(void, saveRemainder)(JNIEnv *env, jclass cls, jlong h) {
}

METHOD(jlong, restoreRemainder)(JNIEnv *env, jclass cls, jlong h) {
    Gif *g = GIF(h);
    return g->frame_count > 1 && (g->loop_count == 0 || g->loop < g->loop_count) ? frame_duration(g, g->index < 0 ? 0 : g->index) : -1;
}

METHOD(jlong, getAllocationByteCount)(JNIEnv *env, jclass cls, jlong h) {
    return (jlong) GIF(h)->width * GIF(h)->height * 4;
}

METHOD(jlong, getMetadataByteCount)(JNIEnv *env, jclass cls, jlong h) {
    return sizeof(Gif) + GIF(h)->frame_count * sizeof(int);
}

METHOD(jint, getNativeErrorCode)(JNIEnv *env, jclass cls, jlong h) {
    return 0;
}

METHOD(jint, getCurrentFrameIndex)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->index < 0 ? 0 : GIF(h)->index;
}

METHOD(jint, getCurrentLoop)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->loop;
}

METHOD(jboolean, isAnimationCompleted)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->loop_count != 0 && GIF(h)->loop >= GIF(h)->loop_count;
}

METHOD(jlongArray, getSavedState)(JNIEnv *env, jclass cls, jlong h) {
    jlong state[2] = {GIF(h)->index, GIF(h)->loop};
    jlongArray result = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, result, 0, 2, state);
    return result;
}

METHOD(jint, restoreSavedState)(JNIEnv *env, jclass cls, jlong h, jlongArray saved, jobject bitmap) {
    jlong state[2];
    if ((*env)->GetArrayLength(env, saved) != 2) return -1;
    (*env)->GetLongArrayRegion(env, saved, 0, 2, state);
    GIF(h)->index = (int) state[0];
    GIF(h)->loop = (int) state[1];
    show(env, GIF(h), bitmap);
    return frame_duration(GIF(h), GIF(h)->index < 0 ? 0 : GIF(h)->index);
}

METHOD(jint, getFrameDuration)(JNIEnv *env, jclass cls, jlong h, jint index) {
    return frame_duration(GIF(h), index);
}

METHOD(void, setOptions)(JNIEnv *env, jclass cls, jlong h, jchar sample_size, jboolean opaque) {
}

METHOD(jint, getWidth)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->width;
}

METHOD(jint, getHeight)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->height;
}

METHOD(jint, getNumberOfFrames)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->frame_count;
}

METHOD(jboolean, isOpaque)(JNIEnv *env, jclass cls, jlong h) {
    return GIF(h)->opaque;
}

/* Surfaces, GL textures and the decoder thread: not served. */
METHOD(void, bindSurface)(JNIEnv *env, jclass cls, jlong h, jobject surface, jlongArray state) {
}

METHOD(void, postUnbindSurface)(JNIEnv *env, jclass cls, jlong h) {
}

METHOD(void, startDecoderThread)(JNIEnv *env, jclass cls, jlong h) {
}

METHOD(void, stopDecoderThread)(JNIEnv *env, jclass cls, jlong h) {
}

METHOD(void, glTexImage2D)(JNIEnv *env, jclass cls, jlong h, jint target, jint level) {
}

METHOD(void, glTexSubImage2D)(JNIEnv *env, jclass cls, jlong h, jint target, jint level) {
}

METHOD(void, seekToFrameGL)(JNIEnv *env, jclass cls, jlong h, jint index) {
    Java_pl_droidsonroids_gif_GifInfoHandle_seekToFrame(env, cls, h, index, NULL);
}

METHOD(void, initTexImageDescriptor)(JNIEnv *env, jclass cls, jlong h) {
}
