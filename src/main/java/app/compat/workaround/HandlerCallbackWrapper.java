/*
 * Handler.Callback that lets a subclass consume each message first and otherwise forwards it to
 * the wrapped callback.
 */
package app.compat.workaround;

import android.os.Handler;
import android.os.Message;

abstract class HandlerCallbackWrapper implements Handler.Callback {

    Handler.Callback delegate;

    HandlerCallbackWrapper(Handler.Callback delegate) {
        this.delegate = delegate;
    }

    abstract boolean interceptMessage(Message msg);

    @Override
    public boolean handleMessage(Message msg) {
        if (interceptMessage(msg)) {
            return true;
        }
        // With a null delegate the result is false, so the Handler falls through to its own
        // handleMessage.
        if (delegate != null && delegate.handleMessage(msg)) {
            return true;
        }
        return false;
    }
}
