/*
 * Queries the package manager about installed content providers and the default home app, and
 * checks the device brand. getLauncherAuthority scans every installed package through
 * findProviderAuthority for the first provider guarded by the launcher settings read permission.
 * It keeps the found authority in the static cachedAuthority so later calls skip the scan.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {

    /**
     * Shared by all callers. An empty result is not treated as cached, so a failed lookup scans
     * again on the next call.
     */
    public static String cachedAuthority;

    // 通过权限快速找属于这个权限的 Provider
    public static String findProviderAuthority(Context context, String targetPermission) {
        if (TextUtils.isEmpty(targetPermission)) return "";
        try {
            PackageManager pm = context.getPackageManager();
            // GET_PROVIDERS fills each PackageInfo.providers. The first provider whose read or
            // write permission matches wins, in the order the package manager lists packages. Any
            // exception is printed and gives an empty string.
            List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if(packages == null){
                return "";
            }
            for (PackageInfo pkg : packages) {
                ProviderInfo[] providers = pkg.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (targetPermission.equals(provider.readPermission) || targetPermission.equals(provider.writePermission)) {
                            return provider.authority;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getLauncherAuthority(Context context) {
        // 读取系统桌面信息
        if (TextUtils.isEmpty(cachedAuthority)) {
            String permission = "com.android.launcher.permission.READ_SETTINGS";
            cachedAuthority = findProviderAuthority(context, permission);
        }
        return cachedAuthority;
    }
    public static String getDefaultLauncherPackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // When no home app is chosen as default, resolveActivity returns the system chooser, whose
        // package is "android", so that case also gives an empty string.
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res == null || res.activityInfo == null) {
            return "";
        }
        if (res.activityInfo.packageName.equals("android"))
        {
            return "";
        }
        else
        {
            return res.activityInfo.packageName;
        }
    }

    public static boolean isGenericBrand()
    {
        String BRAND = Build.BRAND;
        // Returns true unless Build.BRAND matches, ignoring case, one of the six listed names.
        if(!BRAND.equalsIgnoreCase("HUAWEI")
                && !BRAND.equalsIgnoreCase("HONOR")
                && !BRAND.equalsIgnoreCase("Xiaomi")
                && !BRAND.equalsIgnoreCase("Redmi")
                && !BRAND.equalsIgnoreCase("OPPO")
                && !BRAND.equalsIgnoreCase("Realme"))
        {
            return true;
        }
        return false;
    }
}
