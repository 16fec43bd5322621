// Plain stand-in for the consent service's request parameters, not the real consent library.
package request;

/**
 * Parameters of a consent update. The stand-in's update does not read them.
 */
public final class ConsentParams {
    public boolean underAgeOfConsent;

    /** The number is accepted as the app passes it; nothing reads it, so it is not kept. */
    public ConsentParams(int kind) {
        super();
    }

    /** Copies the other parameters. */
    public ConsentParams(ConsentParams other) {
        underAgeOfConsent = other.underAgeOfConsent;
    }
}
