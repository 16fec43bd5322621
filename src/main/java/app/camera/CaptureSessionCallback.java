/*
 * Handles the result of configuring a camera capture session for MainActivity. On failure it
 * closes the camera. On success it stores the session on the activity, marks the camera open and
 * starts a repeating request built from the activity's request builder.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {

    public final MainActivity activity;

    public CaptureSessionCallback(MainActivity main) {
        this.activity = main;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // A failed configuration closes the device and reader and clears resumed, so the camera
        // loop can open it again; no repeating request is started.
        activity.closeCamera();
        activity.resumed = false;
    }

    @Override
    public final void onConfigured(CameraCaptureSession camcordererSession) {
        MainActivity main = this.activity;
        main.resumed = false;
        main.captureSession = camcordererSession;
        main.cameraOpen = true;
        main.sessionReady = false;
        main.requestBuilder.set(CaptureRequest.CONTROL_MODE, 1);
        try {
            if (!this.activity.closingCamera) {
                // While closingCamera is set, no repeating request starts, so a session configured
                // during shutdown never streams. Access, state and argument errors from a session
                // closed in the meantime are printed and ignored.
                this.activity.captureSession.setRepeatingRequest(this.activity.requestBuilder.build(), this.activity.eventHandler, this.activity.cameraHandler);
            }
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex2) {
            ex2.printStackTrace();
        } catch (IllegalArgumentException ex3) {
            ex3.printStackTrace();
        }
    }
}
