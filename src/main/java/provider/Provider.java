package provider;

/** Gives an instance of T (dependency injection). */
public interface Provider<T> {
    T get();
}
