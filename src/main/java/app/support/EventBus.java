package app.support;

import org.jetbrains.annotations.NotNull;

import y3.m_2;

/**
 * A single shared subject backs every post and subscription in the process.
 */
final public class EventBus {
     @NotNull
    private static final j3.a_2<Object> subject;
     @NotNull
    public static final EventBus INSTANCE;

    @NotNull
    public final <T> Y2.a_2<T> eventsOfType(@NotNull Class<T> eventType) {
        m_2.f(eventType, "eventType");
        Y2.a_2<T> events = subject.i(eventType);
        m_2.e(events, "ofType(...)");
        return events;
    }

    public final void post(@NotNull Object event) {
        m_2.f(event, "event");
        subject.e(event);
    }

    private EventBus() {
    }

    static {

        // The subject is assigned before INSTANCE, so it exists whenever INSTANCE is reachable.
        j3.a_2<Object> created = j3.a_2.n();
        m_2.e(created, "create(...)");
        subject = created;
        INSTANCE = new EventBus();
    }

}
