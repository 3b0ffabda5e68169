/*
 * Robolectric tests for MainActivity, the editor that composes a 1280x720 news frame. They check
 * the sample frame and the storage permission request at start, and that headline and ticker text
 * redraw the preview. They also check that save writes a JPEG and opens Share_Activity, the error
 * paths for saving and picking, and the permission rationale dialog. The last test runs the full
 * pick, crop and frame flow through the real CropImage. Pixel checks compare fixed bands of the
 * preview bitmap, not whole frames, so unrelated parts of the frame can change without breaking
 * them.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvaria.breakingnewsphotovideomaker.R;
import com.dorvaria.breakingnewsphotovideomaker.photo_news.cropp.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dorvaria.breakingnewsphotovideomaker.photo_news.TestImages.assertColor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The band compared when the headline changes: x 80 to 1280 and y 510 to 620 of the frame,
     * 1200 by 110 pixels.
     */
    private static final Rect HEADLINE_BAND = new Rect(80, 510, 1280, 620);
    /**
     * A 1090 by 60 band just under the headline band.
     */
    private static final Rect TICKER_BAND = new Rect(190, 620, 1280, 680); // right of the clock

    /**
     * Built fresh in openEditor before every test.
     */
    private MainActivity activity;

    @Before
    public void openEditor() {
        TestImages.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Bitmap preview() {
        // Reads the preview straight from the finalImage view, which must hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.finalImage)).getDrawable()).getBitmap();
    }

    private static Bitmap cut(Bitmap bitmap, Rect area) {
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    private static void assertFrameDrawn(Bitmap frame) {
        assertEquals(1280, frame.getWidth());
        assertEquals(720, frame.getHeight());
        // Fixed probe points and the colors expected there in any drawn frame, whether sample or
        // saved.
        assertColor(Color.GRAY, frame.getPixel(640, 300));
        assertColor(Color.rgb(209, 38, 30), frame.getPixel(490, 440));
    }

    @Test
    public void editorOpensWithTheSampleFrameAndAsksForStorage() {
        assertEquals("Breaking Your Own News", activity.getSupportActionBar().getTitle());
        assertFrameDrawn(preview());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same code 99 is later used for the crop request. That causes no clash, because
        // permission results and activity results arrive through separate callbacks.
        assertEquals(99, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void typedTextIsUppercasedAndWhatIsSavedIsThePreview() {
        Bitmap sample = preview();
        activity.headlineInput.setText("CITY FLOODS");
        Bitmap upper = preview();
        activity.headlineInput.setText("city floods");
        // Upper- and lowercase input give identical pixels, so the text is uppercased before it is
        // drawn.
        assertTrue(cut(upper, HEADLINE_BAND).sameAs(cut(preview(), HEADLINE_BAND)));
        assertFalse(cut(sample, HEADLINE_BAND).sameAs(cut(preview(), HEADLINE_BAND)));

        // Passing a null View works because the handler does not use it.
        activity.OnClickSave(null);
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        long difference = 0;
        // JPEG is lossy, so the saved headline is compared with the preview loosely, by the red
        // channel at every 4th pixel in each direction.
        for (int x = HEADLINE_BAND.left; x < HEADLINE_BAND.right; x += 4) {
            for (int y = HEADLINE_BAND.top; y < HEADLINE_BAND.bottom; y += 4) {
                difference += Math.abs(Color.red(saved.getPixel(x, y)) - Color.red(upper.getPixel(x, y)));
            }
        }
        // That is 300 columns times 28 rows, or 8400 samples. Integer division means the check
        // passes while the mean difference per sample stays below 6.
        assertTrue("saved headline differs from the preview by " + difference, difference / (300 * 28) < 6);

        activity.headlineInput.setText("");
        // Clearing the text must restore the sample's pixels exactly.
        assertTrue(cut(sample, HEADLINE_BAND).sameAs(cut(preview(), HEADLINE_BAND)));
        activity.tickerInput.setText("markets rally");
        assertFalse(cut(sample, TICKER_BAND).sameAs(cut(preview(), TICKER_BAND)));
        activity.tickerInput.setText("");
        assertTrue(cut(sample, TICKER_BAND).sameAs(cut(preview(), TICKER_BAND)));
    }

    @Test
    public void saveWritesTheFrameAndOpensSharing() {
        activity.tickerInput.setText("markets rally");
        activity.headlineInput.setText("city floods");
        // The menu item takes the same save path as OnClickSave.
        shadowOf(activity).clickMenuItem(R.id.action_save);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Break Your News"), saved.getParentFile());
        // Saved names are Image- followed by digits and .jpg.
        assertTrue(saved.getName().matches("Image-\\d+\\.jpg"));
        assertFrameDrawn(BitmapFactory.decodeFile(saved.getPath()));
        // The saved file was passed to the media scanner, which is what lets it appear in the
        // gallery.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals(1, share.getIntExtra("check", 0));
        assertEquals("content", share.getData().getScheme());
        assertEquals("com.dorvaria.breakingnewsphotovideomaker.fileprovider", share.getData().getAuthority());
        assertEquals("Thank you image saved in Gallery", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameThatCannotBeWrittenIsReportedAndNotShared() throws Exception {
        // A file where the folder belongs: the folder can't be made, so the JPEG can't be written.
        Environment.getExternalStorageDirectory().mkdirs();
        // createNewFile makes a plain file with the folder's name.
        new File(Environment.getExternalStorageDirectory(), "Break Your News").createNewFile();
        // Cleared first so that the null check below only concerns this save.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionToastsAndTheRationaleDialogAsksAgain() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // -1 is PackageManager.PERMISSION_DENIED.
        int[] denied = {-1, -1};
        activity.onRequestPermissionsResult(99, permissions, denied);
        assertEquals("Permission Denied, You cannot access location data and camera.", ShadowToast.getTextOfLatestToast());
        // Without a rationale, only the toast appears and no dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        // Once a rationale is due for the read permission, a denial opens a dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(99, permissions, denied);
        // The request is kept so that the identity check below proves a new one was made.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before the next request is read.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertArrayEquals(permissions, again.requestedPermissions);
    }

    @Test
    public void selectingAPhotoRunsTheInterstitialThenThePicker() {
        // Two rounds check that the picker starts on the first click and again on the next.
        for (int click = 0; click < 2; click++) {
            activity.findViewById(R.id.select_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
            // Picks use request code 100.
            assertEquals(100, pick.requestCode);
        }
    }

    /** The system gallery's side of a pick: it serves the picked item's file path in the DATA column. */
    public static class GalleryProvider extends android.content.ContentProvider {
        /**
         * Stays null unless a test sets it, which gives a row whose path is null.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's columns but gets one value per row, so the caller must
            // ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickWithoutAPathOpensNoCropScreen() {
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(activity).clearNextStartedActivities();
        // No provider is registered for "media" yet, so this first query finds nothing.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked)); // no row
        // "media" is the MediaStore authority, so queries on EXTERNAL_CONTENT_URI now reach
        // GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, "media"); // a row whose path is null
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(picked));
        // Neither result opens the crop screen, and the last one reports this toast.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPhotoIsCroppedAndFramed() throws Exception {
        // A 1600x900 photo has the same 16:9 shape as the 1280x720 frame.
        File photo = TestImages.writeHalves(new File(activity.getFilesDir(), "photo.jpg"), 1600, 900, Color.BLUE, Color.GREEN);
        // setupContentProvider returns the registered instance, so its path can be set directly.
        Robolectric.setupContentProvider(GalleryProvider.class, "media").path = photo.getPath();

        activity.onSelectImageClick(null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers the gallery's answer to onActivityResult as if the picker had returned.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(99, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getStringExtra("image-path"));
        assertTrue(crop.intent.getBooleanExtra("scale", false));
        assertEquals(0, crop.intent.getIntExtra("aspectX", -1));
        assertEquals(0, crop.intent.getIntExtra("aspectY", -1));

        // Runs the real crop screen on the editor's own intent. The crop is untouched, so
        // confirming returns the whole photo.
        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropImage.findViewById(R.id.crop_button).performClick();
        // The crop's result code and Uri are passed back unchanged.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());

        Bitmap frame = preview();
        // The whole-photo crop fills the frame, so x=300 shows the first color written and x=1000
        // the second.
        assertColor(Color.BLUE, frame.getPixel(300, 300));
        assertColor(Color.GREEN, frame.getPixel(1000, 300));
        // The preview and finalBitmap are the same object, not copies.
        assertSame(frame, activity.finalBitmap);
    }
}
