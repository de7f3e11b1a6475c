/*
 * Runs one of two database jobs chosen by its type. Type 0 turns music resources into stored
 * entries and writes them; type 1 reads every stored entry and rebuilds resources from it. execute
 * does the chosen work and records the outcome with setResult, and deliverResult passes that
 * outcome to the callback only for type 1. The save list comes from the constructor's varargs and
 * is read back through getArg(0).
 */
package music.local;

import androidx.annotation.Nullable;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import app.ui.base2.AppContext;
import app.core.job.BaseJob;
import resourcekey.ResourceKeyBuilder;
import app.user.UserStateManager;

import java.util.ArrayList;
import java.util.List;

public class MusicLocalTask extends BaseJob<MusicLocalTask.Callback2> {

    public interface Callback2 {
        void onResult(boolean succ, List<MusicResource> list);
    }

    /**
     * Creates a job with no callback; the first int is the job type, as used by
     * MusicLocalStore.save.
     */
    public MusicLocalTask(int why, Object... args) {
        super(null, why, args);
    }

    public MusicLocalTask(@Nullable Callback2 callback, int type, Object... args) {
        super(callback, false, type, args);
    }

    @Override
    public void deliverResult(@Nullable Callback2 callback) {
        super.deliverResult(callback);
        // Save jobs are created with a null callback, so they return here.
        if (callback == null) {
            return;
        }
        switch (getType()) {
            case 1:
                // getResult(0) is the list that loadFromDatabase passed to setResult.
                callback.onResult(isSuccess(), (List<MusicResource>) getResult(0));
                break;
            default:
        }
    }

    @Override
    public void execute() {
        switch (getType()) {
            case 0:
                saveToDatabase();
                break;
            case 1:
                loadFromDatabase();
                break;
            default:
                break;
        }
    }

    public final void saveToDatabase() {
        List<MusicResource> list = (List<MusicResource>) getArg(0);
        // A missing list ends the job without calling setResult.
        if (list == null) {
            return;
        }
        List<MusicLocal> locals = new ArrayList<>();
        for (MusicResource resource : list) {
            MusicLocal local = new MusicLocal();
            local.resourceId = resource.resId;
            local.path = resource.path;
            // The resource tag is stored in the mimeType column and copied back into resourceTag
            // on load.
            local.mimeType = resource.resourceTag;
            local.duration = resource.duration;
            local.title = resource.title;
            // setBitmap ignores a null bitmap, so bitmapBytes stays null and the blob column is
            // stored as NULL.
            local.setBitmap(resource.bitmap);
            locals.add(local);
        }
        AppDatabase.getInstance(AppContext.getInstance().getContext()).musicLocalDao().insertAll(locals);
        setResult(true, list);
    }

    public final void loadFromDatabase() {
        List<MusicResource> list = new ArrayList<>();
        for (MusicLocal local : AppDatabase.getInstance(AppContext.getInstance().getContext()).musicLocalDao().getAll()) {
            MusicResource resource = new MusicResource();
            resource.resId = local.getResourceId();
            resource.path = local.getPath();
            resource.resourceTag = local.getMimeType();
            resource.duration = local.getDuration();
            resource.title = local.getTitle();
            resource.bitmap = local.getBitmap();
            // Every loaded entry gets status 1, type 8, a clip length equal to its full duration
            // and the downloaded flag. Its unique key is built from the current user id, the same
            // 8 and the resource id.
            resource.status = 1;
            resource.type = 8;
            resource.clipDuration = resource.duration;
            resource.downloaded = true;
            resource.uniqueKey = ResourceKeyBuilder.getInstance().buildKey(String.valueOf(UserStateManager.getInstance().getUserId()), 8, resource.resId);

            list.add(resource);
        }
        // An empty table is reported as failure, but the empty list is still delivered.
        setResult(list.size() > 0, list);
    }
}
