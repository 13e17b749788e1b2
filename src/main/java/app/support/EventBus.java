/*
 * Process-wide publish/subscribe hub built on one PublishSubject shared through static state.
 * post() pushes an event to every current subscriber, and eventsOfType() gives each subscriber
 * only the events that are instances of a class. Subscribers see only events posted after they
 * subscribe.
 */
package app.support;

import org.jetbrains.annotations.NotNull;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import kotlin.jvm.internal.Intrinsics;

final public class EventBus {
     @NotNull
    private static final PublishSubject<Object> subject;
     @NotNull
    public static final EventBus INSTANCE;

    @NotNull
    public static <T> Observable<T> eventsOfType(@NotNull Class<T> eventType) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        // ofType() keeps events that are instances of eventType, so events of subclasses also pass
        // through.
        Observable<T> events = subject.ofType(eventType);
        Intrinsics.checkNotNullExpressionValue(events, "ofType(...)");
        return events;
    }

    public static void post(@NotNull Object event) {
        Intrinsics.checkNotNullParameter(event, "event");
        subject.onNext(event);
    }

    private EventBus() {
    }

    static {

        PublishSubject<Object> created = PublishSubject.create();
        Intrinsics.checkNotNullExpressionValue(created, "create(...)");
        subject = created;
        INSTANCE = new EventBus();
    }

}
