// Plain stand-in for the ad service's listener, not the real ad library.
package events;

/**
 * Listener for banner events. Every hook is empty, so a subclass overrides only what it needs.
 */
public abstract class Callback {
    public Callback() {
        super();
    }

    public void onDisplay() {
    }

    /** Called on the main thread after BaseBannerView.load. */
    public void onReady() {
    }

    public void onAction() {
    }

    public void onResult(CallbackEvent event) {
    }

    public void onStart() {
    }

    public void onDismiss() {
    }
}
