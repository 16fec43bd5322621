/*
 * Keeps 24 of MainActivity's static settings fields in step with the SharedPreferences in
 * MainActivity.prefs, which must be set before either method runs. load() first stores the current
 * in-memory value for each key not yet present and commits. It then reads every key back into its
 * field, with the field itself as fallback, so first-run defaults become stored values and later
 * runs restore what was saved. save() writes all 24 keys unconditionally and commits. Both methods
 * must use the same key and value type for each field, or values written by one are not found or
 * not readable by the other.
 */
package app.camera;

import android.content.SharedPreferences;

import com.ralvalor.colorseparationenhancer.MainActivity;

/**
 * All members are static, so they are used through the class without an instance.
 */
public abstract class SettingsStore extends MainActivity {
    /**
     * Assigned in a static initializer rather than at the declaration, so it is not a compile-time
     * constant; readers get it at class initialization instead of having it inlined.
     */
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    // - prefs (saved app settings)
    public static void load() {
        // One editor collects the seed values; nothing is written until commit.
        SharedPreferences.Editor solution = MainActivity.prefs.edit();

        // Seed phase: each absent key gets the field's current value, so the read phase below
        // returns that same value and it is kept for the next launch. Existing keys are left
        // alone. Example: on first launch soundOn is absent, so soundEnabled's initial value is
        // stored; once a later save stores false, this branch is skipped and false is read back.
        if (!MainActivity.prefs.contains("soundOn")) {
            solution.putBoolean("soundOn",
                    MainActivity.soundEnabled);
        }
        if (!MainActivity.prefs.contains("vibrateOn")) {
            solution.putBoolean("vibrateOn",
                    MainActivity.vibrateOn);
        }
        if (!MainActivity.prefs.contains("stayAwake")) {
            solution.putBoolean("stayAwake",
                    MainActivity.keepScreenOn);
        }
        // Key names differ from field names: AutoSetColor holds useSeparationMode and showHSL
        // holds showDetails. The stored names, UseFrontCamera000 included, must stay as they are,
        // or existing saved values are no longer found.
        if (!MainActivity.prefs.contains("AutoSetColor")) {
            solution.putBoolean("AutoSetColor",
                    MainActivity.useSeparationMode);
        }
        if (!MainActivity.prefs.contains("showHSL")) {
            solution.putBoolean("showHSL",
                    MainActivity.showDetails);
        }
        if (!MainActivity.prefs.contains("UseFrontCamera000")) {
            solution.putBoolean("UseFrontCamera000",
                    MainActivity.preferFrontCamera);
        }
        if (!MainActivity.prefs.contains("Channel_Hue_On")) {
            solution.putBoolean("Channel_Hue_On",
                    MainActivity.adjustHue);
        }
        if (!MainActivity.prefs.contains("Channel_Saturation_On")) {
            solution.putBoolean("Channel_Saturation_On",
                    MainActivity.adjustSaturation);
        }
        if (!MainActivity.prefs.contains("Channel_Lightness_On")) {
            solution.putBoolean("Channel_Lightness_On",
                    MainActivity.adjustLightness);
        }
        if (!MainActivity.prefs.contains("Extra_Multiply_On")) {
            solution.putBoolean("Extra_Multiply_On",
                    MainActivity.customHsvEnabled);
        }
        if (!MainActivity.prefs.contains("Extra_Hue_Multiplier")) {
            solution.putFloat("Extra_Hue_Multiplier",
                    MainActivity.customHueScale);
        }
        if (!MainActivity.prefs.contains("Extra_Saturation_Multiplier")) {
            solution.putFloat("Extra_Saturation_Multiplier",
                    MainActivity.customSatScale);
        }
        if (!MainActivity.prefs.contains("Extra_Lightness_Multiplier")) {
            solution.putFloat("Extra_Lightness_Multiplier",
                    MainActivity.customLightScale);
        }
        if (!MainActivity.prefs.contains("Fixed_Shift_On")) {
            solution.putBoolean("Fixed_Shift_On",
                    MainActivity.offsetEnabled);
        }
        if (!MainActivity.prefs.contains("Fixed_Hue_Shift")) {
            solution.putFloat("Fixed_Hue_Shift",
                    MainActivity.hueOffset);
        }
        if (!MainActivity.prefs.contains("Fixed_Saturation_Shift")) {
            solution.putFloat("Fixed_Saturation_Shift",
                    MainActivity.saturationOffset);
        }
        if (!MainActivity.prefs.contains("Fixed_Lightness_Shift")) {
            solution.putFloat("Fixed_Lightness_Shift",
                    MainActivity.lightnessOffset);
        }
        if (!MainActivity.prefs.contains("Set_Hue")) {
            solution.putFloat("Set_Hue",
                    MainActivity.hueAngle);
        }
        // Set_Satutation is spelled this way in both load and save; changing it in only one place
        // would split the value across two keys.
        if (!MainActivity.prefs.contains("Set_Satutation")) {
            solution.putFloat("Set_Satutation",
                    MainActivity.saturationValue);
        }
        if (!MainActivity.prefs.contains("Set_Lightness")) {
            solution.putFloat("Set_Lightness",
                    MainActivity.lightnessValue);
        }
        // EnhancedImageSizeIndex holds separationLevel, Enhanced_Image_Resolution holds hueMode,
        // exp_factor_pointer holds strengthIndex and FileCount holds imageCounter.
        if (!MainActivity.prefs.contains("EnhancedImageSizeIndex")) {
            solution.putInt("EnhancedImageSizeIndex",
                    MainActivity.separationLevel);
        }
        if (!MainActivity.prefs.contains("Enhanced_Image_Resolution")) {
            solution.putInt("Enhanced_Image_Resolution",
                    MainActivity.hueMode);
        }
        if (!MainActivity.prefs.contains("exp_factor_pointer")) {
            solution.putInt("exp_factor_pointer",
                    MainActivity.strengthIndex);
        }
        if (!MainActivity.prefs.contains("FileCount")) {
            solution.putInt("FileCount",
                    MainActivity.imageCounter);
        }
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        solution.commit();
        // Read phase: each field is replaced by its stored value, falling back to its current
        // value. No range checks are applied, so strengthIndex, for one, is used as stored even
        // outside the 0 to 28 that the preview's minus and plus buttons treat as limits.
        MainActivity.soundEnabled = MainActivity.prefs.getBoolean("soundOn",
                MainActivity.soundEnabled);
        MainActivity.vibrateOn = MainActivity.prefs.getBoolean("vibrateOn",
                MainActivity.vibrateOn);
        MainActivity.keepScreenOn = MainActivity.prefs.getBoolean("stayAwake",
                MainActivity.keepScreenOn);
        MainActivity.useSeparationMode = MainActivity.prefs.getBoolean("AutoSetColor",
                MainActivity.useSeparationMode);
        MainActivity.showDetails = MainActivity.prefs.getBoolean("showHSL",
                MainActivity.showDetails);
        MainActivity.preferFrontCamera = MainActivity.prefs.getBoolean("UseFrontCamera000",
                MainActivity.preferFrontCamera);
        MainActivity.adjustHue = MainActivity.prefs.getBoolean("Channel_Hue_On",
                MainActivity.adjustHue);
        MainActivity.adjustSaturation = MainActivity.prefs.getBoolean("Channel_Saturation_On",
                MainActivity.adjustSaturation);
        MainActivity.adjustLightness = MainActivity.prefs.getBoolean("Channel_Lightness_On",
                MainActivity.adjustLightness);
        MainActivity.customHsvEnabled = MainActivity.prefs.getBoolean("Extra_Multiply_On",
                MainActivity.customHsvEnabled);
        // Each getter must match the put type used for that key, because SharedPreferences throws
        // ClassCastException when a key holds a different type.
        MainActivity.customHueScale = MainActivity.prefs.getFloat("Extra_Hue_Multiplier",
                MainActivity.customHueScale);
        MainActivity.customSatScale = MainActivity.prefs.getFloat("Extra_Saturation_Multiplier",
                MainActivity.customSatScale);
        MainActivity.customLightScale = MainActivity.prefs.getFloat("Extra_Lightness_Multiplier",
                MainActivity.customLightScale);
        MainActivity.offsetEnabled = MainActivity.prefs.getBoolean("Fixed_Shift_On",
                MainActivity.offsetEnabled);
        MainActivity.hueOffset = MainActivity.prefs.getFloat("Fixed_Hue_Shift",
                MainActivity.hueOffset);
        MainActivity.saturationOffset = MainActivity.prefs.getFloat("Fixed_Saturation_Shift",
                MainActivity.saturationOffset);
        MainActivity.lightnessOffset = MainActivity.prefs.getFloat("Fixed_Lightness_Shift",
                MainActivity.lightnessOffset);
        MainActivity.hueAngle = MainActivity.prefs.getFloat("Set_Hue",
                MainActivity.hueAngle);
        MainActivity.saturationValue = MainActivity.prefs.getFloat("Set_Satutation",
                MainActivity.saturationValue);
        MainActivity.lightnessValue = MainActivity.prefs.getFloat("Set_Lightness",
                MainActivity.lightnessValue);
        MainActivity.separationLevel = MainActivity.prefs.getInt("EnhancedImageSizeIndex",
                MainActivity.separationLevel);
        MainActivity.hueMode = MainActivity.prefs.getInt("Enhanced_Image_Resolution",
                MainActivity.hueMode);
        MainActivity.strengthIndex = MainActivity.prefs.getInt("exp_factor_pointer",
                MainActivity.strengthIndex);
        MainActivity.imageCounter = MainActivity.prefs.getInt("FileCount",
                MainActivity.imageCounter);
    }

    /**
     * Writes every field regardless of what is stored, overwriting earlier values; run it after
     * changing any of these fields so the next load restores them.
     */
    public static void save() {
        SharedPreferences.Editor solution = MainActivity.prefs.edit();
        solution.putBoolean("soundOn",
                MainActivity.soundEnabled);
        solution.putBoolean("vibrateOn",
                MainActivity.vibrateOn);
        solution.putBoolean("stayAwake",
                MainActivity.keepScreenOn);
        solution.putBoolean("AutoSetColor",
                MainActivity.useSeparationMode);
        solution.putBoolean("showHSL",
                MainActivity.showDetails);
        solution.putBoolean("UseFrontCamera000",
                MainActivity.preferFrontCamera);
        solution.putBoolean("Channel_Hue_On",
                MainActivity.adjustHue);
        solution.putBoolean("Channel_Saturation_On",
                MainActivity.adjustSaturation);
        solution.putBoolean("Channel_Lightness_On",
                MainActivity.adjustLightness);
        solution.putBoolean("Extra_Multiply_On",
                MainActivity.customHsvEnabled);
        solution.putFloat("Extra_Hue_Multiplier",
                MainActivity.customHueScale);
        solution.putFloat("Extra_Saturation_Multiplier",
                MainActivity.customSatScale);
        solution.putFloat("Extra_Lightness_Multiplier",
                MainActivity.customLightScale);
        solution.putBoolean("Fixed_Shift_On",
                MainActivity.offsetEnabled);
        solution.putFloat("Fixed_Hue_Shift",
                MainActivity.hueOffset);
        solution.putFloat("Fixed_Saturation_Shift",
                MainActivity.saturationOffset);
        solution.putFloat("Fixed_Lightness_Shift",
                MainActivity.lightnessOffset);
        solution.putFloat("Set_Hue",
                MainActivity.hueAngle);
        solution.putFloat("Set_Satutation",
                MainActivity.saturationValue);
        solution.putFloat("Set_Lightness",
                MainActivity.lightnessValue);
        solution.putInt("EnhancedImageSizeIndex",
                MainActivity.separationLevel);
        solution.putInt("Enhanced_Image_Resolution",
                MainActivity.hueMode);
        solution.putInt("exp_factor_pointer",
                MainActivity.strengthIndex);
        solution.putInt("FileCount",
                MainActivity.imageCounter);
        // Blocks until the values are written; the returned result is ignored.
        solution.commit();
    }

}
