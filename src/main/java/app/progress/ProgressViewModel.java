/*
 * Holds the progress editor's shared state as LiveData, so the pages observing one ViewModel see
 * the same values. Width and height start from the canvas helper's default size, and the duration
 * starts from the progress bar utility's segment gap. The preset style starts at PresetStyle1,
 * while the clip, text clips, index and text have no value until a caller posts one.
 */
package app.progress;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.cydalin.mid.base.ProgressPresetStyle;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.text.TextClip;

import java.util.List;

import canvas.style.CanvasHelper;

public final class ProgressViewModel extends ViewModel {
    public final MutableLiveData<ProgressClip> clipLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<TextClip>> clipsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Double> durationLiveData = new MutableLiveData<>(Double.valueOf(ProgressBarUtils.instance.getSegmentGap()));
    public final MutableLiveData<Integer> heightLiveData;
    public final MutableLiveData<Integer> indexLiveData = new MutableLiveData<>();
    public final MutableLiveData<ProgressPresetStyle> presetStyleLiveData = new MutableLiveData<>(ProgressPresetStyle.PresetStyle1);
    public final MutableLiveData<String> textLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> widthLiveData;

    public ProgressViewModel() {
        CanvasHelper canvasHelper = CanvasHelper.INSTANCE;
        // Both sizes are read once, when the ViewModel is created; later changes to the helper's
        // defaults do not reach them.
        this.widthLiveData = new MutableLiveData<>(Integer.valueOf(canvasHelper.getDefaultWidth()));
        this.heightLiveData = new MutableLiveData<>(Integer.valueOf(canvasHelper.getDefaultHeight()));
    }

    public final MutableLiveData<Integer> getIndexLiveData() {
        return this.indexLiveData;
    }

    public final MutableLiveData<Integer> getWidthLiveData() {
        return this.widthLiveData;
    }

    public final MutableLiveData<Integer> getHeightLiveData() {
        return this.heightLiveData;
    }

    /** The player view's width, as the segment and style pages read it. */
    public final MutableLiveData<Integer> getPlayerViewWidth() {
        return this.widthLiveData;
    }

    /**
     * Returns the same object as getHeightLiveData, so a value set through either getter reaches
     * the observers of both; the same holds for getPlayerViewWidth and getWidthLiveData.
     */
    public final MutableLiveData<Integer> getPlayerViewHeight() {
        return this.heightLiveData;
    }

    public final MutableLiveData<ProgressClip> getClipLiveData() {
        return this.clipLiveData;
    }

    public final MutableLiveData<ProgressPresetStyle> getPresetStyleLiveData() {
        return this.presetStyleLiveData;
    }

    public final MutableLiveData<List<TextClip>> getClipsLiveData() {
        return this.clipsLiveData;
    }

    public final MutableLiveData<Double> getDurationLiveData() {
        return this.durationLiveData;
    }

    public final MutableLiveData<String> getTextLiveData() {
        return this.textLiveData;
    }
}
