/*
 * Launches MainActivity and then Creationa_Activity, each with a MAIN/LAUNCHER intent through
 * Robolectric's full setup. Each live activity goes to writeScreen, which lets the main looper
 * drain, renders the window's decor view into a bitmap and saves it as a PNG named after the
 * activity class.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: the editor as the launcher opens it, then the
 * gallery. Each screen is written as a PNG under target/. Not a test: run it by name (see
 * README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    private static void writeScreen(Activity activity, String name) throws Exception {
        // Runs queued main-thread work first, so posted layout and view updates appear in the
        // drawn frame; a decor view never laid out has zero size, which createBitmap rejects.
        shadowOf(activity.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening it fails if target/ does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/" + name + ".png");
    }

    @Test
    public void start() throws Exception {
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, Creationa_Activity.class}) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), screen);
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            writeScreen(activity, screen.getSimpleName());
        }
    }
}
