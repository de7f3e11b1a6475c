/*
 * View contract through which a presenter hands extracted music resources to display.
 */
package app.music;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import java.util.ArrayList;

public interface RalleRexView extends BaseView {
    void showExtractedResources(ArrayList<MusicResource> resources);
}
