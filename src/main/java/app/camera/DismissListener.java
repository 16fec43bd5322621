package app.camera;

import android.content.DialogInterface;

import com.ralvalor.colorseparationenhancer.MainActivity;

/**
 * Kind 0 closes the info dialog and kind 1 the settings dialog; either then posts the follow-up
 * task, which brings the banner back once neither dialog is open.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int kind;

    public DismissListener(MainActivity activity, int kind) {
        super();
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Any kind other than 0 counts as the settings dialog.
        if (this.kind == 0) {
            this.activity.infoOpen = false;
        } else {
            this.activity.settingsOpen = false;
        }
        // Posted after the flag is cleared, so the follow-up task already sees this dialog closed.
        this.activity.uiHandler.post(this.activity.followUpTask);
    }
}
