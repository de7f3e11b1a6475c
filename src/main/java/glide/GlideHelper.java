/*
 * Static entry points that fetch Glide's RequestManager for an activity, context, fragment
 * activity or view and cast it to GlideRequestManager.
 */
package glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    public static Glide getGlide(Context context) {
        return Glide.get(context);
    }

    public static GlideRequestManager withActivity(Activity activity) {
        // The cast holds only when Glide is set up to create GlideRequestManager instances;
        // otherwise each of these methods throws ClassCastException.
        return (GlideRequestManager)Glide.with(activity);
    }

    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager)Glide.with(context);
    }

    public static GlideRequestManager withFragmentActivity(@NonNull FragmentActivity context) {
        return (GlideRequestManager)Glide.with(context);
    }

    public static GlideRequestManager withView(@NonNull View view) {
        return (GlideRequestManager)Glide.with(view);
    }
}
