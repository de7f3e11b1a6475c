/*
 * Plain holder of transition metadata that TransitionUtils fills from a DownloadTask or an
 * existing ClipTransition and hands to the edit manager's createTransition or
 * applyTransitionToAll. Two pairs of accessors alias the same field: getName/setName use
 * resourceName, and getMaterialName/setMaterialName use groupTitle. TransitionUtils fills
 * groupName and groupTitle with the same value.
 */
package app.timeline.transition;

public class TransitionParams {
    /**
     * Local path of the transition resource; TransitionUtils compares it with existing transitions
     * to detect an unchanged selection.
     */
    public String sourcePath;
    public String groupOnlyKey;
    public String groupName;
    public String materialId;
    /**
     * Also read and written through getName and setName.
     */
    public String resourceName;
    /**
     * Also read and written through getMaterialName and setMaterialName.
     */
    public String groupTitle;
    /**
     * TransitionUtils sets this to true when the resource is not accessible to the user.
     */
    public boolean materialPro;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupOnlyKey() {
        return groupOnlyKey;
    }

    public void setGroupOnlyKey(String groupOnlyKey) {
        this.groupOnlyKey = groupOnlyKey;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public boolean isMaterialPro() {
        return materialPro;
    }

    public void setMaterialPro(boolean materialPro) {
        this.materialPro = materialPro;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getName() {
        return resourceName;
    }

    public void setName(String name) {
        this.resourceName = name;
    }

    public String getMaterialName() {
        return groupTitle;
    }

    public void setMaterialName(String materialName) {
        this.groupTitle = materialName;
    }
}
