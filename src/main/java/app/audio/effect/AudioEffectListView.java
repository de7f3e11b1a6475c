package app.audio.effect;

import app.ui.base2.BasePresenter;

/**
 * What the sound-effect model (AudioEffectMusicPresenter) reports to: the list's view side, which
 * holds the model and passes its callbacks on to the fragment.
 */
public abstract class AudioEffectListView extends BasePresenter<AudioEffectView, AudioEffectMusicPresenter> implements AudioEffectView {

    public AudioEffectMusicPresenter getModel() {
        return getPresenter();
    }

    public void setModel(AudioEffectMusicPresenter model) {
        setPresenter(model);
    }

    /** The attached view, or null once it is gone. */
    public AudioEffectView getView() {
        return getLiveDataValue();
    }
}
