/*
 * Runs a drawing loop on its own thread that repaints the whole screen on each pass. Each pass
 * draws the camera frame scaled to the screen width, black bands around it, an optional sample
 * square and crosshair, the enhance-factor readout with a reference-colour swatch, and optional
 * H/S/L values. It then draws the hold, pause, save, minus and plus buttons, and the top bar with
 * its titles and the settings and info icons. Nearly all the state it reads lives in MainActivity,
 * either in static fields or in fields of the activity passed in. It writes back
 * MainActivity.sharedCanvas, lightStrokePaint's alpha, activity.startTime and the press flags it
 * clears once their highlight time runs out. It draws only while running is true, the surface is
 * valid and the activity is both active and started.
 */
package app.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralvalor.colorseparationenhancer.MainActivity;

import java.util.Locale;

/**
 * The thread field starts null and running starts false, so whoever drives this Runnable must set
 * running to true before starting a thread on it, or run() returns at once.
 */
public final class PreviewSurfaceView extends SurfaceView implements Runnable {
    /**
     * Activity whose instance fields the loop reads on every pass: frame bitmaps and sizes, icon
     * bitmaps and positions, and press flags and tap times.
     */
    public final MainActivity activity;
    /**
     * Holder of this view's surface, cached once and used for the validity check, lockCanvas and
     * unlockCanvasAndPost.
     */
    public final SurfaceHolder holder;
    public Thread thread = null;
    /**
     * Loop condition for run(). It is volatile so that a false written by another thread is seen
     * at the next loop test, letting the drawing thread finish its current pass and exit.
     */
    public volatile boolean running = false;

    /**
     * Takes the activity twice: context goes to the SurfaceView constructor and activity is kept
     * for reads in run(). Asking for a TRANSPARENT pixel format gives the surface an alpha
     * channel.
     */
    public PreviewSurfaceView(MainActivity activity, MainActivity context) {
        super(context);
        this.activity = activity;
        this.holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    /**
     * Each drawn pass locks the canvas and draws every layer in a fixed order, so later layers
     * cover earlier ones: frame, bands, sample square, crosshair, readouts, buttons, and the top
     * bar with its icons last. It then posts the canvas.
     */
    @Override
    public void run() {
        while (running) {
            // While the surface is not valid, the pass restarts at once without sleeping.
            if (!holder.getSurface().isValid())
                continue;

            // currentTime is this pass's timestamp. It is re-read after the pause and stored in
            // activity.startTime at the end of a drawn pass, so the next pass compares against it.
            long currentTime = System.currentTimeMillis();
            // Pacing step: pauses 10 ms whenever startTime minus now is under 10 ms. An interrupt
            // during the sleep is swallowed and the pass goes on.
            if (activity.startTime - currentTime < 10L) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
                currentTime = System.currentTimeMillis();
            }
            // Skips drawing while the activity is inactive. The check comes after the pacing step,
            // so a waiting loop can still pause there.
            if (!activity.active)
                continue;
            // The icons are drawn below, so nothing is drawn until CameraTask 14 has made them all.
            if (!activity.started)
                continue;
            // lockCanvas can return null when the surface cannot be locked. The canvas is
            // published through MainActivity.sharedCanvas before the null check, so after such a
            // pass that field holds null.
            Canvas canvas = this.holder.lockCanvas();
            MainActivity.sharedCanvas = canvas;
            if (canvas == null)
                continue;
            // Clears the whole canvas to opaque black, because nothing from the previous pass is
            // kept.
            canvas.drawRGB(0, 0, 0);
            // Black strip from the screen top to one pixel above adAreaHeight. The top bar drawn
            // near the end starts at adAreaHeight.
            MainActivity.sharedCanvas.drawRect(0.0f,
                    0.0f,
                    MainActivity.screenWidth,
                    MainActivity.adAreaHeight - 1.0f,
                    MainActivity.blackPaint);
            // The camera image is drawn only once both frame-ready flags are set; until then the
            // black fill stays.
            if (activity.frameReady && MainActivity.secondFrameReady) {
                // scale the image to the screen width and center it vertically in the view area
                float viewToScreenRatio;
                float yTranslation;
                // frameSlot picks which of the two frame bitmaps to draw. The branches differ only
                // in using the frame0 or frame1 fields, and both must set viewToScreenRatio and
                // yTranslation, which the band code after them reads.
                if (MainActivity.frameSlot == 0) {
                    // Scales the frame first to the view size and then by screenWidth / viewWidth.
                    // Example: a 640x480 frame, a 480x360 view and a 1080-pixel screen give
                    // widthRatio = heightRatio = 0.75 and viewToScreenRatio = 2.25, so each axis
                    // scales by 1.6875 and the frame becomes 1080x810.
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    float viewWidth = activity.viewWidth;
                    float widthRatio = viewWidth / activity.frame0Width;
                    float heightRatio = activity.viewHeight / activity.frame0Height;
                    viewToScreenRatio = MainActivity.screenWidth / viewWidth;
                    matrix.postScale(widthRatio * viewToScreenRatio,
                            heightRatio * viewToScreenRatio);
                    float yOffset = activity.drawTop;
                    // Moves the enlarged image up by half its growth so its centre stays
                    // viewHeight/2 below drawTop. In the example, 360 * 0.5 * (1 - 2.25) = -225,
                    // so the 810-pixel image spans drawTop - 225 to drawTop + 585, centred on
                    // drawTop + 180.
                    yTranslation = activity.viewHeight * 0.5f * (1.0f - viewToScreenRatio) + yOffset;
                    matrix.postTranslate(0.0f, yTranslation);
                    MainActivity.sharedCanvas.drawBitmap(activity.frame0Bitmap,
                            matrix,
                            null);
                } else {
                    Matrix matrix1 = new Matrix();
                    matrix1.reset();
                    float viewWidth = activity.viewWidth;
                    float widthRatio = viewWidth / activity.frame1Width;
                    float heightRatio = activity.viewHeight / activity.frame1Height;
                    viewToScreenRatio = MainActivity.screenWidth / viewWidth;
                    matrix1.postScale(widthRatio * viewToScreenRatio,
                            heightRatio * viewToScreenRatio);
                    float topOffset = activity.drawTop;
                    yTranslation = activity.viewHeight * 0.5f * (1.0f - viewToScreenRatio) + topOffset;
                    matrix1.postTranslate(0.0f, yTranslation);
                    MainActivity.sharedCanvas.drawBitmap(activity.frame1Bitmap,
                            matrix1,
                            null);
                }
                // Blacks out any gap between the bottom of the top bar and one pixel above the
                // image top; the gap appears when the image sits lower than the bar.
                float barBottom = MainActivity.topBarY + MainActivity.toolbarHeight;
                float imageTop = yTranslation - 1.0f;
                if (barBottom < imageTop) {
                    MainActivity.sharedCanvas.drawRect(0.0f,
                            barBottom,
                            MainActivity.screenWidth,
                            imageTop,
                            MainActivity.blackPaint);
                }
                // Image bottom is its top plus the scaled view height (810 pixels in the example).
                // Anything from there down to screenHeight is blacked out.
                float imageBottom = activity.viewHeight * viewToScreenRatio + yTranslation;
                float screenBottom = MainActivity.screenHeight;
                if (imageBottom < screenBottom) {
                    MainActivity.sharedCanvas.drawRect(0.0f,
                            imageBottom,
                            MainActivity.screenWidth,
                            screenBottom,
                            MainActivity.blackPaint);
                }
            }
            // Sample square size: level 0 draws none, and 1, 2 and 3 give 0.9, 0.7 and 0.5. Any
            // other nonzero value gives 1.0. The level is loaded from preferences under
            // EnhancedImageSizeIndex.
            int separationLevel = MainActivity.separationLevel;
            if (separationLevel != 0) {
                float sizeFactor;
                if (separationLevel == 1) {
                    sizeFactor = 0.9f;
                } else if (separationLevel == 2) {
                    sizeFactor = 0.7f;
                } else {
                    sizeFactor = separationLevel == 3 ? 0.5f : 1.0f;
                }
                float previewCenterX = MainActivity.crosshairX;
                // Half the square's side is the factor times crosshairX, so the square scales with
                // the crosshair's distance from the left edge. Example: crosshairX = 540,
                // crosshairY = 800 at level 2 gives halfSize 378 and a square from (162, 422) to
                // (918, 1178).
                float halfSize = sizeFactor * previewCenterX;
                float sampleLeft = previewCenterX - halfSize;
                float sampleRight = halfSize + previewCenterX;
                float previewCenterY = MainActivity.crosshairY;
                float sampleTop = previewCenterY - halfSize;
                float sampleBottom = halfSize + previewCenterY;
                float topBarY = MainActivity.topBarY;
                // Only the top edge is clamped, to topBarY, so the square can be cut short there
                // while its other three edges stay put.
                if (sampleTop < topBarY) {
                    sampleTop = topBarY;
                }
                MainActivity.sharedCanvas.drawRect(
                        sampleLeft,
                        sampleTop,
                        sampleRight,
                        sampleBottom,
                        MainActivity.framePaint);
            }
            // Crosshair shows only in separation mode while the preview runs and the reference is
            // unlocked. Each of the four arms runs from crosshairGap to crosshairLength away from
            // the centre, leaving the middle open; with gap 10 and length 40 the upper arm spans
            // centreY - 10 to centreY - 40.
            if ((!MainActivity.previewPaused) && (!MainActivity.referenceLocked) && MainActivity.useSeparationMode) {
                float centerX = MainActivity.crosshairX;
                float centerY = MainActivity.crosshairY;
                float top = MainActivity.crosshairGap;
                float bottom = MainActivity.crosshairLength;
                MainActivity.sharedCanvas.drawLine(centerX,
                        centerY - top,
                        centerX,
                        centerY - bottom,
                        MainActivity.blueStrokePaint);
                MainActivity.sharedCanvas.drawLine(centerX,
                        centerY + top,
                        centerX,
                        centerY + bottom,
                        MainActivity.blueStrokePaint);
                MainActivity.sharedCanvas.drawLine(centerX - top,
                        centerY,
                        centerX - bottom,
                        centerY,
                        MainActivity.blueStrokePaint);
                MainActivity.sharedCanvas.drawLine(centerX + top,
                        centerY,
                        centerX + bottom,
                        centerY,
                        MainActivity.blueStrokePaint);
            }
            // Factors below 2 show one decimal (1.5 shows 1.5). Factors of 2 and up are cast to
            // int, which truncates (3.7 shows 3). Locale.US keeps the decimal separator a period
            // whatever the device locale.
            float ef = MainActivity.strength;
            String enhanceFactorString;
            if (ef < 2.0f) {
                enhanceFactorString = String.format(Locale.US, "%.1f", MainActivity.strength);
            } else {
                enhanceFactorString = String.valueOf((int) ef);
            }
            MainActivity.sharedCanvas.drawText("Enhance Factor", MainActivity.labelX, MainActivity.labelY,
                    MainActivity.labelPaint);
            // Width of four X characters in valuePaint. It is the swatch width and also shifts the
            // value text half that width left of valueX.
            float fontLength_4 = MainActivity.valuePaint.measureText("XXXX");
            MainActivity.sharedCanvas.drawText("x" + enhanceFactorString + " about",
                    MainActivity.valueX - 0.5F * fontLength_4,
                    MainActivity.footerY, MainActivity.valuePaint);
            new Paint();
            // Opaque fill in the reference colour for the swatch, rebuilt on every pass from the
            // reference RGB fields.
            Paint colorPaint = new Paint();
            colorPaint.setColor(Color.argb(
                    255,
                    MainActivity.referenceRed,
                    MainActivity.referenceGreen,
                    MainActivity.referenceBlue));
            colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // right edge of the color swatch drawn after the enhance factor text
            float leftTextX = MainActivity.valuePaint.measureText("x" + enhanceFactorString
                    + " about    XXXX") * 0.5F + MainActivity.valueX;
            // The swatch's right edge, leftTextX, is valueX plus half the width of the value text
            // padded with four spaces and XXXX. The box spans one XXXX width left of that edge,
            // and from 0.77 text sizes above footerY to 0.23 below, one text size tall around the
            // baseline.
            MainActivity.sharedCanvas.drawRect(leftTextX - fontLength_4,
                    MainActivity.footerY - (0.77f * MainActivity.valueTextSize),    // top of box
                    leftTextX,
                    MainActivity.footerY + (0.23f * MainActivity.valueTextSize),    // bottom of box
                    colorPaint);
            // Same rectangle again with blueStrokePaint, drawn after the fill so the outline sits
            // on top of it.
            MainActivity.sharedCanvas.drawRect(leftTextX - fontLength_4,
                    MainActivity.footerY - (0.77f * MainActivity.valueTextSize),    // top of box
                    leftTextX,
                    MainActivity.footerY + (0.23f * MainActivity.valueTextSize),    // bottom of box
                    MainActivity.blueStrokePaint);
            // Hue shows one decimal, saturation and lightness three, in three columns on the
            // lightnessRowY row.
            if (MainActivity.showDetails) {
                String ht = String.format(Locale.US, "%.1f", MainActivity.referenceHue);
                String st = String.format(Locale.US, "%.3f", MainActivity.referenceSaturation);
                String Lt = String.format(Locale.US, "%.3f", MainActivity.referenceLightness);
                MainActivity.sharedCanvas.drawText("H=" + ht,
                        MainActivity.infoColumn1X,
                        MainActivity.lightnessRowY,
                        MainActivity.infoPaint);
                MainActivity.sharedCanvas.drawText("S=" + st,
                        MainActivity.infoColumn2X,
                        MainActivity.lightnessRowY,
                        MainActivity.infoPaint);
                MainActivity.sharedCanvas.drawText("L=" + Lt,
                        MainActivity.infoColumn3X,
                        MainActivity.lightnessRowY,
                        MainActivity.infoPaint);
            }
            // Hold button. While pressed, the icon is drawn through redFilterPaint (holdIcon when
            // locked, heldIcon when not), and the flag clears 350 ms after holdTapTime. When
            // locked and not pressed, a circle in the reference colour is drawn first so heldIcon
            // sits on it; otherwise plain holdIcon is drawn.
            if (MainActivity.useSeparationMode) {
                if (activity.holdPressed) {
                    if (MainActivity.referenceLocked) {
                        MainActivity.sharedCanvas.drawBitmap(activity.holdIcon,
                                activity.holdX,
                                activity.holdY,
                                MainActivity.redFilterPaint);
                    } else {
                        MainActivity.sharedCanvas.drawBitmap(activity.heldIcon,
                                activity.holdX,
                                activity.holdY,
                                MainActivity.redFilterPaint);
                    }
                    if (System.currentTimeMillis() - activity.holdTapTime > 350) {
                        activity.holdPressed = false;
                    }
                } else if (MainActivity.referenceLocked) {
                    new Paint();
                    Paint saturationPaint = new Paint();
                    saturationPaint.setColor(Color.argb(
                            255,
                            MainActivity.referenceRed,
                            MainActivity.referenceGreen,
                            MainActivity.referenceBlue));
                    saturationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    MainActivity.sharedCanvas.drawCircle(MainActivity.holdCenterX,
                            MainActivity.holdCenterY,
                            MainActivity.holdRadius,
                            saturationPaint);
                    MainActivity.sharedCanvas.drawBitmap(activity.heldIcon,
                            activity.holdX,
                            activity.holdY,
                            null);
                } else {
                    MainActivity.sharedCanvas.drawBitmap(activity.holdIcon,
                            activity.holdX,
                            activity.holdY,
                            null);
                }
            }
            // Pause button uses the same pattern with a 350 ms highlight. While paused, the icon
            // takes blueTintPaint and PAUSED is written at the readout position.
            if (activity.pausePressed) {
                MainActivity.sharedCanvas.drawBitmap(activity.pauseIcon,
                        activity.pauseX,
                        activity.pauseY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.pauseTapTime > 350) {
                    activity.pausePressed = false;
                }
            } else if (MainActivity.previewPaused) {
                MainActivity.sharedCanvas.drawBitmap(activity.pauseIcon,
                        activity.pauseX,
                        activity.pauseY,
                        MainActivity.blueTintPaint);
                MainActivity.sharedCanvas.drawText("PAUSED",
                        MainActivity.readoutX,
                        MainActivity.readoutY,
                        MainActivity.readoutPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.pauseIcon,
                        activity.pauseX,
                        activity.pauseY,
                        null);
            }
            // Save highlight lasts 800 ms after saveTapTime. When saving is not available, the
            // icon is drawn with translucentPaint.
            if (activity.savePressed) {
                MainActivity.sharedCanvas.drawBitmap(activity.saveIcon,
                        activity.saveX,
                        activity.saveY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.saveTapTime > 800) {
                    activity.savePressed = false;
                }
            } else if (MainActivity.saveAvailable) {
                MainActivity.sharedCanvas.drawBitmap(activity.saveIcon,
                        activity.saveX,
                        activity.saveY,
                        null);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.saveIcon,
                        activity.saveX,
                        activity.saveY,
                        MainActivity.translucentPaint);
            }
            // Minus and plus share a 250 ms highlight through coolTintPaint. Each is dimmed with
            // translucentPaint at its end of strengthIndex: minus at 0 or below, plus at 28 or
            // above.
            if (activity.minusPressed) {
                MainActivity.sharedCanvas.drawBitmap(activity.minusIcon,
                        activity.minusX,
                        activity.minusY,
                        MainActivity.coolTintPaint);
                if (System.currentTimeMillis() - activity.minusTapTime > 250) {
                    activity.minusPressed = false;
                }
            } else if (MainActivity.strengthIndex <= 0) {
                MainActivity.sharedCanvas.drawBitmap(activity.minusIcon,
                        activity.minusX,
                        activity.minusY,
                        MainActivity.translucentPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.minusIcon,
                        activity.minusX,
                        activity.minusY,
                        null);
            }
            if (activity.plusPressed) {
                MainActivity.sharedCanvas.drawBitmap(activity.plusIcon,
                        activity.plusX,
                        activity.plusY,
                        MainActivity.coolTintPaint);
                if (System.currentTimeMillis() - activity.plusTapTime > 250) {
                    activity.plusPressed = false;
                }
            } else if (MainActivity.strengthIndex >= 28) {
                MainActivity.sharedCanvas.drawBitmap(activity.plusIcon,
                        activity.plusX,
                        activity.plusY,
                        MainActivity.translucentPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.plusIcon,
                        activity.plusX,
                        activity.plusY,
                        null);
            }
            // The top bar is drawn after the buttons, so it covers anything placed over it
            // earlier. It spans from adAreaHeight to topBarY + toolbarHeight across toolbarWidth,
            // with a 7-pixel black strip beneath.
            MainActivity.sharedCanvas.drawRect(0.0f,
                    MainActivity.adAreaHeight,
                    MainActivity.toolbarWidth,
                    MainActivity.topBarY + MainActivity.toolbarHeight,
                    MainActivity.lightFillPaint);
            MainActivity.sharedCanvas.drawRect(0.0f,
                    MainActivity.topBarY + MainActivity.toolbarHeight,
                    MainActivity.toolbarWidth,
                    MainActivity.topBarY + MainActivity.toolbarHeight + 7.0f,
                    MainActivity.blackPaint);
            // fading shadow line below the top bar
            float yGrad = MainActivity.topBarY + MainActivity.toolbarHeight;
            // Eight one-pixel lines start at the bar bottom with alpha falling by 32 each step
            // (255, 223, down to 31), drawn over the black strip. The shared lightStrokePaint
            // keeps alpha 31 afterwards.
            int alpha = 255;
            for (byte q = 0; q < 8; q++) {
                MainActivity.lightStrokePaint.setAlpha(alpha);
                MainActivity.sharedCanvas.drawLine(0.0f, yGrad, MainActivity.toolbarWidth, yGrad,
                        MainActivity.lightStrokePaint);
                yGrad += 1f;
                alpha -= 32;
            }
            // Titles are drawn after the bar fill so the fill does not cover them.
            MainActivity.sharedCanvas.drawText("Brightfield Apps", MainActivity.subtitleX,
                    MainActivity.subtitleY, MainActivity.subtitlePaint);
            MainActivity.sharedCanvas.drawText("Color Separation Enhancer", MainActivity.titleX,
                    MainActivity.titleY, MainActivity.titlePaint);
            // Settings and info icons show an 800 ms red highlight after their open times; the
            // settings icon sits at x = 0.
            if (activity.settingsTapHandled) {
                MainActivity.sharedCanvas.drawBitmap(
                        activity.settingsIcon,
                        0f,
                        activity.settingsY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.settingsOpenTime > 800) {
                    activity.settingsTapHandled = false;
                }
            } else {
                MainActivity.sharedCanvas.drawBitmap(
                        activity.settingsIcon,
                        0f,
                        activity.settingsY,
                        null);
            }
            if (activity.infoTapHandled) {
                MainActivity.sharedCanvas.drawBitmap(activity.infoIcon,
                        activity.infoX,
                        activity.infoY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.infoOpenTime > 800) {
                    activity.infoTapHandled = false;
                }
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.infoIcon,
                        activity.infoX,
                        activity.infoY,
                        null);
            }
            // Stored only when a pass gets this far, so passes that skip drawing leave startTime
            // unchanged.
            activity.startTime = currentTime;
            try {
                // An IllegalStateException from posting is ignored, so only this frame is lost and
                // the loop carries on.
                this.holder.unlockCanvasAndPost(MainActivity.sharedCanvas);
            } catch (IllegalStateException ignored) {
            }
        }
    }

}
