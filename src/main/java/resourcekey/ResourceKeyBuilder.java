package resourcekey;

/**
 * Builds the key that tells one user's resource of one type from another: "user_type_id".
 */
public class ResourceKeyBuilder {
    private static final ResourceKeyBuilder INSTANCE = new ResourceKeyBuilder();

    private ResourceKeyBuilder() {
    }

    public static ResourceKeyBuilder getInstance() {
        return INSTANCE;
    }

    public String buildKey(String userId, int type, String resourceId) {
        return userId + "_" + type + "_" + resourceId;
    }
}
