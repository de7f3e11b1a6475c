package resource;

import java.util.List;

/**
 * A resource that holds child resources.
 */
public interface GroupResource extends app.resource4.ResourceBase {

    List<?> getChildren();

    String getTitle();
}
