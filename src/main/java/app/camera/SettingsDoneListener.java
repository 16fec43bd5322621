/*
 * Copies the settings dialog's controls into MainActivity's static settings when the dialog's done
 * button is clicked. The constructor only keeps the activity and the controls. onClick reads the
 * check boxes straight into booleans, turns each radio group into a number or a boolean, and
 * parses the six number fields through parse. It ends by comparing the chosen camera with the one
 * the activity has open. A field that does not parse shows a centred toast on the activity, and
 * the fields after it are still read and saved.
 */
package app.camera;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralvalor.colorseparationenhancer.MainActivity;

/**
 * Done button of the settings dialog: writes every control back to the settings globals. A number
 * that does not parse keeps its old value and gets a toast, as in HslValueListener.
 */
public final class SettingsDoneListener implements DialogInterface.OnClickListener {
    /**
     * Owner of the toast that parse shows and of the camera state that onClick compares against;
     * the settings themselves are static fields of MainActivity.
     */
    public final MainActivity activity;
    public final CheckBox soundCheck;
    public final CheckBox vibrateCheck;
    public final CheckBox keepScreenOnCheck;
    public final CheckBox showValuesCheck;
    public final RadioButton frontRadio;
    public final RadioButton backRadio;
    public final CheckBox adjustHueCheck;
    public final CheckBox adjustSaturationCheck;
    public final CheckBox adjustLightnessCheck;
    public final CheckBox customHsvCheck;
    public final CheckBox offsetCheck;
    /**
     * Four radios for separationLevel 0 to 3; onClick maps each radio to its own index.
     */
    public final RadioButton separationLevel0Radio;
    public final RadioButton separationLevel1Radio;
    public final RadioButton separationLevel2Radio;
    public final RadioButton separationLevel3Radio;
    /**
     * Three radios for hueMode 0 to 2, mapped the same way.
     */
    public final RadioButton hueMode0Radio;
    public final RadioButton hueMode1Radio;
    public final RadioButton hueMode2Radio;
    /**
     * When checked, useSeparationMode becomes true; any other state saves false.
     */
    public final RadioButton separationModeRadio;
    public final RadioButton standardModeRadio;
    /**
     * The text of these six fields is parsed as float, the three factors first and then the three
     * shifts.
     */
    public final EditText customHueScaleText;
    public final EditText customSatScaleText;
    public final EditText customLightScaleText;
    public final EditText hueOffsetText;
    public final EditText saturationOffsetText;
    public final EditText lightnessOffsetText;

    public SettingsDoneListener(MainActivity activity,
                      CheckBox soundCheck, CheckBox vibrateCheck, CheckBox keepScreenOnCheck,
                      CheckBox showValuesCheck, RadioButton frontRadio, RadioButton backRadio,
                      CheckBox adjustHueCheck, CheckBox adjustSaturationCheck, CheckBox adjustLightnessCheck,
                      CheckBox customHsvCheck, CheckBox offsetCheck,
                      RadioButton separationLevel0Radio, RadioButton separationLevel1Radio,
                      RadioButton separationLevel2Radio, RadioButton separationLevel3Radio,
                      RadioButton hueMode0Radio, RadioButton hueMode1Radio, RadioButton hueMode2Radio,
                      RadioButton separationModeRadio, RadioButton standardModeRadio,
                      EditText customHueScaleText, EditText customSatScaleText, EditText customLightScaleText,
                      EditText hueOffsetText, EditText saturationOffsetText, EditText lightnessOffsetText) {
        super();
        this.activity = activity;
        this.soundCheck = soundCheck;
        this.vibrateCheck = vibrateCheck;
        this.keepScreenOnCheck = keepScreenOnCheck;
        this.showValuesCheck = showValuesCheck;
        this.frontRadio = frontRadio;
        this.backRadio = backRadio;
        this.adjustHueCheck = adjustHueCheck;
        this.adjustSaturationCheck = adjustSaturationCheck;
        this.adjustLightnessCheck = adjustLightnessCheck;
        this.customHsvCheck = customHsvCheck;
        this.offsetCheck = offsetCheck;
        this.separationLevel0Radio = separationLevel0Radio;
        this.separationLevel1Radio = separationLevel1Radio;
        this.separationLevel2Radio = separationLevel2Radio;
        this.separationLevel3Radio = separationLevel3Radio;
        this.hueMode0Radio = hueMode0Radio;
        this.hueMode1Radio = hueMode1Radio;
        this.hueMode2Radio = hueMode2Radio;
        this.separationModeRadio = separationModeRadio;
        this.standardModeRadio = standardModeRadio;
        this.customHueScaleText = customHueScaleText;
        this.customSatScaleText = customSatScaleText;
        this.customLightScaleText = customLightScaleText;
        this.hueOffsetText = hueOffsetText;
        this.saturationOffsetText = saturationOffsetText;
        this.lightnessOffsetText = lightnessOffsetText;
    }

    /**
     * The button index which is not read, so any click routed here saves every setting in the
     * order below: booleans first, then radios, then numbers, then the camera.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.soundEnabled = this.soundCheck.isChecked();
        MainActivity.vibrateOn = this.vibrateCheck.isChecked();
        MainActivity.keepScreenOn = this.keepScreenOnCheck.isChecked();
        MainActivity.showDetails = this.showValuesCheck.isChecked();
        MainActivity.adjustHue = this.adjustHueCheck.isChecked();
        MainActivity.adjustSaturation = this.adjustSaturationCheck.isChecked();
        MainActivity.adjustLightness = this.adjustLightnessCheck.isChecked();
        MainActivity.customHsvEnabled = this.customHsvCheck.isChecked();
        MainActivity.offsetEnabled = this.offsetCheck.isChecked();
        // The radios are tested in order. If none is checked, separationLevel keeps its earlier
        // value; if several were checked, the last of them, the highest level, would win.
        if (this.separationLevel0Radio.isChecked()) MainActivity.separationLevel = 0;
        if (this.separationLevel1Radio.isChecked()) MainActivity.separationLevel = 1;
        if (this.separationLevel2Radio.isChecked()) MainActivity.separationLevel = 2;
        if (this.separationLevel3Radio.isChecked()) MainActivity.separationLevel = 3;
        // The same rule holds for hueMode: no checked radio leaves it unchanged.
        if (this.hueMode0Radio.isChecked()) MainActivity.hueMode = 0;
        if (this.hueMode1Radio.isChecked()) MainActivity.hueMode = 1;
        if (this.hueMode2Radio.isChecked()) MainActivity.hueMode = 2;
        MainActivity.useSeparationMode = this.separationModeRadio.isChecked();
        // Each field is parsed on its own. A bad hue factor keeps its old value and shows a toast,
        // while the saturation and lightness fields still update. Bad text in all six fields shows
        // six toasts, each replacing activity.toast.
        MainActivity.customHueScale = parse(this.customHueScaleText, MainActivity.customHueScale, "Hue Factor");
        MainActivity.customSatScale = parse(this.customSatScaleText, MainActivity.customSatScale, "Saturation Factor");
        MainActivity.customLightScale = parse(this.customLightScaleText, MainActivity.customLightScale, "Lightness Factor");
        MainActivity.hueOffset = parse(this.hueOffsetText, MainActivity.hueOffset, "Hue Shift");
        MainActivity.saturationOffset = parse(this.saturationOffsetText, MainActivity.saturationOffset, "Saturation Shift");
        MainActivity.lightnessOffset = parse(this.lightnessOffsetText, MainActivity.lightnessOffset, "Lightness Shift");
        // A camera choice that differs from the open camera asks the camera loop to switch.
        MainActivity.preferFrontCamera = this.frontRadio.isChecked();
        // Example: front chosen while the back camera is open gives true != false, so switchCamera
        // is set. When they match, the flag is left as it was, not cleared.
        if (MainActivity.preferFrontCamera != this.activity.useFrontCamera) {
            this.activity.switchCamera = true;
        }
    }

    // The current value is the fallback, so a field that does not parse leaves it unchanged.
    private float parse(EditText field, float current, String name) {
        try {
            // Float.valueOf accepts forms such as "1.5", "-2" or "1e3". Text such as "1,5" or
            // "abc" throws NumberFormatException and takes the branch below.
            return Float.valueOf(field.getText().toString());
        } catch (NumberFormatException e) {
            // The toast is kept in activity.toast and centred on screen before it is shown.
            this.activity.toast = Toast.makeText(this.activity, "Could not convert " + name + " to a number!", Toast.LENGTH_SHORT);
            this.activity.toast.setGravity(Gravity.CENTER, 0, 0);
            this.activity.toast.show();
            return current;
        }
    }
}
