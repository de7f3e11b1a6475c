package app.resource4;

public interface ResourceFolder extends ResourceGroup {

    @Override
    default int getType() {
        // Folder groups always report type 0.
        return 0;
    }
}
