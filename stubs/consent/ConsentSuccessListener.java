// Plain stand-in for the consent service's listener, not the real consent library.
package consent;

/**
 * Told on the main thread when a consent update has finished.
 */
public interface ConsentSuccessListener {
    void onConsentReady();
}
