// Plain stand-in for the ad service's banner view, not the real ad library.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import events.Callback;

/**
 * Base of the placeholder banner: keeps its size and listener, and answers load at once with
 * onReady. No ad is fetched.
 */
public abstract class BaseBannerView extends View {
    /** The size set by setAdSize, or null before it is set. */
    protected BannerSize adSize;
    private Callback listener;

    public BaseBannerView(Context context) {
        super(context);
    }

    public void setAdSize(BannerSize size) {
        adSize = size;
        requestLayout();
    }

    /** Accepted as the app passes it; the stand-in loads nothing, so it keeps no unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Tells the listener the banner is ready. The app sets the listener only after calling load,
     * so the call is posted to the main looper and goes to whatever listener is set by then.
     */
    public void load(BannerRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReady();
                }
            }
        });
    }

    public void setAdListener(Callback listener) {
        this.listener = listener;
    }
}
