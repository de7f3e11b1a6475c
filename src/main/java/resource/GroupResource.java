package resource;

public class GroupResource {
}
