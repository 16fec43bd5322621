/*
 * Handles two kinds of clicks on the main screen, chosen by the mode given to the constructor.
 * Mode 0 drives the camera start path. It does nothing while the activity is closing or already
 * resumed. When a camera is present and permitted it only flags the preview to start; otherwise it
 * checks the camera permission and either asks for it or explains that it was denied. Any other
 * mode opens a dialog filled with the current hue, saturation and lightness. Its Done button
 * passes the three fields to HslValueListener for parsing and storing.
 */
package app.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvalor.colorseparationenhancer.MainActivity;
import com.ralvalor.colorseparationenhancer.R;

public final class CameraOrHslClick implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 for the camera path, any other value for the HSL dialog.
     */
    public final int mode;
    public final MainActivity activity;

    public CameraOrHslClick(MainActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int sdk = Build.VERSION.SDK_INT;
        switch (this.mode) {
            case 0:
                MainActivity host = this.activity;
                // Skipping here keeps repeated taps from starting a second open while a close is
                // in progress or the camera is already resumed.
                if (host.closingCamera || host.resumed) return;
                // With camera and permission both known, only the flag is set; the code that reads
                // previewStarted does the actual starting.
                if (host.hasCamera && host.cameraPermitted) {
                    host.previewStarted = true;
                    return;
                }
                if (host.hasCamera) {
                    int permCheck = host.checkSelfPermission("android.permission.CAMERA");
                    if (permCheck != PackageManager.PERMISSION_GRANTED) {
                        // Below API 26 no runtime request is made; the user is told to change the
                        // permission in the system settings instead.
                        if (sdk < 26) {
                            // Cancelling the previous toast keeps a new message from waiting
                            // behind an old one.
                            if (host.toast != null)
                                host.toast.cancel();
                            host.toast = Toast.makeText(host, "Camera Permission has been denied.  You can change the granted permissions for this app in the Android settings.", Toast.LENGTH_LONG);
                            host.toast.setGravity(Gravity.CENTER, 0, 0);
                            host.toast.show();
                        } else {
                            String[] perms = new String[]{"android.permission.CAMERA"};
                            // Request code 0; the answer arrives in the activity's permission
                            // result callback, not here.
                            host.requestPermissions(perms, 0);
                        }
                        return;
                    }
                    // Remembering the grant lets the next tap take the short path above;
                    // findCameras is only reached once permission is confirmed.
                    host.cameraPermitted = true;
                    host.findCameras();
                }
                // Without a camera the tap has no effect.
                return;
            default:
                MainActivity act = this.activity;
                View dialogView = LayoutInflater.from(act).inflate(R.layout.image_hsl, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setView(dialogView);
                EditText hueField = dialogView.findViewById(R.id.hueField);
                EditText saturationField = dialogView.findViewById(R.id.saturationField);
                EditText lightnessField = dialogView.findViewById(R.id.lightnessField);
                // The fields' click sounds follow the global sound setting as it stands when the
                // dialog opens.
                hueField.setSoundEffectsEnabled(MainActivity.soundEnabled);
                saturationField.setSoundEffectsEnabled(MainActivity.soundEnabled);
                lightnessField.setSoundEffectsEnabled(MainActivity.soundEnabled);
                hueField.setText(String.valueOf(MainActivity.hueAngle));
                saturationField.setText(String.valueOf(MainActivity.saturationValue));
                lightnessField.setText(String.valueOf(MainActivity.lightnessValue));
                HslValueListener onClick = new HslValueListener(this, hueField, saturationField, lightnessField);
                builder.setPositiveButton("Done", onClick);
                AlertDialog dialog = builder.create();
                // While the dialog has focus, the volume keys adjust the music stream.
                dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                dialog.show();
                // An AlertDialog creates its buttons in show(), so the Done button can only be
                // muted after that call.
                if (!MainActivity.soundEnabled) {
                    Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setSoundEffectsEnabled(false);
                }
                return;
        }
    }
}
