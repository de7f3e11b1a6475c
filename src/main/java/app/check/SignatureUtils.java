/*
 * Builds one hash string from the app's own signing signatures, which it fetches through the
 * shared AppContext's PackageManager and passes to HashUtils.
 */
package app.check;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.util3.HashUtils;
import app.ui.base2.AppContext;

public class SignatureUtils {
    public static String getSignatureHash() {
        PackageManager pm = AppContext.getInstance().getContext().getPackageManager();
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(AppContext.getInstance().getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] que = packageInfo.signatures;
            // Each signature's char form is appended in array order with no separator, so the
            // hashed text depends on both the content and the order of the signatures.
            for (Signature sign : que) {
                sb.append(
                        sign.toCharsString()
                );
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is only printed and the method still hashes
            // the builder, which then holds nothing.
            e.printStackTrace();
        }
        return HashUtils.hash(sb.toString());

    }
}
