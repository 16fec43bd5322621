// Plain stand-in for the consent service's listener, not the real consent library.
package consent;

/**
 * Told when a consent update fails, with a message saying why. The stand-in's update never fails.
 */
public interface ConsentFailureListener {
    void onConsentFailure(String message);
}
