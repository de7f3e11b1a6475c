package app.texttemplate;

public interface ResourceItemGroup {
}
