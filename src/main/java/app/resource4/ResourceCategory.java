package app.resource4;

public interface ResourceCategory extends ResourceGroup {
    @Override
    default int getType() {
        // Category groups always report type 3.
        return 3;
    }
}
