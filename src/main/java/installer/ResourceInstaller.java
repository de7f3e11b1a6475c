package installer;

public class ResourceInstaller {
}
