/*
 * One end-to-end Robolectric test. It saves a frame through MainActivity, starts Share_Activity
 * with the exact intent the editor started, and then checks the displayed bitmap and the
 * ACTION_SEND intent inside the chooser.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dorvaria.breakingnewsphotovideomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode so the saved JPEG is really written and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void showsTheSavedFrameAndSendsItsUri() {
        TestImages.forgetFileProviderRoots();
        // A real save provides both the path extra and the content Uri, so the test does not build
        // either one itself.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        editor.OnClickSave(null);
        Intent opened = shadowOf(editor).getNextStartedActivity();

        Share_Activity activity = Robolectric.buildActivity(Share_Activity.class, opened).setup().get();
        ImageView image = activity.findViewById(R.id.share_image);
        // The displayed bitmap has the saved frame's 1280-pixel width.
        assertEquals(1280, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The Uri is passed on unchanged from the editor's intent.
        assertEquals(opened.getData(), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant, the receiving app could not open the content Uri.
        assertNotEquals(0, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
