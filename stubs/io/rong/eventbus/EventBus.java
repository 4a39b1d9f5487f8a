// Stand-in for io.rong.eventbus.EventBus, RongCloud IMKit's repackaged copy of EventBus 2 (IMKit is
// not served): the members the app calls, each handed on to the served de.greenrobot EventBus 2.4.0,
// so subscribers keep EventBus 2's onEvent / onEventMainThread methods.
package io.rong.eventbus;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
