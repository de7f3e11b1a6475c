package app.texttemplate;

/**
 * An installed package of text templates.
 */
public interface ResourceItemGroup extends effect.model.ResourceItemGroup {
}
