package app.rx.error;

import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.MissingBackpressureException;
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

/**
 * Hands Rx errors to the current thread's uncaught exception handler.
 */
public final class RxErrorReporter {
    /**
     * Whether the Throwable is passed on as-is instead of being wrapped in an
     * {@link UndeliverableException}.
     *
     * @param t the Throwable to check
     * @return true if it is passed on unwrapped
     */
    static boolean isFatalError(Throwable t) {
        if (t instanceof OnErrorNotImplementedException) {
            return true;
        }
        // instanceof also matches subclasses, so these types and their subclasses reach the
        // handler unwrapped.
        if (t instanceof io.reactivex.rxjava3.exceptions.MissingBackpressureException) {
            return true;
        }
        if (t instanceof IllegalStateException) {
            return true;
        }
        if (t instanceof NullPointerException) {
            return true;
        }
        if (t instanceof IllegalArgumentException) {
            return true;
        }
        if (t instanceof CompositeException) {
            return true;
        }
        return false;
    }

    public static void reportUndeliverable(Throwable error) {
        if (error == null) {
            // A null error is replaced here, so printStackTrace and the handler always receive an
            // object.
            error = ExceptionHelper.createNullPointerException("onError called with a null Throwable.");
        } else {
            if (!isFatalError(error)) {
                error = new UndeliverableException(error);
            }
        }
        // The trace is printed before dispatch, so it appears even if the handler ends the
        // process.
        error.printStackTrace();
        sendToUncaughtHandler(error);
    }

    static void sendToUncaughtHandler(Throwable ex) {
        Thread thread = Thread.currentThread();
        // If no handler is set on the thread, Java returns its ThreadGroup, which forwards to the
        // default handler.
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        handler.uncaughtException(thread, ex);
    }

}
