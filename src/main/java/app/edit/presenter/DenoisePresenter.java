/*
 * Presenter helpers that act on the current editing project, which is reached through
 * LocalProjectManager's singleton. correctDenoise2 walks every clip of the project's data source
 * and switches denoise off on media clips whose denoise is enabled but whose level is 0, logging
 * each clip it changes. It does nothing when no project or data source is open. The other methods
 * are single calls: they refresh the text fonts, read the project's old-adjust flag and read the
 * editor's play position.
 */
package app.edit.presenter;

import app.log.LogDispatcher;
import app.text.font.TextFontHelper;
import app.util2.LocalProjectManager;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.project.Project;

import java.util.List;

public class DenoisePresenter extends SimplePresenter {

    public DenoisePresenter() {
    }

    public void correctDenoise2() {
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        if(null != project){
            NonLinearEditingDataSource dataSource = project.getDataSource();
            if(null != dataSource){
                List<Clip> clips = dataSource.getClips();
                for (Clip clip : clips) {
                    if(clip instanceof MediaClip){
                        MediaClip mc = (MediaClip)clip;
                        Boolean enable = mc.getDenoiseEnable();
                        int level = mc.getDenoiseLevel();
                        // Only the enabled-at-level-0 combination is changed; clips that are not
                        // MediaClip, and media clips with any other setting, are left as they are.
                        if(enable && level == 0){
                            LogDispatcher.error("PlayPresenter","correctDenoise(), clip id: "+clip.getMid());
                            ((MediaClip) clip).setDenoiseEnable(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Despite its name, this only asks TextFontHelper to reload its fonts; the player itself is
     * not touched here.
     */
    public void resetPlayer() {
        TextFontHelper.getInstance().refreshFonts();
    }

    /**
     * A current project must be open when this is called, and the flag counts as applied only when
     * it equals exactly 1.
     */
    public boolean isOldAdjustApplied() {
        return LocalProjectManager.getInstance().getCurrentProject().isApplyOldAdjust() == 1;
    }

    /** The editor's play position in ms, where a new keyframe goes. */
    public double getPlayPosition() {
        return app.media3.EditorManager.getEditManager().getPlayPositionMs();
    }
}
