package com.calnonex.res.component;

import android.content.Context;
import android.util.Pair;

import com.calnonex.component.base.component.res.IMultiDownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kotlin.jvm.internal.Ref;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResComponent {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The download work of one entry of a multi-resource request (run by ResDownloadCallable on the
     * executor it is submitted to): the entry's value is the pair (resource type, url); the file is
     * saved as res_download/<type>/<resName> under the app's files. stateRef gets true or false,
     * messageRef the failure; returns the saved path, or null.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object downloadEntry(ResComponent component, Context context, String resName, Map.Entry<?, ?> entry, int index,
                           IMultiDownloadCallback callback, Ref.ObjectRef stateRef, Ref.ObjectRef messageRef) {
        Object value = entry == null ? null : entry.getValue();
        String url = value instanceof Pair ? String.valueOf(((Pair) value).second) : null;
        Object type = value instanceof Pair ? ((Pair) value).first : null;
        if (context == null || url == null || resName == null) {
            if (stateRef != null) stateRef.element = Boolean.FALSE;
            if (messageRef != null) messageRef.element = "no url for entry " + index;
            return null;
        }
        File file = new File(context.getFilesDir(), "res_download" + File.separator + type + File.separator + resName);
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) throw new java.io.IOException("HTTP " + response.code());
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (stateRef != null) stateRef.element = Boolean.TRUE;
            return file.getAbsolutePath();
        } catch (Exception e) {
            if (stateRef != null) stateRef.element = Boolean.FALSE;
            if (messageRef != null) messageRef.element = e.getMessage();
            return null;
        }
    }
}
