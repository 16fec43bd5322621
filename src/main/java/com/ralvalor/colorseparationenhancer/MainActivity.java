/*
 * Runs a full-screen camera screen that recolours a central square of camera frames by pushing
 * each pixel's hue, saturation and lightness away from a reference colour, then hands the result
 * to an overlay view as one of two alternating bitmaps. processFrame expects a frame already in
 * pixelBuffer with its size in captureSizeW/captureSizeH. It turns the buffer through
 * rotatePixels, takes the reference from the averaged frame centre or from the manual HSL
 * settings, and edits the pixels in place. onCreate lays out the toolbar and button rectangles
 * from the screen size, onResume starts the camera handler thread, helper threads, sounds and the
 * overlay drawing thread, and onPause stops and joins them in turn before saving settings and
 * closing the camera. onTouch maps taps on those rectangles to the settings and info dialogs,
 * pause, hold, save and strength steps, while public static fields carry settings and layout
 * values that other classes can read.
 */
package com.ralvalor.colorseparationenhancer;

import adclient.ClientRegistry;

import adrequest.RequestBuilder;

import ads.BannerRequest;
import ads.BannerSize;
import ads.BannerView;
import ads.BaseBannerView;

import callbacks.ConsentReadyCallback;

import consent.BackgroundExecutor;
import consent.ConsentComponent;
import consent.ConsentInfo;
import consent.ConsentInfoProvider;

import dialogs.CancelListener;

import failures.ConsentFailureCallback;

import request.ConsentParams;

import text.TextFormatter;

import app.camera.CameraTask;
import ui.CameraEventHandler;
import app.camera.CameraStateCallback;
import app.camera.CheckedChangeListener;
import app.camera.DismissListener;
import app.camera.EmptyCallbacks;
import app.camera.EnabledToggle;
import app.camera.NoOpClickListener;
import app.camera.PreviewSurfaceView;
import app.camera.DialogActionListener;
import app.camera.CameraOrHslClick;
import app.camera.SettingsDoneListener;
import app.camera.SettingsStore;
import app.camera.SettingsSyncClick;
import app.camera.SoundEffectsToggle;
import ui.TapLinkListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.internal.ads.ClientUtility;
import com.google.android.gms.internal.ads.ConsentUpdateTask;

import java.io.File;

/**
 * The activity is both the touch listener for the overlay view and the SurfaceHolder callback for
 * the camera surface, so onTouch and the three surface methods at the end receive those events
 * directly.
 */
public class MainActivity extends Activity implements View.OnTouchListener, SurfaceHolder.Callback {
    public static Canvas sharedCanvas;
    /**
     * Screen size in pixels and density in dots per inch, read from DisplayMetrics in onCreate;
     * the toolbar, button rectangles, text sizes and banner size are all derived from these three
     * values.
     */
    public static float screenWidth;
    public static float screenHeight;
    public static float densityDpi;
    /**
     * Height reserved above the toolbar for the banner, set in onCreate to adHeightPx plus 2 px;
     * topBarY and the top of the preview start at this value.
     */
    public static float adAreaHeight;
    public static float toolbarRight;
    public static float toolbarWidth;
    public static float topBarY;
    public static float toolbarHeight;
    /**
     * Crosshair centre, gap and arm length, written by updateCrosshair from the drawn preview
     * area.
     */
    public static float crosshairX;
    public static float subtitleX;
    public static float crosshairY;
    public static float subtitleY;
    public static float crosshairGap;
    public static float titleTextSize;
    public static float crosshairLength;
    public static float titleX;
    public static float titleY;
    public static float subtitleTextSize;
    public static Paint titlePaint;
    public static Paint subtitlePaint;
    public static Paint blueTintPaint;
    /**
     * Consent and banner flags are static, so they outlive one activity instance and onCreate
     * clears them before requesting consent. consentReady decides in onResume whether to post
     * startupTask or to build and attach the banner. adCreated and adAttached track whether
     * adLayout exists and whether it currently sits in rootLayout.
     */
    public static boolean consentChecked;
    public static Paint readoutPaint;
    public static boolean consentReady;
    public static float infoColumn1X;
    public static Paint lightFillPaint;
    /**
     * Set to 0 in onCreate; the settings dialog compares it with 2 and 3 when it sets the
     * visibility of its extra button.
     */
    public static int consentStatus;
    public static float infoColumn2X;
    public static Paint lightStrokePaint;
    public static boolean adsEnabled;
    public static float infoColumn3X;
    public static Paint blackPaint;
    public static boolean adCreated;
    public static float lightnessRowY;
    public static Paint translucentPaint;
    public static boolean adAttached;
    public static float infoTextSize;
    public static RelativeLayout adLayout;
    public static Paint infoPaint;
    public static FrameLayout rootLayout;
    public static float readoutTextSize;
    /**
     * Banner height in pixels, dpi / 160 * adHeightDp + 1; for example 420 dpi and 69 dp give
     * 182.125.
     */
    public static float adHeightPx;
    public static float readoutX;
    /**
     * Banner size in dp: adWidthDp is screenWidth * 160 / densityDpi truncated, and adHeightDp is
     * the clamped height worked out in onCreate, which ends between 50 and 90.
     */
    public static int adWidthDp;
    public static float readoutY;
    public static int adHeightDp;
    public static float holdCenterX;
    /**
     * Toggled by the pause button; while it is true processFrame still edits pixelBuffer but does
     * not publish a new bitmap.
     */
    public static boolean previewPaused;
    public static float holdCenterY;
    public static boolean keepScreenOn;
    public static float holdRadius;
    /**
     * Switches the click and limit sounds played from onTouch; when it is false the settings
     * dialog also mutes view click sounds on its widgets.
     */
    public static boolean soundEnabled = true;
    public static Paint coolTintPaint;
    public static boolean vibrateOn;
    public static Paint redFilterPaint;
    public static SharedPreferences prefs;
    /**
     * Which HSL channels processFrame spreads away from the reference; each flag is tested
     * separately for every edited pixel. resetSettings leaves these three unchanged.
     */
    public static boolean adjustHue = true;
    public static boolean adjustSaturation = true;
    public static boolean adjustLightness = true;
    public static Paint valuePaint;
    /**
     * True selects the automatic reference averaged from the frame centre; false uses the manual
     * hueAngle, saturationValue and lightnessValue instead.
     */
    public static boolean useSeparationMode = true;
    public static Paint labelPaint;
    /**
     * Chosen through the three mode radio buttons of the settings dialog (values 0 to 2);
     * resetSettings puts it back to 1.
     */
    public static int hueMode = 1;
    public static float valueTextSize;
    /**
     * Gain applied to the distance from the reference in processFrame. onResume, resetSettings and
     * the plus and minus buttons keep it equal to STRENGTH_STEPS[strengthIndex], so the 1.0 here
     * is replaced by 3.0 once resetSettings runs in onCreate.
     */
    public static float strength = 1.0F;
    public static float valueX;
    /**
     * Reference colour as HSL (hue in degrees, saturation and lightness from 0 to 1) and as 0–255
     * RGB, written by processFrame from the frame centre or from the manual settings.
     */
    public static float referenceHue;
    public static float footerY;
    public static float referenceSaturation;
    public static float labelTextSize;
    public static float referenceLightness;
    public static float labelX;
    public static int referenceRed;
    public static float labelY;
    public static int referenceGreen;
    public static Paint framePaint;
    public static int referenceBlue;
    public static Paint thinFramePaint;
    /**
     * Manual reference in HSL, read only when useSeparationMode is false; the defaults 70°, 1.0
     * and 0.5 convert to RGB (212, 255, 0) in processFrame.
     */
    public static float hueAngle = 70.0F;
    public static Paint blueStrokePaint;
    public static float saturationValue = 1.0F;
    public static float lightnessValue = 0.5F;
    public static Vibrator vibrator;
    /**
     * Position in STRENGTH_STEPS; the minus and plus taps keep it within 0 to 28, and
     * resetSettings sets it to 14.
     */
    public static int strengthIndex;
    public static SoundPool soundPool;
    /**
     * 29 gain steps at indices 0 to 28; the plus button's limit of 28 is tied to this length, so
     * adding or removing entries needs that limit changed with it.
     */
    public static final float[] STRENGTH_STEPS = {0.1F, 0.2F, 0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F,
            1.2F, 1.5F, 2.0F, 3.0F, 4.0F, 5.0F, 6.0F, 8.0F, 10.0F, 12.0F, 15.0F, 20.0F, 25.0F, 30.0F, 40.0F, 50.0F,
            70.0F, 100.0F};
    /**
     * When true, automatic mode keeps the previous reference instead of averaging the frame centre
     * again; toggled by the hold button and cleared in onResume and resetSettings.
     */
    public static boolean referenceLocked = false;
    /**
     * Per-channel multipliers on strength, used when customHsvEnabled is set; strength 3.0 with
     * 1.0, 0.1 and 0.1 gives a hue gain of 3.0 and saturation and lightness gains of 0.3.
     */
    public static boolean customHsvEnabled = false;
    public static float customHueScale = 1.0F;
    public static float customSatScale = 0.1F;
    public static float customLightScale = 0.1F;
    /**
     * Fixed shifts added after the spread when offsetEnabled is set; the hue shift is in degrees,
     * the other two are in 0–1 units.
     */
    public static boolean offsetEnabled = false;
    public static float hueOffset = 60.0F;
    public static float saturationOffset = 0.0F;
    public static float lightnessOffset = 0.0F;
    /**
     * Chooses the edited region: 1, 2 and 3 inset a centred square by 5, 15 and 25 percent of the
     * frame width, and any other value edits the whole frame.
     */
    public static int separationLevel = 1;
    /**
     * Set by successive published frames: the first publish sets firstFrameReady, and the second
     * and later ones also set secondFrameReady and saveAvailable, which gates the save button.
     */
    public static boolean firstFrameReady = false;
    public static boolean secondFrameReady = false;
    public static boolean showDetails = false;
    public static boolean saveAvailable = false;
    public static boolean saverRunning = false;
    /**
     * Slot that received the newest bitmap; processFrame flips it before filling the slot.
     */
    public static int frameSlot = 0;
    /**
     * Numbers the default file name in the save dialogs, left-padded to five digits.
     */
    public static int imageCounter = 0;
    public static boolean preferFrontCamera = false;
    public static boolean sizesSwapped = false;
    public static boolean hasVibrator = false;
    /**
     * SoundPool ids filled in onResume and set back to 0 in onPause; onTouch plays a sound only
     * when its id is non-zero.
     */
    public static int clickSound = 0;
    public static int limitSound = 0;
    public float plusWidth;
    public HandlerThread cameraThread;
    public Bitmap holdIcon;
    public float plusY;
    public CameraManager cameraManager;
    public Bitmap saveIcon;
    public float plusHeight;
    public Bitmap minusIcon;
    public ImageReader imageReader;
    public Bitmap plusIcon;
    /**
     * Time of the last tap on each button; the matching pressed flag is set at the same moment.
     */
    public long pauseTapTime;
    public CameraDevice cameraDevice;
    public CaptureRequest.Builder requestBuilder;
    public long holdTapTime;
    public CameraCaptureSession captureSession;
    public Size previewSize;
    public RelativeLayout cameraLayout;
    public long saveTapTime;
    public RelativeLayout.LayoutParams cameraLayoutParams;
    public int frame1Width;
    public long minusTapTime;
    public int frame1Height;
    public int frame0Width;
    public int captureLeft;
    public long plusTapTime;
    public int frame0Height;
    public int captureTop;
    /**
     * Each published bitmap is stored with the width and height it was created at, so a reader can
     * use matching sizes even after the frame shape changes.
     */
    public Bitmap frame1Bitmap;
    /**
     * Width and height of the raw frame in pixelBuffer before rotation; processFrame copies them
     * into frameWidth and frameHeight at its start.
     */
    public int captureSizeW;
    public Bitmap frame0Bitmap;
    public int captureSizeH;
    /**
     * Display rotation in degrees, mapped from Display.getRotation values 0 to 3 onto 0, 90, 180
     * and 270, in onCreate and again in onResume.
     */
    public int displayRotation;
    /**
     * Current frame size in pixelBuffer; rotatePixels swaps the two values on every quarter turn.
     */
    public int frameWidth;
    /**
     * Saver thread started from the save button; onPause stops it by clearing saverRunning and
     * joining.
     */
    public Thread saverThread;
    public int frameHeight;
    public Toast toast;
    public PreviewSurfaceView overlayView;
    /**
     * Thread running CameraTask mode 14, started at the end of onCreate and joined in onPause.
     */
    public Thread startupThread;
    public SurfaceView cameraSurface;
    public long startTime;
    public RelativeLayout.LayoutParams layoutParams;
    public long settingsOpenTime;
    public PackageManager packageManager;
    public boolean hasCamera;
    public long infoOpenTime;
    public boolean cameraPermitted;
    public float settingsWidth;
    public float settingsY;
    public float settingsHeight;
    public ConsentInfo consentInfo;
    public int cameraCount;
    public float infoX;
    public String backCameraId;
    public float infoWidth;
    public String frontCameraId;
    public float infoY;
    public float pauseX;
    public float infoHeight;
    public float pauseWidth;
    public float topRowBottom;
    public float pauseY;
    public float previewWidth;
    public float pauseHeight;
    public float previewHeight;
    public float holdX;
    public float drawLeft;
    public float holdWidth;
    public float drawTop;
    public float holdY;
    public float viewWidth;
    public float holdHeight;
    public float viewHeight;
    public float saveX;
    public float surfaceLeft;
    public float saveWidth;
    public float surfaceTop;
    public float saveY;
    public float surfaceWidth;
    public float saveHeight;
    public float surfaceHeight;
    public float minusX;
    public long lastUpdateTime;
    public float surfaceBottom;
    public float minusWidth;
    public Bitmap settingsIcon;
    public float minusY;
    public Thread cameraStarter;
    public Bitmap infoIcon;
    public float minusHeight;
    public Bitmap pauseIcon;
    public float plusX;
    public Handler cameraHandler;
    public Bitmap heldIcon;
    /**
     * Set true in the constructor and read in createAdView to choose which ad unit id the banner
     * gets.
     */
    public final boolean releaseBuild;
    public boolean settingsOpen;
    public boolean infoOpen;
    public boolean pausePressed;
    public boolean holdPressed;
    public boolean savePressed;
    public boolean minusPressed;
    public boolean plusPressed;
    public boolean saving;
    public boolean processing;
    public String fileName;
    /**
     * folder resolves to the public Documents directory plus the same relative path held in
     * folderPath.
     */
    public final String folderPath;
    public final File folder;
    public String savedPath;
    /**
     * Set when the save button has to ask for storage permission; onRequestPermissionsResult then
     * opens the save dialog only if the grant arrives within 10 seconds of permissionRequestTime.
     */
    public boolean saveAfterPermission;
    public long permissionRequestTime;
    public boolean folderReady;
    public boolean storageGranted;
    /**
     * Camera surface and preview flags: surfaceCreated sets surfaceAvailable, onResume clears
     * previewRunning and previewStarted, and processFrame publishes a bitmap only while
     * previewRunning is true.
     */
    public boolean surfaceAvailable;
    public boolean sessionReady;
    public boolean previewRunning;
    public boolean previewStarted;
    public boolean cameraFound;
    /**
     * Which lens directions exist, filled in by findCameras; useFrontCamera is the chosen one, and
     * a sensor orientation is stored for each lens.
     */
    public boolean hasBackCamera;
    public boolean hasFrontCamera;
    public boolean useFrontCamera;
    public int backSensorOrientation;
    public int frontSensorOrientation;
    public int sensorOrientation;
    /**
     * closeCamera clears cameraOpen; closingCamera is true only while closeCamera is releasing the
     * device and reader.
     */
    public boolean cameraOpen;
    public boolean closingCamera;
    /**
     * Set by surfaceChanged when the surface changes while the camera is open or a session is
     * ready; onResume clears it.
     */
    public boolean restartPreview;
    public boolean switchCamera;
    public boolean captureRequested;
    public boolean resumed;
    /**
     * Loop flag for the camera starter thread; onPause clears it before joining, and onResume
     * starts a new starter only while it is false.
     */
    public boolean cameraStarterRunning;
    public String activeCameraId;
    /**
     * Degrees processFrame turns the frame, in 90-degree steps; 270 means three quarter turns.
     */
    public int rotationDegrees;
    public boolean frameReady;
    /**
     * Boxed flags; onTouch unboxes active, so it has to stay non-null. It becomes TRUE at the end
     * of onResume and FALSE in onPause, so taps between those points are ignored.
     */
    public Boolean active;
    public Boolean started;
    /**
     * Block a second settings or info dialog from repeated taps; onResume clears both.
     */
    public boolean settingsTapHandled;
    public boolean infoTapHandled;
    public final Handler uiHandler;
    /**
     * Runnables for uiHandler: startupTask is posted in onResume while consent is not ready, and
     * onPause removes both from the handler's queue.
     */
    public final CameraTask startupTask;
    public final CameraTask followUpTask;
    public final CameraStateCallback stateCallback;
    public final CameraEventHandler eventHandler;
    /**
     * Two buffers of 5,760,000 ints, about 23 MB each; pixelBuffer holds the frame and
     * rotatedPixels is scratch space for rotatePixels, so a frame has to fit in 5,760,000 pixels,
     * for example 1920 x 3000.
     */
    public final int[] pixelBuffer;
    public final int[] rotatedPixels;

    /**
     * Sets field defaults and creates the handler, the task runnables, the camera callbacks and
     * the two frame buffers; views, camera and layout are set up later in onCreate.
     */
    public MainActivity() {
        releaseBuild = true;
        settingsOpen = false;
        infoOpen = false;
        pausePressed = false;
        holdPressed = false;
        savePressed = false;
        minusPressed = false;
        plusPressed = false;
        saving = false;
        processing = false;
        fileName = "";
        folderPath = "/appmaker/color_separation_enhancer";
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                + "/appmaker/color_separation_enhancer");
        savedPath = "";
        saveAfterPermission = false;
        // Giving the request time a start value lets the 10-second window in
        // onRequestPermissionsResult be measured even before a save request has set it.
        permissionRequestTime = System.currentTimeMillis();
        folderReady = false;
        storageGranted = false;
        surfaceAvailable = false;
        sessionReady = false;
        previewRunning = false;
        previewStarted = false;
        cameraFound = false;
        hasBackCamera = false;
        hasFrontCamera = false;
        useFrontCamera = false;
        backSensorOrientation = 0;
        frontSensorOrientation = 0;
        sensorOrientation = 0;
        cameraOpen = false;
        closingCamera = false;
        restartPreview = false;
        switchCamera = false;
        captureRequested = false;
        resumed = false;
        cameraStarterRunning = false;
        activeCameraId = "";
        rotationDegrees = 0;
        frameReady = false;
        started = active = Boolean.FALSE;
        settingsTapHandled = false;
        infoTapHandled = false;
        // Handler on the constructing thread's looper; startupTask is posted to it and both task
        // runnables are removed from it in onPause.
        uiHandler = new Handler();
        startupTask = new CameraTask(this, 2);
        followUpTask = new CameraTask(this, 4);
        new Handler();
        stateCallback = new CameraStateCallback(this);
        eventHandler = new CameraEventHandler();
        pixelBuffer = new int[5760000];
        rotatedPixels = new int[5760000];
    }

    /**
     * Restores user settings to their defaults; onCreate calls it before SettingsStore.load.
     * Strength restarts at step 14, which is 3.0, and the reference lock and front-camera
     * preference are cleared, while adjustHue, adjustSaturation, adjustLightness, customHsvEnabled
     * and offsetEnabled keep their current values.
     */
    public static void resetSettings() {
        soundEnabled = true;
        vibrateOn = false;
        keepScreenOn = false;
        showDetails = false;
        separationLevel = 1;
        hueMode = 1;
        useSeparationMode = true;
        strengthIndex = 14;
        strength = STRENGTH_STEPS[14];
        referenceLocked = false;
        preferFrontCamera = false;
        customHueScale = 1.0F;
        customSatScale = 0.1F;
        customLightScale = 0.1F;
        hueOffset = 60.0F;
        saturationOffset = 0.0F;
        lightnessOffset = 0.0F;
        hueAngle = 70.0F;
        saturationValue = 1.0F;
        lightnessValue = 0.5F;
        System.currentTimeMillis();
    }

    // Rotates the frame, updates the reference colour and pushes every pixel's HSL away from it.
    public final void processFrame() {
        // Each quarter turn calls rotatePixels with the current frameWidth and frameHeight, which
        // it swaps, so 270 degrees on a 1920x1080 frame runs three calls and ends as 1080x1920.
        // The front camera turns counter-clockwise and the back one clockwise.
        int remaining = rotationDegrees;
        frameWidth = captureSizeW;
        frameHeight = captureSizeH;
        if (remaining > 0) {
            if (useFrontCamera) {
                for (; remaining > 0; remaining -= 90) {
                    rotatePixels(frameWidth, frameHeight, false);
                }
            } else {
                for (; remaining > 0; remaining -= 90) {
                    rotatePixels(frameWidth, frameHeight, true);
                }
            }
        }
        // Picks the reference: automatic mode samples the frame unless the reference is locked,
        // and manual mode converts the stored HSL settings to RGB.
        boolean auto = MainActivity.useSeparationMode;
        int[] data = pixelBuffer;
        if (auto) {
            if (!referenceLocked) {
                // average a small block around the frame centre
                int centerX = (int) (frameWidth * 0.5F);
                int centerY = (int) (frameHeight * 0.5F);
                int redSum = 0;
                int count = 0;
                int blueSum = 0;
                int greenSum = 0;
                // Rows run from centerY-2 to centerY+2 and columns from centerX-2 to centerX+1, so
                // 5 x 4 = 20 samples are averaged. Rows are counted from the bottom of the buffer,
                // the same convention the edit loop below uses.
                for (int row = centerY - 2; row <= centerY + 2; row++) {
                    for (int col = centerX - 2; col < centerX + 2; col++) {
                        int stride = frameWidth;
                        int pixel = data[(frameHeight - 1 - row) * stride + col];
                        // Masks and shifts unpack 8-bit red, green and blue from the ARGB int;
                        // alpha is ignored.
                        redSum += (pixel & 0xff0000) >> 16;
                        greenSum += (pixel & 0xff00) >> 8;
                        blueSum += pixel & 0xff;
                        count++;
                    }
                }
                float total = count;
                // Rounded means; a red sum of 2010 over 20 samples gives 100.5, which rounds to
                // 101.
                int red = Math.round(redSum / total);
                int green = Math.round(greenSum / total);
                int blue = Math.round(blueSum / total);
                // minValue and maxValue start from red and green, and blue is folded in afterwards
                // to give the HSL max and min.
                float minValue = red;
                float greenValue = green;
                float maxValue;
                if (greenValue > minValue) {
                    maxValue = greenValue;
                } else {
                    maxValue = minValue;
                }
                if (greenValue < minValue) {
                    minValue = greenValue;
                }
                float blueValue = blue;
                float max = (blueValue > maxValue ? blueValue : maxValue) / 255.0F;
                float min = (blueValue < minValue ? blueValue : minValue) / 255.0F;
                float delta = max - min;
                float lightness = (max + min) / 2.0F;
                if (lightness < 0.0F) {
                    lightness = 0.0F;
                }
                if (lightness > 1.0F) {
                    lightness = 1.0F;
                }
                float hue;
                // Standard RGB-to-HSL hue: the sector comes from the largest channel and is
                // multiplied by 60, and the loop adds 360 while the result is negative. For (200,
                // 100, 50) the max is 0.784, the min 0.196, delta 0.588, lightness 0.49, and the
                // hue (100-50)/(0.588*255)*60 = 20°.
                for (hue = (delta == 0.0F ? 0.0F
                        : red >= green && red >= blue ? (green - blue) / (delta * 255.0F)
                        : green >= red && green >= blue ? (blue - red) / (delta * 255.0F) + 2.0F
                        : (red - green) / (delta * 255.0F) + 4.0F) * 60.0F; hue < 0.0F; hue += 360.0F) {}
                float saturation;
                float divisor;
                // Saturation is delta / (1 - |2L - 1|); the guard returns 0 when lightness is 1 or
                // the divisor is 0, so pure black and white avoid a division by zero. For the
                // example above it is 0.588 / 0.98 = 0.6.
                if (!(lightness >= 1.0F) && (divisor = 1.0F - Math.abs(lightness * 2.0F - 1.0F)) > 0.0F) {
                    saturation = delta / divisor;
                } else {
                    saturation = 0.0F;
                }
                if (saturation < 0.0F) {
                    saturation = 0.0F;
                }
                float clampedSaturation = saturation > 1.0F ? 1.0F : saturation;
                // The reference goes into the shared statics so later frames and other readers see
                // the same values; while referenceLocked is set this block is skipped and they
                // stay as they were.
                MainActivity.referenceHue = hue;
                MainActivity.referenceSaturation = clampedSaturation;
                MainActivity.referenceLightness = lightness;
                referenceRed = red;
                referenceGreen = green;
                referenceBlue = blue;
            }
        } else {
            // Manual mode converts the stored HSL into RGB with the same sector method the edit
            // loop uses for output pixels.
            float hue = MainActivity.hueAngle;
            float saturation = MainActivity.saturationValue;
            float lightness = MainActivity.lightnessValue;
            // Chroma C = (1 - |2L - 1|) * S; redLevel starts as C scaled to 0–255 and is moved to
            // whichever channel is largest for the sector. With the defaults 70°, 1.0 and 0.5, C
            // is 1, the level is 255, and the 60–120 sector gives green 255, red (120-70)/60*255
            // truncated to 212, blue 0.
            float chroma = (1.0F - Math.abs(lightness * 2.0F - 1.0F)) * saturation;
            float redLevel = chroma * 255.0F;
            if (redLevel < 0.0F) {
                redLevel = 0.0F;
            }
            if (redLevel > 255.0F) {
                redLevel = 255.0F;
            }
            float greenLevel;
            float blueLevel;
            if (hue >= 0.0F && hue <= 60.0F) {
                greenLevel = (int) (hue / 60.0F * redLevel);
                if (greenLevel < 0.0F) {
                    greenLevel = 0.0F;
                }
                if (greenLevel > 255.0F) {
                    greenLevel = 255.0F;
                }
                blueLevel = 0.0F;
            } else if (hue > 60.0F && hue <= 120.0F) {
                float secondary = (int) ((120.0F - hue) / 60.0F * redLevel);
                if (secondary < 0.0F) {
                    secondary = 0.0F;
                }
                blueLevel = 0.0F;
                greenLevel = redLevel;
                redLevel = secondary > 255.0F ? 255.0F : secondary;
            } else if (hue > 120.0F && hue <= 180.0F) {
                float secondary = (int) ((hue - 120.0F) / 60.0F * redLevel);
                if (secondary < 0.0F) {
                    secondary = 0.0F;
                }
                blueLevel = secondary > 255.0F ? 255.0F : secondary;
                greenLevel = redLevel;
                redLevel = 0.0F;
            } else if (hue > 180.0F && hue <= 240.0F) {
                greenLevel = (int) ((240.0F - hue) / 60.0F * redLevel);
                if (greenLevel < 0.0F) {
                    greenLevel = 0.0F;
                }
                if (greenLevel > 255.0F) {
                    greenLevel = 255.0F;
                }
                blueLevel = redLevel;
                redLevel = 0.0F;
            } else if (hue > 240.0F && hue <= 300.0F) {
                float secondary = (int) ((hue - 240.0F) / 60.0F * redLevel);
                if (secondary < 0.0F) {
                    secondary = 0.0F;
                }
                blueLevel = redLevel;
                redLevel = secondary > 255.0F ? 255.0F : secondary;
                greenLevel = 0.0F;
            } else if (!(hue > 300.0F) || !(hue <= 360.0F)) {
                redLevel = 0.0F;
                greenLevel = 0.0F;
                blueLevel = 0.0F;
            } else {
                float secondary = (int) ((360.0F - hue) / 60.0F * redLevel);
                if (secondary < 0.0F) {
                    secondary = 0.0F;
                }
                blueLevel = secondary > 255.0F ? 255.0F : secondary;
                greenLevel = 0.0F;
            }
            // Offset m = (L - C/2) * 255 lifts all three channels equally; for L 0.5 and C 1 it is
            // 0, leaving (212, 255, 0).
            float offset = (lightness - chroma * 0.5F) * 255.0F;
            int red = Math.round(redLevel + offset);
            int green = Math.round(greenLevel + offset);
            int blue = Math.round(offset + blueLevel);
            MainActivity.referenceHue = hue;
            MainActivity.referenceSaturation = saturation;
            MainActivity.referenceLightness = lightness;
            referenceRed = red;
            referenceGreen = green;
            referenceBlue = blue;
        }
        // Bounds of the edited region. For a 1080x1920 frame at level 1 the margin is 420, left
        // 54, top 474, right 1026, bottom 1446; level 2 gives columns 162 to 918 and rows 582 to
        // 1338, and level 3 gives 270 to 810 and 690 to 1230.
        int bottomLimit = frameHeight;
        int right = frameWidth;
        // offset that centres a square region vertically
        float margin = (bottomLimit - right) * 0.5F;
        int area = separationLevel;
        float span;
        int left;
        int top;
        float fraction;
        float edge;
        int bottom;
        if (area == 1) {
            span = right;
            float start = 0.05F * span;
            left = (int) start;
            top = (int) (start + margin);
            fraction = 0.95F;
            edge = span * fraction;
            right = (int) edge;
            bottom = (int) (edge + margin);
        } else if (area == 2) {
            span = right;
            float start = 0.15F * span;
            left = (int) start;
            top = (int) (start + margin);
            fraction = 0.85F;
            edge = span * fraction;
            right = (int) edge;
            bottom = (int) (edge + margin);
        } else if (area != 3) {
            top = 0;
            left = 0;
            bottom = bottomLimit;
        } else {
            span = right;
            float start = 0.25F * span;
            left = (int) start;
            top = (int) (start + margin);
            fraction = 0.75F;
            edge = span * fraction;
            right = (int) edge;
            bottom = (int) (edge + margin);
        }
        // In a landscape frame the margin is negative, so top can drop below 0. For 1920x1080 at
        // level 1 the margin is -420 and top is 96-420 = -324, clamped to 0, and bottom 1404
        // exceeds 1080, so the frame height remains the limit.
        if (top < 0) {
            top = 0;
        }
        if (bottom <= bottomLimit) {
            bottomLimit = bottom;
        }
        // Skips editing when the region is empty or a single pixel wide or tall.
        if (right - left + 1 > 1 && bottomLimit - top + 1 > 1) {
            for (; top < bottomLimit; top++) {
                for (int col = left; col < right; col++) {
                    int stride = frameWidth;
                    // Each pixel is read and written at the same bottom-up index, so the region is
                    // edited in place in pixelBuffer.
                    int pixel = data[(frameHeight - 1 - top) * stride + col];
                    int red = (pixel & 0xff0000) >> 16;
                    int green = (pixel & 0xff00) >> 8;
                    int blue = pixel & 0xff;
                    float minValue = red;
                    float greenValue = green;
                    float maxValue;
                    if (greenValue > minValue) {
                        maxValue = greenValue;
                    } else {
                        maxValue = minValue;
                    }
                    if (greenValue < minValue) {
                        minValue = greenValue;
                    }
                    float blueValue = blue;
                    if (blueValue > maxValue) {
                        maxValue = blueValue;
                    }
                    if (blueValue < minValue) {
                        minValue = blueValue;
                    }
                    float max = maxValue / 255.0F;
                    float min = minValue / 255.0F;
                    float delta = max - min;
                    float lightness = (max + min) / 2.0F;
                    if (lightness < 0.0F) {
                        lightness = 0.0F;
                    }
                    if (lightness > 1.0F) {
                        lightness = 1.0F;
                    }
                    float hue;
                    for (hue = (delta == 0.0F ? 0.0F
                            : red >= green && red >= blue ? (green - blue) / (delta * 255.0F)
                            : green >= red && green >= blue ? (blue - red) / (delta * 255.0F) + 2.0F
                            : (red - green) / (delta * 255.0F) + 4.0F) * 60.0F; hue < 0.0F; hue += 360.0F) {}
                    float saturation;
                    float divisor;
                    if (!(lightness >= 1.0F) && (divisor = 1.0F - Math.abs(lightness * 2.0F - 1.0F)) > 0.0F) {
                        saturation = delta / divisor;
                    } else {
                        saturation = 0.0F;
                    }
                    if (saturation < 0.0F) {
                        saturation = 0.0F;
                    }
                    if (saturation > 1.0F) {
                        saturation = 1.0F;
                    }
                    // Gains: by default hue, saturation and lightness all use strength; with
                    // customHsvEnabled each is strength times its own scale.
                    float lightnessGain = MainActivity.strength;
                    float hueGain;
                    float saturationGain;
                    if (customHsvEnabled) {
                        hueGain = customHueScale * lightnessGain;
                        saturationGain = customSatScale * lightnessGain;
                        lightnessGain *= customLightScale;
                    } else {
                        hueGain = lightnessGain;
                        saturationGain = hueGain;
                    }
                    // L' = (L - Lref) * gain + Lref, then clamped to 0..1: a gain above 1 pushes
                    // away from the reference and a gain below 1 pulls toward it. With Lref 0.5, L
                    // 0.6 and gain 3.0 the result is 0.8.
                    if (adjustLightness) {
                        float refLightness = MainActivity.referenceLightness;
                        lightness = (lightness - refLightness) * lightnessGain + refLightness;
                        if (lightness > 1.0F) {
                            lightness = 1.0F;
                        }
                        if (lightness < 0.0F) {
                            lightness = 0.0F;
                        }
                    }
                    // Same mapping for saturation; Sref 0.6, S 0.5 and gain 3.0 give 0.3.
                    if (adjustSaturation) {
                        float refSaturation = MainActivity.referenceSaturation;
                        saturation = (saturation - refSaturation) * saturationGain + refSaturation;
                        if (saturation > 1.0F) {
                            saturation = 1.0F;
                        }
                        if (saturation < 0.0F) {
                            saturation = 0.0F;
                        }
                    }
                    if (MainActivity.adjustHue) {
                        // spread the hue away from the reference, at most half way round the colour wheel
                        float refHue = MainActivity.referenceHue;
                        // The difference is taken the short way round the wheel and scaled, and
                        // spreads past 180 are capped at ±180. Reference 20° and hue 50° with gain
                        // 3 give a diff of 30, spread 90, result 110°. Reference 20° and hue 350°
                        // give a diff of 330, so the 30° the other way scales to 90 and yields
                        // 20-90 = -70, wrapped to 290°.
                        float spread;
                        float mirrored;
                        if (hue > refHue) {
                            float diff = hue - refHue;
                            if (diff <= 180.0F) {
                                spread = diff * hueGain;
                                if (spread <= 180.0F) {
                                    hue = refHue + spread;
                                } else {
                                    hue = refHue + 180.0F;
                                }
                            } else {
                                mirrored = (360.0F - diff) * hueGain;
                                if (!(mirrored <= 180.0F)) {
                                    hue = refHue - 180.0F;
                                } else {
                                    hue = refHue - mirrored;
                                }
                            }
                        } else {
                            float diff = refHue - hue;
                            if (!(diff <= 180.0F)) {
                                spread = (360.0F - diff) * hueGain;
                                if (spread <= 180.0F) {
                                    hue = refHue + spread;
                                } else {
                                    hue = refHue + 180.0F;
                                }
                            } else {
                                mirrored = diff * hueGain;
                                if (!(mirrored <= 180.0F)) {
                                    hue = refHue - 180.0F;
                                } else {
                                    hue = refHue - mirrored;
                                }
                            }
                        }
                        // A single wrap in each direction brings the result back into 0..360 when
                        // the reference lies in that range, since the result stays within 180° of
                        // it.
                        if (hue > 360.0F) {
                            hue -= 360.0F;
                        }
                        if (hue < 0.0F) {
                            hue += 360.0F;
                        }
                    }
                    // Offsets apply after the spread; hue wraps once, and saturation and lightness
                    // are clamped to 0..1.
                    if (offsetEnabled) {
                        hue += hueOffset;
                        saturation += saturationOffset;
                        lightness += lightnessOffset;
                        if (hue > 360.0F) {
                            hue -= 360.0F;
                        }
                        if (hue < 0.0F) {
                            hue += 360.0F;
                        }
                        if (lightness > 1.0F) {
                            lightness = 1.0F;
                        }
                        if (lightness < 0.0F) {
                            lightness = 0.0F;
                        }
                        if (saturation > 1.0F) {
                            saturation = 1.0F;
                        }
                        if (saturation < 0.0F) {
                            saturation = 0.0F;
                        }
                    }
                    // Converts the edited HSL back to RGB with the same sector scheme as the
                    // manual reference, clamping each level to 0..255.
                    float chroma = (1.0F - Math.abs(lightness * 2.0F - 1.0F)) * saturation;
                    float redLevel = chroma * 255.0F;
                    if (redLevel < 0.0F) {
                        redLevel = 0.0F;
                    }
                    if (redLevel > 255.0F) {
                        redLevel = 255.0F;
                    }
                    float greenLevel;
                    float blueLevel;
                    if (hue >= 0.0F && hue <= 60.0F) {
                        greenLevel = (int) (hue / 60.0F * redLevel);
                        if (greenLevel < 0.0F) {
                            greenLevel = 0.0F;
                        }
                        if (greenLevel > 255.0F) {
                            greenLevel = 255.0F;
                        }
                        blueLevel = 0.0F;
                    } else if (hue > 60.0F && hue <= 120.0F) {
                        float secondary = (int) ((120.0F - hue) / 60.0F * redLevel);
                        if (secondary < 0.0F) {
                            secondary = 0.0F;
                        }
                        if (secondary > 255.0F) {
                            secondary = 255.0F;
                        }
                        blueLevel = 0.0F;
                        greenLevel = redLevel;
                        redLevel = secondary;
                    } else if (hue > 120.0F && hue <= 180.0F) {
                        blueLevel = (int) ((hue - 120.0F) / 60.0F * redLevel);
                        if (blueLevel < 0.0F) {
                            blueLevel = 0.0F;
                        }
                        if (blueLevel > 255.0F) {
                            blueLevel = 255.0F;
                        }
                        greenLevel = redLevel;
                        redLevel = 0.0F;
                    } else if (hue > 180.0F && hue <= 240.0F) {
                        greenLevel = (int) ((240.0F - hue) / 60.0F * redLevel);
                        if (greenLevel < 0.0F) {
                            greenLevel = 0.0F;
                        }
                        if (greenLevel > 255.0F) {
                            greenLevel = 255.0F;
                        }
                        blueLevel = redLevel;
                        redLevel = 0.0F;
                    } else if (hue > 240.0F && hue <= 300.0F) {
                        float secondary = (int) ((hue - 240.0F) / 60.0F * redLevel);
                        if (secondary < 0.0F) {
                            secondary = 0.0F;
                        }
                        if (secondary > 255.0F) {
                            secondary = 255.0F;
                        }
                        blueLevel = redLevel;
                        redLevel = secondary;
                        greenLevel = 0.0F;
                    } else if (hue > 300.0F && hue <= 360.0F) {
                        // From 300 to 360 degrees, red keeps the full chroma level and blue takes
                        // the falling secondary level.
                        blueLevel = (int) ((360.0F - hue) / 60.0F * redLevel);
                        if (blueLevel < 0.0F) {
                            blueLevel = 0.0F;
                        }
                        if (blueLevel > 255.0F) {
                            blueLevel = 255.0F;
                        }
                        greenLevel = 0.0F;
                    } else {
                        // A hue outside 0 to 360 gives zero levels, so only the lightness offset
                        // remains.
                        greenLevel = 0.0F;
                        redLevel = 0.0F;
                        blueLevel = 0.0F;
                    }
                    float offset = (lightness - chroma * 0.5F) * 255.0F;
                    int outRed = Math.round(offset + redLevel);
                    int outGreen = Math.round(offset + greenLevel);
                    int outBlue = Math.round(offset + blueLevel);
                    int rowStride = frameWidth;
                    // Channels are masked to 8 bits and packed with full alpha 0xff before being
                    // written back.
                    data[(frameHeight - 1 - top) * rowStride + col] = (outGreen & 0xff) << 8
                            | ((outRed & 0xff) << 16 | 0xff000000) | outBlue & 0xff;
                }
            }
        }
        // Nothing is published while the preview is not running, is paused or a save is in
        // progress; pixelBuffer is still edited in those cases.
        if (previewRunning && !previewPaused && !saving) {
            // alternate between two bitmaps so one can be drawn while the other is filled
            if (frameSlot == 0) {
                frameSlot = 1;
            } else {
                frameSlot = 0;
            }
            // A fresh ARGB_8888 bitmap is created per publish at the current frame size and filled
            // from pixelBuffer with a stride of frameWidth; the slot's width and height are stored
            // with it.
            if (frameSlot == 0) {
                Bitmap bitmap = frame0Bitmap = Bitmap.createBitmap(frame0Width = frameWidth,
                        frame0Height = frameHeight, Bitmap.Config.ARGB_8888);
                int width = frameWidth;
                int height = frameHeight;
                bitmap.setPixels(pixelBuffer, 0, width, 0, 0, width, height);
            } else {
                Bitmap bitmap = frame1Bitmap = Bitmap.createBitmap(frame1Width = frameWidth,
                        frame1Height = frameHeight, Bitmap.Config.ARGB_8888);
                int width = frameWidth;
                int height = frameHeight;
                bitmap.setPixels(pixelBuffer, 0, width, 0, 0, width, height);
            }
            // frameReady marks a new bitmap, and saveAvailable turns on from the second published
            // frame, so the save button needs at least two frames after onResume.
            frameReady = true;
            if (firstFrameReady) {
                secondFrameReady = true;
                saveAvailable = true;
            }
            firstFrameReady = true;
        }
    }

    // Rotates the pixel buffer by 90 degrees, swapping frame width and height.
    public final void rotatePixels(int width, int height, boolean clockwise) {
        // The sizes are swapped first, so inside the loops frameWidth is the old height (source
        // rows) and frameHeight is the old width (source stride).
        frameWidth = height;
        frameHeight = width;
        int[] source = pixelBuffer;
        int[] target = rotatedPixels;
        int index = 0;
        if (clockwise) {
            int out = 0;
            // Clockwise: each old column becomes an output row read from the bottom row up, so a
            // 2x3 source a b / c d / e f becomes e c a / f d b.
            for (int col = 0; col < frameHeight; col++) {
                int row = 0;
                while (true) {
                    int rows = frameWidth;
                    if (row >= rows) {
                        break;
                    }
                    int stride = frameHeight;
                    // rows-- changes only the local copy, turning it into the last row index;
                    // frameWidth is read again on each pass.
                    rows--;
                    target[out] = source[(rows - row) * stride + col];
                    out++;
                    row++;
                }
            }
        } else {
            int out = 0;
            // Counter-clockwise: output rows take old columns from the right, read top to bottom,
            // so a b / c d / e f becomes b d f / a c e.
            for (int col = 0; col < frameHeight; col++) {
                for (int row = 0; row < frameWidth; row++) {
                    int stride = frameHeight;
                    target[out] = source[stride * row + stride - 1 - col];
                    out++;
                }
            }
        }
        // Copies the rotated pixels back so pixelBuffer holds the current orientation; only the
        // first width*height entries are copied.
        for (; index < frameWidth * frameHeight; index++) {
            source[index] = target[index];
        }
    }

    /**
     * Centres the crosshair on the drawn area and scales it with the area's width; viewWidth 1000
     * at drawLeft 0 gives x 500, a 10 px gap and 60 px arms, and the centre is truncated to whole
     * pixels.
     */
    public final void updateCrosshair() {
        float width = this.viewWidth;
        float left = this.drawLeft;
        float topEdge = this.drawTop;
        float height = this.viewHeight;
        crosshairX = (int) (width * 0.5F + left);
        crosshairY = (int) (height * 0.5F + topEdge);
        crosshairGap = 0.01F * width;
        crosshairLength = width * 0.06F;
    }

    /**
     * Releases the camera device before its image reader and nulls both, so a second call finds
     * nothing to close; closingCamera is true only during the release.
     */
    public final void closeCamera() {
        closingCamera = true;
        CameraDevice device = cameraDevice;
        if (device != null) {
            device.close();
            cameraDevice = null;
        }
        ImageReader reader = imageReader;
        if (reader != null) {
            reader.close();
            imageReader = null;
        }
        cameraOpen = false;
        closingCamera = false;
    }

    /**
     * Builds the banner container only when adsEnabled is true and then marks adCreated; attaching
     * adLayout to rootLayout happens in onResume. The container spans screenWidth by adHeightPx at
     * the top-left, and the banner itself is adWidthDp by adHeightDp.
     */
    public final void createAdView() {
        if (adsEnabled) {
            adLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) adHeightPx);
            params.leftMargin = 0;
            params.topMargin = (int) 0.0F;
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(1);
            BaseBannerView adView = new BannerView(this);
            adView.setAdSize(new BannerSize(adWidthDp, adHeightDp));
            // The request carries an extra bundle with one string flag; the unit id is set before
            // load is called once, and the listener is attached afterwards.
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            RequestBuilder builder = new RequestBuilder(1);
            builder.addExtras(bundle);
            BannerRequest request = new BannerRequest(builder);
            if (releaseBuild) {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            } else {
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            }
            adView.load(request);
            layout.addView(adView);
            adView.setAdListener(new EmptyCallbacks());
            adLayout.addView(layout, params);
            adCreated = true;
        }
    }

    /**
     * Save dialog for API levels below 29, opened once the folder exists. The default name pads
     * imageCounter to five digits, so 42 gives "Image 00042.jpg"; the text field goes to
     * DialogActionListener with mode 1, and cancel uses CancelListener mode 2.
     */
    public final void showLegacySaveDialog() {
        String number;
        for (number = String.valueOf(imageCounter); number.length() < 5; number = "0".concat(number)) {}
        fileName = TextFormatter.concat("Image ", number, ".jpg");
        // The inflated layout supplies the editable name field; the dialog cannot be cancelled by
        // back or outside taps, so it closes only through its two buttons.
        View view = LayoutInflater.from(this).inflate(2131427377, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        EditText text = (EditText) view.findViewById(2131230899);
        text.setText(fileName);
        builder.setView(view);
        builder.setCancelable(false).setNegativeButton("Cancel", new CancelListener(2))
                .setPositiveButton("Save", new DialogActionListener(this, text, 1));
        builder.create().show();
    }

    /**
     * Save dialog for API 29 and later, with an icon; it passes mode 0 to DialogActionListener and
     * mode 1 to CancelListener.
     */
    public final void showSaveDialog() {
        String number;
        for (number = String.valueOf(imageCounter); number.length() < 5; number = "0".concat(number)) {}
        fileName = TextFormatter.concat("Image ", number, ".jpg");
        View view = LayoutInflater.from(this).inflate(2131427377, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(2131165344);
        EditText text = (EditText) view.findViewById(2131230899);
        text.setText(fileName);
        builder.setView(view);
        builder.setCancelable(false).setNegativeButton("Cancel", new CancelListener(1))
                .setPositiveButton("Save", new DialogActionListener(this, text, 0));
        builder.create().show();
    }

    /**
     * Keeps the first back and the first front camera found together with their sensor
     * orientations. A CameraAccessException on one camera skips only that camera, and a failure
     * listing the cameras leaves all three flags false.
     */
    public final void findCameras() {
        cameraFound = false;
        this.hasBackCamera = false;
        hasFrontCamera = false;
        CameraManager manager = cameraManager = (CameraManager) getSystemService("camera");
        String[] cameraIdList;
        try {
            cameraIdList = manager.getCameraIdList();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            cameraIdList = null;
        }
        if (cameraIdList != null && (cameraCount = cameraIdList.length) > 0) {
            for (int index = 0; index < cameraCount; index++) {
                try {
                    CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraIdList[index]);
                    if (cameraCharacteristics != null) {
                        CameraCharacteristics.Key<Integer> key = CameraCharacteristics.LENS_FACING;
                        // lens facing 1 is the back camera, 0 the front one
                        if (cameraCharacteristics.get(key).intValue() == 1) {
                            if (!this.hasBackCamera) {
                                // Sensor orientation is the angle, in degrees, by which the sensor
                                // image is turned relative to the device's natural orientation.
                                backSensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
                                backCameraId = cameraIdList[index];
                                this.hasBackCamera = true;
                                cameraFound = true;
                            }
                        } else if (cameraCharacteristics.get(key).intValue() == 0 && !hasFrontCamera) {
                            frontCameraId = cameraIdList[index];
                            hasFrontCamera = true;
                            frontSensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
                            cameraFound = true;
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        packageManager.hasSystemFeature("android.hardware.camera.flash");
        // The front camera is used when it is preferred, unless only a back camera exists; with
        // only a front camera it is used regardless of the preference. activeCameraId and
        // sensorOrientation follow that choice.
        useFrontCamera = preferFrontCamera;
        boolean hasBack = this.hasBackCamera;
        if (hasBack && !hasFrontCamera) {
            useFrontCamera = false;
        }
        if (!hasBack && hasFrontCamera) {
            useFrontCamera = true;
        }
        activeCameraId = backCameraId;
        sensorOrientation = backSensorOrientation;
        if (useFrontCamera) {
            activeCameraId = frontCameraId;
            sensorOrientation = frontSensorOrientation;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Feature 1 is the no-title window feature, which has to be requested before content is
        // set.
        requestWindowFeature(1);
        getWindow().getDecorView();
        super.onCreate(bundle);
        // When a launcher intent creates an extra instance above an existing task, that instance
        // finishes at once and onCreate returns before any setup.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent.hasCategory("android.intent.category.LAUNCHER")
                    && "android.intent.action.MAIN".equals(intent.getAction())) {
                finish();
                return;
            }
        }
        // These statics outlive the activity within the process, so they are cleared before
        // requestConsent starts its background update.
        adCreated = false;
        adAttached = false;
        consentChecked = false;
        consentReady = false;
        adsEnabled = false;
        consentStatus = 0;
        requestConsent();
        // Volume keys control the music stream (3), the same stream the SoundPool plays on.
        setVolumeControlStream(3);
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        float heightPixels = screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Orientation request 10 lets the sensor pick any of the four orientations when the screen
        // reports wider than tall.
        if (screenWidth > heightPixels) {
            setRequestedOrientation(10);
        }
        Resources resources = getResources();
        int navBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navBarId > 0) {
            resources.getDimensionPixelSize(navBarId);
        }
        getWindow().getDecorView().setSystemUiVisibility(5892);
        int widthPx = (int) screenWidth;
        BannerSize defaultSize = BannerSize.DEFAULT;
        ClientUtility utility = ClientRegistry.utility;
        Resources appResources = (getApplicationContext() != null ? getApplicationContext() : this).getResources();
        DisplayMetrics displayMetrics;
        int heightDp;
        // Screen height in dp sets the banner cap: maxHeight is the smaller of 90 and 15 percent
        // of it, and -1 marks missing resources and leads to an invalid size.
        if (appResources != null && (displayMetrics = appResources.getDisplayMetrics()) != null
                && appResources.getConfiguration() != null) {
            heightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        } else {
            heightDp = -1;
        }
        int adHeight = 50;
        BannerSize adSize;
        if (heightDp == -1) {
            adSize = BannerSize.INVALID;
        } else {
            int maxHeight = Math.min(90, Math.round(heightDp * 0.15F));
            // Banner height comes from the pixel width in bands and is clamped between 50 and
            // maxHeight. With 1080 px width and 800 dp height, 1080 / 728 * 90 rounds to 134,
            // maxHeight 90 caps it, and the result is 90.
            int bannerLimit = Math.max(Math.min(widthPx > 655 ? Math.round(widthPx / 728.0F * 90.0F)
                    : widthPx > 632 ? 81
                    : widthPx > 526 ? Math.round(widthPx / 468.0F * 60.0F)
                    : widthPx > 432 ? 68 : Math.round(widthPx / 320.0F * 50.0F), maxHeight),
                    50);
            adSize = new BannerSize(widthPx, bannerLimit);
        }
        adSize.anchored = true;
        int bannerHeight;
        // An invalid size gives bannerHeight 0, which the steps below raise to minHeight.
        if (adSize != BannerSize.INVALID) {
            bannerHeight = adSize.height;
        } else {
            bannerHeight = 0;
        }
        // Width in dp; 1080 px at 420 dpi gives 411, below 468, so minHeight is 50.
        float widthScaled = screenWidth * 160.0F;
        float dpi = densityDpi;
        int widthDp = (int) (widthScaled / dpi);
        MainActivity.adWidthDp = widthDp;
        int minHeight;
        if (widthDp >= 468) {
            minHeight = 60;
        } else {
            minHeight = 50;
        }
        // Spare height in dp is the screen height in dp minus twice the width in dp minus
        // minHeight, floored at 0. 2340 px at 420 dpi is 891 dp, and 891 - 822 - 50 = 19.
        float spareDp = (int) (screenHeight * 160.0F / dpi) - widthDp / 1.0F * 2.0F * 100.0F * 0.01F - minHeight;
        int spare = spareDp > 0.0F ? (int) spareDp : 0;
        // A height below 50 or above 90 becomes minHeight, a height from minHeight to 90 is capped
        // at minHeight plus spare, and one between 50 and minHeight is kept. With 90 and spare 19
        // the cap is 69, so adHeightDp is 69 and adHeightPx is 420/160*69+1 = 182.125.
        if (bannerHeight >= 50) {
            if (bannerHeight >= minHeight) {
                if (bannerHeight <= 90) {
                    minHeight += spare;
                    if (bannerHeight > minHeight) {
                        bannerHeight = minHeight;
                    }
                } else {
                    bannerHeight = minHeight;
                }
            }
        } else {
            bannerHeight = minHeight;
        }
        if (bannerHeight >= 50) {
            adHeight = bannerHeight;
        }
        if (adHeight > 90) {
            adHeight = 90;
        }
        adHeightDp = adHeight;
        adHeightPx = dpi / 160.0F * adHeight + 1.0F;
        // Maps Display.getRotation values 0 to 3 onto degrees; onResume repeats this mapping.
        int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
        if (rotation == 0) {
            displayRotation = 0;
        }
        if (rotation == 1) {
            displayRotation = 90;
        }
        if (rotation == 2) {
            displayRotation = 180;
        }
        if (rotation == 3) {
            displayRotation = 270;
        }
        hasVibrator = (vibrator = (Vibrator) getSystemService("vibrator")).hasVibrator();
        startTime = System.currentTimeMillis();
        // Defaults are set first, then the preference file is opened and SettingsStore.load runs.
        resetSettings();
        prefs = getSharedPreferences("prefs", 0);
        SettingsStore.load();
        // Without camera hardware no camera surface is created. If the permission is missing,
        // request code 3 is sent and findCameras runs later from onRequestPermissionsResult.
        boolean cameraAvailable = hasCamera = (packageManager = getPackageManager()).hasSystemFeature("android.hardware.camera");
        cameraPermitted = false;
        if (cameraAvailable) {
            if (checkSelfPermission("android.permission.CAMERA") != 0) {
                requestPermissions(new String[]{"android.permission.CAMERA"}, 3);
            } else {
                cameraPermitted = true;
            }
        } else {
            Toast current = toast;
            if (current != null) {
                current.cancel();
            }
            (toast = Toast.makeText(this, "Camera not detected!", 1)).setGravity(17, 0, 0);
            toast.show();
        }
        // findCameras runs here only when the permission was already held; otherwise the grant
        // path calls it.
        if (hasCamera && cameraPermitted) {
            findCameras();
        }
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The layout unit is an eighth of the width, or of height/1.5 on screens less than 1.5
        // times taller than wide. For 1080x2340 the unit is 135, title text 54, the large buttons
        // 175.5 px on a row at 2340-175.5-108 = 2056.5, with pause at x 452.25, hold at 108 and
        // save at 796.5.
        float fullHeight = screenHeight;
        float fullWidth = screenWidth;
        float baseSize = fullHeight / fullWidth < 1.5F ? fullHeight / 1.5F : fullWidth;
        float topOffset = (adAreaHeight = adHeightPx + 0.0F + 2.0F) + 0.0F;
        topBarY = topOffset;
        toolbarWidth = fullWidth;
        float barRight = toolbarRight = 0.0F + fullWidth;
        float unit = (int) (baseSize / 8.0F);
        toolbarHeight = unit;
        topRowBottom = topOffset;
        previewWidth = fullWidth - 0.0F;
        previewHeight = fullHeight - topOffset;
        float titleSize = titleTextSize = 0.4F * unit;
        subtitleTextSize = unit * 0.3F;
        settingsY = topOffset;
        settingsWidth = unit;
        this.settingsHeight = unit;
        // The info box sits one unit in from the right edge of the toolbar, and the settings box
        // at its left edge.
        infoX = barRight - unit;
        this.infoY = topOffset;
        infoWidth = unit;
        infoHeight = unit;
        float buttonSize = unit * 1.3F;
        this.pauseWidth = buttonSize;
        pauseHeight = buttonSize;
        float buttonRowY = fullHeight - buttonSize - unit * 0.8F;
        pauseY = buttonRowY;
        pauseX = (fullWidth - buttonSize) * 0.5F;
        holdWidth = buttonSize;
        holdHeight = buttonSize;
        holdY = buttonRowY;
        float holdLeft = holdX = 0.1F * fullWidth;
        saveWidth = buttonSize;
        saveHeight = buttonSize;
        saveY = buttonRowY;
        saveX = 0.9F * fullWidth - buttonSize;
        // Plus and minus buttons are 1.1 units (148.5 px in the example) and sit below the toolbar
        // plus the title text height; minus starts at 7 percent of the width (75.6) and plus ends
        // at 93 percent, so its left edge is at 855.9.
        float stepSize = unit * 1.1F;
        minusWidth = stepSize;
        minusHeight = stepSize;
        float stepRowY = topOffset + unit + titleSize;
        minusY = stepRowY;
        minusX = 0.07F * fullWidth;
        plusWidth = stepSize;
        plusHeight = stepSize;
        plusY = stepRowY;
        this.plusX = 0.93F * fullWidth - stepSize;
        // The strength readout sits half its text size above the large button row, centred
        // horizontally.
        readoutY = buttonRowY - (readoutTextSize = buttonSize * 0.25F) * 0.5F;
        float halfWidth = fullWidth * 0.5F;
        readoutX = halfWidth;
        float halfButton = buttonSize * 0.5F;
        // The hold indicator is a circle at the centre of the hold button with a radius of one
        // fifth of the button size.
        holdCenterX = halfButton + holdLeft;
        holdCenterY = halfButton + buttonRowY;
        holdRadius = buttonSize * 0.2F;
        // Text columns at 30, 50 and 70 percent of the width, with rows offset from the step
        // button row by multiples of the step size.
        infoColumn1X = 0.3F * fullWidth;
        infoColumn2X = halfWidth;
        infoColumn3X = fullWidth * 0.7F;
        lightnessRowY = 1.35F * stepSize + stepRowY;
        infoTextSize = 0.32F * stepSize;
        valueTextSize = stepSize * 0.45F;
        labelTextSize = stepSize * 0.35F;
        labelX = halfWidth;
        valueX = halfWidth;
        footerY = 0.43F * stepSize + stepRowY;
        labelY = stepSize * 0.87F + stepRowY;
        // The camera surface spans the whole screen, and this activity registers for its surface
        // callbacks.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) screenWidth, (int) screenHeight);
        cameraLayoutParams = params;
        params.leftMargin = 0;
        params.topMargin = 0;
        if (hasCamera) {
            (cameraSurface = new SurfaceView(this)).getHolder().addCallback(this);
        }
        RelativeLayout layout = cameraLayout = new RelativeLayout(this);
        if (hasCamera) {
            layout.addView(cameraSurface, cameraLayoutParams);
        }
        // lastUpdateTime starts 2 seconds before startTime.
        lastUpdateTime = (startTime = System.currentTimeMillis()) - 2000L;
        started = Boolean.FALSE;
        (titlePaint = new Paint()).setColor(Color.argb(255, 74, 74, 74));
        Paint.Style style = Paint.Style.FILL_AND_STROKE;
        titlePaint.setStyle(style);
        titlePaint.setTextSize(titleTextSize);
        Paint.Align align = Paint.Align.CENTER;
        titlePaint.setTextAlign(align);
        (subtitlePaint = new Paint()).setColor(Color.argb(255, 100, 100, 100));
        subtitlePaint.setStyle(style);
        subtitlePaint.setTextSize(subtitleTextSize);
        subtitlePaint.setTextAlign(align);
        (readoutPaint = new Paint()).setColor(Color.argb(255, 200, 170, 40));
        readoutPaint.setStyle(style);
        readoutPaint.setTextSize(readoutTextSize);
        readoutPaint.setTypeface(Typeface.MONOSPACE);
        readoutPaint.setTextAlign(align);
        // One ColorMatrix is reset and rescaled for each filter; setScale multiplies red, green,
        // blue and alpha by the four factors.
        ColorMatrix matrix = new ColorMatrix();
        matrix.reset();
        matrix.setScale(1.5F, 1.3F, 0.6F, 1.0F);
        ColorMatrixColorFilter warmFilter = new ColorMatrixColorFilter(matrix);
        (redFilterPaint = new Paint()).setColorFilter(warmFilter);
        matrix.reset();
        matrix.setScale(0.45F, 1.1F, 1.5F, 1.0F);
        ColorMatrixColorFilter coolFilter = new ColorMatrixColorFilter(matrix);
        (MainActivity.coolTintPaint = new Paint()).setColorFilter(coolFilter);
        matrix.reset();
        matrix.setScale(0.5F, 1.1F, 1.5F, 1.0F);
        ColorMatrixColorFilter blueFilter = new ColorMatrixColorFilter(matrix);
        (blueTintPaint = new Paint()).setColorFilter(blueFilter);
        matrix.reset();
        matrix.setScale(1.7F, 1.7F, 1.7F, 1.0F);
        ColorMatrixColorFilter brightFilter = new ColorMatrixColorFilter(matrix);
        new Paint().setColorFilter(brightFilter);
        matrix.reset();
        matrix.setScale(1.0F, 1.0F, 1.0F, 0.25F);
        ColorMatrixColorFilter fadeFilter = new ColorMatrixColorFilter(matrix);
        new Paint().setColorFilter(fadeFilter);
        (MainActivity.framePaint = new Paint()).setColor(Color.rgb(80, 120, 200));
        Paint.Style strokeStyle = Paint.Style.STROKE;
        MainActivity.framePaint.setStyle(strokeStyle);
        // Stroke widths scale with density and round up; at 420 dpi the 3-unit frame stroke is
        // ceil(4.67) = 5 px.
        MainActivity.framePaint.setStrokeWidth((float) Math.ceil(densityDpi / 270.0F * 3.0F));
        (thinFramePaint = new Paint()).setColor(Color.rgb(80, 100, 150));
        thinFramePaint.setStyle(strokeStyle);
        thinFramePaint.setStrokeWidth((float) Math.ceil(densityDpi / 270.0F * 1.0F));
        (blueStrokePaint = new Paint()).setColor(Color.rgb(80, 120, 200));
        blueStrokePaint.setStyle(strokeStyle);
        blueStrokePaint.setStrokeWidth((float) Math.ceil(densityDpi / 270.0F * 4.0F));
        (valuePaint = new Paint()).setColor(Color.argb(255, 80, 170, 255));
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setShadowLayer(2.0F, 2.0F, 2.0F, Color.rgb(71, 71, 71));
        valuePaint.setStyle(style);
        valuePaint.setTextAlign(align);
        (labelPaint = new Paint()).setColor(Color.argb(255, 170, 170, 172));
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setShadowLayer(2.0F, 2.0F, 2.0F, Color.rgb(71, 71, 71));
        labelPaint.setStyle(style);
        labelPaint.setTextAlign(align);
        (infoPaint = new Paint()).setColor(Color.argb(255, 180, 180, 180));
        infoPaint.setTextSize(infoTextSize);
        infoPaint.setShadowLayer(2.0F, 2.0F, 2.0F, Color.rgb(71, 71, 71));
        infoPaint.setStyle(style);
        infoPaint.setTextAlign(align);
        (lightFillPaint = new Paint()).setColor(Color.rgb(200, 200, 200));
        lightFillPaint.setStyle(style);
        (lightStrokePaint = new Paint()).setColor(Color.rgb(200, 200, 200));
        lightStrokePaint.setStyle(strokeStyle);
        lightStrokePaint.setStrokeWidth(1.0F);
        (blackPaint = new Paint()).setColor(Color.rgb(0, 0, 0));
        blackPaint.setStyle(style);
        blackPaint.setStrokeWidth(1.0F);
        new Paint().setColor(Color.argb(110, 255, 255, 255));
        (translucentPaint = new Paint()).setColor(Color.argb(70, 255, 255, 255));
        subtitlePaint.measureText("Appmaker");
        titlePaint.measureText("Color Separation Enhancer");
        // Title and subtitle are centred across the toolbar, at 35 and 80 percent of its height
        // below its top.
        float centerX = titleX = toolbarWidth * 0.5F + 0.0F;
        float barTop = topBarY;
        float barHeight = toolbarHeight;
        titleY = 0.35F * barHeight + barTop;
        subtitleX = centerX;
        subtitleY = barHeight * 0.8F + barTop;
        (startupThread = new Thread(new CameraTask(this, 14))).start();
        (overlayView = new PreviewSurfaceView(this, this)).setOnTouchListener(this);
        (rootLayout = new FrameLayout(this)).addView(overlayView);
        setContentView(rootLayout);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
        PreviewSurfaceView view = overlayView;
        // Clearing running and joining the drawing thread before anything is released keeps it
        // from drawing with bitmaps or paints that are being torn down.
        view.running = false;
        try {
            view.thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        active = Boolean.FALSE;
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacks(followUpTask);
            handler.removeCallbacks(startupTask);
        }
        if (adCreated && adAttached) {
            rootLayout.removeView(adLayout);
            adAttached = false;
        }
        Thread starter = this.cameraStarter;
        if (starter != null && starter.isAlive()) {
            cameraStarterRunning = false;
            try {
                this.cameraStarter.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cameraStarterRunning = false;
        Thread thread = saverThread;
        if (thread != null && thread.isAlive()) {
            saverRunning = false;
            try {
                saverThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        saverRunning = false;
        if (startupThread.isAlive()) {
            try {
                startupThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        SettingsStore.save();
        if (hasCamera && cameraPermitted) {
            closeCamera();
        }
        HandlerThread handlerThread = cameraThread;
        if (handlerThread != null) {
            // quitSafely lets messages already queued on the camera thread run before its looper
            // stops; join then waits for the thread to end before the handler reference is
            // dropped.
            handlerThread.quitSafely();
            try {
                cameraThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        cameraHandler = null;
        cameraThread = null;
        // The SoundPool is released here and rebuilt in onResume; zeroing the ids stops onTouch
        // from playing on the released pool.
        soundPool.release();
        limitSound = 0;
        clickSound = 0;
        frame1Bitmap = null;
        frame0Bitmap = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Request codes 0, 2 and 3 are camera requests and 1 is storage; results[0] equal to 0
        // means the permission was granted.
        if ((requestCode == 0 || requestCode == 3 || requestCode == 2) && results.length > 0) {
            if (results[0] == 0) {
                // findCameras runs before cameraPermitted is set true.
                findCameras();
                cameraPermitted = true;
            } else {
                cameraPermitted = false;
                Toast current = toast;
                if (current != null) {
                    current.cancel();
                }
                (toast = Toast.makeText(this,
                        "Camera Permission has been denied.  You can change the granted permissions for this app in the Android settings.",
                        1)).setGravity(17, 0, 0);
                toast.show();
            }
        }
        if (requestCode == 1 && results.length > 0) {
            if (results[0] == 0) {
                storageGranted = true;
                folderReady = true;
                // On API 29 and later the save dialog opens without creating the folder; below 29
                // the folder is created first and the legacy dialog needs it. A grant arriving 12
                // seconds after the save tap clears the flag without opening a dialog.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (saveAfterPermission) {
                        saveAfterPermission = false;
                        if (System.currentTimeMillis() - permissionRequestTime < 10000L) {
                            showSaveDialog();
                        }
                    }
                } else {
                    try {
                        folder.mkdirs();
                    } catch (SecurityException e) {
                        folderReady = false;
                        (toast = Toast.makeText(this, "unable to create/access appmaker directory!", 1))
                                .setGravity(17, 0, 0);
                        toast.show();
                    }
                    if (folderReady && saveAfterPermission) {
                        saveAfterPermission = false;
                        if (System.currentTimeMillis() - permissionRequestTime < 10000L) {
                            showLegacySaveDialog();
                        }
                    }
                }
            } else {
                storageGranted = false;
                Toast current = toast;
                if (current != null) {
                    current.cancel();
                }
                (toast = Toast.makeText(this,
                        " Write to Storage Permission has been denied.  You can change the granted permissions for this app in the Android setttings. ",
                        1)).setGravity(17, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        captureRequested = false;
        saveAvailable = false;
        processing = false;
        saving = false;
        previewRunning = false;
        previewStarted = false;
        pausePressed = false;
        holdPressed = false;
        savePressed = false;
        minusPressed = false;
        plusPressed = false;
        frame1Bitmap = null;
        frame0Bitmap = null;
        firstFrameReady = false;
        secondFrameReady = false;
        referenceLocked = false;
        // strength is taken again from strengthIndex so the gain and the step position agree after
        // a pause.
        strength = STRENGTH_STEPS[strengthIndex];
        (cameraThread = new HandlerThread("cam_h")).start();
        cameraHandler = new Handler(cameraThread.getLooper());
        SettingsStore.load();
        // Both layouts are emptied before re-adding, so views are not added twice across pause and
        // resume.
        rootLayout.removeAllViews();
        cameraLayout.removeAllViews();
        if (hasCamera) {
            cameraLayout.addView(cameraSurface);
        }
        rootLayout.addView(cameraLayout);
        rootLayout.addView(overlayView);
        if (hasCamera) {
            cameraSurface.setZOrderMediaOverlay(false);
        }
        // Media-overlay Z order puts the overlay surface above the camera surface.
        overlayView.setZOrderMediaOverlay(true);
        int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
        if (rotation == 0) {
            displayRotation = 0;
        }
        if (rotation == 1) {
            displayRotation = 90;
        }
        if (rotation == 2) {
            displayRotation = 180;
        }
        if (rotation == 3) {
            displayRotation = 270;
        }
        previewRunning = false;
        // A new starter thread is created only when none is marked running.
        if (hasCamera && cameraPermitted && !cameraStarterRunning) {
            (cameraStarter = new Thread(new CameraTask(this, 15))).start();
        }
        // Before consent is ready the startup task is posted; once it is ready the banner is built
        // if needed and attached, unless the settings or info dialog is open.
        if (!consentReady) {
            uiHandler.post(startupTask);
        } else if (!settingsOpen && !infoOpen) {
            if (!adCreated) {
                createAdView();
            }
            if (adCreated && !adAttached) {
                RelativeLayout layout = adLayout;
                if (layout != null) {
                    rootLayout.addView(layout);
                    adAttached = true;
                }
            }
        }
        settingsTapHandled = false;
        infoTapHandled = false;
        restartPreview = false;
        (soundPool = new SoundPool(50, 3, 0)).load(this, 2131689473, 1);
        clickSound = soundPool.load(this, 2131689472, 1);
        limitSound = soundPool.load(this, 2131689474, 1);
        PreviewSurfaceView view = overlayView;
        view.running = true;
        (view.thread = new Thread(view)).start();
        // Set last, so onTouch ignores taps until setup has finished.
        active = Boolean.TRUE;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (active) {
            event.getPointerCount();
            int actionMasked = event.getActionMasked();
            int actionIndex = event.getActionIndex();
            event.getPointerId(actionIndex);
            if (actionMasked != 0) {
                if (actionMasked != 1) {
                    if (actionMasked != 2) {
                        if (actionMasked == 5) {
                            event.getX(actionIndex);
                            event.getY(actionIndex);
                        }
                    } else {
                        event.getX(actionIndex);
                        event.getY(actionIndex);
                    }
                } else {
                    event.getX(actionIndex);
                    event.getY(actionIndex);
                    event.getEventTime();
                }
            } else {
                float x = event.getX(actionIndex);
                float y = event.getY(actionIndex);
                event.getEventTime();
                System.currentTimeMillis();
                SystemClock.uptimeMillis();
                float barTop = topBarY;
                // Taps inside the toolbar band are checked against the settings box at its left
                // edge and the info box at its right edge.
                if (y >= barTop && y < barTop + toolbarHeight && x >= 0.0F && x < toolbarRight) {
                    float settingsTop = this.settingsY;
                    if (y >= settingsTop && y < settingsTop + this.settingsHeight && x >= 0.0F
                            && x < 0.0F + settingsWidth && !settingsTapHandled && !settingsOpen) {
                        settingsTapHandled = true;
                        settingsOpenTime = System.currentTimeMillis();
                        // The banner is removed while a dialog is open; the dismiss listeners
                        // receive this activity.
                        if (adCreated && adAttached) {
                            rootLayout.removeView(adLayout);
                            adAttached = false;
                        }
                        settingsOpen = true;
                        View dialogView = LayoutInflater.from(this).inflate(2131427442, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setView(dialogView);
                        CheckBox soundBox = (CheckBox) dialogView.findViewById(2131230844);
                        CheckBox vibrateBox = (CheckBox) dialogView.findViewById(2131230846);
                        CheckBox screenOnBox = (CheckBox) dialogView.findViewById(2131230845);
                        Button actionButton = (Button) dialogView.findViewById(2131230737);
                        RadioGroup cameraGroup = (RadioGroup) dialogView.findViewById(2131231107);
                        RadioButton frontButton = (RadioButton) dialogView.findViewById(2131231095);
                        RadioButton backButton = (RadioButton) dialogView.findViewById(2131231094);
                        CheckBox hueBox = (CheckBox) dialogView.findViewById(2131230840);
                        CheckBox saturationBox = (CheckBox) dialogView.findViewById(2131230842);
                        CheckBox lightnessBox = (CheckBox) dialogView.findViewById(2131230841);
                        CheckBox factorsBox = (CheckBox) dialogView.findViewById(2131230838);
                        CheckBox shiftBox = (CheckBox) dialogView.findViewById(2131230839);
                        EditText hueFactorText = (EditText) dialogView.findViewById(2131230901);
                        EditText saturationFactorText = (EditText) dialogView.findViewById(2131230907);
                        EditText lightnessFactorText = (EditText) dialogView.findViewById(2131230904);
                        EditText hueShiftText = (EditText) dialogView.findViewById(2131230900);
                        EditText saturationShiftText = (EditText) dialogView.findViewById(2131230906);
                        EditText lightnessShiftText = (EditText) dialogView.findViewById(2131230903);
                        RadioGroup areaGroup = (RadioGroup) dialogView.findViewById(2131231104);
                        RadioButton area3Button = (RadioButton) dialogView.findViewById(2131231103);
                        RadioButton area2Button = (RadioButton) dialogView.findViewById(2131231101);
                        RadioButton area1Button = (RadioButton) dialogView.findViewById(2131231099);
                        RadioButton area0Button = (RadioButton) dialogView.findViewById(2131231097);
                        RadioGroup modeGroup = (RadioGroup) dialogView.findViewById(2131231105);
                        RadioButton mode0Button = (RadioButton) dialogView.findViewById(2131231100);
                        RadioButton mode1Button = (RadioButton) dialogView.findViewById(2131231102);
                        RadioButton mode2Button = (RadioButton) dialogView.findViewById(2131231098);
                        RadioGroup referenceGroup = (RadioGroup) dialogView.findViewById(2131231106);
                        RadioButton autoButton = (RadioButton) dialogView.findViewById(2131231093);
                        RadioButton manualButton = (RadioButton) dialogView.findViewById(2131231096);
                        Button setReferenceButton = (Button) dialogView.findViewById(2131231142);
                        CheckBox detailsBox = (CheckBox) dialogView.findViewById(2131230843);
                        Button defaultsButton = (Button) dialogView.findViewById(2131230739);
                        Button extraButton = (Button) dialogView.findViewById(2131231112);
                        int status = consentStatus;
                        if (status != 2 && status != 3) {
                            extraButton.setVisibility(4);
                        } else {
                            extraButton.setVisibility(4);
                        }
                        frontButton.setEnabled(hasFrontCamera);
                        backButton.setEnabled(hasBackCamera);
                        if (preferFrontCamera) {
                            frontButton.setChecked(true);
                        } else {
                            backButton.setChecked(true);
                        }
                        soundBox.setChecked(soundEnabled);
                        vibrateBox.setChecked(vibrateOn);
                        screenOnBox.setChecked(keepScreenOn);
                        detailsBox.setChecked(showDetails);
                        hueBox.setChecked(adjustHue);
                        saturationBox.setChecked(adjustSaturation);
                        lightnessBox.setChecked(adjustLightness);
                        factorsBox.setChecked(customHsvEnabled);
                        shiftBox.setChecked(offsetEnabled);
                        // Radio buttons reflect separationLevel 0 to 3 and hueMode 0 to 2; a value
                        // outside those ranges leaves no button in its group checked.
                        if (separationLevel == 0) {
                            area0Button.setChecked(true);
                        }
                        if (separationLevel == 1) {
                            area1Button.setChecked(true);
                        }
                        if (separationLevel == 2) {
                            area2Button.setChecked(true);
                        }
                        if (separationLevel == 3) {
                            area3Button.setChecked(true);
                        }
                        if (hueMode == 0) {
                            mode0Button.setChecked(true);
                        }
                        if (hueMode == 1) {
                            mode1Button.setChecked(true);
                        }
                        if (hueMode == 2) {
                            mode2Button.setChecked(true);
                        }
                        // The set-reference button is enabled only in manual mode; the listener on
                        // the auto radio keeps it in step afterwards.
                        if (useSeparationMode) {
                            autoButton.setChecked(true);
                            setReferenceButton.setEnabled(false);
                        } else {
                            manualButton.setChecked(true);
                            setReferenceButton.setEnabled(true);
                        }
                        hueFactorText.setText(String.valueOf(customHueScale));
                        saturationFactorText.setText(String.valueOf(customSatScale));
                        lightnessFactorText.setText(String.valueOf(customLightScale));
                        hueShiftText.setText(String.valueOf(hueOffset));
                        saturationShiftText.setText(String.valueOf(saturationOffset));
                        lightnessShiftText.setText(String.valueOf(lightnessOffset));
                        // Factor and shift fields are editable only while their checkboxes are
                        // set; EnabledToggle updates them when the boxes change.
                        hueFactorText.setEnabled(customHsvEnabled);
                        saturationFactorText.setEnabled(customHsvEnabled);
                        lightnessFactorText.setEnabled(customHsvEnabled);
                        hueShiftText.setEnabled(offsetEnabled);
                        saturationShiftText.setEnabled(offsetEnabled);
                        lightnessShiftText.setEnabled(offsetEnabled);
                        // With sounds off, view click sounds are muted on the dialog widgets as
                        // well, and on the Done button once the dialog is shown.
                        if (!soundEnabled) {
                            soundBox.setSoundEffectsEnabled(false);
                            vibrateBox.setSoundEffectsEnabled(false);
                            screenOnBox.setSoundEffectsEnabled(false);
                            actionButton.setSoundEffectsEnabled(false);
                            frontButton.setSoundEffectsEnabled(false);
                            backButton.setSoundEffectsEnabled(false);
                            hueBox.setSoundEffectsEnabled(false);
                            saturationBox.setSoundEffectsEnabled(false);
                            lightnessBox.setSoundEffectsEnabled(false);
                            factorsBox.setSoundEffectsEnabled(false);
                            shiftBox.setSoundEffectsEnabled(false);
                            hueFactorText.setSoundEffectsEnabled(false);
                            saturationFactorText.setSoundEffectsEnabled(false);
                            lightnessFactorText.setSoundEffectsEnabled(false);
                            hueShiftText.setSoundEffectsEnabled(false);
                            saturationShiftText.setSoundEffectsEnabled(false);
                            lightnessShiftText.setSoundEffectsEnabled(false);
                            area0Button.setSoundEffectsEnabled(false);
                            area1Button.setSoundEffectsEnabled(false);
                            area2Button.setSoundEffectsEnabled(false);
                            area3Button.setSoundEffectsEnabled(false);
                            mode0Button.setSoundEffectsEnabled(false);
                            mode1Button.setSoundEffectsEnabled(false);
                            mode2Button.setSoundEffectsEnabled(false);
                            autoButton.setSoundEffectsEnabled(false);
                            manualButton.setSoundEffectsEnabled(false);
                            setReferenceButton.setSoundEffectsEnabled(false);
                            detailsBox.setSoundEffectsEnabled(false);
                            defaultsButton.setSoundEffectsEnabled(false);
                            extraButton.setSoundEffectsEnabled(false);
                        }
                        // SettingsDoneListener receives the widgets so it can read them when Done
                        // is pressed.
                        builder.setPositiveButton("Done",
                                new SettingsDoneListener(this, soundBox, vibrateBox, screenOnBox, detailsBox,
                                        frontButton, backButton, hueBox, saturationBox, lightnessBox, factorsBox,
                                        shiftBox, area0Button, area1Button, area2Button, area3Button, mode0Button,
                                        mode1Button, mode2Button, autoButton, manualButton, hueFactorText,
                                        saturationFactorText, lightnessFactorText, hueShiftText, saturationShiftText,
                                        lightnessShiftText));
                        AlertDialog dialog = builder.create();
                        dialog.setVolumeControlStream(3);
                        dialog.setOnDismissListener(new DismissListener(this, 1));
                        dialog.show();
                        if (!soundEnabled) {
                            dialog.getButton(-1).setSoundEffectsEnabled(false);
                        }
                        // Window attributes are applied after show, sizing the dialog to 95
                        // percent of the screen in each direction and centring it with gravity 17.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(dialog.getWindow().getAttributes());
                        params.width = (int) (screenWidth * 0.95F);
                        params.height = (int) (screenHeight * 0.95F);
                        params.x = 0;
                        params.y = 0;
                        params.gravity = 17;
                        dialog.getWindow().setAttributes(params);
                        screenOnBox.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
                        soundBox.setOnCheckedChangeListener(new SoundEffectsToggle(soundBox, vibrateBox, screenOnBox,
                                actionButton, frontButton, backButton, hueBox, saturationBox, lightnessBox, factorsBox,
                                shiftBox, hueFactorText, saturationFactorText, lightnessFactorText, hueShiftText,
                                saturationShiftText, lightnessShiftText, area0Button, area1Button, area2Button,
                                area3Button, mode0Button, mode1Button, mode2Button, autoButton, manualButton,
                                setReferenceButton, detailsBox, defaultsButton, extraButton));
                        factorsBox.setOnCheckedChangeListener(new EnabledToggle(hueFactorText, saturationFactorText,
                                lightnessFactorText, 0));
                        shiftBox.setOnCheckedChangeListener(new EnabledToggle(hueShiftText, saturationShiftText,
                                lightnessShiftText, 1));
                        autoButton.setOnCheckedChangeListener(new CheckedChangeListener(setReferenceButton, 1));
                        extraButton.setOnClickListener(new NoOpClickListener());
                        defaultsButton.setOnClickListener(new SettingsSyncClick(this, soundBox, vibrateBox,
                                screenOnBox, hueBox, saturationBox, lightnessBox, factorsBox, shiftBox, hueFactorText,
                                saturationFactorText, lightnessFactorText, hueShiftText, saturationShiftText,
                                lightnessShiftText, area0Button, area1Button, area2Button, area3Button, mode0Button,
                                mode1Button, mode2Button, autoButton, setReferenceButton, manualButton));
                        actionButton.setOnClickListener(new CameraOrHslClick(this, 0));
                        setReferenceButton.setOnClickListener(new CameraOrHslClick(this, 1));
                        // Click feedback: a sound at half volume and double rate, and a 50 ms
                        // vibration when vibration is enabled and the device has a vibrator.
                        if (MainActivity.clickSound != 0 && soundEnabled) {
                            soundPool.play(MainActivity.clickSound, 0.5F, 0.5F, 0, 0, 2.0F);
                        }
                        if (hasVibrator && vibrateOn) {
                            vibrator.vibrate(50);
                        }
                    }
                    float infoTop = this.infoY;
                    if (y >= infoTop && y < infoTop + infoHeight) {
                        float infoLeft = this.infoX;
                        if (x >= infoLeft && x < infoLeft + infoWidth && !infoTapHandled && !this.infoOpen) {
                            infoTapHandled = true;
                            infoOpenTime = System.currentTimeMillis();
                            if (adCreated && adAttached) {
                                rootLayout.removeView(adLayout);
                                adAttached = false;
                            }
                            this.infoOpen = true;
                            // Info dialog with two tap links and a local HTML guide shown in a
                            // WebView inside a ScrollView.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            ScrollView scrollView = new ScrollView(this);
                            LinearLayout layout = new LinearLayout(this);
                            TextView titleView = new TextView(this);
                            TextView guideView = new TextView(this);
                            layout.setOrientation(1);
                            LinearLayout headerLayout = new LinearLayout(this);
                            headerLayout.setOrientation(0);
                            titleView.setText("Info");
                            titleView.setTextSize(20.0F);
                            titleView.setPadding(4, 0, 4, 2);
                            headerLayout.addView(titleView);
                            TextView moreAppsView = new TextView(this);
                            moreAppsView.setText("    Tap here for more apps from Appmaker");
                            moreAppsView.setTextColor(Color.rgb(30, 170, 250));
                            moreAppsView.setTextSize(12.0F);
                            moreAppsView.setPadding(4, 0, 4, 8);
                            headerLayout.addView(moreAppsView);
                            moreAppsView.setOnClickListener(new TapLinkListener(this, moreAppsView, 0));
                            layout.addView(headerLayout);
                            TextView privacyView = new TextView(this);
                            privacyView.setText("Tap here for Privacy Policy");
                            privacyView.setTextColor(Color.rgb(30, 170, 250));
                            privacyView.setTextSize(12.0F);
                            privacyView.setPadding(4, 25, 4, 15);
                            privacyView.setOnClickListener(new TapLinkListener(this, privacyView, 1));
                            layout.addView(privacyView);
                            guideView.setText("A brief guide to this app follows:");
                            guideView.setTextSize(12.0F);
                            guideView.setPadding(4, 8, 4, 8);
                            WebView webView = new WebView(this);
                            layout.addView(webView);
                            scrollView.addView(layout);
                            webView.loadUrl("file:///android_asset/index_color_sep_enhancer.html");
                            builder.setView(scrollView);
                            Dialog dialog = builder.create();
                            dialog.setOnDismissListener(new DismissListener(this, 0));
                            dialog.show();
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(dialog.getWindow().getAttributes());
                            params.width = (int) (screenWidth * 0.95F);
                            params.height = (int) (screenHeight * 0.95F);
                            params.x = 0;
                            params.y = 0;
                            params.gravity = 17;
                            dialog.getWindow().setAttributes(params);
                            int sound = MainActivity.clickSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                            }
                            if (hasVibrator && vibrateOn) {
                                vibrator.vibrate(50);
                            }
                        }
                    }
                }
                float pauseTop = this.pauseY;
                if (y >= pauseTop && y < pauseTop + pauseHeight) {
                    float pauseLeft = this.pauseX;
                    if (x >= pauseLeft && x < pauseLeft + pauseWidth) {
                        // XOR flips the pause flag on each tap; pausePressed and pauseTapTime
                        // record the press.
                        previewPaused ^= true;
                        pausePressed = true;
                        pauseTapTime = System.currentTimeMillis();
                        int sound = MainActivity.clickSound;
                        if (sound != 0 && soundEnabled) {
                            soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                        }
                        if (hasVibrator && vibrateOn) {
                            vibrator.vibrate(50);
                        }
                    }
                }
                float holdTop = this.holdY;
                if (y >= holdTop && y < holdTop + holdHeight) {
                    float holdLeft = this.holdX;
                    if (x >= holdLeft && x < holdLeft + holdWidth) {
                        // Flips the reference lock, so automatic mode either keeps the current
                        // reference or resumes averaging the frame centre.
                        referenceLocked ^= true;
                        holdPressed = true;
                        holdTapTime = System.currentTimeMillis();
                        int sound = MainActivity.clickSound;
                        if (sound != 0 && soundEnabled) {
                            soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                        }
                        if (hasVibrator && vibrateOn) {
                            vibrator.vibrate(50);
                        }
                    }
                }
                float saveTop = this.saveY;
                if (y >= saveTop && y < saveTop + saveHeight) {
                    float saveLeft = saveX;
                    // Saving needs saveAvailable and no save in progress; a saver thread is
                    // started if none is running.
                    if (x >= saveLeft && x < saveLeft + saveWidth && saveAvailable && !saving) {
                        if (!saverRunning) {
                            (saverThread = new Thread(new CameraTask(this, 3))).start();
                        }
                        int sdk = Build.VERSION.SDK_INT;
                        File dir = folder;
                        // API 30 and above skip the runtime storage permission and create the
                        // folder directly. Below 30 the permission is checked only while storage
                        // or the folder is not yet ready, and a missing grant sends request code 1
                        // and defers the dialog through saveAfterPermission.
                        if (sdk >= 30) {
                            storageGranted = true;
                            folderReady = true;
                            try {
                                dir.mkdirs();
                            } catch (SecurityException e) {
                                folderReady = false;
                                runOnUiThread(new CameraTask(this, 0));
                            }
                        } else if (!storageGranted || !folderReady) {
                            storageGranted = false;
                            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                folderReady = false;
                                saveAfterPermission = true;
                                permissionRequestTime = System.currentTimeMillis();
                                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                            } else {
                                storageGranted = true;
                                folderReady = true;
                                try {
                                    dir.mkdirs();
                                } catch (SecurityException e) {
                                    folderReady = false;
                                    Toast current = toast;
                                    if (current != null) {
                                        current.cancel();
                                    }
                                    (toast = Toast.makeText(this, " unable to create/access appmaker directory! ", 1))
                                            .setGravity(17, 0, 0);
                                    toast.show();
                                }
                            }
                        }
                        // With storage granted, API 29 and later open showSaveDialog; older
                        // versions create the folder again and show the legacy dialog only if that
                        // succeeded.
                        if (storageGranted) {
                            savePressed = true;
                            saveTapTime = System.currentTimeMillis();
                            int sound = MainActivity.clickSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                            }
                            if (hasVibrator && vibrateOn) {
                                vibrator.vibrate(50);
                            }
                            if (Build.VERSION.SDK_INT >= 29) {
                                showSaveDialog();
                            } else {
                                folderReady = true;
                                try {
                                    dir.mkdirs();
                                } catch (SecurityException e) {
                                    folderReady = false;
                                    runOnUiThread(new CameraTask(this, 1));
                                }
                                if (folderReady) {
                                    showLegacySaveDialog();
                                }
                            }
                        }
                    }
                }
                float minusTop = this.minusY;
                float[] steps = MainActivity.STRENGTH_STEPS;
                if (y >= minusTop && y < minusTop + this.minusHeight) {
                    float minusLeft = this.minusX;
                    if (x >= minusLeft && x < minusLeft + minusWidth) {
                        // At index 0 the limit sound plays at 0.15 volume and normal rate and
                        // strength stays; otherwise the index drops, for example from 14 (3.0) to
                        // 13 (2.0).
                        if (strengthIndex <= 0) {
                            int sound = MainActivity.limitSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.15F, 0.15F, 0, 0, 1.0F);
                            }
                        } else {
                            minusPressed = true;
                            minusTapTime = System.currentTimeMillis();
                            int sound = MainActivity.clickSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                            }
                            if (hasVibrator && vibrateOn) {
                                vibrator.vibrate(50);
                            }
                            strength = steps[--strengthIndex];
                        }
                    }
                }
                float plusTop = plusY;
                if (y >= plusTop && y < plusTop + plusHeight) {
                    float plusLeft = this.plusX;
                    if (x >= plusLeft && x < plusLeft + plusWidth) {
                        // Index 28 is the last entry of STRENGTH_STEPS (100.0), so taps there play
                        // the limit sound instead of stepping.
                        if (strengthIndex >= 28) {
                            int sound = MainActivity.limitSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.15F, 0.15F, 0, 0, 1.0F);
                            }
                        } else {
                            plusPressed = true;
                            plusTapTime = System.currentTimeMillis();
                            int sound = MainActivity.clickSound;
                            if (sound != 0 && soundEnabled) {
                                soundPool.play(sound, 0.5F, 0.5F, 0, 0, 2.0F);
                            }
                            if (hasVibrator && vibrateOn) {
                                vibrator.vibrate(50);
                            }
                            strength = steps[++strengthIndex];
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Starts an asynchronous consent update: the params mark the user as under the age of consent,
     * the info object's updating flag is set under its lock, and the task runs on the component's
     * executor with ConsentReadyCallback, which holds this activity, and ConsentFailureCallback.
     */
    public final void requestConsent() {
        ConsentParams paramsBuilder = new ConsentParams(0);
        paramsBuilder.underAgeOfConsent = true;
        ConsentParams params = new ConsentParams(paramsBuilder);
        ConsentInfo info = (ConsentInfo) ((ConsentInfoProvider) ConsentComponent.getInstance(this).infoProvider).get();
        consentInfo = info;
        ConsentReadyCallback onReady = new ConsentReadyCallback(this);
        ConsentFailureCallback onFailure = new ConsentFailureCallback();
        synchronized (info.lock) {
            info.updating = true;
        }
        ConsentComponent component = info.component;
        ConsentUpdateTask task = new ConsentUpdateTask(component, this, params, onReady, onFailure);
        ((BackgroundExecutor) component.executor).execute(task);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cameraOpen) {
            restartPreview = true;
        } else if (sessionReady) {
            restartPreview = true;
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {}
}
