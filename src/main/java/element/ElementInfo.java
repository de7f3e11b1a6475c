package element;

public class ElementInfo {
}
