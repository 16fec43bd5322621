// Plain stand-in for the consent service's info provider, not the real consent library.
package consent;

/**
 * Gives the component's one ConsentInfo.
 */
public final class ConsentInfoProvider {
    private final ConsentInfo info;

    public ConsentInfoProvider(ConsentInfo info) {
        this.info = info;
    }

    public ConsentInfo get() {
        return info;
    }
}
