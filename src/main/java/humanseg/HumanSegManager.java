package humanseg;

import android.widget.TextView;

import app.chromakey.HumanSegHelper;

/**
 * The player's name for the AI human segmentation helper ({@link HumanSegHelper}): init hands it
 * the player's progress label once a project is loaded (which also registers it for the engine's
 * progress reports and restarts clips still waiting), showLagTip tells that segmentation slows
 * playback, release lets the label and the engine's callback go.
 */
public enum HumanSegManager {
    INSTANCE;

    public void init(TextView view) {
        HumanSegHelper.INSTANCE.init(view);
    }

    public void showLagTip() {
        HumanSegHelper.INSTANCE.showLagTip();
    }

    public void release() {
        HumanSegHelper.INSTANCE.release();
    }
}
