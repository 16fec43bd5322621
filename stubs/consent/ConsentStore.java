// Plain stand-in for the consent service's storage, not the real consent library.
package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences the consent status is kept in.
 */
public final class ConsentStore {
    public final SharedPreferences prefs;

    public ConsentStore(Context context) {
        prefs = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }
}
