/*
 * Drives the settings dialog and the reference colour dialog through their views on a launched
 * AppRun, then checks the static MainActivity fields they set. openSettings opens the dialog by
 * tapping the settings button, and done presses the positive button and idles the main looper
 * before any assertion. One test relaunches and finds the same statics and checked controls, so
 * settings outlive the activity. Others cover live enabling of dependent fields, the defaults
 * button, range and number checks on the reference colour, and switching to a front camera.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog, the reference colour dialog and the saved settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * Resets static toggles that tests here flip and that MainActivity keeps across activities, so
     * each test starts from known values.
     */
    @Before
    public void settingsThatResetSettingsLeavesAlone() {
        MainActivity.customHsvEnabled = false;
        MainActivity.offsetEnabled = false;
        MainActivity.adjustHue = true;
        MainActivity.adjustSaturation = true;
        MainActivity.adjustLightness = true;
    }

    /**
     * Unchecks sound, sets the hue factor to 2.5, and picks area 3 and the manual reference, then
     * presses Done and expects those statics set. A second launch must read them back into both
     * the statics and the dialog's controls.
     */
    @Test
    public void doneAppliesTheDialogAndTheSettingsSurviveANewActivity() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog dialog = openSettings(run.activity);
            check(dialog, R.id.settings_sound, false);
            text(dialog, R.id.factor_hue).setText("2.5");
            dialog.findViewById(R.id.area_3).performClick();
            dialog.findViewById(R.id.reference_manual).performClick();
            done(dialog);
            assertFalse(dialog.isShowing());
            assertFalse(run.activity.settingsOpen);
            assertSaved();
        } finally {
            run.stop();
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).removeCamera("0");
        AppRun second = AppRun.launch();
        try {
            assertSaved();
            AlertDialog dialog = openSettings(second.activity);
            assertFalse(((CheckBox) dialog.findViewById(R.id.settings_sound)).isChecked());
            assertEquals("2.5", text(dialog, R.id.factor_hue).getText().toString());
            assertTrue(((CompoundButton) dialog.findViewById(R.id.area_3)).isChecked());
            assertTrue(((CompoundButton) dialog.findViewById(R.id.reference_manual)).isChecked());
        } finally {
            second.stop();
        }
    }

    /**
     * customSatScale keeps its default 0.1 because only the hue factor was edited; choosing the
     * manual reference turns useSeparationMode off.
     */
    private static void assertSaved() {
        assertFalse(MainActivity.soundEnabled);
        assertEquals(2.5F, MainActivity.customHueScale, 0F);
        assertEquals(0.1F, MainActivity.customSatScale, 0F);
        assertEquals(3, MainActivity.separationLevel);
        assertFalse(MainActivity.useSeparationMode);
    }

    /**
     * A factor that fails to parse keeps its old value and raises one toast naming it, while the
     * other fields in the same Done, here the hue shift, are still applied.
     */
    @Test
    public void aFactorThatDoesNotParseKeepsItsValueWithAToast() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog dialog = openSettings(run.activity);
            text(dialog, R.id.factor_saturation).setText("0.x");
            text(dialog, R.id.shift_hue).setText("90");
            done(dialog);
            assertEquals(0.1F, MainActivity.customSatScale, 0F);
            assertEquals(90F, MainActivity.hueOffset, 0F);
            assertEquals("Could not convert Saturation Factor to a number!", ShadowToast.getTextOfLatestToast());
            // Exactly one toast: the valid hue shift adds none.
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            run.stop();
        }
    }

    /**
     * Dependent fields change their enabled state on each click, before Done. Factor fields follow
     * the separate-factors box and shift fields the fixed-shift box, independently. The
     * set-reference button is enabled only while the manual reference is chosen, and the checkbox
     * clicks set their static flags at once.
     */
    @Test
    public void fieldsAndSetReferenceFollowTheirControlsAtOnce() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog dialog = openSettings(run.activity);
            int[] factors = {R.id.factor_hue, R.id.factor_saturation, R.id.factor_lightness};
            int[] shifts = {R.id.shift_hue, R.id.shift_saturation, R.id.shift_lightness};
            assertEnabled(dialog, factors, false);
            assertEnabled(dialog, shifts, false);
            dialog.findViewById(R.id.settings_separate_factors).performClick();
            assertTrue(MainActivity.customHsvEnabled);
            assertEnabled(dialog, factors, true);
            assertEnabled(dialog, shifts, false);
            dialog.findViewById(R.id.settings_fixed_shift).performClick();
            assertTrue(MainActivity.offsetEnabled);
            assertEnabled(dialog, shifts, true);
            // Turning separate factors off again disables only the factor fields; the shifts still
            // follow their own box.
            dialog.findViewById(R.id.settings_separate_factors).performClick();
            assertFalse(MainActivity.customHsvEnabled);
            assertEnabled(dialog, factors, false);
            assertEnabled(dialog, shifts, true);

            assertEnabled(dialog, new int[] {R.id.set_reference_button}, false);
            dialog.findViewById(R.id.reference_manual).performClick();
            assertEnabled(dialog, new int[] {R.id.set_reference_button}, true);
            dialog.findViewById(R.id.reference_auto).performClick();
            assertEnabled(dialog, new int[] {R.id.set_reference_button}, false);
        } finally {
            run.stop();
        }
    }

    /**
     * The defaults button resets every changed control and writes the statics without Done. It
     * checks sound and keep-screen-on and unchecks vibrate. It selects area 1, resolution 1200 and
     * the automatic reference, and sets hue factor 1.0, saturation factor 0.1 and hue shift 60.0.
     */
    @Test
    public void defaultsPutsTheControlsBack() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog dialog = openSettings(run.activity);
            check(dialog, R.id.settings_sound, false);
            check(dialog, R.id.settings_vibrate, true);
            text(dialog, R.id.factor_saturation).setText("9");
            text(dialog, R.id.shift_hue).setText("9");
            dialog.findViewById(R.id.area_3).performClick();
            dialog.findViewById(R.id.resolution_2400).performClick();
            dialog.findViewById(R.id.reference_manual).performClick();

            dialog.findViewById(R.id.defaults_button).performClick();
            assertChecked(dialog, R.id.settings_sound, R.id.settings_keep_screen_on, R.id.area_1, R.id.resolution_1200,
                    R.id.reference_auto);
            assertFalse(((CheckBox) dialog.findViewById(R.id.settings_vibrate)).isChecked());
            assertFalse(((CompoundButton) dialog.findViewById(R.id.area_3)).isChecked());
            assertEquals("1.0", text(dialog, R.id.factor_hue).getText().toString());
            assertEquals("0.1", text(dialog, R.id.factor_saturation).getText().toString());
            assertEquals("60.0", text(dialog, R.id.shift_hue).getText().toString());
            assertEnabled(dialog, new int[] {R.id.set_reference_button}, false);
            assertTrue(MainActivity.soundEnabled);
            assertTrue(MainActivity.keepScreenOn);
            assertEquals(1, MainActivity.separationLevel);
            assertTrue(MainActivity.useSeparationMode);
        } finally {
            run.stop();
        }
    }

    /**
     * Hue must lie in 0..360, and saturation and lightness in 0..1, bounds included. Each field is
     * checked on its own with one toast per bad field, and a rejected value leaves its static
     * unchanged.
     */
    @Test
    public void referenceColourDialogTakesInRangeNumbersOnly() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog settings = openSettings(run.activity);
            settings.findViewById(R.id.reference_manual).performClick();
            // The bounds 360, 0 and 1 are accepted with no toast, and the colour dialog is a
            // separate AlertDialog from the settings one.
            AlertDialog hsl = setReference(settings, "360", "0", "1");
            assertNotSame(settings, hsl);
            assertReference(360F, 0F, 1F);
            assertEquals(0, ShadowToast.shownToastCount());

            setReference(settings, "360.5", "1.01", "-0.01");
            assertReference(360F, 0F, 1F);
            assertTrue(ShadowToast.showedToast("Hue must be between 0 and 360!"));
            assertTrue(ShadowToast.showedToast("Saturation must be between 0 and 1!"));
            assertTrue(ShadowToast.showedToast("Lightness must be between 0 and 1!"));

            // An empty field and 0.5. with a trailing point both give the not-a-number toast, like
            // x.
            setReference(settings, "x", "", "0.5.");
            assertReference(360F, 0F, 1F);
            assertTrue(ShadowToast.showedToast("Could not covert Hue to a number!"));
            assertTrue(ShadowToast.showedToast("Could not covert Saturation to a number!"));
            assertTrue(ShadowToast.showedToast("Could not covert Lightness to a number!"));
            // Six toasts in all: none for the valid values, three range errors and three number
            // errors.
            assertEquals(6, ShadowToast.shownToastCount());
        } finally {
            run.stop();
        }
    }

    /**
     * Camera 1, facing front at 270 degrees, is added before launch, yet the activity still opens
     * back camera 0. Choosing front and pressing Done sets preferFrontCamera and reopens the
     * camera on id 1.
     */
    @Test
    public void choosingTheFrontCameraReopensTheCameraOnIt() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("1",
                StandInCamera.characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
        AppRun run = AppRun.launch();
        try {
            MainActivity activity = run.activity;
            assertFalse(activity.useFrontCamera);
            assertEquals("0", activity.activeCameraId);
            AlertDialog dialog = openSettings(activity);
            // With two cameras present both camera choices are enabled.
            assertEnabled(dialog, new int[] {R.id.camera_front, R.id.camera_back}, true);
            dialog.findViewById(R.id.camera_front).performClick();
            done(dialog);
            assertTrue(MainActivity.preferFrontCamera);
            // Reopening finishes after Done returns, so this polls until switching is over, the
            // camera is open and an image reader exists.
            AppRun.waitFor("camera reopened", () -> !activity.switchCamera && activity.cameraOpen && activity.imageReader != null);
            assertTrue(activity.useFrontCamera);
            assertEquals("1", activity.activeCameraId);
            assertEquals("1", activity.cameraDevice.getId());
            run.frame(AppRun.twoColours(64, 48, Color.RED, Color.BLUE));
        } finally {
            run.stop();
        }
    }

    /** Taps the settings button, as a finger would, and returns the dialog it opens. */
    static AlertDialog openSettings(MainActivity activity) {
        // The tap lands at half the button's width and half its height below settingsY; idling the
        // looper lets the tap open the dialog.
        AppRun.tap(activity, activity.settingsWidth * 0.5F, activity.settingsY + activity.settingsHeight * 0.5F);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.settingsOpen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Opens the reference colour dialog from the settings dialog, types the values and presses Done. */
    private static AlertDialog setReference(AlertDialog settings, String hue, String saturation, String lightness) {
        settings.findViewById(R.id.set_reference_button).performClick();
        AlertDialog hsl = ShadowAlertDialog.getLatestAlertDialog();
        // The hue field opens filled with String.valueOf(hueAngle), the current reference hue.
        assertEquals(String.valueOf(MainActivity.hueAngle), text(hsl, R.id.hueField).getText().toString());
        text(hsl, R.id.hueField).setText(hue);
        text(hsl, R.id.saturationField).setText(saturation);
        text(hsl, R.id.lightnessField).setText(lightness);
        done(hsl);
        return hsl;
    }

    private static void done(AlertDialog dialog) {
        // Idling runs what the click queued on the main looper before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText text(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void check(AlertDialog dialog, int id, boolean checked) {
        ((CompoundButton) dialog.findViewById(id)).setChecked(checked);
    }

    private static void assertChecked(AlertDialog dialog, int... ids) {
        for (int id : ids) {
            assertTrue(((CompoundButton) dialog.findViewById(id)).isChecked());
        }
    }

    private static void assertEnabled(AlertDialog dialog, int[] ids, boolean enabled) {
        for (int id : ids) {
            // Cast to TextView so the same check covers edit fields and buttons.
            assertEquals(enabled, ((TextView) dialog.findViewById(id)).isEnabled());
        }
    }

    private static void assertReference(float hue, float saturation, float lightness) {
        // Compared exactly, since accepted values are stored as typed.
        assertEquals(hue, MainActivity.hueAngle, 0F);
        assertEquals(saturation, MainActivity.saturationValue, 0F);
        assertEquals(lightness, MainActivity.lightnessValue, 0F);
    }
}
