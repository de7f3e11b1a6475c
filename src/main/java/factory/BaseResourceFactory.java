package factory;

public class BaseResourceFactory<T> {
}
