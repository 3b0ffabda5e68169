/*
 * Displays a saved frame and passes it on to other apps. onCreate decodes the file named by the
 * "path" extra for display and keeps the intent's data Uri. onShareClick puts that Uri into an
 * ACTION_SEND chooser. The shown picture and the shared Uri come from two separate extras, so they
 * match only when the caller fills both for the same file.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorvaria.breakingnewsphotovideomaker.R;

/**
 * Shows the saved frame at the "path" extra and hands the intent's data Uri to another app.
 */
public class Share_Activity extends AppCompatActivity {
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Stays null when the starting intent carries no data.
        imageUri = getIntent().getData();
        ImageView imageView = findViewById(R.id.share_image);
        imageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }

    public void onShareClick(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the chosen app open the content Uri without having storage
        // permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share image"));
    }
}
