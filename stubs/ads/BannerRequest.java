// Plain stand-in for the ad service's banner request, not the real ad library.
package ads;

import adrequest.RequestBuilder;

/**
 * The request passed to BaseBannerView.load. The stand-in fetches no ad, so it keeps nothing from
 * the builder.
 */
public final class BannerRequest {
    public BannerRequest(RequestBuilder builder) {
        super();
    }
}
