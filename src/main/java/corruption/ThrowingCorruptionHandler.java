/*
 * Makes a DataStore fail on corrupt data by rethrowing the CorruptionException unchanged instead
 * of supplying replacement data.
 */
package corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class ThrowingCorruptionHandler<T> implements CorruptionHandler<T> {

  @Override
  public Object handleCorruption(CorruptionException ex, Continuation<? super T> $completion) {
    // rethrow never returns; the throw keyword here only lets the method end without a return
    // value.
    throw ThrowingCorruptionHandler.<RuntimeException>rethrow(ex);
  }

  // Rethrows the exception without a throws clause on handle
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
    throw (E) thrown;
  }
}
