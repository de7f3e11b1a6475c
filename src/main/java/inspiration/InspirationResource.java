package inspiration;

public class InspirationResource {
}
