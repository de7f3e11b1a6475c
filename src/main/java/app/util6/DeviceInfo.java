/*
 * Reads device facts: total memory from the first line of /proc/meminfo, two threshold checks
 * built on that figure, and this package's version code. The two cached-string getters only return
 * their public fields.
 */
package app.util6;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

	public static boolean hasOverOneGbMemory() {
		int mem = getTotalMemoryKb();
		return mem > 1048576; //1024 * 1024
	}

	public static boolean hasOverHalfGbMemory() {
		int mem = getTotalMemoryKb();
		return mem > 524288; //512 * 1024
	}

	public static String cachedString;

	public static String getCachedString() {
		return cachedString;
	}

	public static int getTotalMemoryKb() {
		BufferedReader reader = null;
		String totalMemString = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
			String info = reader.readLine();
			if (info != null)
				totalMemString = info;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Digits before any '.' are joined, so a line such as "MemTotal:  3891236 kB" gives
		// 3891236. A failed read leaves the string null and yields -1, which fails both threshold
		// checks.
		return StringUtils.parseLeadingInt(totalMemString);
	}

	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// Stays 0 when the package name is not found.
		int versionCode = 0;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}


	public static String cachedVersionName;

	public static String getCachedVersionName() {
		return cachedVersionName;
	}
}
