/*
 * Ignores every click, for places where a listener is required but a tap should do nothing.
 */
package app.camera;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {
        super();
    }

    @Override
    public final void onClick(View view) {
    }
}
