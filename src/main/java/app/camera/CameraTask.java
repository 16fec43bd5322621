/*
 * Runs one of many jobs for the main activity, chosen by the integer action code given at
 * construction. Some codes are short jobs that show toasts, attach the ad view, load icons or
 * apply the camera surface layout. Codes 3 and 15 are polling loops that spin until a flag is
 * cleared elsewhere, and they post new CameraTask instances through runOnUiThread to report save
 * results or apply the computed layout. Code 2 is a consent startup step that reschedules the
 * activity's startupTask or followUpTask through its uiHandler. All state lives in fields of the
 * activity and static fields of MainActivity, and in this class only the consent controller and
 * settings holder are touched under locks.
 */
package app.camera;

import settings.SettingsHolder;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralvalor.colorseparationenhancer.MainActivity;
import com.ralvalor.colorseparationenhancer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import adconfig.ConfigBuilder;
import adconfig.ConsentConfig;
import consent.ConsentController;

/**
 * Holds no state apart from its two final fields, so a fresh instance is created for each job, as
 * the result reports posted below do.
 */
public final class CameraTask implements Runnable {
    /**
     * Activity whose fields every branch reads and writes; the task keeps nothing of its own.
     */
    public final MainActivity activity;
    /**
     * Selects the branch in run: 0 to 2 are startup steps, 3 the save loop, 4 the ad view, 5 to 13
     * save result toasts, 14 icon loading, 15 the camera loop, and any other value, 16 as posted
     * by the camera loop, applies the preview surface layout.
     */
    public final int action;

    public CameraTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * Cases 3 and 15 do not return until their running flag is cleared, so they need a thread of
     * their own; on the UI thread they would block it.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0:
                // Shown with default gravity; case 1 shows the same text centred.
                activity.toast = Toast.makeText(activity.getApplicationContext(), "unable to create/access acmeapps directory!", Toast.LENGTH_LONG);
                activity.toast.show();
                break;
            case 1:
                activity.toast = Toast.makeText(activity.getApplicationContext(), "unable to create/access acmeapps directory!", Toast.LENGTH_LONG);
                activity.toast.setGravity(Gravity.CENTER, 0, 0);
                activity.toast.show();
                break;
            case 2:
                // The flag is cleared before requestConsent, so a later pass through this case
                // skips the request and goes on to the readiness check 2500 ms later.
                if (MainActivity.consentChecked) {
                    MainActivity.consentChecked = false;
                    activity.requestConsent();
                    activity.uiHandler.postDelayed(activity.startupTask, 2500);
                    return;
                }
                // When the consent info is ready, the status is recorded, the consent
                // configuration is rebuilt, ads are enabled and the follow-up task runs after 20
                // ms; otherwise the status is still recorded and startupTask is retried.
                if (activity.consentInfo.isReady()) {
                    MainActivity.consentReady = true;
                    final ConsentController controller = activity.consentInfo;
                    final boolean ready;
                    // The ready flag is read under the controller's own lock so this thread sees
                    // the value written by whichever thread updated it.
                    synchronized (controller.lock) {
                        ready = controller.ready;
                    }
                    // Until the controller itself is ready the stored preference is not read and
                    // the status is 0, the same value getInt returns when no consent_status key
                    // exists.
                    if (!ready)
                        MainActivity.consentStatus = 0;
                    else
                        MainActivity.consentStatus = controller.store.prefs.getInt("consent_status", 0);
                    final ConsentConfig oldConfig = SettingsHolder.getInstance().config;
                    // copy the current configuration into a builder, then override two values
                    final ConfigBuilder configBuilder = new ConfigBuilder(0, false);
                    configBuilder.setDebugLevel(oldConfig.debugLevel);
                    configBuilder.setPublisher(oldConfig.publisher);
                    // The builder's vendor list is cleared and refilled from the old config so the
                    // new config carries the same vendors; a null old list leaves it empty.
                    final ArrayList vendors = (ArrayList) configBuilder.vendors;
                    vendors.clear();
                    final ArrayList oldVendors = oldConfig.vendors;
                    if (oldVendors != null) {
                        vendors.addAll(oldVendors);
                    }
                    // These calls run after the copy, so they replace the copied publisher and
                    // debug level; tagForChild comes from the builder as constructed, not from the
                    // old config.
                    configBuilder.setPublisher("G");
                    configBuilder.setDebugLevel(1);
                    // A new ConsentConfig is built instead of changing the old one and swapped in
                    // whole under the holder's lock, so readers taking that lock see either the
                    // old or the new config, never a mix.
                    final ConsentConfig newConfig = new ConsentConfig(configBuilder.debugLevel, (String) configBuilder.publisher, (ArrayList) configBuilder.vendors, configBuilder.tagForChild);
                    final SettingsHolder instance = SettingsHolder.getInstance();
                    synchronized (instance.lock) {
                        instance.config = newConfig;
                    }
                    MainActivity.adsEnabled = true;
                    activity.uiHandler.postDelayed(activity.followUpTask, 20L);
                    return;
                } else {
                    final ConsentController controller = activity.consentInfo;
                    final boolean ready;
                    synchronized (controller.lock) {
                        ready = controller.ready;
                    }
                    if (!ready)
                        MainActivity.consentStatus = 0;
                    else
                        MainActivity.consentStatus = controller.store.prefs.getInt("consent_status", 0);
                    // Not ready yet: poll again after 250 ms, a shorter wait than the 2500 ms used
                    // after a consent request.
                    activity.uiHandler.postDelayed(activity.startupTask, 250);
                }
                break;

            case 3:
                // Set before the loop, so it keeps running until other code sets saverRunning to
                // false; each pass checks for a pending save and then sleeps 2 ms.
                MainActivity.saverRunning = true;
                while (MainActivity.saverRunning) {
                    // saving acts as a one-slot request flag; it is cleared only after the attempt
                    // below ends, whatever the outcome, so each request gets a single attempt.
                    if (activity.saving) {
                        // From API 29 the image goes through MediaStore with a relative path;
                        // older releases write straight to a File inside activity.folder.
                        if (Build.VERSION.SDK_INT >= 29) {
                            final Context applicationContext = activity.getApplicationContext();
                            // processing stays true for the whole attempt, error paths included,
                            // and is reset after it.
                            activity.processing = true;
                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                final ContentValues contentValues = new ContentValues();
                                // The relative path is the Documents directory directly followed
                                // by folderPath with no separator added here, so any separator
                                // must already be part of folderPath.
                                contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, activity.savedPath);
                                contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
                                contentValues.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + activity.folderPath);
                                // insert returns null when the provider could not create the
                                // entry; that case is reported with code 5 and nothing is written.
                                final Uri uri = applicationContext.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                                if (uri == null) {
                                    activity.runOnUiThread(new CameraTask(activity, 5));
                                } else {
                                    try {
                                        OutputStream openOutputStream = applicationContext.getContentResolver().openOutputStream(uri);
                                        // frameSlot selects which of the two frame bitmaps is
                                        // saved; 85 is the JPEG quality on a 0 to 100 scale.
                                        if (MainActivity.frameSlot == 0) {
                                            activity.frame0Bitmap.compress(Bitmap.CompressFormat.JPEG, 85, openOutputStream);
                                        } else {
                                            activity.frame1Bitmap.compress(Bitmap.CompressFormat.JPEG, 85, openOutputStream);
                                        }
                                        openOutputStream.flush();
                                        openOutputStream.close();
                                        // Results go through runOnUiThread because a toast needs a
                                        // thread with a Looper; codes 5 to 9 are this MediaStore
                                        // path's messages.
                                        activity.runOnUiThread(new CameraTask(activity, 8));
                                    } catch (FileNotFoundException e) {
                                        activity.runOnUiThread(new CameraTask(activity, 6));
                                    } catch (IOException e) {
                                        activity.runOnUiThread(new CameraTask(activity, 7));
                                    }
                                }
                            } else {
                                activity.runOnUiThread(new CameraTask(activity, 9));
                            }
                            activity.processing = false;
                            // imageCounter advances after every attempt, including failed ones and
                            // an unmounted disk.
                            MainActivity.imageCounter++;
                        } else {
                            activity.processing = true;
                            String state = Environment.getExternalStorageState();
                            if (Environment.MEDIA_MOUNTED.equals(state)) {
                                try {
                                    // fileName is resolved inside activity.folder;
                                    // FileOutputStream throws FileNotFoundException when the file
                                    // cannot be created or opened, reported as code 10.
                                    final File file = new File(activity.folder, activity.fileName);
                                    final FileOutputStream fileOutputStream = new FileOutputStream(file);
                                    if (MainActivity.frameSlot == 0) {
                                        activity.frame0Bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                                    } else {
                                        activity.frame1Bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
                                    }
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    // Codes 10 to 13 are the legacy path's messages; its error
                                    // toasts sit at the top of the screen instead of the centre.
                                    activity.runOnUiThread(new CameraTask(activity, 12));
                                } catch (FileNotFoundException e) {
                                    activity.runOnUiThread(new CameraTask(activity, 10));
                                } catch (IOException e) {
                                    activity.runOnUiThread(new CameraTask(activity, 11));
                                }
                            } else {
                                activity.runOnUiThread(new CameraTask(activity, 13));
                            }
                            activity.processing = false;
                            MainActivity.imageCounter++;
                        }
                        activity.saving = false;
                    }
                    try {
                        // The 2 ms sleep keeps the idle poll from spinning the CPU; an interrupt
                        // is only printed and the loop carries on, so interrupting the thread does
                        // not stop it.
                        Thread.sleep(2L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 4:
                // The ad is only created or attached while neither the settings nor the info
                // screen is open.
                if (!activity.settingsOpen && !activity.infoOpen) {
                    if (!MainActivity.adCreated)
                        activity.createAdView();
                    // adCreated is read again because createAdView may have set it; if creation
                    // did not succeed the layout stays detached and a later run can try again.
                    if (MainActivity.adCreated) {
                        // adAttached keeps the same layout from being added twice, which Android
                        // rejects for a view that already has a parent.
                        if (!MainActivity.adAttached && MainActivity.adLayout != null) {
                            MainActivity.rootLayout.addView(MainActivity.adLayout);
                            MainActivity.adAttached = true;
                        }
                    }
                }
                break;
            case 5: {
                // Toast duration 1 is LENGTH_LONG and 0 is LENGTH_SHORT, so errors stay up longer
                // than the success messages.
                final Toast toast = Toast.makeText(this.activity, "ERROR: failed to create file", 1);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 6: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: File not found", 1);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 7: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: IO Exception", 1);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 8: {
                final Toast toast = Toast.makeText(this.activity, "Image File saved ok", 0);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 9: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: disk not found", 1);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 10: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: File not found", 1);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
                break;
            }
            case 11: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: IO Exception", 1);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
                break;
            }
            case 12: {
                final Toast toast = Toast.makeText(this.activity, "File saved ok", 0);
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
                break;
            }
            case 13: {
                final Toast toast = Toast.makeText(this.activity, "ERROR: disk not found", 1);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
                break;
            }
            case 14: {
                final MainActivity mainActivity = this.activity;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                options.inSampleSize = 1;
                options.inTargetDensity = 320;
                // drawable resource ids
                mainActivity.settingsIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_settings), (int) mainActivity.settingsWidth, (int) mainActivity.settingsHeight, true);
                mainActivity.infoIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_info), (int) mainActivity.infoWidth, (int) mainActivity.infoHeight, true);
                mainActivity.pauseIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_pause), (int) mainActivity.pauseWidth, (int) mainActivity.pauseHeight, true);
                mainActivity.holdIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_hold), (int) mainActivity.holdWidth, (int) mainActivity.holdHeight, true);
                // The held icon uses the hold icon's size so both states of that button draw at
                // the same size.
                mainActivity.heldIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_held), (int) mainActivity.holdWidth, (int) mainActivity.holdHeight, true);
                mainActivity.saveIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_save), (int) mainActivity.saveWidth, (int) mainActivity.saveHeight, true);
                mainActivity.minusIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_minus), (int) mainActivity.minusWidth, (int) mainActivity.minusHeight, true);
                mainActivity.plusIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.ic_plus), (int) mainActivity.plusWidth, (int) mainActivity.plusHeight, true);
                // started is set only after all eight icons exist, so code that checks it can draw
                // them.
                mainActivity.started = Boolean.TRUE;
                break;
            }
            case 15:
                // Runs until cameraStarterRunning is cleared elsewhere; while the camera is closed
                // it tries to open it, and while open it serves capture, close, restart and switch
                // requests.
                activity.cameraStarterRunning = true;
                while (activity.cameraStarterRunning) {
                    if (!activity.cameraOpen) {
                        // An open attempt needs the camera not closing, the surface available, no
                        // attempt in progress (resumed false) and more than 1000 ms since
                        // lastUpdateTime, which is reset after each attempt, so attempts are at
                        // least a second apart.
                        if (!activity.closingCamera && activity.surfaceAvailable && !activity.resumed
                                && System.currentTimeMillis() - activity.lastUpdateTime > 1000L) {
                            if (activity.cameraFound) {
                                // resumed is set before the attempt so later passes do not start a
                                // second one; each failure path below resets it to allow a retry.
                                activity.resumed = true;
                                try {
                                    final StreamConfigurationMap scalerStreamConfigurationMap = activity.cameraManager.getCameraCharacteristics(activity.activeCameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                                    // Back camera: sensor orientation minus display rotation;
                                    // front camera: the negated sensor orientation minus display
                                    // rotation. Example: front sensor 270 with display 0 gives
                                    // -270, which the loop below turns into 90.
                                    activity.rotationDegrees = activity.sensorOrientation - activity.displayRotation;
                                    if (activity.useFrontCamera) {
                                        activity.rotationDegrees = -activity.sensorOrientation - activity.displayRotation;
                                    }
                                    // Adds 360 until the value is non-negative, so any negative
                                    // start ends in 0 to 359; a start of 360 or more is left as it
                                    // is.
                                    while (true) {
                                        final int degrees = activity.rotationDegrees;
                                        if (degrees >= 0) {
                                            break;
                                        }
                                        activity.rotationDegrees += 360;
                                    }
                                    MainActivity.sizesSwapped = false;
                                    final int rotation = activity.rotationDegrees;
                                    // At 90 or 270 degrees, sensor width and height are swapped
                                    // against the screen. sizesSwapped records that swap for the
                                    // size matching and the fit below.
                                    if (rotation == 90 || rotation == 270) {
                                        MainActivity.sizesSwapped = true;
                                    }
                                    // Screen size is truncated to int so it can be compared
                                    // exactly with the integer output sizes.
                                    final int screenW = (int) MainActivity.screenWidth;
                                    final int screenH = (int) MainActivity.screenHeight;
                                    final float screenRatio = (float) screenH / screenW;
                                    final Size[] outputSizes = scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture.class);
                                    // 320x240 remains the preview size when the map offers no
                                    // SurfaceTexture sizes.
                                    activity.previewSize = new Size(320, 240);
                                    // At most 100 tied candidates are kept; further ties are
                                    // dropped by the count check below.
                                    final int[] candidateIndices = new int[100];
                                    final int[] candidateHeights = new int[100];
                                    // pick the size equal to the screen, else among the closest aspect ratios the nearest height
                                    if (outputSizes != null && outputSizes.length > 0) {
                                        // Starting bestDiff at 100 makes the first size the first
                                        // candidate unless its ratio differs from the screen's by
                                        // 100 or more.
                                        float bestDiff = 100.0f;
                                        int bestIndex = 0;
                                        boolean exactMatch = false;
                                        int candidateCount = 0;
                                        for (int i = 0; i < outputSizes.length; ++i) {
                                            // After an exact match the remaining sizes are skipped
                                            // so bestIndex keeps that match.
                                            if (exactMatch) {
                                                continue;
                                            }
                                            int width;
                                            int height;
                                            if (!MainActivity.sizesSwapped) {
                                                width = outputSizes[i].getWidth();
                                                height = outputSizes[i].getHeight();
                                            } else {
                                                width = outputSizes[i].getHeight();
                                                height = outputSizes[i].getWidth();
                                            }
                                            // Height over width in screen orientation, the same
                                            // form as screenRatio.
                                            final float ratio = (float) height / width;
                                            if (width == screenW && height == screenH) {
                                                bestIndex = i;
                                                exactMatch = true;
                                            } else {
                                                final float diff = Math.abs(screenRatio - ratio);
                                                // A strictly smaller difference restarts the
                                                // candidate list with this size; an equal one is
                                                // appended. Example: screen 1080x1920 at rotation
                                                // 90, sizes 1280x720 and 1600x900 become 720x1280
                                                // and 900x1600, both 16/9, and tie.
                                                if (diff < bestDiff) {
                                                    candidateIndices[0] = i;
                                                    candidateHeights[0] = height;
                                                    bestDiff = diff;
                                                    candidateCount = 1;
                                                } else if (diff == bestDiff && candidateCount < 100) {
                                                    candidateIndices[candidateCount] = i;
                                                    candidateHeights[candidateCount] = height;
                                                    ++candidateCount;
                                                }
                                            }
                                        }
                                        // Among tied candidates the height nearest the screen
                                        // height wins, the earlier one on equal distance. In the
                                        // example 1920 minus 1280 is 640 and minus 1600 is 320, so
                                        // 1600x900 is chosen. With no candidates the count is 0
                                        // and index 0 is used.
                                        if (!exactMatch) {
                                            int bestHeightDiff = Math.abs(screenH - candidateHeights[0]);
                                            bestIndex = candidateIndices[0];
                                            for (int j = 1; j < candidateCount; ++j) {
                                                final int heightDiff = Math.abs(screenH - candidateHeights[j]);
                                                if (heightDiff < bestHeightDiff) {
                                                    bestIndex = candidateIndices[j];
                                                    bestHeightDiff = heightDiff;
                                                }
                                            }
                                        }
                                        // previewSize keeps sensor orientation with width and
                                        // height unswapped; the swap is applied only when fitting
                                        // it to the screen below.
                                        activity.previewSize = scalerStreamConfigurationMap.getOutputSizes(SurfaceTexture.class)[bestIndex];
                                    }
                                    // A null size leaves the camera closed and clears resumed so a
                                    // later pass retries.
                                    if (activity.previewSize == null) {
                                        activity.resumed = false;
                                    } else {
                                        int previewWidth;
                                        int previewHeight;
                                        if (MainActivity.sizesSwapped) {
                                            previewWidth = activity.previewSize.getHeight();
                                            previewHeight = activity.previewSize.getWidth();
                                        } else {
                                            previewWidth = activity.previewSize.getWidth();
                                            previewHeight = activity.previewSize.getHeight();
                                        }
                                        // The preview must cover the area of width
                                        // activity.previewWidth and height activity.previewHeight
                                        // starting at topRowBottom: a taller ratio fills the width
                                        // and crops top and bottom equally, otherwise it fills the
                                        // height and crops left and right equally.
                                        final float previewRatio = (float) previewHeight / previewWidth;
                                        final float lowerRowHeight = activity.previewHeight;
                                        final float topRowRight = activity.previewWidth;
                                        // Example: area 1080 wide and 1440 high, topRowBottom 200,
                                        // preview ratio 16/9. Since 1.78 exceeds 1.33, the surface
                                        // is 1080x1920 with top 200 minus 240, which is -40, and
                                        // bottom 1880.
                                        if (previewRatio > lowerRowHeight / topRowRight) {
                                            activity.surfaceWidth = topRowRight;
                                            activity.surfaceHeight = previewRatio * topRowRight;
                                            activity.surfaceLeft = 0.0f;
                                            activity.surfaceTop = activity.topRowBottom - (activity.surfaceHeight - lowerRowHeight) * 0.5f;
                                            activity.surfaceBottom = activity.surfaceTop + activity.surfaceHeight;
                                        } else {
                                            activity.surfaceHeight = lowerRowHeight;
                                            activity.surfaceWidth = lowerRowHeight / previewRatio;
                                            activity.surfaceTop = activity.topRowBottom;
                                            activity.surfaceLeft = 0.0f - (activity.surfaceWidth - topRowRight) * 0.5f;
                                            activity.surfaceBottom = activity.surfaceTop + lowerRowHeight;
                                        }
                                        final float top = activity.surfaceTop;
                                        float scale = 1.0f;
                                        boolean scaled = false;
                                        // A surface running off the top or bottom of the screen is
                                        // shrunk so the larger overflow, doubled, fits the screen
                                        // height; otherwise a negative left shrinks it to remove
                                        // the side overflow. Continuing with screen height 1920:
                                        // overflow 40 gives scale 1920/2000 = 0.96.
                                        if (top < 0.0f || activity.surfaceBottom > MainActivity.screenHeight) {
                                            float overflow = 0.0f - top;
                                            final float bottomOverflow = activity.surfaceBottom - MainActivity.screenHeight;
                                            if (bottomOverflow > overflow) {
                                                overflow = bottomOverflow;
                                            }
                                            scale = 1.0f / ((overflow * 2.0f + MainActivity.screenHeight) / MainActivity.screenHeight);
                                            scaled = true;
                                        } else if (activity.surfaceLeft < 0.0f) {
                                            // Example: a 4:3 preview in a 1080x1920 area from top
                                            // 0 gives a 1440 wide surface at left -180, so scale
                                            // is 1080/1440 = 0.75 and the surface ends exactly
                                            // 1080 wide at left 0.
                                            scale = 1.0f / (((0.0f - activity.surfaceLeft) * 2.0f + topRowRight) / topRowRight);
                                            scaled = true;
                                        }
                                        // When scaled, the surface shrinks about its own centre
                                        // and the drawing area shrinks by the same factor about
                                        // the area's centre, keeping both aligned. In the 0.96
                                        // example the surface becomes 1036.8x1843.2 centred at
                                        // 920, with drawLeft 21.6 and drawTop 228.8.
                                        if (scaled) {
                                            final float oldLeft = activity.surfaceLeft;
                                            final float oldWidth = activity.surfaceWidth;
                                            final float oldHeight = activity.surfaceHeight;
                                            final float centerY = oldHeight * 0.5f + top;
                                            activity.surfaceWidth = oldWidth * scale;
                                            activity.surfaceHeight = oldHeight * scale;
                                            final float halfHeight = activity.surfaceHeight * 0.5f;
                                            activity.surfaceTop = centerY - halfHeight;
                                            activity.surfaceBottom = halfHeight + centerY;
                                            activity.surfaceLeft = oldWidth * 0.5f + oldLeft - activity.surfaceWidth * 0.5f;
                                            final float areaCenterY = lowerRowHeight * 0.5f + activity.topRowBottom;
                                            activity.viewWidth = topRowRight * scale;
                                            activity.viewHeight = lowerRowHeight * scale;
                                            activity.drawTop = areaCenterY - activity.viewHeight * 0.5f;
                                            activity.drawLeft = topRowRight * 0.5f + 0.0f - activity.viewWidth * 0.5f;
                                        } else {
                                            activity.drawLeft = 0.0f;
                                            activity.drawTop = activity.topRowBottom;
                                            activity.viewWidth = topRowRight;
                                            activity.viewHeight = lowerRowHeight;
                                        }
                                        // The crosshair is updated once the draw area is final,
                                        // then the surface layout is posted to the UI thread as
                                        // action 16.
                                        activity.updateCrosshair();
                                        activity.runOnUiThread(new CameraTask(activity, 16));
                                        // The pause gives the UI thread a chance to apply that
                                        // layout before the camera opens; it does not wait for it.
                                        try {
                                            Thread.sleep(20L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // openCamera returns at once and the outcome arrives
                                            // through stateCallback on cameraHandler. Missing
                                            // permission, an unknown id or failed access each
                                            // clear resumed so the next eligible pass retries.
                                            activity.cameraManager.openCamera(activity.activeCameraId, activity.stateCallback, activity.cameraHandler);
                                        } catch (CameraAccessException e) {
                                            e.printStackTrace();
                                            activity.resumed = false;
                                        } catch (SecurityException e) {
                                            e.printStackTrace();
                                            activity.resumed = false;
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                            activity.resumed = false;
                                        }
                                    }
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                    activity.resumed = false;
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    activity.resumed = false;
                                }
                            }
                            // Stamped after every attempt, and also when no camera was found,
                            // which spaces retries through the 1000 ms check above.
                            activity.lastUpdateTime = System.currentTimeMillis();
                        }
                        // Closed-camera passes sleep 20 ms and skip the request handling below,
                        // which only runs while a camera is open.
                        try {
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    System.currentTimeMillis();
                    // A capture request is processed only while the loop is still meant to run,
                    // and both the preview-running and request flags are cleared even when
                    // processing was skipped.
                    if (activity.captureRequested) {
                        if (activity.cameraStarterRunning) {
                            activity.processFrame();
                        }
                        activity.previewRunning = false;
                        activity.captureRequested = false;
                    }
                    // A set previewStarted closes the camera and clears the flag, then pauses 10
                    // ms.
                    if (activity.previewStarted) {
                        activity.closeCamera();
                        activity.previewStarted = false;
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A restart request only closes the camera, and only with permission; any
                    // reopening happens in the closed-camera branch once cameraOpen is false.
                    if (activity.restartPreview && activity.cameraPermitted) {
                        activity.closeCamera();
                        activity.restartPreview = false;
                    }
                    // A switch request toggles to the other camera only when that camera was found.
                    // The id and sensor orientation are then reassigned from the resulting
                    // useFrontCamera value, and cameraOpen decides when the camera is reopened.
                    if (activity.switchCamera && activity.cameraPermitted) {
                        activity.closeCamera();
                        if (activity.useFrontCamera) {
                            if (activity.hasBackCamera) {
                                activity.useFrontCamera = false;
                            }
                        } else if (activity.hasFrontCamera) {
                            activity.useFrontCamera = true;
                        }
                        // Example: on the back camera with no front camera found, useFrontCamera
                        // stays false and the back id and orientation are assigned again, so the
                        // request only closes the camera.
                        activity.activeCameraId = activity.backCameraId;
                        activity.sensorOrientation = activity.backSensorOrientation;
                        if (activity.useFrontCamera) {
                            activity.activeCameraId = activity.frontCameraId;
                            activity.sensorOrientation = activity.frontSensorOrientation;
                        }
                        activity.switchCamera = false;
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Open-camera passes poll every 2 ms.
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Applies the surface rectangle computed by the camera loop, with size and margins
                // truncated to int; a negative left or top margin places the surface partly beyond
                // the parent's edge.
                activity.layoutParams = new RelativeLayout.LayoutParams((int) activity.surfaceWidth, (int) activity.surfaceHeight);
                activity.layoutParams.leftMargin = (int) activity.surfaceLeft;
                activity.layoutParams.topMargin = (int) activity.surfaceTop;
                activity.cameraSurface.setLayoutParams(activity.layoutParams);
                // The holder buffer takes previewSize in sensor orientation, unswapped, while the
                // view takes the on-screen size computed with the swap.
                activity.cameraSurface.getHolder().setFixedSize(activity.previewSize.getWidth(), activity.previewSize.getHeight());
                break;
        }
    }
}
