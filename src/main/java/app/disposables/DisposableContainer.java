package app.disposables;

/**
 * Add, remove-and-dispose, and remove-without-dispose operations on a group of disposables.
 */
public interface DisposableContainer
{
    boolean add(vo.b_2 disposable);

    boolean remove(vo.b_2 disposable);

    boolean delete(vo.b_2 disposable);
}
