// Plain stand-in for the ad service's request builder, not the real ad library.
package adrequest;

import android.os.Bundle;

/**
 * Builder the app fills before making a BannerRequest. The stand-in fetches no ad, so nothing
 * reads what is given to it.
 */
public final class RequestBuilder {
    public RequestBuilder(int kind) {
        super();
    }

    public void addExtras(Bundle extras) {
    }
}
