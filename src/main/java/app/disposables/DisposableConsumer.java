package app.disposables;

/**
 * Callback that is handed a single disposable.
 */
public interface DisposableConsumer
{
    void accept(vo.b_2 disposable);
}
