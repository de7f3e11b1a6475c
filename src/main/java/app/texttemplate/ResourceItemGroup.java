package app.texttemplate;

/**
 * An installed package of text templates.
 */
public interface ResourceItemGroup {

    int getLevel();

    String getPath();
}
