/*
 * Client whose overrides all return fixed values: a version number, a binder-to-interface
 * conversion, a feature list, the service interface descriptor, the start action name and true.
 * The descriptor string appears in both createServiceInterface and getServiceDescriptor and must
 * stay the same in both places.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class ModuleInstallClient extends GmsClient<IInterface> {

    public ModuleInstallClient(Context context, Looper looper, int gmsClientId, ClientSettings settings, ConnectionCallbacks connectionCallback, OnConnectionFailedListener failedListener) {
        super(context, looper, gmsClientId, settings, connectionCallback, failedListener);
    }

    // Minimum Play services version
    @Override
    public final int getMinApkVersion() {
        return 17895000;
    }

    // Wraps the binder in the module install service interface
    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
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
    public final Feature[] getApiFeatures() {
        return ModuleInstallFeatures.FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        // Must stay identical to the descriptor queried in createServiceInterface.
        return "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.chimera.container.moduleinstall.ModuleInstallService.START";
    }

    @Override
    public final boolean getUseDynamicLookup() {
        return true;
    }
}
