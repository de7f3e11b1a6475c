package b6;

public class ElementFolder {
}
