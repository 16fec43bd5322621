package dialogs;

import android.content.DialogInterface;

/**
 * Cancel button of the save dialog; the kind tells which dialog it serves and both just cancel it.
 */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final int kind;

    public CancelListener(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // cancel() also runs the dialog's cancel and dismiss listeners; the kind does not change
        // this.
        dialog.cancel();
    }
}
