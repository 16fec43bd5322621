/*
 * Gives Robolectric tests a working back camera and a way to feed it pictures. install() registers
 * the camera, feature and permission. send() turns a picture into a YUV frame, queues it in FRAMES
 * and posts the app's ImageReader listener onto the activity's camera handler. FrameReaderShadow's
 * acquireLatestImage then takes frames off that queue. CameraDeviceShadow gives a null session
 * handler the calling thread's looper instead.
 */
package com.ralvalor.colorseparationenhancer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side stand-in for the camera, which the Robolectric host lacks: one back camera (sensor
 * orientation 90) in Robolectric's ShadowCameraManager, and frames built from a picture as
 * YUV_420_888 planes and handed to the listener that the app registered on its ImageReader.
 */
public final class StandInCamera {
    /**
     * Shared by send(), which adds a frame, and acquireLatestImage, which removes one; these can
     * run on different threads, hence a concurrent queue. Frames come out oldest first.
     */
    static final ConcurrentLinkedQueue<Image> FRAMES = new ConcurrentLinkedQueue<>();

    private StandInCamera() {
    }

    /** Adds the back camera, the camera feature and the camera permission. */
    public static void install(Application app) {
        // The camera is registered under id "0"; its sizes come from characteristics(), which
        // lists 1280x720 and 640x480.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
                characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions("android.permission.CAMERA");
    }

    /** A camera facing that way, with its sensor orientation and SurfaceTexture sizes. */
    static CameraCharacteristics characteristics(int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        return characteristics;
    }

    /** Hands one frame of the picture, at the preview size, to the app's ImageReader listener. */
    public static void send(MainActivity activity, Bitmap picture) {
        ImageReader reader = activity.imageReader;
        Size size = activity.previewSize;
        // Scaled without filtering to the activity's preview size, so the plane sizes match what
        // the app expects. The frame is queued before the listener is posted, so the listener
        // finds it.
        FRAMES.add(new YuvImage(Bitmap.createScaledBitmap(picture, size.getWidth(), size.getHeight(), false)));
        // ImageReader has no getter for its listener, so the private field is read by reflection;
        // send() needs the app to have set a listener first.
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        // The callback runs on the app's camera thread, as a real reader's would, and fires only
        // when that handler's looper runs.
        activity.cameraHandler.post(() -> listener.onImageAvailable(reader));
    }

    /** A YUV_420_888 image with planar U and V, made from an ARGB picture (BT.601). */
    static final class YuvImage extends Image {
        final int width;
        final int height;
        final Plane[] planes;

        /**
         * Width and height must be even: with 3x3, each chroma array holds 2 bytes, but the pixel
         * at row 2, column 2 writes index 2.
         */
        YuvImage(Bitmap picture) {
            width = picture.getWidth();
            height = picture.getHeight();
            byte[] y = new byte[width * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int pixel = picture.getPixel(col, row);
                    int r = (pixel >> 16) & 0xff;
                    int g = (pixel >> 8) & 0xff;
                    int b = pixel & 0xff;
                    // Studio-range luma: black gives 16 and white gives round(16 + 0.859 * 255) =
                    // 235. Values above 127 become negative bytes; masking with 0xff recovers
                    // them.
                    y[row * width + col] = (byte) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
                    // Chroma is subsampled 2x2 by taking only the top-left pixel of each block,
                    // with no averaging. With width 4, the pixel at row 2, column 2 writes index 1
                    // * 2 + 1 = 3.
                    if (row % 2 == 0 && col % 2 == 0) {
                        int index = row / 2 * (width / 2) + col / 2;
                        // For any grey, the chroma weights cancel, so U and V both stay at 128;
                        // white gives 128 + 0 * 255.
                        u[index] = (byte) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
                        v[index] = (byte) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
                    }
                }
            }
            // Fully planar: luma rows are width bytes and chroma rows width / 2 bytes, each with a
            // pixel stride of 1.
            planes = new Plane[] {new YuvPlane(y, width), new YuvPlane(u, width / 2), new YuvPlane(v, width / 2)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // Every frame carries the same timestamp, 0.
            return 0L;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    static final class YuvPlane extends Image.Plane {
        final ByteBuffer buffer;
        final int rowStride;

        YuvPlane(byte[] bytes, int rowStride) {
            this.buffer = ByteBuffer.wrap(bytes);
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /** The app's ImageReader gives the frames that send() queued. */
    @Implements(ImageReader.class)
    public static class FrameReaderShadow extends ShadowImageReader {
        @Implementation
        protected Image acquireLatestImage() {
            // An empty queue gives null, as a real reader does when no image is waiting; this
            // returns the oldest queued frame, not the newest.
            return FRAMES.poll();
        }
    }

    /** As on a device, a null handler delivers the session callbacks on the calling thread. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
    public static class CameraDeviceShadow extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws android.hardware.camera2.CameraAccessException {
            // The calling thread must have a looper, because the session callbacks are then queued
            // on it.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }
}
