package failures;

import com.ralvalor.colorseparationenhancer.MainActivity;

import consent.ConsentFailureListener;

/**
 * Failure listener of the consent update: sets consentChecked, which CameraTask 2 answers by
 * asking for consent again.
 */
public final class ConsentFailureCallback implements ConsentFailureListener {
    public ConsentFailureCallback() {
        super();
    }

    @Override
    public final void onConsentFailure(String message) {
        // The message is ignored; the static flag alone carries the failure to the startup task.
        MainActivity.consentChecked = true;
    }
}
