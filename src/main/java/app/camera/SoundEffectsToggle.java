/*
 * Applies the sound-effects checkbox to thirty widgets at once. When the box changes, the new
 * state is stored in MainActivity.soundEnabled and each held view's click sound is switched on or
 * off to match. The HSL dialog in CameraOrHslClick reads the same flag when it is built, so
 * dialogs opened later follow it too. Views not passed to the constructor keep their previous
 * setting.
 */
package app.camera;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class SoundEffectsToggle implements CompoundButton.OnCheckedChangeListener {
    /**
     * The thirty fields are just the views whose click sound this listener controls; they match
     * the constructor's parameters one for one.
     */
    public final CheckBox autoFocus;
    public final CheckBox autoExposure;
    public final CheckBox autoLight;
    public final Button button;
    public final RadioButton radio1;
    public final RadioButton radio2;
    public final CheckBox gridCheckSync;
    public final CheckBox previewCheckSync;
    public final CheckBox flipCheckSync;
    public final CheckBox mirrorCheckSync;
    public final CheckBox flashCheckSync;
    public final EditText edit1;
    public final EditText edit2;
    public final EditText edit3;
    public final EditText edit4;
    public final EditText edit5;
    public final EditText edit6;
    public final RadioButton rb1;
    public final RadioButton rb2;
    public final RadioButton rb3;
    public final RadioButton rb4;
    public final RadioButton rb5;
    public final RadioButton rb6;
    public final RadioButton rb7;
    public final RadioButton rb8;
    public final RadioButton rb9;
    public final Button modeButton;
    public final CheckBox advancedCheck;
    public final Button cancelButton;
    public final Button helpButton;

    /**
     * Every argument is dereferenced on each change, so none may be null; a view added to the
     * screen later needs its own field here to follow the setting.
     */
    public SoundEffectsToggle(CheckBox autoFocus, CheckBox autoExposure,
                       CheckBox autoLight, Button button,
                       RadioButton radio1, RadioButton radio2,
                       CheckBox gridCheckSync, CheckBox previewCheckSync,
                       CheckBox flipCheckSync, CheckBox mirrorCheckSync,
                       CheckBox flashCheckSync, EditText edit1,
                       EditText edit2, EditText edit3,
                       EditText edit4, EditText edit5,
                       EditText edit6, RadioButton rb1,
                       RadioButton rb2, RadioButton rb3,
                       RadioButton rb4, RadioButton rb5,
                       RadioButton rb6, RadioButton rb7,
                       RadioButton rb8, RadioButton rb9,
                       Button modeButton, CheckBox advancedCheck,
                       Button cancelButton, Button helpButton) {
        super();
        this.autoFocus = autoFocus;
        this.autoExposure = autoExposure;
        this.autoLight = autoLight;
        this.button = button;
        this.radio1 = radio1;
        this.radio2 = radio2;
        this.gridCheckSync = gridCheckSync;
        this.previewCheckSync = previewCheckSync;
        this.flipCheckSync = flipCheckSync;
        this.mirrorCheckSync = mirrorCheckSync;
        this.flashCheckSync = flashCheckSync;
        this.edit1 = edit1;
        this.edit2 = edit2;
        this.edit3 = edit3;
        this.edit4 = edit4;
        this.edit5 = edit5;
        this.edit6 = edit6;
        this.rb1 = rb1;
        this.rb2 = rb2;
        this.rb3 = rb3;
        this.rb4 = rb4;
        this.rb5 = rb5;
        this.rb6 = rb6;
        this.rb7 = rb7;
        this.rb8 = rb8;
        this.rb9 = rb9;
        this.modeButton = modeButton;
        this.advancedCheck = advancedCheck;
        this.cancelButton = cancelButton;
        this.helpButton = helpButton;
    }

    /**
     * Runs whenever the box's state changes, whether from a tap or from setChecked in code.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Written before the views so that each setter below, and any code that reads the flag
        // later, sees the new value.
        MainActivity.soundEnabled = checked;
        // setSoundEffectsEnabled only controls the click sound a view plays when tapped; its
        // appearance and checked state are untouched.
        this.autoFocus.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.autoExposure.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.autoLight.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.button.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.radio1.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.radio2.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.gridCheckSync.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.previewCheckSync.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.flipCheckSync.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.mirrorCheckSync.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.flashCheckSync.setSoundEffectsEnabled(MainActivity.soundEnabled);
        // The same flag goes to the six text fields and, below, to the nine radio buttons and the
        // four remaining controls.
        this.edit1.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.edit2.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.edit3.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.edit4.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.edit5.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.edit6.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb1.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb2.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb3.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb4.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb5.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb6.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb7.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb8.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.rb9.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.modeButton.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.advancedCheck.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.cancelButton.setSoundEffectsEnabled(MainActivity.soundEnabled);
        this.helpButton.setSoundEffectsEnabled(MainActivity.soundEnabled);
    }
}
