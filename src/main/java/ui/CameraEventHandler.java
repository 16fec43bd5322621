package ui;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Capture callback of the repeating preview request. Frames come through the ImageReader, so no
 * capture event needs handling here.
 */
public final class CameraEventHandler extends CameraCaptureSession.CaptureCallback {
}
