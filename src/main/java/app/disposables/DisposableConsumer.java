/*
 * Callback contract that receives a single Disposable to act on.
 */
package app.disposables;

public interface DisposableConsumer
{
    void accept(io.reactivex.disposables.Disposable disposable);
}
