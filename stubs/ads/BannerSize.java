// Plain stand-in for the ad service's banner size, not the real ad library.
package ads;

/**
 * A banner's width and height in dp, as the app sets and reads them.
 */
public final class BannerSize {
    /** The usual phone banner, 320 by 50 dp. */
    public static final BannerSize DEFAULT = new BannerSize(320, 50);
    /** A size that could not be worked out; the app compares against it by identity. */
    public static final BannerSize INVALID = new BannerSize(0, 0);

    public final int width;
    public final int height;
    /** Set by the app for a banner anchored to the screen edge; nothing else reads it. */
    public boolean anchored;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
