package transition;

public class TransitionCatalog {
}
