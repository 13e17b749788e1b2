/*
 * Connects to the phenotype service through the Play services client base class GmsClient,
 * supplying its service descriptor, start action and minimum APK version. When the connection
 * yields a binder, createServiceInterface turns it into a PhenotypeService. That is either the
 * in-process object or a PhenotypeServiceProxy wrapping the binder.
 */
package phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class PhenotypeClient extends GmsClient {

    public PhenotypeClient(final Context context, final Looper looper,
                           final ClientSettings clientSettings,
                           final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                           final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, 51, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.phenotype.internal.IPhenotypeService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.phenotype.service.START";
    }

    /**
     * Returns the local service interface when available, otherwise a proxy for the binder.
     */
    @Override
    protected final IInterface createServiceInterface(final IBinder iBinder) {
        // A null binder yields null, and no proxy is created.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface returns the service object itself only when it lives in this
        // process; otherwise the binder is wrapped in a proxy.
        final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.phenotype.internal.IPhenotypeService");
        if (queryLocalInterface instanceof PhenotypeService) {
            return (PhenotypeService) queryLocalInterface;
        }
        return new PhenotypeServiceProxy(iBinder);
    }


    @Override
    public final int getMinApkVersion() {
        return 11925000;
    }

}
