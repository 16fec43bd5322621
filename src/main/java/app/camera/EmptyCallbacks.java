/*
 * Implements each of the six Callback hooks it overrides as an empty body, for places that need a
 * Callback but ignore every event, results included.
 */
package app.camera;

import events.Callback;
import events.CallbackEvent;

public final class EmptyCallbacks extends Callback {
    public EmptyCallbacks() {
        super();
    }

    @Override
    public final void onDisplay() {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onAction() {
    }

    @Override
    public final void onResult(CallbackEvent event) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onDismiss() {
    }
}
