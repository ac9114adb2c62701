/*
 * Binder interface through which a client registers an UnusedAppRestrictionsCallback with a
 * service. The Stub attaches itself under DESCRIPTOR. Its onTransact decodes incoming
 * transactions, turning a FIRST_CALL_TRANSACTION payload into a callback that it passes to
 * registerCallback.
 */
package obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {

    String DESCRIPTOR =
            ("androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportService")
                    .replace('$', '.');

    void registerCallback(UnusedAppRestrictionsCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements UnusedAppRestrictionsService {

        public Stub() {
            // Attaching under DESCRIPTOR lets queryLocalInterface hand this object straight to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @SuppressWarnings("unused")
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the application call range are checked against the descriptor;
            // INTERFACE_TRANSACTION is answered below without that check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    {
                        reply.writeString(descriptor);
                        return true;
                    }
                case FIRST_CALL_TRANSACTION: // registerCallback
                    {
                        // A null binder in the parcel becomes a null callback, which
                        // registerCallback receives as is; nothing is written to reply.
                        UnusedAppRestrictionsCallback callback =
                                UnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder());
                        registerCallback(callback);
                        return true;
                    }
                default:
                    {
                        // Unknown codes fall through to Binder's own onTransact.
                        return super.onTransact(code, data, reply, flags);
                    }
            }
        }
    }
}
