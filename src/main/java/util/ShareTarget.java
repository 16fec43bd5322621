package util;

import android.content.Context;

/**
 * The context a share chooser is started from.
 */
public final class ShareTarget {
    /**
     * Held as long as this object lives, so an activity passed in stays reachable through it.
     */
    public final Context context;

    public ShareTarget(Context context) {
        this.context = context;
    }
}
