package ui;

import util.IntentUtil;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.colorseparationenhancer.MainActivity;

/**
 * Link in the info dialog: kind 0 opens the "more apps" page and kind 1 the privacy policy.
 */
public final class TapLinkListener implements View.OnClickListener {
    // Placeholder addresses: the real pages are not known to this project.
    public static final String MORE_APPS_URL = "https://example.com/more-apps";
    public static final String PRIVACY_POLICY_URL = "https://example.com/privacy-policy";
    public final MainActivity activity;
    public final TextView link;
    public final int kind;

    public TapLinkListener(MainActivity activity, TextView link, int kind) {
        super();
        this.activity = activity;
        this.link = link;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 opens the privacy policy.
        String url = this.kind == 0 ? MORE_APPS_URL : PRIVACY_POLICY_URL;
        // No package or chooser is set, so the system picks the viewer for the URL.
        IntentUtil.launch(this.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
