package app.events;

/**
 * Subscriber<? super T> lets a handler for a supertype of T register for T.
 */
public interface EventBus {
  <T> void subscribe(Class<T> eventClass, Subscriber<? super T> subscriber);
}
