package app.disposables;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Disposes its members together; once disposed it stays disposed and disposes anything added
 * later.
 */
public final class CompositeDisposable implements io.reactivex.disposables.Disposable, DisposableContainer
{
    public List<io.reactivex.disposables.Disposable> disposables;
    public volatile boolean disposed;

    public CompositeDisposable()
    {
    }

    @Override
    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * Adds a disposable to this group or disposes the disposable if this group is disposed.
     *
     * @param disposable the disposable to add, not null
     * @return true if the disposable was successfully added to a non-disposed group
     */
    @Override
    public boolean add(io.reactivex.disposables.Disposable disposable)
    {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(disposable, "d is null");
        // The unlocked check skips the lock once disposed; the recheck inside the lock covers a
        // concurrent dispose.
        if (!disposed)
        {
            synchronized (this)
            {
                if (!disposed)
                {
                    List<io.reactivex.disposables.Disposable> ds = disposables;
                    if (ds == null)
                    {
                        // The list is created lazily on the first add.
                        ds = new LinkedList<io.reactivex.disposables.Disposable>();
                        disposables = ds;
                    }
                    ds.add(disposable);
                    return true;
                }
            }
        }

        // A disposable offered to a disposed group is disposed at once instead of being kept.
        disposable.dispose();
        return false;
    }

    /**
     * Atomically removes the given disposable from this group and
     * disposes it.
     *
     * @param disposable the disposable to remove and dispose, not null
     * @return true if the disposable was successfully removed
     */
    @Override
    public boolean remove(io.reactivex.disposables.Disposable disposable)
    {
        if (delete(disposable))
        {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Atomically removes the given disposable from this group but
     * does not dispose it.
     *
     * @param disposable the disposable to remove, not null
     * @return true if the disposable was successfully removed
     */
    @Override
    public boolean delete(io.reactivex.disposables.Disposable disposable)
    {
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed)
        {
            return false;
        }
        synchronized (this)
        {
            if (disposed)
            {
                return false;
            }

            List<io.reactivex.disposables.Disposable> ds = disposables;
            if (ds == null || !ds.remove(disposable))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose()
    {
        if (disposed)
        {
            return;
        }
        List<io.reactivex.disposables.Disposable> set;
        synchronized (this)
        {
            if (disposed)
            {
                return;
            }
            // The flag is set and the list detached under the lock, but members are disposed
            // outside it so their dispose calls never run while holding this lock.
            disposed = true;
            set = disposables;
            disposables = null;
        }
        disposeAll(set);
    }

    public void disposeAll(List<io.reactivex.disposables.Disposable> set)
    {
        if (set == null)
        {
            return;
        }
        List<Throwable> errors = null;
        // Every member is disposed even if earlier ones throw; errors are collected and rethrown
        // after the loop.
        for (io.reactivex.disposables.Disposable o : set)
        {
            try
            {
                o.dispose();
            }
            catch (Throwable ex)
            {
                io.reactivex.exceptions.Exceptions.throwIfFatal(ex);
                if (errors == null)
                {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        if (errors != null)
        {
            // A single error is rethrown on its own; several are wrapped together in a
            // CompositeException.
            if (errors.size() == 1)
            {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
