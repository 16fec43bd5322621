package com.ralvalor.colorseparationenhancer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the test run): launches MainActivity in Robolectric as a phone would, on
 * the stand-in camera and screen, lets its threads run on a picture made in code, writes what the
 * overlay drew to target/screen.png, prints the strength and reference colour, and ends through
 * onPause.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws IOException {
        AppRun run = AppRun.launch();
        // Muted greens and yellows: hue runs across the picture, lightness down it.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                // HSV: hue runs from 50 to about 110 degrees across x, saturation is 0.5, and
                // value runs from 0.5 to about 0.9 down y.
                picture.setPixel(x, y, Color.HSVToColor(new float[] {50F + x * 60F / 640, 0.5F, 0.5F + y * 0.4F / 480}));
            }
        }
        for (int i = 0; i < 5; i++) {
            // Each frame is waited for in turn, so the five are processed one after another.
            run.frame(picture);
        }
        Bitmap screen = run.screen();
        // Relative path: target/ must exist under the working directory, or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Locale.US fixes the decimal point whatever the machine's locale.
        System.out.println(String.format(Locale.US, "Enhance factor x%s about reference colour RGB(%d, %d, %d), H=%.1f S=%.3f L=%.3f",
                MainActivity.strength, MainActivity.referenceRed, MainActivity.referenceGreen, MainActivity.referenceBlue,
                MainActivity.referenceHue, MainActivity.referenceSaturation, MainActivity.referenceLightness));
        System.out.println("Screen written to target/screen.png");
        run.stop();
    }
}
