/*
 * Four Robolectric tests with native graphics tap overlay buttons through AppRun.tap. They check
 * MainActivity's static state, the sounds played on its SoundPool shadow, the published frames and
 * the drawn screen. Static flags such as previewPaused are set before launch, because a static
 * field keeps whatever an earlier test in the same class loader left. Frames are two-colour
 * pictures whose centre holds the left colour, so isRed tells which picture a frame or reference
 * came from.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The overlay's minus, plus, pause and hold buttons, tapped through MainActivity.onTouch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayButtonsTest {
    /**
     * Raw sound resource ids counted by plays. The tests expect CLICK for each accepted tap and
     * LIMIT when a step is refused at an end.
     */
    private static final int CLICK = 0x7f0f0000;
    private static final int LIMIT = 0x7f0f0002;
    /**
     * These two colours are far apart on the red and blue channels, so isRed gives true for RED
     * and false for BLUE.
     */
    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);

    @Test
    public void minusAndPlusStepTheStrengthAndStopAtBothEnds() {
        MainActivity.previewPaused = false;
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            assertEquals(14, MainActivity.strengthIndex);
            tapMinus(a);
            assertEquals(13, MainActivity.strengthIndex);
            assertEquals(2.0F, MainActivity.strength, 0F);
            assertTrue(a.minusPressed);
            assertEquals(1, plays(CLICK));
            // Index 13 plus 15 steps gives 28, where the strength is 100.0.
            for (int i = 0; i < 15; i++) {
                tapPlus(a);
            }
            assertEquals(28, MainActivity.strengthIndex);
            assertEquals(100.0F, MainActivity.strength, 0F);
            tapPlus(a);
            assertEquals(28, MainActivity.strengthIndex);
            assertEquals(100.0F, MainActivity.strength, 0F);
            // The refused tap plays LIMIT instead of CLICK, so clicks stay at 16: one minus and
            // fifteen plus.
            assertEquals(1, plays(LIMIT));
            assertEquals(16, plays(CLICK));
            for (int i = 0; i < 28; i++) {
                tapMinus(a);
            }
            assertEquals(0, MainActivity.strengthIndex);
            assertEquals(0.1F, MainActivity.strength, 0F);
            tapMinus(a);
            assertEquals(0, MainActivity.strengthIndex);
            assertEquals(0.1F, MainActivity.strength, 0F);
            assertEquals(2, plays(LIMIT));
            // 28 more clicks make 44; the second refused tap again adds only LIMIT.
            assertEquals(44, plays(CLICK));
        } finally {
            run.stop();
        }
    }

    @Test
    public void pauseStopsPublishingUntilTheSecondTap() {
        MainActivity.previewPaused = false;
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            Bitmap red = AppRun.twoColours(640, 480, RED, BLUE);
            Bitmap blue = AppRun.twoColours(640, 480, BLUE, RED);
            run.frame(red);
            run.frame(red);
            // A red frame is published before the pause, and before keeps that bitmap object for
            // the checks below.
            Bitmap before = run.published();
            MainActivity.vibrateOn = true;
            AppRun.tap(a, a.pauseX + a.pauseWidth / 2, a.pauseY + a.pauseHeight / 2);
            assertTrue(MainActivity.previewPaused);
            assertTrue(a.pausePressed);
            assertEquals(1, plays(CLICK));
            // vibrateOn is set before the tap, so the tap vibrates for 50 ms.
            assertEquals(50L, shadowOf(MainActivity.vibrator).getMilliseconds());
            run.frame(blue);
            // While paused, the blue frame is processed but not published: the same bitmap, still
            // red at its centre, stays in place.
            assertSame(before, run.published());
            assertTrue(isRed(centre(run.published())));
            // Once the highlight is over, "PAUSED" is drawn above the button in the read-out's gold.
            AppRun.waitFor("highlight over", () -> !a.pausePressed);
            Bitmap screen = run.screen();
            int gold = 0;
            // Scans the band of rows one text size high ending at readoutY and counts pixels
            // exactly equal to the gold; one such pixel is enough.
            for (int y = (int) (MainActivity.readoutY - MainActivity.readoutTextSize); y < MainActivity.readoutY; y++) {
                for (int x = 0; x < screen.getWidth(); x++) {
                    gold += screen.getPixel(x, y) == Color.rgb(200, 170, 40) ? 1 : 0;
                }
            }
            assertTrue(gold > 0);
            AppRun.tap(a, a.pauseX + a.pauseWidth / 2, a.pauseY + a.pauseHeight / 2);
            assertFalse(MainActivity.previewPaused);
            run.frame(blue);
            // published picks frame0Bitmap or frame1Bitmap by frameSlot, so a different object
            // shows that publishing resumed.
            assertNotSame(before, run.published());
            assertFalse(isRed(centre(run.published())));
        } finally {
            run.stop();
        }
    }

    @Test
    public void holdKeepsTheReferenceUntilTheSecondTap() {
        MainActivity.previewPaused = false;
        MainActivity.referenceLocked = false;
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            Bitmap red = AppRun.twoColours(640, 480, RED, BLUE);
            Bitmap blue = AppRun.twoColours(640, 480, BLUE, RED);
            run.frame(red);
            int r = MainActivity.referenceRed;
            int g = MainActivity.referenceGreen;
            int b = MainActivity.referenceBlue;
            assertTrue(isRed(Color.rgb(r, g, b)));
            // With sound off, the hold tap plays nothing, which the zero CLICK count below checks.
            MainActivity.soundEnabled = false;
            AppRun.tap(a, a.holdX + a.holdWidth / 2, a.holdY + a.holdHeight / 2);
            assertTrue(MainActivity.referenceLocked);
            assertTrue(a.holdPressed);
            assertFalse(MainActivity.previewPaused);
            assertEquals(0, plays(CLICK));
            run.frame(blue);
            run.frame(blue);
            // Two blue frames under the lock leave each reference channel as it was taken from the
            // red frame.
            assertEquals(r, MainActivity.referenceRed);
            assertEquals(g, MainActivity.referenceGreen);
            assertEquals(b, MainActivity.referenceBlue);
            // The held icon shows a circle of the reference colour at its centre.
            AppRun.waitFor("highlight over", () -> !a.holdPressed);
            assertEquals(Color.rgb(r, g, b), run.screen().getPixel((int) MainActivity.holdCenterX, (int) MainActivity.holdCenterY));
            AppRun.tap(a, a.holdX + a.holdWidth / 2, a.holdY + a.holdHeight / 2);
            assertFalse(MainActivity.referenceLocked);
            run.frame(blue);
            // One blue frame after the unlock moves the reference to blue.
            assertTrue(MainActivity.referenceBlue > 150 && MainActivity.referenceRed < 80);
        } finally {
            run.stop();
        }
    }

    @Test
    public void aTapOnTheEdgeAfterAButtonMissesIt() {
        MainActivity.previewPaused = false;
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            // x = pauseX + pauseWidth and y = pauseY + pauseHeight miss while (pauseX, pauseY)
            // hits. A button therefore covers its left and top edges but not its right and bottom
            // ones, and the zero CLICK count shows the misses hit no other button.
            AppRun.tap(a, a.pauseX + a.pauseWidth, a.pauseY);
            AppRun.tap(a, a.pauseX, a.pauseY + a.pauseHeight);
            assertFalse(MainActivity.previewPaused);
            assertEquals(0, plays(CLICK));
            AppRun.tap(a, a.pauseX, a.pauseY);
            assertTrue(MainActivity.previewPaused);
            AppRun.tap(a, a.minusX + a.minusWidth, a.minusY);
            assertEquals(14, MainActivity.strengthIndex);
            AppRun.tap(a, a.minusX, a.minusY);
            assertEquals(13, MainActivity.strengthIndex);
        } finally {
            run.stop();
            // This test ends paused, so the flag is reset for later tests.
            MainActivity.previewPaused = false;
        }
    }

    private static void tapMinus(MainActivity a) {
        AppRun.tap(a, a.minusX + a.minusWidth / 2, a.minusY + a.minusHeight / 2);
    }

    private static void tapPlus(MainActivity a) {
        AppRun.tap(a, a.plusX + a.plusWidth / 2, a.plusY + a.plusHeight / 2);
    }


    /**
     * Counts the plays of the raw id recorded so far on the shadow of the static SoundPool.
     */
    private static int plays(int rawId) {
        return shadowOf(MainActivity.soundPool).getResourcePlaybacks(rawId).size();
    }

    /**
     * The left colour fills the first 3/5 of the width, 384 of 640 columns, so the centre column
     * 320 lies inside it.
     */
    private static int centre(Bitmap frame) {
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    private static boolean isRed(int colour) {
        return Color.red(colour) > 150 && Color.blue(colour) < 80;
    }
}
