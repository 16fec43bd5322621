package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts MainActivity on the stand-in camera and screen as a phone would (create,
 * start, resume), feeds it frames, and waits with a bound for its own threads.
 */
final class AppRun {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    private AppRun() {
        // Installed before setup(), so it is in place when create, start and resume run.
        StandInCamera.install(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Launches the app and waits until the camera session delivers frames. */
    static AppRun launch() {
        AppRun run = new AppRun();
        // Frames can only be sent once imageReader exists, so an open camera alone is not enough.
        waitFor("camera session", () -> run.activity.cameraOpen && run.activity.imageReader != null);
        return run;
    }

    /**
     * Runs the main looper, its clock moving with real time, until the condition holds; fails
     * after ten seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline, so a condition that never holds fails the test instead of spinning.
        long deadline = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // Moving the looper clock 5 ms per 5 ms sleep keeps delayed UI posts roughly in step
            // with the app's threads, which run on real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted as the condition changed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's ACTION_DOWN at (x, y) on the overlay, handled by MainActivity.onTouch. */
    static void tap(MainActivity activity, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with metaState 0 and no matching ACTION_UP.
        MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        activity.onTouch(activity.overlayView, event);
        event.recycle();
    }

    /** Sends one camera frame and waits until CameraTask 15 has processed it. */
    void frame(Bitmap picture) {
        CountDownLatch converted = new CountDownLatch(1);
        StandInCamera.send(activity, picture);
        // The handler's queue is FIFO, so this runs only after the work already queued for the
        // frame.
        activity.cameraHandler.post(converted::countDown);
        try {
            // The result is ignored: on a timeout the waitFor below fails on its own deadline.
            converted.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor("frame processed", () -> !activity.captureRequested);
    }

    /** The frame most recently published by processFrame. */
    Bitmap published() {
        // frameSlot 0 selects frame0Bitmap and any other value frame1Bitmap.
        return MainActivity.frameSlot == 0 ? activity.frame0Bitmap : activity.frame1Bitmap;
    }

    /** A copy of what the overlay drew, after at least one more frame than before. */
    Bitmap screen() {
        StandInScreen.BitmapHolder holder = StandInScreen.holderOf(activity.overlayView);
        int posted = holder.posted;
        // Waiting for more than one new frame ensures the picture was drawn wholly after this
        // call, not already in progress.
        waitFor("overlay frame", () -> holder.posted > posted + 1);
        return holder.shown;
    }

    /** Ends the app's threads through onPause. */
    void stop() {
        // Runs pause, stop and destroy in that order; the activity cannot be reused afterwards.
        controller.pause().stop().destroy();
    }

    /** A picture of two colours side by side, the left one filling the centre. */
    static Bitmap twoColours(int width, int height, int left, int right) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(right);
        // width * 3 / 5 columns are the left colour, e.g. 384 of 640, so the centre column 320 is
        // the left colour.
        for (int x = 0; x < width * 3 / 5; x++) {
            for (int y = 0; y < height; y++) {
                picture.setPixel(x, y, left);
            }
        }
        return picture;
    }
}
