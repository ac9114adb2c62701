/*
 * Binder interface for an unused-app-restrictions callback, with a Stub whose asInterface turns an
 * IBinder into this type. A binder whose queryLocalInterface returns an implementation under
 * DESCRIPTOR is returned directly. Any other non-null binder is wrapped in a Proxy that hands back
 * the remote binder from asBinder, and null maps to null.
 */
package obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface UnusedAppRestrictionsCallback extends IInterface {

    /**
     * Replacing each '$' with '.' yields the dotted descriptor that both ends of the binder must
     * use.
     */
    String DESCRIPTOR =
            ("androidx$core$app$unusedapprestrictions$IUnusedAppRestrictionsBackportCallback")
                    .replace('$', '.');

    abstract class Stub extends Binder implements UnusedAppRestrictionsCallback {


        /** Cast an IBinder object into an UnusedAppRestrictionsCallback interface. */
        @SuppressWarnings("unused")
        public static UnusedAppRestrictionsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof UnusedAppRestrictionsCallback) {
                return (UnusedAppRestrictionsCallback) iin;
            }
            return new Proxy(obj);
        }

        /** Wraps a remote IBinder as an UnusedAppRestrictionsCallback. */
        @SuppressWarnings("unused")
        private static class Proxy implements UnusedAppRestrictionsCallback {
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

        }
    }
}
