package resourceapi;

public interface IResourceGroup {
}
