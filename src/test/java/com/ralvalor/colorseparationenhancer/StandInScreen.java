package com.ralvalor.colorseparationenhancer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test-side stand-in for the screen: Robolectric's SurfaceView holder has no surface and no canvas,
 * so every SurfaceView gets a holder whose surface is valid and whose canvas draws into a Bitmap
 * the size of the display. Each posted frame is copied to {@link BitmapHolder#shown}.
 */
@Implements(SurfaceView.class)
public class StandInScreen extends ShadowSurfaceView {
    @RealObject
    SurfaceView view;
    /**
     * This is made on the first getHolder() call and kept for the life of the view.
     */
    BitmapHolder holder;

    /** The holder of a SurfaceView. */
    public static BitmapHolder holderOf(SurfaceView view) {
        // This works only while StandInScreen is the configured shadow of SurfaceView; otherwise
        // this assignment fails.
        StandInScreen shadow = Shadow.extract(view);
        return (BitmapHolder) shadow.getHolder();
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            // The holder is sized to the whole display, not the view's layout. setFixedSize and
            // setSizeFromLayout change nothing.
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            holder = new BitmapHolder(metrics.widthPixels, metrics.heightPixels);
        }
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Only callbacks already added at attach get surfaceCreated. surfaceChanged and
        // surfaceDestroyed are never called.
        for (SurfaceHolder.Callback callback : ((BitmapHolder) getHolder()).callbacks) {
            callback.surfaceCreated(holder);
        }
    }

    /** A holder whose canvas draws into a Bitmap. */
    public static final class BitmapHolder implements SurfaceHolder {
        /**
         * Iteration runs over a snapshot, so a callback may remove itself while surfaceCreated is
         * being delivered.
         */
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        final Bitmap drawn;
        /**
         * The surface is always valid, so drawing code never waits for one.
         */
        final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        /** A copy of the last posted frame, or null before the first. */
        public volatile Bitmap shown;
        /**
         * This counts unlockCanvasAndPost calls, so a test can wait for it to change.
         */
        public volatile int posted;

        BitmapHolder(int width, int height) {
            drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            // Each lock gives a new Canvas over the same bitmap, which is never cleared, and any
            // dirty rect is ignored.
            return new Canvas(drawn);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Copied so that later drawing into drawn does not change what a test reads.
            shown = drawn.copy(Bitmap.Config.ARGB_8888, false);
            posted++;
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, drawn.getWidth(), drawn.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
