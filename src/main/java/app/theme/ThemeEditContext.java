/*
 * Groups the theme observer, media resources, current clip and project that are used together when
 * editing a theme.
 */
package app.theme;

import com.soldaza.phone.ui.edit.theme.ThemeDownloadObserver;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;

import java.util.List;

public class ThemeEditContext {
    public ThemeDownloadObserver theme;
    public List<MediaResourceInfo> mediaResources;
    public ClipInfo clip;
    public Project project;
}
