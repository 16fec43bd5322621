package app.camera;

import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;

import com.ralvalor.colorseparationenhancer.MainActivity;

/**
 * Mode 0 (the keep-screen-on box) sets keepScreenOn and the window's keep-screen-on flag at once;
 * mode 1 (the auto reference radio) enables the set-reference button exactly when auto is off.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the behaviour: 0 treats target as the MainActivity, any other value treats it as the
     * Button.
     */
    public final int mode;
    public final Object target;

    public CheckedChangeListener(MainActivity activity, int mode) {
        super();
        this.mode = mode;
        this.target = activity;
    }

    public CheckedChangeListener(Button button, int mode) {
        super();
        this.mode = mode;
        this.target = button;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        // Only 0 is matched. Mode 0 must come from the activity constructor and any other mode
        // from the button constructor, or the cast throws ClassCastException.
        switch (this.mode) {
            case 0:
                MainActivity.keepScreenOn = checked;
                if (checked) {
                    ((MainActivity) this.target).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((MainActivity) this.target).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                break;
            default:
                ((Button) this.target).setEnabled(!checked);
                break;
        }
    }
}
