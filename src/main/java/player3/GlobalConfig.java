/*
 * Holds process-wide static settings: the app context, an executor, a debug flag, an i_2 client
 * and a cache directory path. If the cache path and the client were not set beforehand, they are
 * filled in on first read.
 */
package player3;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.sdk.component.b.a.i_2;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class GlobalConfig {
	
	public static Context appContext;
	public static Executor executor;
	public static boolean debugEnabled;
	public static i_2 httpClient;
	public static String cacheDirPath;
	public static boolean initialized;
	
	public static Context getAppContext() {
		return appContext;
	}
	
	public static void init(Context context, String cachePath, Executor ex, Handler handler) {
		appContext = context;
		executor = ex;
		cacheDirPath = cachePath;
	}
	
	public static void setHttpClient(i_2 client) {
		httpClient = client;
	}
	
	public static void setDebug(boolean isDebug) {
		debugEnabled = isDebug;
	}
	
	public static String getCacheDirPath() {
		// Falls back to a "ttad_dir" folder under the app's files directory. This needs a context
		// from init; without one, the exception is caught and printed, and the previous empty
		// value is returned.
		if (TextUtils.isEmpty(cacheDirPath)) {
			try {
				File fileDir = new File(getAppContext().getFilesDir(), "ttad_dir");
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				cacheDirPath = fileDir.getAbsolutePath();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		return cacheDirPath;
	}
	
	public static boolean isDebug() {
		return debugEnabled;
	}
	
	public static i_2 getHttpClient() {
		if (httpClient == null) {
			// Built through i_2.a_2 with three 10000 ms values; the result is kept for later
			// calls.
			httpClient = (new i_2.a_2()).a(10000L, TimeUnit.MILLISECONDS).b(10000L, TimeUnit.MILLISECONDS).c(10000L, TimeUnit.MILLISECONDS).a();
		}
		return httpClient;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
}
