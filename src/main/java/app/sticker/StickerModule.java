package app.sticker;

import java.util.List;

/**
 * The catalog of installed sound and sticker groups, by only key.
 */
public interface StickerModule extends app.resource4.ResourceCatalog, app.resource4.CloudResourceSource {

    ResourceGroup2 getGroup(String onlyKey);

    /** The installed groups (ResourceGroup2). */
    @SuppressWarnings("rawtypes")
    List getGroups();
}
