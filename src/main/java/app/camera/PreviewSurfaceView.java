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
 * Draws the camera preview and the on-screen controls from a dedicated thread. Most state is read
 * from fields that other code sets and the loop clears, so each frame shows whatever values are
 * current when it is drawn.
 */
public final class PreviewSurfaceView extends SurfaceView implements Runnable {
    public final MainActivity activity;
    public final SurfaceHolder holder;
    public Thread renderThread = null;
    public boolean running = false;

    /**
     * The first argument is kept as the state source; the second is only passed to the SurfaceView
     * constructor as its Context.
     */
    public PreviewSurfaceView(MainActivity activity, MainActivity context) {
        super(context);
        this.activity = activity;
        this.holder = getHolder();
        // A transparent surface format lets views behind this surface show wherever nothing opaque
        // is drawn.
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void run() {
        // Runs until running is cleared. The loop has no exit of its own; the flag is its only way
        // out.
        while (running) {
            // Frames are skipped while the surface is invalid, because lockCanvas cannot be used
            // until the surface exists.
            if (!holder.getSurface().isValid())
                continue;

            long currentTime = System.currentTimeMillis();
            // Sleeps 10 ms whenever startTime minus now is under 10. It then rereads the clock so
            // that startTime, set at the end of the frame, records the actual draw time.
            if (activity.startTime - currentTime < 10L) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ignored) {
                }
                currentTime = System.currentTimeMillis();
            }
            // Nothing is drawn while the activity is not active, but the loop keeps spinning.
            if (!activity.isActiveBoxed)
                continue;
            Canvas canvas = this.holder.lockCanvas();
            // The canvas is published before the null check, so other readers can briefly see
            // null.
            MainActivity.sharedCanvas = canvas;
            // lockCanvas can return null, for example while the surface is being torn down; that
            // frame is dropped.
            if (canvas == null)
                continue;
            // Clears the whole frame to black first, so areas the image does not cover never show
            // stale pixels.
            canvas.drawRGB(0, 0, 0);
            MainActivity.sharedCanvas.drawRect(0.0f,
                    0.0f,
                    MainActivity.screenWidth,
                    MainActivity.topBarHeight - 1.0f,
                    MainActivity.blackStrokePaint);
            if (activity.imageReady && MainActivity.hasPreviousImage) {
                // scale the image to the screen width and center it vertically in the view area
                float viewToScreenRatio;
                float yTranslation;
                // Mode 0 draws the live preview bitmap; any other value draws the saved bitmap.
                // Both branches use the same scale and offset.
                if (MainActivity.displayToggle == 0) {
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    float viewWidth = activity.viewWidth;
                    float widthRatio = viewWidth / activity.previewWidth;
                    float heightRatio = activity.viewHeight / activity.previewHeight;
                    viewToScreenRatio = MainActivity.screenWidth / viewWidth;
                    matrix.postScale(widthRatio * viewToScreenRatio,
                            heightRatio * viewToScreenRatio);
                    float yOffset = activity.topOffset;
                    // Vertical offset that keeps the scaled image centred. With viewHeight 1000
                    // and a ratio of 1.2, the offset is 1000*0.5*(1-1.2) = -100, plus topOffset.
                    yTranslation = activity.viewHeight * 0.5f * (1.0f - viewToScreenRatio) + yOffset;
                    matrix.postTranslate(0.0f, yTranslation);
                    MainActivity.sharedCanvas.drawBitmap(activity.previewBitmap,
                            matrix,
                            null);
                } else {
                    Matrix matrix1 = new Matrix();
                    matrix1.reset();
                    float viewWidth = activity.viewWidth;
                    float widthRatio = viewWidth / activity.savedWidth;
                    float heightRatio = activity.viewHeight / activity.savedHeight;
                    viewToScreenRatio = MainActivity.screenWidth / viewWidth;
                    matrix1.postScale(widthRatio * viewToScreenRatio,
                            heightRatio * viewToScreenRatio);
                    float topOffset = activity.topOffset;
                    yTranslation = activity.viewHeight * 0.5f * (1.0f - viewToScreenRatio) + topOffset;
                    matrix1.postTranslate(0.0f, yTranslation);
                    MainActivity.sharedCanvas.drawBitmap(activity.savedBitmap,
                            matrix1,
                            null);
                }
                float barBottom = MainActivity.topBarY + MainActivity.buttonSize;
                float imageTop = yTranslation - 1.0f;
                // Black bands fill the gap above and below the image only when it does not reach
                // the bar or the screen edge.
                if (barBottom < imageTop) {
                    MainActivity.sharedCanvas.drawRect(0.0f,
                            barBottom,
                            MainActivity.screenWidth,
                            imageTop,
                            MainActivity.blackStrokePaint);
                }
                // Bottom edge of the scaled image, in the same units as yTranslation.
                float imageBottom = activity.viewHeight * viewToScreenRatio + yTranslation;
                float screenBottom = MainActivity.screenHeight;
                if (imageBottom < screenBottom) {
                    MainActivity.sharedCanvas.drawRect(0.0f,
                            imageBottom,
                            MainActivity.screenWidth,
                            screenBottom,
                            MainActivity.blackStrokePaint);
                }
            }
            int separationLevel = MainActivity.separationLevel;
            if (separationLevel != 0) {
                float sizeFactor;
                // Levels 1, 2 and 3 shrink the sample box to 90%, 70% and 50% of previewCenterX;
                // any other non-zero level uses the full size.
                if (separationLevel == 1) {
                    sizeFactor = 0.9f;
                } else if (separationLevel == 2) {
                    sizeFactor = 0.7f;
                } else {
                    sizeFactor = separationLevel == 3 ? 0.5f : 1.0f;
                }
                float previewCenterX = MainActivity.previewCenterX;
                // The half-size is derived from the X centre for both axes, so the box is square.
                // For a centre of 500 at level 2, the half-size is 350.
                float halfSize = sizeFactor * previewCenterX;
                float sampleLeft = previewCenterX - halfSize;
                float sampleRight = halfSize + previewCenterX;
                float previewCenterY = MainActivity.previewCenterY;
                float sampleTop = previewCenterY - halfSize;
                float sampleBottom = halfSize + previewCenterY;
                float topBarY = MainActivity.topBarY;
                // Only the top edge is clamped, so the box never covers the top bar; the other
                // edges are left as computed.
                if (sampleTop < topBarY) {
                    sampleTop = topBarY;
                }
                MainActivity.sharedCanvas.drawRect(
                        sampleLeft,
                        sampleTop,
                        sampleRight,
                        sampleBottom,
                        MainActivity.bluePaint);
            }
            if ((!MainActivity.inverted) && (!MainActivity.invertFlag) && MainActivity.useSeparationMode) {
                float centerX = MainActivity.previewCenterX;
                float centerY = MainActivity.previewCenterY;
                // Each of the four crosshair arms runs from strokeUnit to textUnit away from the
                // centre, leaving a gap in the middle.
                float top = MainActivity.strokeUnit;
                float bottom = MainActivity.textUnit;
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
            float ef = MainActivity.strengthValue;
            String enhanceFactorString;
            // Values below 2 are shown with one decimal, for example "1.5". From 2 upward the
            // value is cut to an integer, so 2.7 is shown as "2".
            if (ef < 2.0f) {
                enhanceFactorString = String.format(Locale.US, "%.1f", MainActivity.strengthValue);
            } else {
                enhanceFactorString = String.valueOf((int) ef);
            }
            MainActivity.sharedCanvas.drawText("Enhance Factor", MainActivity.centerTextX, MainActivity.infoTextY,
                    MainActivity.accentPaint);
            // The width of four characters sets both the text shift and the swatch width, so the
            // two stay matched when the font changes.
            float fontLength_4 = MainActivity.lightTextPaint.measureText("XXXX");
            MainActivity.sharedCanvas.drawText("x" + enhanceFactorString + " about",
                    MainActivity.centerTextY - 0.5F * fontLength_4,
                    MainActivity.footerY, MainActivity.lightTextPaint);
            new Paint();
            Paint colorPaint = new Paint();
            colorPaint.setColor(Color.argb(
                    255,
                    MainActivity.outRed,
                    MainActivity.outGreen,
                    MainActivity.outBlue));
            colorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // right edge of the color swatch drawn after the enhance factor text
            float leftTextX = MainActivity.lightTextPaint.measureText("x" + enhanceFactorString
                    + " about    XXXX") * 0.5F + MainActivity.centerTextY;
            MainActivity.sharedCanvas.drawRect(leftTextX - fontLength_4,
                    MainActivity.footerY - (0.77f * MainActivity.SMALL_FONT),    // top of box
                    leftTextX,
                    MainActivity.footerY + (0.23f * MainActivity.SMALL_FONT),    // bottom of box
                    colorPaint);
            // The same rectangle is drawn again with the stroke paint to give the filled swatch an
            // outline.
            MainActivity.sharedCanvas.drawRect(leftTextX - fontLength_4,
                    MainActivity.footerY - (0.77f * MainActivity.SMALL_FONT),    // top of box
                    leftTextX,
                    MainActivity.footerY + (0.23f * MainActivity.SMALL_FONT),    // bottom of box
                    MainActivity.blueStrokePaint);
            if (MainActivity.hideOverlay) {
                String ht = String.format(Locale.US, "%.1f", MainActivity.targetHue);
                String st = String.format(Locale.US, "%.3f", MainActivity.targetSaturation);
                String Lt = String.format(Locale.US, "%.3f", MainActivity.targetLightness);
                MainActivity.sharedCanvas.drawText("H=" + ht,
                        MainActivity.iconInset,
                        MainActivity.lightnessRowY,
                        MainActivity.grayTextPaint);
                MainActivity.sharedCanvas.drawText("S=" + st,
                        MainActivity.centerY,
                        MainActivity.lightnessRowY,
                        MainActivity.grayTextPaint);
                MainActivity.sharedCanvas.drawText("L=" + Lt,
                        MainActivity.saturationBase,
                        MainActivity.lightnessRowY,
                        MainActivity.grayTextPaint);
            }
            if (MainActivity.useSeparationMode) {
                if (activity.flagF) {
                    if (MainActivity.invertFlag) {
                        MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap3,
                                activity.setupCamera,
                                activity.strengthY,
                                MainActivity.redFilterPaint);
                    } else {
                        MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache1,
                                activity.setupCamera,
                                activity.strengthY,
                                MainActivity.redFilterPaint);
                    }
                    // A tapped icon stays tinted for 350 ms after its tap time, then the flag is
                    // cleared here. The highlight therefore depends on this loop running.
                    if (System.currentTimeMillis() - activity.privacyTapTime > 350) {
                        activity.flagF = false;
                    }
                } else if (MainActivity.invertFlag) {
                    new Paint();
                    Paint saturationPaint = new Paint();
                    saturationPaint.setColor(Color.argb(
                            255,
                            MainActivity.outRed,
                            MainActivity.outGreen,
                            MainActivity.outBlue));
                    saturationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    MainActivity.sharedCanvas.drawCircle(MainActivity.leftLabelX,
                            MainActivity.rightLabelX,
                            MainActivity.iconSpacing,
                            saturationPaint);
                    MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache1,
                            activity.setupCamera,
                            activity.strengthY,
                            null);
                } else {
                    MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap3,
                            activity.setupCamera,
                            activity.strengthY,
                            null);
                }
            }
            if (activity.flagD) {
                MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap2,
                        activity.showSaveDialog,
                        activity.levelY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.infoTapTime > 350) {
                    activity.flagD = false;
                }
            } else if (MainActivity.inverted) {
                MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap2,
                        activity.showSaveDialog,
                        activity.levelY,
                        MainActivity.filterPaint);
                MainActivity.sharedCanvas.drawText("PAUSED",
                        MainActivity.labelX,
                        MainActivity.pausedTextY,
                        MainActivity.goldTextPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap2,
                        activity.showSaveDialog,
                        activity.levelY,
                        null);
            }
            if (activity.saveRequested) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache2,
                        activity.saveX,
                        activity.resetSettings,
                        MainActivity.redFilterPaint);
                // The save highlight lasts 800 ms, longer than the other icon flashes.
                if (System.currentTimeMillis() - activity.sliderTapTime > 800) {
                    activity.saveRequested = false;
                }
            } else if (MainActivity.canSave) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache2,
                        activity.saveX,
                        activity.resetSettings,
                        null);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache2,
                        activity.saveX,
                        activity.resetSettings,
                        MainActivity.translucentPaint);
            }
            if (activity.sliderTouched) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache4,
                        activity.strengthIconX,
                        activity.levelRowY,
                        MainActivity.cyanFilterPaint);
                if (System.currentTimeMillis() - activity.strengthTapTime > 250) {
                    activity.sliderTouched = false;
                }
            } else if (MainActivity.strengthIndex <= 0) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache4,
                        activity.strengthIconX,
                        activity.levelRowY,
                        MainActivity.translucentPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache4,
                        activity.strengthIconX,
                        activity.levelRowY,
                        null);
            }
            if (activity.levelTouched) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache3,
                        activity.levelIconX,
                        activity.sliderRight,
                        MainActivity.cyanFilterPaint);
                if (System.currentTimeMillis() - activity.levelTapTime > 250) {
                    activity.levelTouched = false;
                }
            } else if (MainActivity.strengthIndex >= 28) {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache3,
                        activity.levelIconX,
                        activity.sliderRight,
                        MainActivity.translucentPaint);
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.bitmapCache3,
                        activity.levelIconX,
                        activity.sliderRight,
                        null);
            }
            MainActivity.sharedCanvas.drawRect(0.0f,
                    MainActivity.topBarHeight,
                    MainActivity.panelWidth,
                    MainActivity.topBarY + MainActivity.buttonSize,
                    MainActivity.lightGrayPaint);
            // A 7-pixel black band is drawn under the top bar. The shadow lines below then start
            // at the same y position and paint over its first rows.
            MainActivity.sharedCanvas.drawRect(0.0f,
                    MainActivity.topBarY + MainActivity.buttonSize,
                    MainActivity.panelWidth,
                    MainActivity.topBarY + MainActivity.buttonSize + 7.0f,
                    MainActivity.blackStrokePaint);
            // fading shadow line below the top bar
            float yGrad = MainActivity.topBarY + MainActivity.buttonSize;
            int alpha = 255;
            // Eight one-pixel lines fade from alpha 255 down to 31 in steps of 32. This changes
            // the alpha of the shared strokePaint, so it is left at 31 for later users.
            for (byte q = 0; q < 8; q++) {
                MainActivity.strokePaint.setAlpha(alpha);
                MainActivity.sharedCanvas.drawLine(0.0f, yGrad, MainActivity.panelWidth, yGrad,
                        MainActivity.strokePaint);
                yGrad += 1f;
                alpha -= 32;
            }
            MainActivity.sharedCanvas.drawText("Brightfield Apps", MainActivity.halfContentWidth,
                    MainActivity.subtitleY, MainActivity.subtitlePaint);
            MainActivity.sharedCanvas.drawText("Color Separation Enhancer", MainActivity.titleX,
                    MainActivity.subtitleBaseY, MainActivity.titlePaint);
            if (activity.logoHighlighted) {
                MainActivity.sharedCanvas.drawBitmap(
                        activity.logoBitmap,
                        0f,
                        activity.topRowY,
                        MainActivity.redFilterPaint);
                // The logo and info highlights each clear themselves 800 ms after their recorded
                // time.
                if (System.currentTimeMillis() - activity.infoDialogTime > 800) {
                    activity.logoHighlighted = false;
                }
            } else {
                MainActivity.sharedCanvas.drawBitmap(
                        activity.logoBitmap,
                        0f,
                        activity.topRowY,
                        null);
            }
            if (activity.privacyDialogShowing) {
                MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap1,
                        activity.infoIconX,
                        activity.infoRowY,
                        MainActivity.redFilterPaint);
                if (System.currentTimeMillis() - activity.privacyDialogTime > 800) {
                    activity.privacyDialogShowing = false;
                }
            } else {
                MainActivity.sharedCanvas.drawBitmap(activity.iconBitmap1,
                        activity.infoIconX,
                        activity.infoRowY,
                        null);
            }
            // The frame time is recorded only after a full frame is drawn; skipped frames do not
            // update it.
            activity.startTime = currentTime;
            try {
                // unlockCanvasAndPost can throw IllegalStateException if the surface was released
                // during the frame; that frame is dropped silently.
                this.holder.unlockCanvasAndPost(MainActivity.sharedCanvas);
            } catch (IllegalStateException ignored) {
            }
        }
    }

}
