/*
 * Two Robolectric tests on a launched MainActivity, each stopped in finally so the app's threads
 * end even after a failed assertion. The first checks the consent flags, the shared consent config
 * and the banner sizes. It then opens the settings dialog and checks that the banner leaves
 * rootLayout and comes back once the dialog is dismissed and the main looper idles. The second
 * fails the consent update by hand, holds the consent executor, runs the startup task directly and
 * follows its delayed repost on the looper clock.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ads.BannerSize;
import ads.BannerView;
import adconfig.ConsentConfig;
import consent.ConsentInfo;
import failures.ConsentFailureCallback;
import settings.SettingsHolder;

/** Consent, then the banner at the size onCreate computed; dialogs hide it; a failure asks again. */
@RunWith(RobolectricTestRunner.class)
public class ConsentBannerTest {
    @Test
    public void consentBringsSizedBannerThatSettingsDialogHides() {
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            AppRun.waitFor("banner", () -> MainActivity.adAttached);
            assertTrue(MainActivity.consentReady && MainActivity.adsEnabled);
            assertEquals(1, MainActivity.consentStatus);
            ConsentConfig config = SettingsHolder.getInstance().config;
            assertEquals("G", config.publisher);
            assertEquals(1, config.debugLevel);
            // The default Robolectric screen: 320 x 470 px at 160 dpi.
            assertEquals(320, MainActivity.adWidthDp);
            assertEquals(50, MainActivity.adHeightDp);
            assertEquals(51F, MainActivity.adHeightPx, 0F);
            assertSame(MainActivity.rootLayout, MainActivity.adLayout.getParent());
            ViewGroup column = (ViewGroup) MainActivity.adLayout.getChildAt(0);
            // The column around the banner takes the full screen width and the banner's pixel
            // height. The BannerView inside carries the dp size, read through reflection from its
            // adSize field.
            assertEquals((int) MainActivity.screenWidth, column.getLayoutParams().width);
            assertEquals((int) MainActivity.adHeightPx, column.getLayoutParams().height);
            BannerSize size = ReflectionHelpers.getField((BannerView) column.getChildAt(0), "adSize");
            assertEquals(MainActivity.adWidthDp, size.width);
            assertEquals(MainActivity.adHeightDp, size.height);

            Dialog dialog = SettingsDialogTest.openSettings(a);
            assertTrue(dialog.isShowing() && a.settingsOpen);
            assertFalse(MainActivity.adAttached);
            assertNull(MainActivity.adLayout.getParent());
            // Dismissing runs DismissListener, which posts followUpTask; the idle below runs that
            // task, so the banner is back before the assertions.
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.settingsOpen);
            assertTrue(MainActivity.adAttached);
            assertSame(MainActivity.rootLayout, MainActivity.adLayout.getParent());
        } finally {
            run.stop();
        }
    }

    @Test
    public void consentFailureMakesStartupTaskAskAgain() throws Exception {
        AppRun run = AppRun.launch();
        CountDownLatch hold = new CountDownLatch(1);
        try {
            MainActivity a = run.activity;
            AppRun.waitFor("banner", () -> MainActivity.adAttached);
            ConsentInfo info = a.consentInfo;
            // ConsentComponent is shared by every test: the banner may come before this launch's update ends.
            AppRun.waitFor("first update", () -> !updating(info));
            // Called directly, the callback only sets the static flag; no update is started or
            // stopped.
            new ConsentFailureCallback().onConsentFailure("network");
            assertTrue(MainActivity.consentChecked);
            // Holds the consent executor so the new update stays queued while the test looks.
            CountDownLatch held = new CountDownLatch(1);
            // The task fills the executor until hold is released or ten seconds pass. held proves
            // the task has started before the startup task asks for its update.
            info.component.executor.execute(() -> {
                held.countDown();
                try {
                    hold.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            assertTrue(held.await(10, TimeUnit.SECONDS));
            // Dropping any queued copy first makes the direct run below the only pass, so
            // hasCallbacks afterwards sees only what that pass posted.
            a.uiHandler.removeCallbacks(a.startupTask);
            a.startupTask.run();
            assertFalse(MainActivity.consentChecked);
            assertTrue(updating(info));
            assertTrue(a.uiHandler.hasCallbacks(a.startupTask));
            // The repost fires after 2500 ms of looper time: it is still pending at 2499 ms and
            // gone one millisecond later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2499));
            assertTrue(a.uiHandler.hasCallbacks(a.startupTask));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertFalse(a.uiHandler.hasCallbacks(a.startupTask));
            // Ending the held task lets the queued update finish, so the run stops with no update
            // in flight.
            hold.countDown();
            AppRun.waitFor("update done", () -> !updating(info));
        } finally {
            // Also frees the executor when an assertion fails before the line above; counting down
            // a latch already at zero does nothing.
            hold.countDown();
            run.stop();
        }
    }

    private static boolean updating(ConsentInfo info) {
        // Each read holds info.lock, since the test thread polls the flag while the update runs on
        // the consent executor.
        synchronized (info.lock) {
            return info.updating;
        }
    }
}
