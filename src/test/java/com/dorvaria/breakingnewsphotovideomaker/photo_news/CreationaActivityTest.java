/*
 * Robolectric tests for Creationa_Activity's grid of saved frames. Each test writes files into the
 * "Break Your News" folder on external storage, builds the activity, and checks the grid, the
 * empty-state card, tap-to-share and the ad banners. AsyncTask work runs inline by default, so the
 * folder listing finishes during setup. The grid helper drains the main looper so posted results
 * and layout are applied before children are counted. Returning to the activity is simulated with
 * a full pause-to-resume round trip, which must reload the listing.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.dorvaria.breakingnewsphotovideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode lets real bitmaps be encoded and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationaActivityTest {
    /**
     * The same folder MainActivityTest expects saved frames to land in.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Break Your News");

    @Before
    public void runListingInline() {
        // Background tasks run synchronously on the calling thread, so a listing is finished
        // before setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestImages.forgetFileProviderRoots();
    }

    private void save(String name) throws Exception {
        // Only the file name differs between calls; the tests look at which names get listed.
        TestImages.writeHalves(new File(folder, name), 128, 72, Color.RED, Color.BLUE);
    }

    private static RecyclerView grid(ActivityController<Creationa_Activity> controller) {
        RecyclerView grid = controller.get().findViewById(R.id.recyclerview);
        // Runs work posted to the main thread, such as the listing's result and the layout pass,
        // before the grid is read.
        shadowOf(grid.getContext().getMainLooper()).idle();
        return grid;
    }

    @Test
    public void listsSavedJpegsAsSquareTilesAndAgainOnReturn() throws Exception {
        save("Image-1.jpg");
        save("Image-2.jpg");
        // A .png file is not listed, which is why two children are expected rather than three.
        save("Image-3.png");
        ActivityController<Creationa_Activity> controller = Robolectric.buildActivity(Creationa_Activity.class).setup();
        RecyclerView grid = grid(controller);
        assertEquals(2, grid.getChildCount());
        // The second tile is checked to be a square, half of screenWidth on each side.
        assertEquals(Creationa_Activity.screenWidth / 2, grid.getChildAt(1).getWidth());
        assertEquals(Creationa_Activity.screenWidth / 2, grid.getChildAt(1).getHeight());
        assertEquals(View.GONE, controller.get().findViewById(R.id.show).getVisibility());

        save("Image-4.jpeg");
        // The stop-to-resume round trip must reload the folder, and the .jpeg extension is counted
        // as well, which makes 3.
        controller.pause().stop().restart().start().resume();
        assertEquals(3, grid(controller).getChildCount());
    }

    @Test
    public void returningKeepsTheShownListUntilTheReloadIsDone() throws Exception {
        save("Image-1.jpg");
        ActivityController<Creationa_Activity> controller = Robolectric.buildActivity(Creationa_Activity.class).setup();
        RecyclerView grid = grid(controller);
        List<Runnable> background = new ArrayList<>();
        // From here on, background work is collected instead of being run, so the test can run it
        // before the UI thread gets the result.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        save("Image-2.jpg");
        controller.pause().stop().restart().start().resume();
        background.forEach(Runnable::run); // the reload's listing, before its result reaches the UI thread
        // The listing has run but its result is still queued on the main looper, so the grid still
        // shows the old single entry.
        assertEquals(1, grid.getAdapter().getItemCount());
        // grid drains the looper, which delivers the reload's result, and only then does the count
        // become 2.
        assertEquals(2, grid(controller).getAdapter().getItemCount());
    }

    @Test
    public void emptyFolderShowsTheCardAndToastsUntilAFrameIsSaved() throws Exception {
        ActivityController<Creationa_Activity> controller = Robolectric.buildActivity(Creationa_Activity.class).setup();
        View card = controller.get().findViewById(R.id.show);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("no saved images", ShadowToast.getTextOfLatestToast());

        save("Image-1.jpg");
        controller.pause().stop().restart().start().resume();
        // The reload finds a frame and hides the card again.
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void tapOnATileOpensSharingForItsFile() throws Exception {
        save("Image-1.jpg");
        save("Image-2.jpg");
        ActivityController<Creationa_Activity> controller = Robolectric.buildActivity(Creationa_Activity.class).setup();
        // Child 1 is the second tile, so the check shows that the position, not just the first
        // entry, reaches the share intent.
        View tile = grid(controller).getChildAt(1);
        float x = tile.getLeft() + tile.getWidth() / 2f;
        float y = tile.getTop() + tile.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so the events are at time and time + 50 ms,
            // short enough for a tap and not a long press.
            grid(controller).dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * action, action, x, y, 0));
        }

        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        // The path extra must be the activity's own list entry at the tapped position.
        assertEquals(controller.get().imagePaths.get(1), share.getStringExtra("path"));
        assertEquals("content", share.getData().getScheme());
        // A content Uri from the app's FileProvider rather than a file Uri.
        assertEquals("com.dorvaria.breakingnewsphotovideomaker.fileprovider", share.getData().getAuthority());
    }

    @Test
    public void theFirstBannerHidesWhenOffline() {
        Creationa_Activity online = Robolectric.buildActivity(Creationa_Activity.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.adView).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the activity must hide adView and show adView1 instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Creationa_Activity offline = Robolectric.buildActivity(Creationa_Activity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.adView1).getVisibility());
    }
}
