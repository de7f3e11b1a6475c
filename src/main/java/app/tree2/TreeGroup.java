package app.tree2;

public interface TreeGroup {
}
