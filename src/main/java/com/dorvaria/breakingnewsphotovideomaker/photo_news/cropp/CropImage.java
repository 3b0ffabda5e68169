/*
 * onCreate decodes the picked file through loadImage and hands the bitmap to CropView. onCropClick
 * takes the cut-out from the view, saveCrop writes it, and the Uri that saveCrop returns becomes
 * the result data. Both failures go through cancel, which shows the exception's message as a toast
 * before finishing with RESULT_CANCELED. Every confirmed crop overwrites the same cache file, so a
 * caller should read the returned Uri before starting another crop.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news.cropp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.dorvaria.breakingnewsphotovideomaker.R;
import com.dorvaria.breakingnewsphotovideomaker.common.exceptions.ImageLoadException;
import com.dorvaria.breakingnewsphotovideomaker.common.exceptions.ImageSaveException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. It shows the image at the "image-path" extra with a free crop rectangle. Confirming
 * writes the cut-out as a JPEG in the cache folder and returns its Uri as the result's data.
 * Cancelling, an image that can't be read and a crop that can't be written return RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        cropView = findViewById(R.id.crop_view);
        try {
            // When loadImage throws, cropView never gets a bitmap, and the activity finishes at
            // once.
            cropView.setImageBitmap(loadImage(getIntent().getStringExtra("image-path")));
        } catch (ImageLoadException e) {
            cancel(e.getMessage());
        }
    }

    /**
     * Returns the image at full size, so the crop is cut in original pixels. A null from the
     * decoder becomes a checked exception that names the path.
     */
    private Bitmap loadImage(String path) throws ImageLoadException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new ImageLoadException("Cannot read the image " + path);
        }
        return bitmap;
    }

    private Uri saveCrop(Bitmap crop) throws ImageSaveException {
        // The file name is fixed, so each crop replaces the one before it.
        File file = new File(getCacheDir(), "crop.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. When compress returns false, control falls through to the throw
            // below.
            if (crop.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                // A content Uri, since a file Uri in a result is refused from Android N on.
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
        } catch (IOException e) {
            // After the trace, an IOException also ends at the ImageSaveException below.
            e.printStackTrace();
        }
        throw new ImageSaveException("Cannot save the cropped image to " + file);
    }

    private void cancel(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // The result is set before finish so the caller receives it in onActivityResult.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCropClick(View view) {
        try {
            // finish runs only after saveCrop has returned a Uri. A failure goes to cancel
            // instead, so RESULT_OK never comes without data.
            setResult(RESULT_OK, new Intent().setData(saveCrop(cropView.getCroppedBitmap())));
            finish();
        } catch (ImageSaveException e) {
            cancel(e.getMessage());
        }
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
