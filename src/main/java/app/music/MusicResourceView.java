/*
 * View contract through which a presenter hands music resources to display.
 */
package app.music;

import app.ui.base2.BaseView;

import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

import java.util.ArrayList;

public interface MusicResourceView extends BaseView {
    void showResources(ArrayList<MusicResource> resources);
}
