/*
 * Client whose overrides all return fixed values: a version number, a binder-to-interface
 * conversion, a feature list, the service interface descriptor, the start action name and true.
 * The descriptor string appears in both n and r and must stay the same in both places.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class ModuleInstallClient extends com.google.android.gms.common.internal.a {

    public ModuleInstallClient(Context context, Looper looper, int i, ClientConfig settings, ConnectionCallback connectionCallback, ConnectionFailedListener failedListener) {
        super(context, looper, i, settings, connectionCallback, failedListener);
    }

    // Minimum Play services version
    @Override
    public final int k() {
        return 17895000;
    }

    // Wraps the binder in the module install service interface
    @Override
    public final IInterface n(IBinder iBinder) {
        // A null binder gives null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        // For a binder in the same process, queryLocalInterface can return the existing object,
        // which is reused when it is already a ModuleInstallServiceProxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
        if (queryLocalInterface instanceof ModuleInstallServiceProxy) {
            return (ModuleInstallServiceProxy) queryLocalInterface;
        }
        // Otherwise a new proxy wraps the remote binder under the same descriptor; the third
        // argument is passed as 0.
        return new ModuleInstallServiceProxy(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService", 0);
    }

    @Override
    public final ApiFeature[] o() {
        return ModuleInstallFeatures.FEATURES;
    }

    @Override
    public final String r() {
        // Must stay identical to the descriptor queried in n.
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}
