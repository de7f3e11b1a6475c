package app.identity;

public interface IdentifiedItem {
}
