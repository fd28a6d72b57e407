/*
 * Wraps a remote IBinder as an IInterface, returning that binder unchanged from asBinder. It also
 * keeps the interface descriptor string and the flags given at construction.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/** The module install service interface over a remote binder. */
public final class ModuleInstallServiceProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int flags;

    public ModuleInstallServiceProxy(IBinder remote, String descriptor, int flags) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.flags = flags;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
