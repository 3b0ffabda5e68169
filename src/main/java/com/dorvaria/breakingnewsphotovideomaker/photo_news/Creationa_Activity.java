/*
 * Shows the JPEG files in the "Break Your News" folder on external storage as a two-column grid,
 * and opens a share screen for a tapped image. onCreate and onRestart both run updateEmptyState on
 * the UI thread, then start a LoadImagesTask. That task builds the path list in the background
 * through loadImagePaths, then installs the list and a fresh adapter in onPostExecute. The click
 * listener reads imagePaths by position, so it relies on the list matching the adapter from the
 * last finished task. Two banner ads load on create, and the first is shown only if a network was
 * up at that moment.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvaria.breakingnewsphotovideomaker.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class Creationa_Activity extends AppCompatActivity {
    /**
     * Starts empty and is replaced as a whole by each finished LoadImagesTask, never edited in
     * place; the click handler indexes it by the tapped adapter position.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    RecyclerView recyclerView;
    Uri selectedUri;
    /**
     * Pixel width of the default display, set in onCreate; being static, it holds the value from
     * the most recently created instance.
     */
    public static int screenWidth;
    /**
     * Captured once in onCreate; onRestart reuses it without querying again, so the first banner's
     * visibility reflects connectivity at creation time.
     */
    private NetworkInfo activeNetwork;
    private int selectedPosition;
    private AdView adView, secondAdView;
    CardView noImagesCard;

    TextView titleText,subtitleText;
    /**
     * Shows the empty card and a toast when the folder holds no matching files or cannot be
     * listed, and hides the card again once it holds some.
     */
    private void updateEmptyState() {
        String root = Environment.getExternalStorageDirectory().toString();
        // Same folder that MainActivity.saveBitmap writes to; mkdirs creates it if missing, and if
        // it is still not a directory the card is left unchanged.
        File folder = new File(root + "/Break Your News");
        folder.mkdirs();
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Suffix match is case-sensitive, so "photo.JPG" is skipped; loadImagePaths uses
                // the same test, which keeps this empty check and the grid in agreement.
                return (file.getPath().endsWith(".jpg") || file.getPath().endsWith(".jpeg"));
            }
        };
        if (folder.isDirectory()) {
            File[] files = folder.listFiles(fileFilter);
            // listFiles returns null when the folder cannot be read; that case shows the same card
            // and toast as an empty folder.
            if (files != null) {


                if (files.length == 0) {
                    noImagesCard.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(),"no saved images",Toast.LENGTH_SHORT).show();
                } else {
                    noImagesCard.setVisibility(View.GONE);
                }
                System.out.println("true......." + files.length);
            }
            else {
                noImagesCard.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(),"no saved images",Toast.LENGTH_SHORT).show();
                System.out.println("false.......");
            }
        }

    }

    /*
     * Loads the image paths from the external storage
     * into a new list, since the shown list must not change off the UI thread
	 */
    private ArrayList<String> loadImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        String root = Environment.getExternalStorageDirectory().toString();
        File folder = new File(root + "/Break Your News");
        folder.mkdirs();
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.getPath().endsWith(".jpg") || file.getPath().endsWith(".jpeg"));
            }
        };
        if (folder.isDirectory()) {
            File[] files = folder.listFiles(fileFilter);
            // A null listing leaves the list empty; the grid order is whatever listFiles returns,
            // with no sorting applied.
            if (files != null)
                for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {
                    paths.add(files[fileIndex].getAbsolutePath());
                }
        }
        return paths;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creationa_);


        titleText=findViewById(R.id.creations_title);
        subtitleText=findViewById(R.id.text_creation);
        noImagesCard = findViewById(R.id.show);
        Typeface typeface=Typeface.createFromAsset(getAssets(),"PassiontoAction.otf");

        titleText.setTypeface(typeface);
        subtitleText.setTypeface(typeface);
        recyclerView = findViewById(R.id.recyclerview);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself.
        recyclerView.setHasFixedSize(true);

        // use a grid layout for the view and intialize it
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        // Runs synchronously before the background load, so the card reflects the folder at this
        // instant, independent of when the grid fills.
        updateEmptyState();

        // A new task is created for each load because an AsyncTask instance can be executed only
        // once.
        new LoadImagesTask().execute();

        // The Secure.ANDROID_ID value is read only to be printed.
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        System.out.println("device...."+androidId);



        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        adView.loadAd(adRequest);

        secondAdView = findViewById(R.id.adView1);
        AdRequest adRequest1 = new AdRequest.Builder()

                .build();
        secondAdView.loadAd(adRequest1);

        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        activeNetwork = cm.getActiveNetworkInfo();

        // Shows or hides only the first banner; the second stays visible regardless of
        // connectivity.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        screenWidth=getWindowManager().getDefaultDisplay().getWidth();
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Cleared first so a failure in the branches below cannot leave the
                        // previous tap's URI in place.
                        selectedUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API 23 up, a content URI with authority
                            // "<package>.fileprovider" is used, which needs a provider declared
                            // under that authority; older versions get a plain file URI.
                            selectedUri = FileProvider.getUriForFile(Creationa_Activity.this, getPackageName() + ".fileprovider", new File(imagePaths.get(position)));
                        } else {
                            selectedUri=Uri.fromFile(new File(imagePaths.get(position)));

                        }
                        selectedPosition = position;
                        // Share_Activity receives the file path as an extra and the URI as data;
                        // unlike MainActivity's save flow, no "check" extra is added here.
                        Intent intent = new Intent(getApplicationContext(), Share_Activity.class);
                        intent.putExtra("path", imagePaths.get(position));
                        intent.setData(selectedUri);
                        startActivity(intent);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }
                ));



    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Rescans on return to this screen so images saved meanwhile appear; onRestart is not
        // called on first start, so onCreate's load is not repeated.
        updateEmptyState();
        new LoadImagesTask().execute();
        // Uses the network state captured in onCreate, not the current state.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * Untyped AsyncTask with no input; its result replaces imagePaths on the UI thread.
     */
    private class LoadImagesTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs off the UI thread; loadImagePaths touches only files and its own local list,
            // not any view.
            return loadImagePaths();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The cast matches the ArrayList<String> that doInBackground returns from
            // loadImagePaths.
            imagePaths = (ArrayList<String>) o;
            // A new adapter is built on each load rather than notifying the old one, so the grid
            // always matches the latest list.
            ImageGridAdapter adapter = new ImageGridAdapter(Creationa_Activity.this, imagePaths);
            recyclerView.setAdapter(adapter);
        }
    }
}
