/*
 * Drives CropImage under Robolectric with native graphics, on a 400×200 JPEG that is red on its
 * left half and blue on its right. One test drags the crop rectangle with synthetic touches and
 * decodes the returned image. The other checks that cancelling, an unreadable input and an
 * unwritable output all finish with RESULT_CANCELED.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news.cropp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorvaria.breakingnewsphotovideomaker.R;
import com.dorvaria.breakingnewsphotovideomaker.photo_news.TestImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.dorvaria.breakingnewsphotovideomaker.photo_news.TestImages.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    /**
     * Size of the fixture image in pixels; drag also uses it to map image points to screen points.
     */
    private static final int WIDTH = 400;
    private static final int HEIGHT = 200;

    @Before
    public void forgetFileProviderRoots() {
        // Runs before each test, so FileProvider does not reuse roots cached by an earlier test.
        TestImages.forgetFileProviderRoots();
    }

    private CropImage open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", path).putExtra("scale", true).putExtra("aspectX", 0).putExtra("aspectY", 0);
        return Robolectric.buildActivity(CropImage.class, intent).setup().get();
    }

    private String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "halves.jpg");
        return TestImages.writeHalves(file, WIDTH, HEIGHT, Color.RED, Color.BLUE).getPath();
    }

    /** Drags on the crop view from one image point to another, as a finger would. */
    private static void drag(CropView view, float fromX, float fromY, float toX, float toY) {
        // Assumes the image is fitted and centred in the view: for a 720×1000 view, scale is
        // min(1.8, 5) = 1.8, left is 0 and top is (1000 − 360) / 2 = 320.
        float scale = Math.min(view.getWidth() / (float) WIDTH, view.getHeight() / (float) HEIGHT);
        float left = (view.getWidth() - WIDTH * scale) / 2;
        float top = (view.getHeight() - HEIGHT * scale) / 2;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int step = 0; step < actions.length; step++) {
            // part is 0, 0.5, 1, 1, so DOWN is at the start, one MOVE halfway, then a MOVE and the
            // UP at the end point, 20 ms apart.
            float part = Math.min(step, 2) / 2f;
            float x = left + (fromX + (toX - fromX) * part) * scale;
            float y = top + (fromY + (toY - fromY) * part) * scale;
            MotionEvent event = MotionEvent.obtain(time, time + step * 20, actions[step], x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void confirmReturnsTheMovedAndResizedRectangle() throws Exception {
        CropImage activity = open(photo());
        CropView view = activity.findViewById(R.id.crop_view);
        // The rectangle starts as the whole image: shrink it by its bottom-right corner, move it 100
        // right and 50 down, then push it past the image edge, where it stops.
        drag(view, WIDTH, HEIGHT, 300, 150);
        // After the first drag the rectangle is 0,0 to 300,150; grabbing it at 100,75 and moving
        // by +100,+50 gives 100,50 to 400,200, flush with the right and bottom edges.
        drag(view, 100, 75, 200, 125);
        // This +150,+150 drag leaves it at 100,50 to 400,200.
        drag(view, 250, 150, 400, 300);
        activity.findViewById(R.id.crop_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap crop = BitmapFactory.decodeStream(
                activity.getContentResolver().openInputStream(shadowOf(activity).getResultIntent().getData()));
        assertEquals(300, crop.getWidth());
        assertEquals(150, crop.getHeight());
        // Crop x 50 is image x 150, left of the split at 200, so red; crop x 150 is image x 250,
        // so blue.
        assertColor(Color.RED, crop.getPixel(50, 75));
        assertColor(Color.BLUE, crop.getPixel(150, 75));
    }

    @Test
    public void cancelAndFailuresReturnCanceled() throws Exception {
        // A missing file makes the activity finish during setup, with a toast naming the path.
        CropImage unreadable = open("/no/such/photo.jpg");
        assertTrue(unreadable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
        assertEquals("Cannot read the image /no/such/photo.jpg", ShadowToast.getTextOfLatestToast());

        CropImage cancelled = open(photo());
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        CropImage unwritable = open(photo());
        // A directory at the cache's crop.jpg path leaves no file to write there, which drives the
        // save failure.
        new File(unwritable.getCacheDir(), "crop.jpg").mkdirs();
        unwritable.findViewById(R.id.crop_button).performClick();
        assertTrue(unwritable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unwritable).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot save the cropped image"));
    }
}
