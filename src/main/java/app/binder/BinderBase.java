package app.binder;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Base class for binder proxies. Holds the remote IBinder and its interface descriptor.
 */
public class BinderBase implements IInterface
{
	/**
	 * Implementation of {@code IInterface.asBinder()}.
	 *
	 * @return the wrapped IBinder
	 */
	@Override
	public IBinder asBinder()
	{
		// Both values are fixed at construction, so this always returns the IBinder passed in.
		return binder;
	}

	/**
	 * The wrapped IBinder.
	 */
	private final IBinder binder;

	private final String descriptor;

	/**
	 * Constructs a base binder object.
	 *
	 * @param binder The wrapped IBinder
	 * @param descriptor Interface descriptor
	 */
	protected BinderBase(IBinder binder, String descriptor)
	{
		// Neither value can change after this point, because both fields are final.
		this.binder = binder;
		this.descriptor = descriptor;
	}


}
