/*
 * Restores default settings, then brings a settings screen's widgets in line with the reset
 * values. A click calls MainActivity.resetSettings and copies each static setting into its
 * checkbox, text field or radio button. It enables the custom-scale and offset fields only when
 * their options are on, and enables the options button only in standard mode. Keep-screen-on is
 * forced on after the reset, whatever the default was. The fields hold the widgets passed to the
 * constructor, and onClick works through MainActivity's static state.
 */
package app.camera;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class SettingsSyncClick implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox soundCheck;
    public final CheckBox vibrateCheck;
    public final CheckBox keepScreenOnCheck;
    public final CheckBox adjustHueCheck;
    public final CheckBox adjustSaturationCheck;
    public final CheckBox adjustLightnessCheck;
    public final CheckBox customHsvCheck;
    public final CheckBox offsetCheck;
    public final EditText customHueScaleText;
    public final EditText customSatScaleText;
    public final EditText customLightScaleText;
    public final EditText hueOffsetText;
    public final EditText saturationOffsetText;
    public final EditText lightnessOffsetText;
    public final RadioButton separationLevel0Radio;
    public final RadioButton separationLevel1Radio;
    public final RadioButton separationLevel2Radio;
    public final RadioButton separationLevel3Radio;
    public final RadioButton hueMode0Radio;
    public final RadioButton hueMode1Radio;
    public final RadioButton hueMode2Radio;
    public final RadioButton separationModeRadio;
    public final Button optionsButton;
    public final RadioButton standardModeRadio;

    /**
     * Every argument is stored and dereferenced on each click, so none may be null.
     */
    public SettingsSyncClick(MainActivity activity,
                      CheckBox soundCheck, CheckBox vibrateCheck, CheckBox keepScreenOnCheck,
                      CheckBox adjustHueCheck, CheckBox adjustSaturationCheck, CheckBox adjustLightnessCheck,
                      CheckBox customHsvCheck, CheckBox offsetCheck,
                      EditText customHueScaleText, EditText customSatScaleText, EditText customLightScaleText,
                      EditText hueOffsetText, EditText saturationOffsetText, EditText lightnessOffsetText,
                      RadioButton separationLevel0Radio, RadioButton separationLevel1Radio,
                      RadioButton separationLevel2Radio, RadioButton separationLevel3Radio,
                      RadioButton hueMode0Radio, RadioButton hueMode1Radio, RadioButton hueMode2Radio,
                      RadioButton separationModeRadio, Button optionsButton,
                      RadioButton standardModeRadio) {
        super();
        this.activity = activity;
        this.soundCheck = soundCheck;
        this.vibrateCheck = vibrateCheck;
        this.keepScreenOnCheck = keepScreenOnCheck;
        this.adjustHueCheck = adjustHueCheck;
        this.adjustSaturationCheck = adjustSaturationCheck;
        this.adjustLightnessCheck = adjustLightnessCheck;
        this.customHsvCheck = customHsvCheck;
        this.offsetCheck = offsetCheck;
        this.customHueScaleText = customHueScaleText;
        this.customSatScaleText = customSatScaleText;
        this.customLightScaleText = customLightScaleText;
        this.hueOffsetText = hueOffsetText;
        this.saturationOffsetText = saturationOffsetText;
        this.lightnessOffsetText = lightnessOffsetText;
        this.separationLevel0Radio = separationLevel0Radio;
        this.separationLevel1Radio = separationLevel1Radio;
        this.separationLevel2Radio = separationLevel2Radio;
        this.separationLevel3Radio = separationLevel3Radio;
        this.hueMode0Radio = hueMode0Radio;
        this.hueMode1Radio = hueMode1Radio;
        this.hueMode2Radio = hueMode2Radio;
        this.separationModeRadio = separationModeRadio;
        this.optionsButton = optionsButton;
        this.standardModeRadio = standardModeRadio;
    }

    @Override
    public final void onClick(View view) {
        // Must come first: every line below reads the values the reset leaves behind.
        MainActivity.resetSettings();
        // setChecked fires a checkbox's change listener when its state actually changes, so any
        // listener on these boxes also sees the reset values.
        this.soundCheck.setChecked(MainActivity.soundEnabled);
        this.vibrateCheck.setChecked(MainActivity.vibrateOn);
        this.keepScreenOnCheck.setChecked(MainActivity.keepScreenOn);
        // keep-screen-on is always switched back on after a reset
        if (!MainActivity.keepScreenOn) {
            // Written back to the static field as well, so the flag and the checkbox agree.
            MainActivity.keepScreenOn = true;
            this.keepScreenOnCheck.setChecked(true);
        }
        this.adjustHueCheck.setChecked(MainActivity.adjustHue);
        this.adjustSaturationCheck.setChecked(MainActivity.adjustSaturation);
        this.adjustLightnessCheck.setChecked(MainActivity.adjustLightness);
        this.customHsvCheck.setChecked(MainActivity.customHsvEnabled);
        this.offsetCheck.setChecked(MainActivity.offsetEnabled);
        // The text fields show each reset value through String.valueOf.
        this.customHueScaleText.setText(String.valueOf(MainActivity.customHueScale));
        this.customSatScaleText.setText(String.valueOf(MainActivity.customSatScale));
        this.customLightScaleText.setText(String.valueOf(MainActivity.customLightScale));
        this.hueOffsetText.setText(String.valueOf(MainActivity.hueOffset));
        this.saturationOffsetText.setText(String.valueOf(MainActivity.saturationOffset));
        this.lightnessOffsetText.setText(String.valueOf(MainActivity.lightnessOffset));
        // Set explicitly because a checkbox whose state did not change fires no listener, and the
        // fields would keep their old enabled state.
        this.customHueScaleText.setEnabled(MainActivity.customHsvEnabled);
        this.customSatScaleText.setEnabled(MainActivity.customHsvEnabled);
        this.customLightScaleText.setEnabled(MainActivity.customHsvEnabled);
        this.hueOffsetText.setEnabled(MainActivity.offsetEnabled);
        this.saturationOffsetText.setEnabled(MainActivity.offsetEnabled);
        this.lightnessOffsetText.setEnabled(MainActivity.offsetEnabled);
        // Only the radio matching the level is checked; a level outside 0 to 3 leaves every level
        // radio as it was.
        if (MainActivity.separationLevel == 0) this.separationLevel0Radio.setChecked(true);
        if (MainActivity.separationLevel == 1) this.separationLevel1Radio.setChecked(true);
        if (MainActivity.separationLevel == 2) this.separationLevel2Radio.setChecked(true);
        if (MainActivity.separationLevel == 3) this.separationLevel3Radio.setChecked(true);
        // Hue mode works the same way, with three radios for the values 0 to 2.
        if (MainActivity.hueMode == 0) this.hueMode0Radio.setChecked(true);
        if (MainActivity.hueMode == 1) this.hueMode1Radio.setChecked(true);
        if (MainActivity.hueMode == 2) this.hueMode2Radio.setChecked(true);
        // The options button can be used in standard mode and is disabled in separation mode.
        if (!MainActivity.useSeparationMode) {
            this.standardModeRadio.setChecked(true);
            this.optionsButton.setEnabled(true);
        } else {
            this.separationModeRadio.setChecked(true);
            this.optionsButton.setEnabled(false);
        }
    }
}
