/*
 * Builds a 1280x720 "breaking news" style frame from a picked photo and two text fields, previews
 * it, and saves it as a JPEG in the "Break Your News" folder. A pick goes from the gallery, to a
 * MediaStore file path, to the CropImage activity (request 99), to loadThumbnail, and finally to
 * drawNewsFrame. Each text change in either field redraws the whole frame from the stored
 * thumbnail. Saving and picking both set pendingAction and show an interstitial if one is loaded;
 * the ad's onAdClosed then resumes the pending step, otherwise the step runs at once. The latest
 * drawn frame is kept in finalBitmap, which the save menu item writes out.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dorvaria.breakingnewsphotovideomaker.R;
import com.dorvaria.breakingnewsphotovideomaker.photo_news.cropp.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class MainActivity extends AppCompatActivity {


    /**
     * Latest drawn frame; replaced on create, on each text change and after a crop returns, and
     * read by OnClickSave.
     */
    Bitmap finalBitmap;
    EditText headlineInput;
    EditText tickerInput;
    ImageView finalImageView;

    /**
     * The crop result is matched in onActivityResult by the literal 99, not by a field. Permission
     * results arrive through onRequestPermissionsResult, so permissionRequest sharing the value 99
     * does not clash with it.
     */
    private int pickImageRequest = 100;
    private int permissionRequest = 99;
    /**
     * Scaled photo drawn into the frame; stays null until a crop result has been loaded.
     */
    Bitmap thumbnail = null;
    /**
     * Config of the last decoded photo, reused for the output bitmap; falls back to ARGB_8888 when
     * unknown.
     */
    Bitmap.Config bitmapConfig = null;

    Uri imageUri;
    /**
     * 1 means open the share screen after a save, and 2 means open the gallery picker; onAdClosed
     * reads it to know which step to resume.
     */
    private  int pendingAction;
    public Context appContext;
    /**
     * Set by saveBitmap before any interstitial is shown, because onAdClosed reads it together
     * with savedFile.
     */
    private Uri savedUri;
    private File savedFile;
    private AdView adView;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    View saveView;


    private void scanFile(String savedPath) {

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(this, new String[]{savedPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });

    }

    private void showAlert(String message, DialogInterface.OnClickListener okListner) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("OK", okListner)
                .setNegativeButton("Cancel", null)
                .create().show();
    }

    /**
     * Method to request for application permission
     */
    private void requestStoragePermissions() {

        // Permission to access READ_EXTERNAL_STORAGE
        // Permission to access WRITE_EXTERNAL_STORAGE
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                permissionRequest);
    }
    public void OnClickSave(View view) {
        // The passed view is not read; whatever frame is currently in finalBitmap gets saved.
        saveBitmap(finalBitmap );
    }

    /**
     * Decodes the full image, then ThumbnailUtils scales it to cover 1280x720 and crops the
     * centre. For example, a 4000x3000 photo scales by max(1280/4000, 720/3000) = 0.32 to
     * 1280x960, and 120 rows are dropped from the top and bottom. On IOException, the previous
     * thumbnail is returned unchanged.
     */
    public Bitmap loadThumbnail( Uri imageUrl) {
        try {


            // Load the bitmap
             InputStream in = this.getContentResolver().openInputStream(imageUrl);
             Bitmap bitmap = BitmapFactory.decodeStream(in);
             in.close();
            // Recorded so drawNewsFrame creates the output in the same pixel format as the photo.
            bitmapConfig = bitmap.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }


                 thumbnail =  ThumbnailUtils.extractThumbnail(bitmap,1280,720);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumbnail;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90, using a random name from 0 to 9999, e.g.
     * "Image-4821.jpg". An existing file with that name is deleted and overwritten. On a write
     * failure it toasts and returns before the URI, scan or pendingAction are set, so no share
     * screen opens.
     */
    public void saveBitmap(Bitmap b){

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/Break Your News");
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-"+n+".jpg";
        savedFile = new File(myDir,fname);
        if (savedFile.exists()) savedFile.delete();
        try {
            FileOutputStream out = new FileOutputStream(savedFile);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        savedUri=null;

        // Same URI rule as the grid screen: a FileProvider content URI from API 23 up, a file URI
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            savedUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", savedFile);
        } else {
            savedUri=Uri.fromFile(savedFile);
        }

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.

        scanFile(savedFile.getAbsolutePath());
        // Must be set before show(), since the interstitial's close callback reads it to open the
        // share screen.
        pendingAction=1;
        if(interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        else {
            // With no ad ready, this opens the share screen at once, passing check=1, which the
            // grid screen's share intent does not add.
            Intent intent=new Intent(getApplicationContext(),Share_Activity.class);
            intent.putExtra("path",savedFile.getAbsolutePath());
            intent.putExtra("check",1);
            intent.setData(savedUri);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "Thank you image saved in Gallery", Toast.LENGTH_SHORT).show();
        }
    }






    /**
     * Paints a fixed 1280x720 layout: the photo or grey, a translucent white headline band (x
     * 80-1280, y 510-620), and a red gradient "BREAKING NEWS" tab (y 430-510). It adds a red LIVE
     * box, a black clock box and a yellow ticker strip (y 620-680), then the text. Text is not
     * wrapped, so anything past x 1280 is cut off at the bitmap edge.
     */
    public Bitmap drawNewsFrame() {

        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // create the output bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(1280, 720, bitmapConfig);
        Canvas canvas = new Canvas(outputBitmap);

        // draw the thumbnail
        if (imageUri != null) {
            canvas.drawBitmap(thumbnail, 0, 0, null);
        } else {
            canvas.drawColor(Color.GRAY);
        }

        Rect rect = new Rect(80, 510, 1280, 620);
        Paint rectPaint = new Paint();

        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(Color.argb(220, 255, 255, 255));
        canvas.drawRect(rect, rectPaint);

        rect.set(80, 430, 500, 510);
        rectPaint.setColor(Color.RED);

        // Vertical gradient over the tab's 80-pixel height; each stop is a fraction of that
        // height, e.g. 0.455 falls at y = 430 + 0.455 × 80 ≈ 466. CLAMP holds the end colours
        // beyond it.
        rectPaint.setShader(new LinearGradient(0, 430, 0, 510,
                new int[]{
                        Color.argb(255, 109, 36, 39),
                        Color.argb(255, 224, 54, 44),
                        Color.argb(255, 194, 21, 15),
                        Color.argb(255, 165, 10, 1),
                        Color.argb(255, 109, 36, 39)},
                new float[]{0, 0.015f, 0.455f, 0.488f, 1}, Shader.TileMode.CLAMP
        ));

        canvas.drawRect(rect, rectPaint);

        rect.set(80, 40, 80 + 104, 40 + 60);
        rectPaint.setColor(Color.argb(255, 196, 13, 0));
        // The shader is cleared so the remaining boxes use their plain colours.
        rectPaint.setShader(null);
        canvas.drawRect(rect, rectPaint);


        rect.set(80, 620, 180, 680);
        rectPaint.setColor(Color.BLACK);
        canvas.drawRect(rect, rectPaint);

        rect.set(180, 620, 1280, 680);
        rectPaint.setColor(Color.argb(255, 254, 235, 26));
        canvas.drawRect(rect, rectPaint);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Signika-Regular.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(), "Signika-Bold.otf");
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(72);
        textPaint.setTypeface(boldTypeface);
        textPaint.setStyle(Paint.Style.FILL);

        // Upper-cased text, with an empty field replaced by a default headline; the baseline at y
        // 590 sits inside the 510-620 band.
        String title = headlineInput.getText().toString().toUpperCase();
        if (title.length() <= 0) {
            title = "SOMETHING GOES VIRAL ONLINE";
        }
        canvas.drawText(title, 100f, 590, textPaint);

        textPaint.setTextSize(28);
        textPaint.setColor(Color.BLACK);



        // Same rule for the ticker, drawn from x 200 so it starts just right of the black clock
        // box ending at x 180.
        String ticker = tickerInput.getText().toString().toUpperCase();
        if (ticker.length() <= 0) {
            ticker = "\"IS THIS REALLY NEWS?\" ASKS COMMENTER" + "  |  " + "2 MILLION RETWEETS IN 1 HOUR ALREADY";
        }
        canvas.drawText(ticker, 200f, 660, textPaint);


        textPaint.setTextSize(36);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("LIVE", 96, 84, textPaint);

        textPaint.setTextSize(48);
        textPaint.setColor(Color.WHITE);
        canvas.drawText("BREAKING NEWS", 100f, 488, textPaint);

        // Current local time as HH:mm, so the clock in the frame updates whenever the frame is
        // redrawn.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        String time = simpleDateFormat.format(Calendar.getInstance().getTime());

        textPaint.setTextSize(28);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(time, 96, 660, textPaint);

        textPaint.setTypeface(typeface);

        textPaint.setTextSize(36);
        textPaint.setColor(Color.argb(220, 255, 255, 255));
        textPaint.setShadowLayer(10, 5, 5, Color.argb(180, 0, 0, 0));

        // A new bitmap is returned on each call; the caller stores it as the preview and
        // finalBitmap.
        return outputBitmap;

    }


    @Override
    public void onActivityResult(int request, int result, Intent imageReturnedIntent) {
        super.onActivityResult(request, result, imageReturnedIntent);

        // Step one resolves the picked image's file path through the MediaStore DATA column. It
        // then passes that path to CropImage with scaling on and an aspect ratio of 0 by 0, or
        // toasts when the pick has none.
        if (request == pickImageRequest && result == RESULT_OK) {

            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            String imgDecodableString = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A failed moveToFirst or a missing DATA column leaves the path null, which
                // triggers the toast below.
                if (cursor.moveToFirst() && columnIndex >= 0) imgDecodableString = cursor.getString(columnIndex);
                cursor.close();
            }
            if (imgDecodableString == null) {
                Toast.makeText(getApplicationContext(), "Image could not be loaded", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent cropIntent=new Intent(this,CropImage.class);
            cropIntent.putExtra("image-path",imgDecodableString);

            cropIntent.putExtra("scale", true);

            cropIntent.putExtra("aspectX",0);
            cropIntent.putExtra("aspectY",0);
            startActivityForResult(cropIntent, 99);
            System.out.println("first..............");
        }
        else if( request==99 && result==RESULT_OK) {
            System.out.println("second........................");

            // Set before drawNewsFrame so the frame draws the thumbnail instead of grey.
            imageUri = imageReturnedIntent.getData();
            loadThumbnail(imageUri);
            Bitmap outputBitmap = drawNewsFrame();
            if (outputBitmap != null) {
                finalImageView.setImageBitmap(outputBitmap);
                finalBitmap = outputBitmap;
            }
        }
    }






    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = this;


        getSupportActionBar().setTitle("Breaking Your Own News");






        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);


        headlineInput = findViewById(R.id.headline);
        tickerInput = findViewById(R.id.ticker);

        finalImageView = findViewById(R.id.finalImage);

        // Requested on every create; the outcome is handled in onRequestPermissionsResult.
        requestStoragePermissions();



        bannerAd = findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder()

                .build();
        bannerAd.loadAd(adRequest1);


        // One interstitial serves both save and pick; it is loaded here and loaded again after
        // each close.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial1));

        AdRequest adRequest2= new AdRequest.Builder().
                build();
        interstitialAd.loadAd(adRequest2);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Resumes whichever step was deferred to show the ad: 2 opens the gallery picker,
                // 1 opens the share screen for the file just saved.
                if (pendingAction==2) {
                    Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickImageIntent, pickImageRequest);
                } else if (pendingAction==1) {
                    Intent intent=new Intent(getApplicationContext(),Share_Activity.class);
                    intent.putExtra("path",savedFile.getAbsolutePath());
                    intent.putExtra("check",1);
                    intent.setData(savedUri);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Thank you image saved in Gallery", Toast.LENGTH_SHORT).show();
                }
                AdRequest adRequest2 = new AdRequest.Builder()

                        .build();
                // A new load is started after each close so the next save or pick can show an ad
                // again.
                interstitialAd.loadAd(adRequest2);
            }
        });
        // Redraws the full 1280x720 frame on every text change, so the preview follows each
        // keystroke.
        headlineInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Bitmap outputBitmap = drawNewsFrame();
                if(outputBitmap!=null) {
                    finalImageView.setImageBitmap(outputBitmap);
                    finalBitmap = outputBitmap;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        tickerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Bitmap outputBitmap = drawNewsFrame();
                if(outputBitmap!=null) {
                    finalImageView.setImageBitmap(outputBitmap);
                    finalBitmap = outputBitmap;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The first preview has a grey background and the default headline and ticker, since no
        // photo has been cropped yet.
        Bitmap outputBitmap = drawNewsFrame();
        if(outputBitmap!=null) {
            finalImageView.setImageBitmap(outputBitmap);
            finalBitmap = outputBitmap;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            OnClickSave(saveView);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * callback when asking runtime permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequest) {

            if (grantResults.length > 0) {
                // Indexes follow the order requested, with write first and read second; both must
                // be granted.
                boolean writeExternalFilePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readExternalFilePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (writeExternalFilePermission && readExternalFilePermission) {
                    System.out.println("Permisssions Granted");
                } else {
                    Toast.makeText(this, "Permission Denied, You cannot access location data and camera.", Toast.LENGTH_LONG).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale check uses only READ_EXTERNAL_STORAGE; pressing OK in the
                        // dialog requests both permissions again.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showAlert("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                                permissionRequest);
                                    }
                                }
                            });
                        }
                    }

                }
            }
        }
    }







    public void onSelectImageClick(View view) {
        // Marks the picker as the step to resume if the interstitial shows; with no ad loaded, the
        // picker opens at once.
        pendingAction=2;
        if(interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
        else {
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickImageIntent, pickImageRequest);
        }
    }

}
