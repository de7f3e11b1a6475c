package app.resource4;

public interface ResourceCollection extends ResourceGroup {

    @Override
    default int getType() {
        // Collection groups always report type 4, with their own description and cover.
        return 4;
    }

    String getDescription();

    String getCoverUrl();

}
