/*
 * Base for binder proxies: stores the remote IBinder and its interface descriptor, and returns the
 * binder from asBinder.
 */
package phenotype;

import android.os.IBinder;
import android.os.IInterface;

public class AbstractServiceProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected AbstractServiceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }
}
