package phenotype;

import android.os.IInterface;

/**
 * The Phenotype service interface that PhenotypeClient connects to.
 */
public interface PhenotypeService extends IInterface {
}
