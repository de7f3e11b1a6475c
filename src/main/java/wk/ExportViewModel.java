package wk;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cydelor.storyart.app.vm.Status;

/**
 * State of the template editor's export panel: the preview's play status, how many exports were
 * started and whether the panel's buttons may be used. An export disables them until it is
 * cancelled; the preview pauses for an export, an ad or the watermark settings.
 */
public class ExportViewModel extends AndroidViewModel {
    private final MutableLiveData<Status> status = new MutableLiveData<>(Status.NONE);
    private final MutableLiveData<Integer> exportCount = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> exportEnabled = new MutableLiveData<>(true);

    public ExportViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Status> getStatus() {
        return status;
    }

    public MutableLiveData<Integer> getExportCount() {
        return exportCount;
    }

    public MutableLiveData<Boolean> getExportEnabled() {
        return exportEnabled;
    }

    /** Starts an export: pauses the preview, counts it and locks the buttons. */
    public void onSaveClick() {
        if (!Boolean.TRUE.equals(exportEnabled.getValue()))
            return;
        status.setValue(Status.PAUSE);
        Integer count = exportCount.getValue();
        exportCount.setValue(count == null ? 1 : count + 1);
        exportEnabled.setValue(false);
    }

    public void cancelExport() {
        exportEnabled.setValue(true);
    }

    /** The preview toggles between paused and playing again. */
    public void onPlayerClick() {
        status.setValue(status.getValue() == Status.PAUSE ? Status.RESTART : Status.PAUSE);
    }

    public void onBackClick() {
        status.setValue(Status.PAUSE);
    }

    public void onWatermarkClick() {
        status.setValue(Status.PAUSE);
    }

    public void onAdShow() {
        status.setValue(Status.PAUSE);
    }
}
