// Plain stand-in for the consent service's info, not the real consent library.
package consent;

import android.content.Context;

/**
 * The consent state the app holds, with the component it belongs to. updating is read and written
 * under lock; it is true while an update is queued or running.
 */
public final class ConsentInfo extends ConsentController {
    public final ConsentComponent component;
    public boolean updating;

    public ConsentInfo(Context context, ConsentComponent component) {
        super(context);
        this.component = component;
    }
}
