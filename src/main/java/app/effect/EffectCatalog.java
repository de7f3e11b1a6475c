/*
 * Describes a catalog whose resources are effect groups, with lookup of a group by id and an
 * untyped group list.
 */
package app.effect;

import java.util.List;

import app.resource4.GroupResourceFactory;
import app.resource4.CloudResourceSource;
import app.resource4.ResourceCatalog;

public interface EffectCatalog
        extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {
    @Override
    List<? extends EffectGroup> getResources();

    EffectGroup findResourceById(String groupId);

    List getGroups();
}
