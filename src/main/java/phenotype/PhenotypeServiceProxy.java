/*
 * Wraps a remote IBinder as a PhenotypeService, tagged with the phenotype interface descriptor.
 */
package phenotype;

import android.os.IBinder;

public final class PhenotypeServiceProxy extends AbstractServiceProxy implements PhenotypeService {

  PhenotypeServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.phenotype.internal.IPhenotypeService");
  }
}
