package com.bramerel.editor.live.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class livepipMainActivityTest {

    /**
     * Stands for the device's media provider: a scan gives each file a content Uri, and a query
     * gives back its path.
     */
    public static class liveMediaStore extends ContentProvider {
        /**
         * Position i holds the path for id i + 1, so ids start at 1 and grow with each scan.
         */
        final List<String> livePaths = new ArrayList<>();

        /**
         * The same path scanned twice gets two ids; nothing is deduplicated.
         */
        Uri scan(String path) {
            livePaths.add(path);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, livePaths.size());
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, scan(path));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The id is the Uri's last segment, for example 1 for .../images/media/1.
            long id = ContentUris.parseId(uri);
            // An id outside 1..size gives an empty cursor, which liveFileUtils turns into null; id
            // 2 after a single scan is such a case.
            if (id > 0 && id <= livePaths.size()) cursor.addRow(new Object[]{livePaths.get((int) id - 1)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes are not supported: these return null or 0 and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    Context context;
    liveMediaStore mediaStore;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registering under the media authority routes MediaStore content Uris from the app's
        // ContentResolver to this provider.
        mediaStore = Robolectric.setupContentProvider(liveMediaStore.class, "media");
    }

    livepipMainActivity launchMain() {
        // The launcher intent is the one the home screen would send, so the manifest's entry point
        // is exercised.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(livepipMainActivity.class, launch).setup().get();
    }

    static File jpeg(String name, int width, int height) throws Exception {
        // The file is written into the sandbox's external storage, where the camera's temp.jpg is
        // also expected.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    Bitmap storedImage() {
        // The application context is the manifest's liveGlobal, so the cast holds.
        return ((liveGlobal) context).getImage();
    }

    @Test
    public void launcherOpensMainScreenWhoseButtonsChooseASource() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(livepipMainActivity.class.getName(), launch.getComponent().getClassName());
        livepipMainActivity activity = launchMain();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.findViewById(R.id.ads) instanceof com.google.android.gms.ads.AdView);

        activity.findViewById(R.id.camera).performClick();
        // Each get pops the next started intent, so the gallery lookup below sees only the
        // gallery's intent.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(111, camera.requestCode);
        // On targets below 30 the framework hands the camera the media provider's Uri of temp.jpg.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.jpg"),
                liveFileUtils.getFile(context, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

        activity.findViewById(R.id.galery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The chooser wraps the real pick request in EXTRA_INTENT.
        Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals(222, gallery.requestCode);
    }

    /**
     * Reads the shared bitmap and pops the next started activity, so call it once per test, after
     * the result is delivered.
     */
    void assertOpenedSelectedImage(Activity activity, int width, int height) {
        assertEquals(width, storedImage().getWidth());
        assertEquals(height, storedImage().getHeight());
        assertEquals(liveSelectedImageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoIsTurnedScaledAndOpensSelectedImage() throws Exception {
        livepipMainActivity activity = launchMain();
        activity.findViewById(R.id.camera).performClick();
        // The photo is created after the click, as the camera app would, at 800×600 with EXIF
        // marking a 90° turn.
        File photo = jpeg("temp.jpg", 800, 600);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Data is null, as from a capture given EXTRA_OUTPUT, so the photo can only come from
        // temp.jpg.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);

        // Turning 800×600 by 90° gives 600×800, and halving each side gives the expected 300×400.
        assertOpenedSelectedImage(activity, 300, 400);
    }

    @Test
    public void cancelledOrUnreadableCameraPhotoLeavesMainScreenOpen() throws Exception {
        livepipMainActivity activity = launchMain();
        activity.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();

        // First comes a cancel with no file yet, then OK with bytes that no decoder accepts;
        // neither may store a bitmap or leave the screen.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))) {
            out.write("not a photo".getBytes());
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        assertNull(storedImage());
        // The camera intent was popped above, so any later start would show up here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void galleryPhotoIsDecodedByGlideAndOpensSelectedImage() throws Exception {
        // Scanned before launch, this gets the provider's first id, .../images/media/1.
        Uri picked = mediaStore.scan(jpeg("picked.jpg", 800, 600).getAbsolutePath());
        livepipMainActivity activity = launchMain();
        activity.findViewById(R.id.galery).performClick();

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        // Glide decodes on its own threads and answers on the main looper.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // There is no EXIF turn here, so the size stays 800×600.
        assertOpenedSelectedImage(activity, 800, 600);
    }

    @Test
    public void getFileFollowsFileAndMediaStoreUris() {
        Uri picked = mediaStore.scan("/sdcard/DCIM/picked.jpg");
        // A file Uri is answered from its path with no query.
        assertEquals(new File("/sdcard/temp.jpg"), liveFileUtils.getFile(context, Uri.parse("file:///sdcard/temp.jpg")));
        assertEquals(new File("/sdcard/DCIM/picked.jpg"), liveFileUtils.getFile(context, picked));
        // Id 2 was never scanned, so the empty cursor yields null.
        assertNull(liveFileUtils.getFile(context, Uri.parse("content://media/external/images/media/2")));
    }

    @Test
    public void selectedImageScreenShowsStoredBitmap() {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ((liveGlobal) context).setImage(image);
        liveSelectedImageActivity activity = Robolectric.setupActivity(liveSelectedImageActivity.class);
        ImageView view = activity.findViewById(R.id.liveselectedImage);
        // assertSame requires the very instance that was stored, not an equal copy.
        assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    void pressBack(Activity activity) {
        // Down then up, as in a real key press; the main looper is then idled so any work posted
        // by the handler runs before the asserts.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean firstRun() {
        // A missing key reads as true, so a fresh install counts as a first run.
        return context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("ccisFirstRun", true);
    }

    @Test
    public void backOnFirstRunAsksForRatingAndOkOpensStore() {
        livepipMainActivity activity = launchMain();
        pressBack(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("Rate App", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        // Positive is OK: it clears the flag, opens the store page for this package and finishes.
        click(DialogInterface.BUTTON_POSITIVE);

        assertFalse(firstRun());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.bramerel.editor.live.pipcamera"), store.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remindMeLaterFinishesAndKeepsAsking() {
        livepipMainActivity activity = launchMain();
        pressBack(activity);
        // Negative is remind-me-later: it finishes with no store intent and keeps the flag true,
        // so the next back press asks again.
        click(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(activity.isFinishing());
        assertTrue(firstRun());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAfterRatingJustFinishes() {
        // commit writes synchronously, so the activity reads false when it launches.
        context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("ccisFirstRun", false).commit();
        livepipMainActivity activity = launchMain();
        pressBack(activity);

        // No dialog is shown at all: back finishes straight away.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }
}
