/*
 * One Robolectric test taps the centre of the info button through onTouch and takes the dialog
 * Robolectric last showed. It walks that dialog's view tree with find to reach the WebView and the
 * two link texts. Each link click must start an ACTION_VIEW intent for its TapLinkListener
 * address. Dismissing the dialog, then idling the main looper, must bring the banner back under
 * rootLayout.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ui.TapLinkListener;

/** The info button opens the guide dialog; its links open pages; closing brings the banner back. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {
    @Test
    public void infoButtonShowsGuideAndLinksAndDismissBringsBannerBack() throws Exception {
        AppRun run = AppRun.launch();
        try {
            MainActivity a = run.activity;
            AppRun.waitFor("banner", () -> MainActivity.adAttached);
            AppRun.tap(a, a.infoX + a.infoWidth / 2, a.infoY + a.infoHeight / 2);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertTrue(a.infoOpen);
            assertFalse(MainActivity.adAttached);
            assertEquals(null, MainActivity.adLayout.getParent());

            View root = dialog.getWindow().getDecorView();
            WebView web = (WebView) find(root, v -> v instanceof WebView);
            // The shadow WebView records only the URL it loaded, so the page text is checked by
            // reading the same asset directly.
            assertEquals("file:///android_asset/index_color_sep_enhancer.html", shadowOf(web).getLastLoadedUrl());
            try (InputStream in = a.getAssets().open("index_color_sep_enhancer.html")) {
                String guide = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(guide.contains("so colours close to it become easier to tell apart."));
            }

            // Labels are matched by substring, so each call clicks the first TextView in tree
            // order whose text contains the label.
            clickLink(root, "more apps", TapLinkListener.MORE_APPS_URL, a);
            clickLink(root, "Privacy Policy", TapLinkListener.PRIVACY_POLICY_URL, a);

            dialog.dismiss();
            // Idling runs the followUpTask that DismissListener posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.infoOpen);
            assertTrue(MainActivity.adAttached);
            assertSame(MainActivity.rootLayout, MainActivity.adLayout.getParent());
        } finally {
            run.stop();
        }
    }


    private static void clickLink(View root, String text, String url, MainActivity a) {
        View link = find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
        assertTrue(link.performClick());
        // getNextStartedActivity takes the oldest started intent off the shadow's queue, so each
        // call sees the intent of its own click.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Searches depth-first, parent before children, and returns the first view that matches, or
     * null when no view in the tree does.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
