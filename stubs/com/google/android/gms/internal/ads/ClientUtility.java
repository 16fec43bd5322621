// Plain stand-in for the ad service's client utility, not the real ad library.
package com.google.android.gms.internal.ads;

/**
 * Empty: the app only reads ClientRegistry.utility and calls nothing on it.
 */
public final class ClientUtility {
    public ClientUtility() {
        super();
    }
}
