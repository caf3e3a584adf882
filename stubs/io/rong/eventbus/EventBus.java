// Stand-in for the RongCloud IM SDK (not served by any registry): in-process, see README.
package io.rong.eventbus;

/**
 * The kit's event bus. It hands every call on to de.greenrobot EventBus 2.4.0's default bus, so
 * the app, the kit ({@code RongContext.getInstance().getEventBus()}) and the hub share one bus
 * and {@code onEvent...} methods are found by parameter type as greenrobot does.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return de.greenrobot.event.EventBus.getDefault().isRegistered(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
