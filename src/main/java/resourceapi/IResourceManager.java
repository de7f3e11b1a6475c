package resourceapi;

public interface IResourceManager {
}
