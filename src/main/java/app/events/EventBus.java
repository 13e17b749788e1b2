/*
 * Declares how handlers subscribe to events of a given class.
 */
package app.events;

import com.google.firebase.events.EventHandler;

public interface EventBus {
  <T> void subscribe(Class<T> eventClass, EventHandler<? super T> subscriber);
}
