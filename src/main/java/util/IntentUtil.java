package util;

import android.content.Context;
import android.content.Intent;

/**
 * Starts intents for the app's links and share actions.
 */
public final class IntentUtil {
    private IntentUtil() {
    }

    public static void launch(Context context, Intent intent) {
        // startActivity throws ActivityNotFoundException when nothing handles the intent; it is
        // not caught here.
        context.startActivity(intent);
    }
}
