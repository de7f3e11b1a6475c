package app.resource4;

public class ResourcePackageInfo {
}
