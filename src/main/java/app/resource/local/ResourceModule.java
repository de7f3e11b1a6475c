package app.resource.local;

/**
 * A catalog read as a list of groups.
 */
public interface ResourceModule extends LocalResourceCatalog {

    String getFolderName();

    String getParentPath();

    int getGroupCount();

    <T> T getGroup(int index);

    <T> T getGroupAt(int index);

}
