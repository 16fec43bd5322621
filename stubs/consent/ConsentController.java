// Plain stand-in for the consent service's state, not the real consent library.
package consent;

import android.content.Context;

/**
 * Whether a consent update has finished, and where its status is stored. ready is read and
 * written under lock.
 */
public class ConsentController {
    public final Object lock = new Object();
    public final ConsentStore store;
    public boolean ready;

    public ConsentController(Context context) {
        store = new ConsentStore(context);
    }

    public boolean isReady() {
        synchronized (lock) {
            return ready;
        }
    }
}
