package app.resource.local;

public interface ResourceModule {
}
