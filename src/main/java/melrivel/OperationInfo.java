package melrivel;

/** An edit asked of a running slide export: the layer type it concerns and its text (a path). */
public class OperationInfo {
    public int type;
    public String text;

    public OperationInfo() {
    }

    public OperationInfo(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
