/*
 * Downloads a URL to a local file with Retrofit through one lazily created shared instance.
 * download validates its arguments and runs the request synchronously. It then copies the body to
 * the file in 1 KB chunks, reporting progress as it goes, and returns true only when the whole
 * copy succeeds.
 */
package download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import network.RetrofitClient;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FileDownloader extends RetrofitClient<DownloadService> {

    public static FileDownloader instance;

    public interface ProgressListener {
        void onProgress(String url, long current, long total);
    }

    public FileDownloader() {
        super(DownloadService.class);
    }

    public static Call<ResponseBody> requestFile(String ur) {
        return getInstance().getService().fetchFile(ur);
    }

    public static boolean download(String url, File file, boolean displayProgress, ProgressListener listener) {
        // A path that exists but isn't a regular file, such as a directory, is rejected before any
        // request.
        if (TextUtils.isEmpty(url) || file == null || (file.exists() && !file.isFile())) {
            return false;
        }

        Call<ResponseBody> response = displayProgress ? requestStreamFile(url) : requestFile(url);
        Response<ResponseBody> result = null;
        try {
            // execute blocks the calling thread until the response arrives.
            result = response.execute();
        } catch (Exception ex) {
            return false;
        }

        if (!result.isSuccessful()) {
            return false;
        }
        ResponseBody libResponse = result.body();
        if (libResponse == null) {
            return false;
        }

        // contentLength is -1 when the server sends no length, and listeners receive that value as
        // total.
        long total = libResponse.contentLength();
        InputStream inputStream = libResponse.byteStream();
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            long uploaded = 0;
            int length;
            byte[] bytes = new byte[1024];
            while ((length = inputStream.read(bytes)) != -1) {
                //使用输出流讲数据输出到本地
                outputStream.write(bytes, 0, length);
                // uploaded is cumulative, so for a 3000-byte body the callbacks report 1024, 2048
                // and 3000.
                uploaded += length;
                if (listener != null)
                    listener.onProgress(url, uploaded, total);
            }

            //告诉外界下载完成
            if (listener != null)
                listener.onProgress(url, total, total);

            return true;

        } catch (Exception e) {
            return false;

        } finally {
            // Each close sits in its own try so a failure on the output stream still lets the
            // input stream and body be released.
            try {
                if (outputStream != null)
                    outputStream.close();
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            libResponse.close();
        }
    }

    public static Call<ResponseBody> requestStreamFile(String ur) {
        return getInstance().getService().fetchStreamFile(ur);
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    @Override
    public void onInitializeHttpLoggingInterceptor(HttpLoggingInterceptor interceptor) {
        // HEADERS level logs request and response lines and headers but not the file bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
    }

    @Override
    public void onInitializeRetrofitBuilder(Retrofit.Builder builder) {
        super.onInitializeRetrofitBuilder(builder);

        builder.baseUrl("https://files.example/");
    }

    @Override
    public long getTimeout() {
        return 15 * 1000;
    }
}
