/*
 * Group contract for Disposables; the shown CompositeDisposable disposes on remove but not on
 * delete.
 */
package app.disposables;

public interface DisposableContainer
{
    boolean add(io.reactivex.disposables.Disposable disposable);

    boolean remove(io.reactivex.disposables.Disposable disposable);

    boolean delete(io.reactivex.disposables.Disposable disposable);
}
