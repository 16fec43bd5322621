// Plain stand-in for the consent service's entry point, not the real consent library.
package consent;

import android.content.Context;

/**
 * The one shared component: it holds the consent info and the executor its update runs on.
 */
public final class ConsentComponent {
    private static ConsentComponent instance;

    public final BackgroundExecutor executor;
    public final ConsentInfoProvider infoProvider;

    private ConsentComponent(Context context) {
        executor = new BackgroundExecutor();
        infoProvider = new ConsentInfoProvider(new ConsentInfo(context, this));
    }

    /** Returns the shared component, making it on the first call from the application context. */
    public static synchronized ConsentComponent getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new ConsentComponent(appContext != null ? appContext : context);
        }
        return instance;
    }
}
