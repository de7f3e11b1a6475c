package resourceapi;

public interface IResource {
}
