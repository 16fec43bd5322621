/*
 * Drives MainActivity's frame pipeline under Robolectric with native graphics, in one of two ways.
 * Some tests use a launched AppRun: they feed it camera-sized bitmaps and read back the published
 * picture and the drawn screen. Others use a created activity directly: they fill pixelBuffer and
 * call processFrame. The launched tests check the crop to the visible area, the clockwise turn for
 * the back camera, downsampling per hueMode, front-camera mirroring and the overlay, while the
 * direct tests trace the hue, saturation and lightness spread, the shift, process areas and
 * rotatePixels with small worked pixels. Many settings are static fields, so settle restores them
 * at setup and again in end.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Live enhanced preview (screen 320x470, back camera at 90, preview 640x480), its rules, the permission. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Set by launch; end stops it when a test used one.
     */
    private AppRun run;
    /**
     * Set by rules and cameraPermission; end takes it through pause, stop and destroy.
     */
    private ActivityController<MainActivity> created;

    /**
     * settle runs first so static settings a test changed are back at their defaults even if the
     * test failed partway; then whichever of the AppRun or the controller-built activity exists is
     * shut down.
     */
    @After
    public void end() {
        settle();
        if (run != null) {
            run.stop();
        }
        if (created != null) {
            created.pause().stop().destroy();
        }
    }

    /**
     * Reference is taken from the centre colour, hue 70. Hue 100 sits 30 above it, and strength 3
     * makes that 90, giving hue 160, which is rgb(0, 255, 170). The screen is then searched for
     * the overlay colour rgb(80, 120, 200) at the crosshair and sample box.
     */
    @Test
    public void twoColoursArePushedApartFromTheCentreAndTheOverlayIsDrawn() {
        launch();
        // hue 70 fills the centre, hue 100 the right two fifths; strength 3, process area 1
        Bitmap picture = AppRun.twoColours(640, 480, Color.rgb(212, 255, 0), Color.rgb(85, 255, 0));
        run.frame(picture);
        run.frame(picture);
        Bitmap out = run.published();
        // the visible 624x480 turned clockwise: row y is picture column 6 + y
        assertArrayEquals(new int[] {480, 624}, new int[] {out.getWidth(), out.getHeight()});
        assertRgb("reference", 212, 255, 0, reference(), 4);
        assertEquals(70F, MainActivity.referenceHue, 1F);
        // Output row 100 is picture column 106, inside the centre colour, so it equals the
        // reference and is left as it is.
        assertRgb("centre colour", 212, 255, 0, out.getPixel(240, 100), 4);
        // Output row 450 is picture column 456, inside the right two fifths (from column 384), and
        // within area 1's rows 96..527.
        assertRgb("hue 100 pushed to 70 + 3 * 30", 0, 255, 170, out.getPixel(240, 450), 4);
        // area 1 is columns 24..455, rows 96..527: outside it nothing changes
        assertRgb("below the area", 85, 255, 0, out.getPixel(240, 600), 4);

        Bitmap screen = run.screen();
        assertEquals("crosshair", Color.rgb(80, 120, 200), screen.getPixel(160, 251));
        assertEquals("sample box", Color.rgb(80, 120, 200), screen.getPixel(16, 261));
        // Screen pixel (160, 353) must carry exactly the processed colour of output (240, 450).
        assertEquals("pushed colour drawn", out.getPixel(240, 450), screen.getPixel(160, 353));
        // count scans every row from footerY - valueTextSize to footerY for the exact read-out
        // colour; any hit shows the strength text was drawn.
        assertTrue("strength read-out", count(screen, MainActivity.footerY - MainActivity.valueTextSize,
                MainActivity.footerY, Color.rgb(80, 170, 255)) > 0);
        float row = MainActivity.lightnessRowY;
        int grey = Color.rgb(180, 180, 180);
        // With showDetails off the lightness row holds no pixel of grey rgb(180, 180, 180);
        // turning it on and rendering a fresh run.screen() must put some there.
        assertEquals("no H/S/L", 0, count(screen, row - MainActivity.infoTextSize, row, grey));
        MainActivity.showDetails = true;
        assertTrue("H/S/L", count(run.screen(), row - MainActivity.infoTextSize, row, grey) > 0);
    }

    /**
     * The only white lies outside the visible columns, so a crop off by a single column would let
     * white into the output. The black edge bands and the black top rows locate the first and last
     * output rows and the last output column.
     */
    @Test
    public void frameConverterCropsTheVisibleAreaAndDownsamplesByResolution() {
        launch();
        // grey; white outside the visible columns 6..629; black their first and last two, rows 0..3
        Bitmap picture = bands(640, 480, Color.GRAY, 0, 6, Color.WHITE, 630, 640, Color.WHITE, 6, 8, Color.BLACK,
                628, 630, Color.BLACK);
        // new Paint() draws opaque black, so rows 0..3 are black across the full width.
        new Canvas(picture).drawRect(0, 0, 640, 4, new Paint());
        run.frame(picture);
        MainActivity a = run.activity;
        assertArrayEquals(new int[] {6, 0, 624, 480}, new int[] {a.captureLeft, a.captureTop, a.captureSizeW,
                a.captureSizeH});
        Bitmap out = run.published();
        assertEquals("first row", 0, Color.green(out.getPixel(200, 0)), 40);
        assertEquals("last row", 0, Color.green(out.getPixel(200, 623)), 40);
        // Turning clockwise sends picture row r to output column 479 - r: row 0 lands in column
        // 479, and column 474 is picture row 5, back in the grey.
        assertEquals("picture row 0 is the last column", 0, Color.green(out.getPixel(479, 300)), 40);
        assertEquals(128, Color.green(out.getPixel(474, 300)), 30);
        // 1280x960 frames (the stand-in makes them at previewSize): visible 1250x960 from column 14,
        // grey up to column 768; halved until within 600, 1200, 2400
        a.previewSize = new Size(1280, 960);
        int[][] sizes = {{312, 240}, {624, 480}, {1250, 960}};
        for (int mode = 0; mode < 3; mode++) {
            MainActivity.hueMode = mode;
            run.frame(bands(1280, 960, Color.WHITE, 0, 768, Color.GRAY));
            out = run.published();
            // The halving factor per mode is 4, 2 or 1, so the 1250x960 crop becomes 312x240,
            // 624x480 or 1250x960, read back as height by width because of the turn.
            int scale = 4 >> mode;
            assertArrayEquals(sizes[mode], new int[] {out.getHeight(), out.getWidth()});
            // row y shows picture column 14 + y * scale
            assertEquals(128, Color.green(out.getPixel(100 / scale, 754 / scale - 3)), 30);
            assertEquals(255, Color.green(out.getPixel(100 / scale, 754 / scale + 3)), 10);
        }
    }

    /**
     * A front camera at 0 degrees needs no turn (sizesSwapped stays false) and is flipped left to
     * right; the preference committed before launch makes the activity pick it.
     */
    @Test
    public void frontCameraAtZeroDegreesIsMirroredRowByRow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1",
                StandInCamera.characteristics(CameraCharacteristics.LENS_FACING_FRONT, 0));
        app.getSharedPreferences("prefs", 0).edit().putBoolean("UseFrontCamera000", true).commit();
        launch();
        MainActivity a = run.activity;
        assertTrue(a.useFrontCamera && !MainActivity.sizesSwapped);
        // white left half, grey right half, black rows 0..3 (greys pass with no channel adjusted)
        MainActivity.adjustHue = MainActivity.adjustSaturation = MainActivity.adjustLightness = false;
        Bitmap picture = bands(640, 480, Color.WHITE, 320, 640, Color.GRAY);
        new Canvas(picture).drawRect(0, 0, 640, 4, new Paint());
        run.frame(picture);
        Bitmap out = run.published();
        // visible columns 134..501 mirrored: output column x is picture column 501 - x
        assertArrayEquals(new int[] {134, 0, 368, 480}, new int[] {a.captureLeft, a.captureTop, a.captureSizeW,
                a.captureSizeH});
        assertEquals("picture column 320, the last grey one", 136, Color.green(out.getPixel(181, 240)), 10);
        // Output column 182 maps to picture column 319, the last white one, so the grey-to-white
        // step pins the mirror to the exact column.
        assertEquals(255, Color.green(out.getPixel(182, 240)), 10);
        // every half stays on its own row: row 3 black, row 4 not, on both sides
        assertEquals(0, Color.green(out.getPixel(0, 3)) + Color.green(out.getPixel(367, 3)), 10);
        assertEquals(136, Color.green(out.getPixel(0, 4)), 10);
        assertEquals(255, Color.green(out.getPixel(367, 4)), 10);
    }

    /**
     * With permission denied at launch the activity asks with request code 3, and a denial leaves
     * no camera state. A later request from the settings dialog uses request code 0, and granting
     * that one brings up back camera 0 with sensor orientation 90.
     */
    @Test
    public void cameraPermission() {
        Application app = RuntimeEnvironment.getApplication();
        StandInCamera.install(app);
        shadowOf(app).denyPermissions(CAMERA);
        created = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = created.get();
        ShadowActivity shadow = shadowOf(a);
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(3, new String[] {CAMERA}, new int[] {-1});
        assertEquals("Camera Permission has been denied.  You can change the granted permissions for this app in "
                + "the Android settings.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.cameraPermitted || a.cameraFound);
        assertNull("no camera loop", a.cameraStarter);
        assertNull("no camera opened", a.cameraDevice);
        // the settings dialog's camera button asks again, with request code 0
        SettingsDialogTest.openSettings(a).findViewById(0x7f080011).performClick();
        // Idling the main looper runs whatever the click queued before the last request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(CAMERA);
        // 0 is PackageManager.PERMISSION_GRANTED.
        a.onRequestPermissionsResult(0, new String[] {CAMERA}, new int[] {0});
        assertTrue(a.cameraPermitted && a.cameraFound && a.hasBackCamera);
        assertEquals("0", a.activeCameraId);
        assertEquals(90, a.sensorOrientation);
    }

    /**
     * Each hue distance from the reference is taken the short way round the circle, multiplied by
     * the strength, capped, and wrapped back into 0..360.
     */
    @Test
    public void manualReferenceAndHueSpreadTheShortWayRound() {
        // All the test pixels are fully saturated at lightness 0.5, equal to the manual
        // reference's saturation and lightness, so only hue moves.
        MainActivity a = rules(70F);
        // hue 100 (30 above), 160 (90 above: 270 capped at 180), 40 (30 below: -20 wraps)
        int[] out = process(a, 3, 1, Color.rgb(85, 255, 0), Color.rgb(0, 255, 170), Color.rgb(255, 170, 0));
        assertRgb("manual reference", 212, 255, 0, reference(), 0);
        assertRgb("100 -> 160", 0, 255, 170, out[0], 1);
        assertRgb("160 -> 250", 42, 0, 255, out[1], 1);
        assertRgb("40 -> 340", 255, 0, 85, out[2], 1);
        // reference 10, hue 348: 22 the other way round, 66 after scaling, 10 - 66 wraps to 304
        MainActivity.hueAngle = 10F;
        // A 1x1 frame holding just the hue 348 pixel.
        out = process(a, 1, 1, Color.rgb(255, 0, 51));
        assertRgb("manual reference", 255, 42, 0, reference(), 0);
        assertRgb("348 -> 304", 255, 0, 238, out[0], 1);
    }

    /**
     * Pixels on the reference hue, so only saturation and lightness move: distances are tripled,
     * then the optional per-channel factors and the fixed shift apply.
     */
    @Test
    public void saturationLightnessFactorsAndShift() {
        MainActivity a = rules(0F);
        // L 0.6 against 0.5, gain 3: 0.8; S 0.5 against 1: -0.5, clamped to 0 (grey)
        int[] out = process(a, 2, 1, Color.rgb(255, 51, 51), Color.rgb(191, 64, 64));
        assertRgb("L 0.6 -> 0.8", 255, 153, 153, out[0], 1);
        assertRgb("S 0.5 -> 0", 128, 128, 128, out[1], 1);
        // separate factors (defaults 1, 0.1, 0.1): lightness gain 3 * 0.1, so L 0.6 -> 0.53
        MainActivity.customHsvEnabled = true;
        // With separate factors on at their defaults, the lightness distance 0.1 is multiplied by
        // 3 * 0.1 to 0.03, giving 0.53.
        assertRgb("L 0.6 -> 0.53", 255, 15, 15, process(a, 1, 1, Color.rgb(255, 51, 51))[0], 1);
        // the shift comes after the spread: hue +60, S -0.5, L +0.25
        MainActivity.customHsvEnabled = false;
        MainActivity.offsetEnabled = true;
        MainActivity.hueOffset = 60F;
        MainActivity.saturationOffset = -0.5F;
        MainActivity.lightnessOffset = 0.25F;
        // rgb(255, 0, 0) equals the reference, so the spread leaves it and only the shift moves
        // it: hue 60, saturation 1 - 0.5, lightness 0.5 + 0.25.
        out = process(a, 2, 1, Color.rgb(255, 0, 0), Color.rgb(255, 0, 51));
        assertRgb("0 -> 60, S 0.5, L 0.75", 223, 222, 159, out[0], 1);
        assertRgb("348 -> 324, + 60 wraps to 24", 223, 184, 159, out[1], 1);
    }

    /**
     * Each level insets a centred square, whose side is the frame width, by 0, 5, 15 or 25 percent
     * of the width. A changed count equal to the rectangle's area shows the area is filled solid.
     */
    @Test
    public void processAreas() {
        MainActivity a = rules(70F);
        // {left, top, right, bottom, count} of the changed rectangle; margin (400 - 200) / 2 = 100
        assertArrayEquals(new int[] {0, 0, 200, 400, 80000}, area(a, 0, 200, 400));
        // Level 1 on 200x400 insets by 10: columns 10..189, rows 100 + 10 to 289, and 180 * 180 =
        // 32400 pixels; levels 2 and 3 inset by 30 and 50.
        assertArrayEquals(new int[] {10, 110, 190, 290, 32400}, area(a, 1, 200, 400));
        assertArrayEquals(new int[] {30, 130, 170, 270, 19600}, area(a, 2, 200, 400));
        assertArrayEquals(new int[] {50, 150, 150, 250, 10000}, area(a, 3, 200, 400));
        // wider than tall: margin -100 pulls the top to 0, and bottom 280 is past the frame
        assertArrayEquals(new int[] {20, 0, 380, 200, 72000}, area(a, 1, 400, 200));
    }

    /**
     * rotatePixels turns pixelBuffer in place and swaps frameWidth and frameHeight; the 3x2 frame
     * g1 g2 g3 / g4 g5 g6 becomes 2x3.
     */
    @Test
    public void rotatePixelsBothWays() {
        MainActivity a = rules(70F);
        int[] g = new int[7];
        for (int i = 0; i < 7; i++) {
            // Seven distinct opaque greys; g[0] is never copied, so the six pixels used can each
            // be told apart.
            g[i] = 0xff000000 | 0x010101 * i;
        }
        System.arraycopy(g, 1, a.pixelBuffer, 0, 6);
        a.rotatePixels(3, 2, true);
        // Clockwise: each output row reads a picture column bottom to top, starting g4, g1.
        assertArrayEquals(new int[] {g[4], g[1], g[5], g[2], g[6], g[3]}, Arrays.copyOf(a.pixelBuffer, 6));
        assertArrayEquals(new int[] {2, 3}, new int[] {a.frameWidth, a.frameHeight});
        System.arraycopy(g, 1, a.pixelBuffer, 0, 6);
        a.rotatePixels(3, 2, false);
        int[] counter = {g[3], g[6], g[2], g[5], g[1], g[4]};
        // Counter-clockwise: each output row reads a picture column from the right, top to bottom,
        // starting g3, g6.
        assertArrayEquals(counter, Arrays.copyOf(a.pixelBuffer, 6));
        // processFrame turns the front camera counter-clockwise (greys pass with no channel adjusted)
        MainActivity.adjustHue = MainActivity.adjustSaturation = MainActivity.adjustLightness = false;
        a.useFrontCamera = true;
        a.rotationDegrees = 90;
        assertArrayEquals(counter, process(a, 3, 2, Arrays.copyOfRange(g, 1, 7)));
    }

    /**
     * previewPaused is static, so a value left set elsewhere is cleared before launching.
     */
    private void launch() {
        settle();
        MainActivity.previewPaused = false;
        run = AppRun.launch();
    }

    /** A created activity (no camera, strength 3): manual reference (hue, 1, 0.5), whole frame. */
    private MainActivity rules(float hue) {
        // setup runs the lifecycle through resume; settle then restores the toggles, and the
        // reference is set straight into the statics instead of through the dialog.
        created = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = created.get();
        settle();
        MainActivity.useSeparationMode = false;
        MainActivity.hueAngle = hue;
        MainActivity.saturationValue = 1F;
        MainActivity.lightnessValue = 0.5F;
        // Level 0 makes the whole frame the process area, as processAreas shows.
        MainActivity.separationLevel = 0;
        return a;
    }

    /** Settings that onCreate does not reset, at their defaults (also left so for other tests). */
    private static void settle() {
        // Called before setup and again in end, so a test that turns off a channel or enables
        // factors or the shift cannot carry that into the next test.
        MainActivity.referenceLocked = false;
        MainActivity.adjustHue = MainActivity.adjustSaturation = MainActivity.adjustLightness = true;
        MainActivity.customHsvEnabled = false;
        MainActivity.offsetEnabled = false;
    }

    private static int[] process(MainActivity a, int width, int height, int... pixels) {
        // Only the first pixels.length entries are overwritten; callers pass width * height equal
        // to that length, since processFrame works on the capture size.
        System.arraycopy(pixels, 0, a.pixelBuffer, 0, pixels.length);
        a.captureSizeW = width;
        a.captureSizeH = height;
        a.processFrame();
        return Arrays.copyOf(a.pixelBuffer, pixels.length);
    }

    /** Processes hue 100 against reference 70 and bounds the pixels that changed. */
    private static int[] area(MainActivity a, int level, int width, int height) {
        MainActivity.separationLevel = level;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.rgb(85, 255, 0));
        int[] out = process(a, width, height, pixels);
        // first and last are buffer indices of the first and last changed pixels in row order, so
        // left and top come from first and the exclusive right and bottom from last; first stays
        // -1 if nothing changed.
        int first = -1;
        int last = 0;
        int n = 0;
        for (int i = 0; i < out.length; i++) {
            if (out[i] != pixels[i]) {
                first = first < 0 ? i : first;
                last = i;
                n++;
            }
        }
        return new int[] {first % width, first / width, last % width + 1, last / width + 1, n};
    }

    /** One colour with full-height bands: from, to (exclusive), colour, ... */
    private static Bitmap bands(int width, int height, int colour, int... bands) {
        // Bands are read in triples over the full height, and a later band paints over an earlier
        // one where they overlap.
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        Paint paint = new Paint();
        for (int i = 0; i < bands.length; i += 3) {
            paint.setColor(bands[i + 2]);
            new Canvas(picture).drawRect(bands[i], 0, bands[i + 1], height, paint);
        }
        return picture;
    }

    private static int count(Bitmap screen, float top, float bottom, int colour) {
        int n = 0;
        // Both row bounds are truncated and included, and a pixel counts only on an exact colour
        // match.
        for (int y = (int) top; y <= (int) bottom; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                n += screen.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    private static int reference() {
        // Packs the static reference channels into an opaque colour so it can go through
        // assertRgb.
        return Color.rgb(MainActivity.referenceRed, MainActivity.referenceGreen, MainActivity.referenceBlue);
    }

    /** Tolerance 1 for channels from a truncated float hue, 4 for the stand-in camera's YUV. */
    private static void assertRgb(String what, int r, int g, int b, int actual, int tolerance) {
        // Alpha must be fully opaque as well as each channel within tolerance; the message shows
        // the actual colour in hex.
        assertTrue(what + " was " + Integer.toHexString(actual), Color.alpha(actual) == 255
                && Math.abs(Color.red(actual) - r) <= tolerance && Math.abs(Color.green(actual) - g) <= tolerance
                && Math.abs(Color.blue(actual) - b) <= tolerance);
    }
}
