/*
 * Exercises saving the shown picture. After two frames, a tap on the save button starts a saver
 * thread and opens a name dialog, and its positive button writes a JPEG and shows a toast.
 * MediaStandIn is registered under the media authority, so that on API 29 and up the insert, its
 * ContentValues and the written bytes can be checked. With SDK_INT forced to 28 the activity
 * instead asks for storage permission and writes a file into its folder. setUp resets the shared
 * static counters and flags, and every test stops its AppRun in finally.
 */
package com.ralvalor.colorseparationenhancer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Saving the picture: save button, save dialog, CameraTask 3's write, toast and file counter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * Two frames with swapped colours, so consecutive frames differ; saved bytes are compared with
     * run.published().
     */
    static final Bitmap PICTURE = AppRun.twoColours(640, 480, Color.rgb(200, 60, 40), Color.rgb(40, 90, 200));
    static final Bitmap OTHER = AppRun.twoColours(640, 480, Color.rgb(40, 90, 200), Color.rgb(200, 60, 40));

    /**
     * Test-side stand-in for MediaStore (authority "media"), which the Robolectric host lacks: it
     * keeps the inserted rows and gives each row's Uri an output stream in memory (Robolectric's
     * ParcelFileDescriptor cannot close on this JVM); when failing, insert gives null.
     */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Static so the tests can read what the provider instance recorded; setUp clears it.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();
        /**
         * Replaced on each insert, so it holds the bytes of the latest row; it stays null when
         * nothing is inserted.
         */
        static ByteArrayOutputStream written;
        static boolean failing;

        @Override public boolean onCreate() { return true; }
        /**
         * Records a copy of the values and names the row by its 1-based position under the given
         * Uri. It then registers a fresh in-memory stream for that Uri, so writing to the row
         * lands in written.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            if (failing) {
                return null;
            }
            ROWS.add(new ContentValues(values));
            Uri row = Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
            written = new ByteArrayOutputStream();
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, written);
            return row;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Counters, the saver flag and the frame slot are static and go back to zero, and the
     * provider's records are cleared. Storage is reported mounted before a new provider instance
     * is created under the media authority.
     */
    @Before
    public void setUp() {
        MainActivity.previewPaused = false;
        MainActivity.imageCounter = 0;
        MainActivity.saverRunning = false;
        MainActivity.frameSlot = 0;
        MediaStandIn.ROWS.clear();
        MediaStandIn.failing = false;
        MediaStandIn.written = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildContentProvider(MediaStandIn.class).create("media");
    }

    /**
     * Taps the centre of the save button's rectangle.
     */
    static void tapSave(MainActivity activity) {
        AppRun.tap(activity, activity.saveX + activity.saveWidth / 2, activity.saveY + activity.saveHeight / 2);
    }

    /** Two frames, tap save; returns the save dialog with its name field checked. */
    static AlertDialog openDialog(AppRun run) {
        run.frame(PICTURE);
        run.frame(OTHER);
        tapSave(run.activity);
        // The dialog is read only after the saver thread reports running.
        AppRun.waitFor("saver thread", () -> MainActivity.saverRunning);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The suggested name comes from imageCounter, reset to 0 in setUp, padded to five digits.
        assertEquals("Image 00000.jpg", name(dialog).getText().toString());
        return dialog;
    }

    static EditText name(AlertDialog dialog) {
        return dialog.findViewById(0x7f0800b3);
    }

    static void saveAs(AlertDialog dialog, String name, String toast) {
        name(dialog).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The write completes on another thread, so this polls until the latest toast reads the
        // expected text.
        AppRun.waitFor("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The JPEG decodes to the published picture, within JPEG tolerance. */
    static void assertPicture(Bitmap shown, byte[] jpeg) {
        // Sizes must match exactly. Colours are sampled on a 7-pixel grid from (2, 2), and their
        // summed absolute channel differences must average under 4; the centre pixel must also be
        // within 12 per channel.
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(shown.getWidth(), saved.getWidth());
        assertEquals(shown.getHeight(), saved.getHeight());
        long diff = 0;
        int count = 0;
        for (int x = 2; x < shown.getWidth(); x += 7) {
            for (int y = 2; y < shown.getHeight(); y += 7) {
                int a = shown.getPixel(x, y);
                int b = saved.getPixel(x, y);
                diff += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b));
                count += 3;
            }
        }
        // diff < 4 * count is the average-under-4 rule kept in integers.
        assertTrue("average channel difference " + diff / (double) count, diff < 4L * count);
        int cx = shown.getWidth() / 2;
        int cy = shown.getHeight() / 2;
        int a = shown.getPixel(cx, cy);
        int b = saved.getPixel(cx, cy);
        assertEquals(Color.red(a), Color.red(b), 12);
        assertEquals(Color.green(a), Color.green(b), 12);
        assertEquals(Color.blue(a), Color.blue(b), 12);
    }

    @Test
    public void saveWritesThePictureShownThroughMediaStore() {
        AppRun run = AppRun.launch();
        try {
            AlertDialog dialog = openDialog(run);
            // The typed name replaces the suggestion and becomes the DISPLAY_NAME; the counter
            // reaching 1 and the dialog closing follow the successful write.
            saveAs(dialog, "Red and blue.jpg", "Image File saved ok");
            AppRun.waitFor("counter", () -> MainActivity.imageCounter == 1);
            assertFalse(dialog.isShowing());
            assertTrue(run.activity.folder.isDirectory());
            assertEquals(1, MediaStandIn.ROWS.size());
            ContentValues row = MediaStandIn.ROWS.get(0);
            assertEquals("Red and blue.jpg", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals("Documents/appmaker/color_separation_enhancer", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // written holds the JPEG bytes the activity streamed to the row's Uri.
            assertPicture(run.published(), MediaStandIn.written.toByteArray());
        } finally {
            run.stop();
        }
    }

    /**
     * One frame is not enough: the tap shows no dialog and starts no saver thread. After a second
     * frame the dialog appears, and Cancel must leave no trace of a save.
     */
    @Test
    public void noSaveBeforeTwoFramesAndCancelWritesNothing() throws InterruptedException {
        AppRun run = AppRun.launch();
        try {
            run.frame(PICTURE);
            tapSave(run.activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(run.activity.saverThread);

            run.frame(PICTURE);
            tapSave(run.activity);
            AppRun.waitFor("saver thread", () -> MainActivity.saverRunning);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // The pause lets the saver thread end before saving, the provider records, the toast
            // and the counter are checked.
            Thread.sleep(100L);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(run.activity.saving);
            assertTrue(MediaStandIn.ROWS.isEmpty());
            assertNull(MediaStandIn.written);
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(0, MainActivity.imageCounter);
        } finally {
            run.stop();
        }
    }

    @Test
    public void failedMediaStoreInsertIsReported() {
        // With insert giving null, the activity must report the failure by toast.
        MediaStandIn.failing = true;
        AppRun run = AppRun.launch();
        try {
            saveAs(openDialog(run), "Lost.jpg", "ERROR: failed to create file");
        } finally {
            run.stop();
        }
    }

    /**
     * Forcing SDK_INT to 28 takes the pre-MediaStore path. The tap requests WRITE_EXTERNAL_STORAGE
     * before any dialog, and granting it with request code 1 opens the name dialog. The file then
     * appears in activity.folder and no media row is inserted.
     */
    @Test
    public void belowApi29AsksForStorageAndWritesTheFileInFolder() throws IOException {
        AppRun run = AppRun.launch();
        MainActivity activity = run.activity;
        try {
            run.frame(PICTURE);
            run.frame(OTHER);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
            try {
                tapSave(activity);
                assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
                activity.onRequestPermissionsResult(1,
                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {0});
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Image 00000.jpg", name(dialog).getText().toString());
                // This path's toast reads File saved ok, not Image File saved ok.
                saveAs(dialog, "Legacy.jpg", "File saved ok");
                AppRun.waitFor("counter", () -> MainActivity.imageCounter == 1);
            } finally {
                // Set in finally so a failed assertion cannot leave SDK_INT at 28 for later code.
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            }
            File file = new File(activity.folder, "Legacy.jpg");
            assertTrue(file.getPath(), file.isFile());
            assertTrue(MediaStandIn.ROWS.isEmpty());
            assertPicture(run.published(), Files.readAllBytes(file.toPath()));
        } finally {
            run.stop();
        }
    }
}
