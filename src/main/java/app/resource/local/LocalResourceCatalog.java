package app.resource.local;

public class LocalResourceCatalog {
}
