/*
 * Builds two-colour JPEG fixtures whose decoded pixels are later checked with a per-channel
 * tolerance, because lossy encoding shifts colours. Also clears FileProvider's static root cache
 * by reflection for tests that make content Uris.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** Test images: JPEGs of two colour halves, colour checks on decoded pixels, and a FileProvider reset. */
public class TestImages {

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives a test's
     * external storage folder: tests that make FileProvider Uris clear it first.
     */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static File writeHalves(File file, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The right colour fills everything, then the rect paints x from 0 to width/2 in the left
        // colour: with width 400, columns 0–199 are left and 200–399 are right.
        canvas.drawColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        // The file must have a parent path; missing folders are created before writing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Asserts that a pixel is the expected colour, give or take what JPEG changes. */
    public static void assertColor(int expected, int actual) {
        // Each RGB channel must differ by under 24, and alpha is ignored: expected FF0000 against
        // EA0A05 passes (21, 10, 5); the message masks off alpha to print six hex digits.
        assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
