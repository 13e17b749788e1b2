package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for binder stubs.
 *
 * Attaches itself as the local implementation of its interface and hands incoming
 * transactions to {@link #dispatchTransaction}.
 */
public class BinderStub 
    extends Binder implements IInterface
{


    private static ProxyCache proxyCache;

    /**
     * Protected constructor. Attaches this binder to the associated interface.
     *
     * @param descriptor Full descriptor of the target interface.
     */
    protected BinderStub(String descriptor)
    {
        // With this object registered as the local interface, queryLocalInterface on this binder
        // returns the stub itself for this descriptor. In-process callers then skip parceling.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder()
    {
        // A stub is its own binder and wraps no separate IBinder.
        return this;
    }

    /**
     * Handles an inbound transaction. Subclasses are expected to override this.
     *
     * @param code Binder transaction code.
     * @param data Input data.
     * @param reply Output data.
     * @param flags Transaction flags.
     * @return 'true' if the transaction was handled.
     */
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
    {
        return false;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) 
        throws RemoteException 
    {

        // Codes up to LAST_CALL_TRANSACTION belong to this interface and must carry its
        // descriptor. Higher codes are system transactions. If Binder does not handle one, it
        // still reaches dispatchTransaction without a descriptor check.
        if(code > IBinder.LAST_CALL_TRANSACTION)
        {
            // Codes above the user range are offered to Binder first.
            if(super.onTransact(code, data, reply, flags))
            {
                return true;
            }
        }
        else
        {
            // Make sure the caller used this stub's interface descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Standard dispatch target
        return dispatchTransaction(code, data, reply, flags);
    }
}
