/*
 * Handles the buttons of three dialogs, chosen by kind. Kinds 0 and 1 copy an EditText's text into
 * the activity as the file name and set saving; kind 0 also records it as savedPath. Kind 2 shares
 * a picture name as plain text through the system chooser.
 */
package app.camera;

import util.IntentUtil;
import util.ShareTarget;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ralvalor.colorseparationenhancer.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object source;
    public final Object target;

    /**
     * variant must be 0 or 1: any other value reaches the share branch and fails when the EditText
     * is cast to ShareTarget.
     */
    public DialogActionListener(MainActivity activity, EditText input, int variant) {
        super();
        this.kind = variant;
        this.target = activity;
        this.source = input;
    }

    /**
     * Always kind 2; here source and target hold the ShareTarget and the text instead of the input
     * and the activity.
     */
    public DialogActionListener(ShareTarget preview, String pictureName) {
        super();
        this.kind = 2;
        this.source = preview;
        this.target = pictureName;
    }



    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String text = ((EditText) this.source).getText().toString();
                MainActivity act = (MainActivity) this.target;
                act.fileName = text;
                // The text is stored as entered, even when it is empty.
                act.savedPath = text;
                act.saving = true;
                break;
            }
            case 1: {
                String text = ((EditText) this.source).getText().toString();
                MainActivity act = (MainActivity) this.target;
                act.fileName = text;
                act.saving = true;
                break;
            }
            default: {
                ShareTarget util = (ShareTarget) this.source;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, (String) this.target);
                // The chooser lets the user pick the receiving app each time; the launch goes
                // through the ShareTarget's context.
                Intent chooser = Intent.createChooser(intent, "Share via");
                IntentUtil.launch(util.context, chooser);
                break;
            }
        }
    }
}
