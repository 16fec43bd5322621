// Plain stand-in for the consent service's update, not the real consent library.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import consent.ConsentComponent;
import consent.ConsentFailureListener;
import consent.ConsentInfo;
import consent.ConsentSuccessListener;

import request.ConsentParams;

/**
 * The consent update, run on the component's executor. It always succeeds: it stores a status,
 * marks the info ready, ends the update and tells the success listener on the main thread.
 */
public final class ConsentUpdateTask implements Runnable {
    /** The stored status: 1 means consent is not required. */
    public static final int STATUS_NOT_REQUIRED = 1;

    public final ConsentComponent component;
    public final ConsentSuccessListener onReady;

    /**
     * The context, parameters and failure listener are accepted as the app passes them; the
     * stand-in asks nothing and never fails, so it does not keep them.
     */
    public ConsentUpdateTask(ConsentComponent component, Context context, ConsentParams params,
                             ConsentSuccessListener onReady, ConsentFailureListener onFailure) {
        this.component = component;
        this.onReady = onReady;
    }

    @Override
    public void run() {
        ConsentInfo info = component.infoProvider.get();
        // The status is stored first, so whoever sees ready also finds the status.
        info.store.prefs.edit().putInt("consent_status", STATUS_NOT_REQUIRED).commit();
        synchronized (info.lock) {
            info.ready = true;
            info.updating = false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onReady.onConsentReady();
            }
        });
    }
}
