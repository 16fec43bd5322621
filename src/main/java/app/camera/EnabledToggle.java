/*
 * Mirrors a checkbox into a global flag and enables or disables three text fields with it, so the
 * fields can only be edited while their option is on. Mode 0 drives customHsvEnabled, any other
 * mode offsetEnabled.
 */
package app.camera;

import android.widget.CompoundButton;
import android.widget.EditText;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class EnabledToggle implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final EditText hueText;
    public final EditText saturationText;
    public final EditText lightnessText;

    public EnabledToggle(EditText e1, EditText e2, EditText e3, int mode) {
        super();
        this.mode = mode;
        this.hueText = e1;
        this.saturationText = e2;
        this.lightnessText = e3;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        switch (this.mode) {
            case 0:
                MainActivity.customHsvEnabled = checked;
                this.hueText.setEnabled(checked);
                // The flag was just set to checked, so all three fields end up in the same state.
                this.saturationText.setEnabled(MainActivity.customHsvEnabled);
                this.lightnessText.setEnabled(MainActivity.customHsvEnabled);
                break;
            default:
                MainActivity.offsetEnabled = checked;
                this.hueText.setEnabled(checked);
                this.saturationText.setEnabled(MainActivity.offsetEnabled);
                this.lightnessText.setEnabled(MainActivity.offsetEnabled);
                break;
        }
    }
}
