package dialog;

import com.cydalin.mid.base.Clip;

import java.util.List;

import app.dialog.BaseBottomDialog2;

/**
 * Editing panel that puts the clip back as it was when the edit is cancelled: revertChanges for
 * panels that replace the clip, syncAdjustInfo for panels that edit its adjustments.
 */
public abstract class BaseBottomDialog extends BaseBottomDialog2 {

    public BaseBottomDialog() {
        super();
    }

    public BaseBottomDialog(List<Integer> selectedIds, List<Integer> lockedIds) {
        super(selectedIds, lockedIds);
    }

    /** Puts the original clip back in place of the edited one. */
    public void revertChanges() {
    }

    /** Copies the original clip's adjustments back onto the edited clip. */
    public void syncAdjustInfo() {
    }

    @Override
    public void onRestoreClip() {
        super.onRestoreClip();
        revertChanges();
        syncAdjustInfo();
    }

    /** The clip the panel works on changed. */
    public void onSelectedClipChanged(Clip<Object> clip) {
    }

    @Override
    public void onClipChanged(Clip<Object> clip) {
        super.onClipChanged(clip);
        if (clip != null) {
            onSelectedClipChanged(clip);
        }
    }

    /** An edit was made; title names its undo step. */
    public void markChanged(String title) {
        notifyEditChanged(title);
    }
}
