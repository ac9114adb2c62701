/*
 * Holds Disposables so they can be disposed together, and after it is disposed it rejects new ones
 * by disposing them at once. The volatile disposed flag lets fast-path checks skip the lock, while
 * every change to the list happens under the instance lock after the flag is read again.
 */
package reactive.disposable;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import reactive.util.Preconditions;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created lazily on the first add and set back to null on dispose, so null means empty.
     */
    List<Disposable> disposables;

    volatile boolean disposed;

    @Override
    public boolean removeAndDispose(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        Preconditions.requireNonNull(disposable, "d is null");
        // The flag is read again inside the lock because dispose may have won the race since the
        // first check.
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<>();
                        disposables = ds;
                    }
                    ds.add(disposable);
                    return true;
                }
            }
        }

        // Reached only when already disposed: the caller's Disposable is disposed immediately and
        // false tells them it was not kept.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        Preconditions.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> ds = disposables;
            if (ds == null || !ds.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    void disposeAll(List<Disposable> ds) {
        if (ds == null) {
            return;
        }
        List<Throwable> exceptions = null;

        // Every item is disposed even if earlier ones throw; fatal errors are rethrown at once, a
        // single failure is rethrown (wrapped if checked), and two or more become one
        // CompositeException.
        for (Disposable d : ds) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (exceptions == null) {
                    exceptions = new ArrayList<>();
                }
                exceptions.add(ex);
            }
        }

        if (exceptions != null) {
            if (exceptions.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(exceptions.get(0));
            }
            throw new CompositeException(exceptions);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> ds;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The list is detached under the lock but disposed outside it, so no dispose call runs
            // while the lock is held.
            disposed = true;
            ds = disposables;
            disposables = null;
        }

        disposeAll(ds);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

}
