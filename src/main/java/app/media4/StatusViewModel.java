/*
 * ViewModel holding three integer LiveData streams: state, error and progress. Each getter creates
 * its stream on the first call and returns that same instance on later calls, so every observer
 * and poster that shares this ViewModel uses one stream for each kind.
 */
package app.media4;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class StatusViewModel extends ViewModel {

    public MutableLiveData<Integer> state;
    public MutableLiveData<Integer> error;
    public MutableLiveData<Integer> progress;

    public final MutableLiveData<Integer> getState() {
        if (this.state == null) {
            this.state = new MutableLiveData<Integer>();
        }
        return this.state;
    }

    public final MutableLiveData<Integer> getError() {
        if (this.error == null) {
            this.error = new MutableLiveData<Integer>();
        }
        return this.error;
    }

    public final MutableLiveData<Integer> getProgress() {
        if (this.progress == null) {
            this.progress = new MutableLiveData<Integer>();
        }
        return this.progress;
    }
}
