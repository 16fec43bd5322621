// Plain stand-in for the ad service's configuration builder, not the real ad library.
package adconfig;

import java.util.ArrayList;

/**
 * The values a ConsentConfig is made from. The vendor list starts empty and is filled in place.
 */
public final class ConfigBuilder {
    public int debugLevel;
    public String publisher = "";
    public final ArrayList vendors = new ArrayList();
    public final boolean tagForChild;

    public ConfigBuilder(int debugLevel, boolean tagForChild) {
        this.debugLevel = debugLevel;
        this.tagForChild = tagForChild;
    }

    public void setDebugLevel(int debugLevel) {
        this.debugLevel = debugLevel;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
