/*
 * Runs one cloud image-algorithm request in steps. init clears the per-algorithm parameters, lets
 * the subclass refill them, then stamps the request fields and their MD5 sign. saveImage writes
 * the picture to disk, and uploadImage posts it with OkHttp and returns the reply's first link.
 * execute runs the subclass's Retrofit call synchronously and stores the result, and getResult
 * never returns null. Both network methods block, so they belong off the main thread.
 */
package com.lanrovo.compoent.cloudalgo.common;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.ai.galriza.UploadImageResponse;
import com.google.gson.Gson;

import eh.AlgoConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * One call of a cloud picture algorithm: the picture is saved and uploaded, the algorithm's
 * parameters are set, then execute sends the request that the subclass builds and keeps its result.
 * Every request carries the time stamp, cp, version and platform and a sign over them.
 */
public abstract class CloudAlgo {

    /** The service's envelope: code 0 (or 200) is success. */
    public static class CloudAlgoResponse<T> {
        public int code;
        public String message;
        public T data;
    }

    /** The algorithm's result: a link to the result picture, or why there is none. */
    public static class CloudAlgoResult {
        public String resultUrl;
        /**
         * Gson skips transient fields, so a reply body never fills this field. Here only execute
         * and getResult set it.
         */
        public transient CloudErrorCode errorCode;
    }

    public static final int PLATFORM_ANDROID = 1;
    /**
     * One client is shared by every instance, so all uploads reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final Context context;
    public final Map<String, JSONObject> algoParams = new HashMap<>();
    public long timeStamp;
    public String cp;
    public int version;
    public String platform;
    public String sign;
    public CloudAlgoResult result;

    public CloudAlgo(Context context) {
        this.context = context;
    }

    public abstract String getAlgoName();

    public abstract void initAlgoParams();

    public abstract Call<CloudAlgoResponse<CloudAlgoResult>> createCall();

    public void init() {
        // Clearing first keeps a previous run's parameters out of the next one. initAlgoParams
        // runs after the clear and so fills a fresh map.
        algoParams.clear();
        initAlgoParams();
        AlgoConfig config = AlgoConfig.getInstance();
        timeStamp = System.currentTimeMillis();
        cp = config.getCp();
        version = config.getVersion();
        platform = String.valueOf(PLATFORM_ANDROID);
        // Each init call takes a new timestamp and so a new sign. With cp "x", timestamp 1000 and
        // version 2, the signed text is "x&1000&2&1".
        sign = md5(cp + "&" + timeStamp + "&" + version + "&" + platform);
        result = null;
    }

    /**
     * Parameters are grouped by algorithm name, and a JSONObject is created on first use. A
     * repeated key overwrites the earlier value.
     */
    public void setParams(String algoName, String key, Object value) {
        JSONObject params = algoParams.get(algoName);
        if (params == null) {
            params = new JSONObject();
            algoParams.put(algoName, params);
        }
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // JSONObject rejects values such as NaN or infinite numbers. The value is then logged
            // and dropped.
            e.printStackTrace();
        }
    }

    public boolean saveImage(byte[] bytes, String path) {
        if (bytes == null || TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        // The result of mkdirs is not checked. If the directory is still missing, opening the
        // stream throws and false is returned.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads the picture file to the service; returns its link there, or null.
     */
    public String uploadImage(Context context, String filePath) {
        // A null path becomes an empty file name, which does not exist, so null is returned
        // instead of throwing.
        File file = new File(filePath == null ? "" : filePath);
        String host = AlgoConfig.getInstance().getHost();
        if (!file.exists() || TextUtils.isEmpty(host)) return null;
        // Trailing slashes are stripped so the path joins with one slash. cp and platform come
        // from init, so without init they appear as "null" in the query.
        String url = host.replaceAll("/+$", "") + "/file/style/multipleUpload?cp=" + cp + "&platform=" + platform;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // try-with-resources closes the response and its body on every path, including the early
        // returns.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            ResponseBody responseBody = response.body();
            if (!response.isSuccessful() || responseBody == null) return null;
            UploadImageResponse upload = new Gson().fromJson(responseBody.string(), UploadImageResponse.class);
            if (upload == null || !upload.isSuccess() || upload.data == null || upload.data.isEmpty()) return null;
            return upload.data.get(0);
        } catch (IOException | RuntimeException e) {
            // Network, parse and other runtime failures all give null, so callers cannot tell them
            // apart.
            return null;
        }
    }

    /** Sends the request and keeps its result (with an error code when it failed). */
    public void execute() {
        CloudAlgoResult out = null;
        try {
            // createCall is asked for a new Call on each execute, because a Retrofit Call can run
            // only once.
            retrofit2.Response<CloudAlgoResponse<CloudAlgoResult>> response = createCall().execute();
            CloudAlgoResponse<CloudAlgoResult> body = response.body();
            // Example: HTTP 200 with body code 200 and data succeeds. HTTP 200 with code 500, or
            // with null data, becomes SERVER_IS_ERROR.
            if (response.isSuccessful() && body != null && (body.code == 0 || body.code == 200) && body.data != null) {
                out = body.data;
            } else {
                out = new CloudAlgoResult();
                out.errorCode = CloudErrorCode.SERVER_IS_ERROR;
            }
        } catch (IOException e) {
            // A transport IOException is reported as a network error; any other runtime failure is
            // reported as a server error.
            out = new CloudAlgoResult();
            out.errorCode = CloudErrorCode.NETWORK_IS_ERROR;
        } catch (RuntimeException e) {
            out = new CloudAlgoResult();
            out.errorCode = CloudErrorCode.SERVER_IS_ERROR;
        }
        result = out;
    }

    public CloudAlgoResult getResult() {
        // Before execute, or after init has reset the result, a fresh SERVER_IS_ERROR result is
        // returned without being stored, so each call gets a new object.
        if (result == null) {
            CloudAlgoResult none = new CloudAlgoResult();
            none.errorCode = CloudErrorCode.SERVER_IS_ERROR;
            return none;
        }
        return result;
    }

    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 keeps the digest positive and %032x pads leading zeros, giving 32 lowercase
            // hex digits. Any exception, including null text, gives an empty string.
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            return "";
        }
    }
}
