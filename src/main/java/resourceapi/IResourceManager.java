package resourceapi;

/**
 * A catalog of one resource type.
 */
public interface IResourceManager extends app.emoji.EmojiModule {

    String getTypeName();

    int getTypeId();

    String getConfigPath();
}
