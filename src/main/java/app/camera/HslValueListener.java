/*
 * Runs when the HSL dialog's Done button is pressed and stores hue, saturation and lightness in
 * MainActivity's static fields. Each field is parsed and range-checked on its own. A value that is
 * not a number or falls outside its range keeps the old setting and shows a short centered toast,
 * and the remaining fields are still processed.
 */
package app.camera;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class HslValueListener implements DialogInterface.OnClickListener {
    public final CameraOrHslClick parent;
    public final EditText hueField;
    public final EditText saturationField;
    public final EditText lightnessField;

    public HslValueListener(CameraOrHslClick parent, EditText hue, EditText saturation, EditText lightness) {
        super();
        this.parent = parent;
        this.hueField = hue;
        this.saturationField = saturation;
        this.lightnessField = lightness;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ok marks whether the current field parsed; it is reset before each of the next two
        // fields.
        boolean ok = true;
        float value = MainActivity.hueAngle;
        try {
            String hue = hueField.getText().toString();
            // Empty text throws NumberFormatException and takes the error path.
            value = Float.valueOf(hue);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ok = false;
            // Each error replaces activity.toast, so after several errors the reference holds the
            // last toast.
            parent.activity.toast = Toast.makeText(parent.activity, "Could not covert Hue to a number!", Toast.LENGTH_SHORT);
            parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
            parent.activity.toast.show();
        }
        if (ok) {
            // Bounds are inclusive: 0 and 360 pass, 360.5 does not. "NaN" parses, but it fails
            // both comparisons and is rejected here.
            if (value >= 0.0F && value <= 360.0F) {
                MainActivity.hueAngle = value;
            } else {
                parent.activity.toast = Toast.makeText(parent.activity, "Hue must be between 0 and 360!", Toast.LENGTH_SHORT);
                parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
                parent.activity.toast.show();
            }
        }
        // Saturation starts fresh, so a bad hue does not affect it. For example, hue "abc",
        // saturation "0.5" and lightness "2" store only saturation 0.5 and show two toasts.
        value = MainActivity.saturationValue;
        ok = true;
        try {
            String saturation = saturationField.getText().toString();
            value = Float.valueOf(saturation);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ok = false;
            parent.activity.toast = Toast.makeText(parent.activity, "Could not covert Saturation to a number!", Toast.LENGTH_SHORT);
            parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
            parent.activity.toast.show();
        }
        if (ok) {
            // Saturation and lightness both accept 0 to 1 inclusive.
            if (value >= 0.0F && value <= 1.0F) {
                MainActivity.saturationValue = value;
            } else {
                parent.activity.toast = Toast.makeText(parent.activity, "Saturation must be between 0 and 1!", Toast.LENGTH_SHORT);
                parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
                parent.activity.toast.show();
            }
        }
        value = MainActivity.lightnessValue;
        ok = true;
        try {
            String lightness = lightnessField.getText().toString();
            value = Float.valueOf(lightness);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ok = false;
            parent.activity.toast = Toast.makeText(parent.activity, "Could not covert Lightness to a number!", Toast.LENGTH_SHORT);
            parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
            parent.activity.toast.show();
        }
        if (ok) {
            if (value >= 0.0F && value <= 1.0F) {
                MainActivity.lightnessValue = value;
            } else {
                parent.activity.toast = Toast.makeText(parent.activity, "Lightness must be between 0 and 1!", Toast.LENGTH_SHORT);
                parent.activity.toast.setGravity(Gravity.CENTER, 0, 0);
                parent.activity.toast.show();
            }
        }
    }
}
