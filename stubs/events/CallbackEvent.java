// Plain stand-in for the ad service's event value, not the real ad library.
package events;

/**
 * Value passed to Callback.onResult. It carries nothing.
 */
public final class CallbackEvent {
    public CallbackEvent() {
        super();
    }
}
