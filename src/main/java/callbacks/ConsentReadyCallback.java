package callbacks;

import com.ralvalor.colorseparationenhancer.MainActivity;

import consent.ConsentSuccessListener;

/**
 * Success listener of the consent update: posts the startup task (CameraTask 2) at once, which
 * then reads the consent state.
 */
public final class ConsentReadyCallback implements ConsentSuccessListener {
    public final MainActivity activity;

    public ConsentReadyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentReady() {
        // Posted rather than run here, so the startup task runs on the UI handler's thread
        // whichever thread calls back.
        activity.uiHandler.post(activity.startupTask);
    }
}
