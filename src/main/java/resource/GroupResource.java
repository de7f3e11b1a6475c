package resource;

import java.util.List;

/**
 * A resource that holds child resources.
 */
public interface GroupResource {

    List<?> getChildren();

    String getTitle();
}
