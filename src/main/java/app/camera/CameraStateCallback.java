/*
 * Receives camera device state changes for the activity and, when the device opens, builds the
 * capture pipeline. Opening stores the device and creates a YUV ImageReader at the preview size,
 * whose frames go to FrameConverter on the camera handler. It then starts a preview request
 * feeding both the on-screen surface and the reader, through a session run by
 * CaptureSessionCallback. A setup failure closes the camera, and a disconnect or error closes the
 * device; each of these clears resumed.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;
import android.view.Gravity;
import android.view.Surface;
import android.widget.Toast;

import com.ralvalor.colorseparationenhancer.MainActivity;

import java.util.ArrayList;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final MainActivity activity;

    public CameraStateCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        MainActivity act = this.activity;
        act.cameraDevice = cameraDevice;
        // Set as soon as the device opens, before any session has been created.
        act.sessionReady = true;
        Surface previewSurface = act.cameraSurface.getHolder().getSurface();
        int width = act.previewSize.getWidth();
        int height = act.previewSize.getHeight();
        // The reader holds at most 3 images at a time; acquiring more while three are still open
        // fails.
        ImageReader reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 3);
        act.imageReader = reader;
        Surface imageSurface = act.imageReader.getSurface();
        // Sized for exactly the preview and reader surfaces.
        ArrayList<Surface> surfaces = new ArrayList<>(2);
        surfaces.add(previewSurface);
        surfaces.add(imageSurface);
        FrameConverter converter = new FrameConverter(act);
        act.imageReader.setOnImageAvailableListener(converter, act.cameraHandler);

        try {
            int template = CameraDevice.TEMPLATE_PREVIEW;
            act.requestBuilder = act.cameraDevice.createCaptureRequest(template);
            // Every surface a request targets must also be in the list given to
            // createCaptureSession, or the request is rejected.
            act.requestBuilder.addTarget(previewSurface);
            act.requestBuilder.addTarget(imageSurface);
            CameraCaptureSession.StateCallback session = new CaptureSessionCallback(act);
            // A null handler makes the session callbacks run on the calling thread's looper.
            act.cameraDevice.createCaptureSession(surfaces, session, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // Every failure closes the device and reader and clears resumed, so a later pass can try
            // again.
            act.closeCamera();
            act.resumed = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            act.closeCamera();
            act.resumed = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            act.closeCamera();
            act.resumed = false;
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            act.closeCamera();
            act.resumed = false;
            if (act.toast != null) {
                act.toast.cancel();
            }
            act.toast = Toast.makeText(act, "A problem occurred accessing camera.  Try restarting app.", Toast.LENGTH_LONG);
            act.toast.setGravity(Gravity.CENTER, 0, 0);
            act.toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            act.closeCamera();
            act.resumed = false;
        }
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        MainActivity act = this.activity;
        if (act.cameraDevice != null) {
            // Closed through the stored reference, which stays set here, unlike in onError.
            act.cameraDevice.close();
        }
        act.resumed = false;
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        MainActivity act = this.activity;
        if (act.cameraDevice != null) {
            act.cameraDevice.close();
        }
        // Clearing the reference lets later null checks see that no device is open.
        act.cameraDevice = null;
        act.resumed = false;
    }
}
