// Plain stand-in for the ad service's configuration, not the real ad library.
package adconfig;

import java.util.ArrayList;

/**
 * One published configuration, as ConfigBuilder fills it.
 */
public final class ConsentConfig {
    public final int debugLevel;
    public final String publisher;
    public final ArrayList vendors;

    /** tagForChild is accepted as the builder gives it; nothing reads it, so it is not kept. */
    public ConsentConfig(int debugLevel, String publisher, ArrayList vendors, boolean tagForChild) {
        this.debugLevel = debugLevel;
        this.publisher = publisher;
        this.vendors = vendors;
    }
}
