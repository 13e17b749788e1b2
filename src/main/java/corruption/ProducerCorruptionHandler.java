/*
 * Lets a DataStore recover from corrupt stored data by calling the supplied function with the
 * CorruptionException and using its return value as the replacement data.
 */
package corruption;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ProducerCorruptionHandler<T> implements CorruptionHandler<T> {

  private final Function1<CorruptionException, T> producer;

  @SuppressWarnings("unchecked")
  public ProducerCorruptionHandler(Function1<? super CorruptionException, ? extends T> produceNewData) {
    Intrinsics.checkNotNullParameter(produceNewData, "produceNewData");
    producer = (Function1<CorruptionException, T>) produceNewData;
  }

  @Override
  public Object handleCorruption(CorruptionException ex, Continuation<? super T> $completion) {
    // The result is returned directly without suspending, so the continuation is unused.
    return producer.invoke(ex);
  }
}
