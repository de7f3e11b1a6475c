package elementresource;

public class ElementResource {
}
