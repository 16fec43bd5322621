// Plain stand-in for the ad service's client registry, not the real ad library.
package adclient;

import com.google.android.gms.internal.ads.ClientUtility;

/**
 * Holds the one ClientUtility the app reads.
 */
public final class ClientRegistry {
    public static final ClientUtility utility = new ClientUtility();

    private ClientRegistry() {
    }
}
