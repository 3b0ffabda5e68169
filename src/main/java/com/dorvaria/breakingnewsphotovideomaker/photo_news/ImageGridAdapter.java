/*
 * Shows a list of image file paths as a grid of square tiles. onCreateViewHolder sizes each
 * inflated tile from the shared static Creationa_Activity.screenWidth, and onBindViewHolder
 * decodes the file at the item's position into that tile. The adapter keeps the caller's list
 * object itself, not a copy, so getItemCount always reports that list's current size.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvaria.breakingnewsphotovideomaker.R;

import java.util.ArrayList;

/**
 * Grid of saved frames for Creationa_Activity. Each tile is a square half of
 * Creationa_Activity.screenWidth wide that shows the image at its path.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {
    /**
     * Used only to get a LayoutInflater for the tiles.
     */
    private Context context;
    private ArrayList<String> imagePaths;

    public ImageGridAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root is not attached to parent here because RecyclerView adds the tile itself. The
        // cast on the return line needs item_image's root view to be an ImageView, and any other
        // root fails there.
        View tile = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        // Integer division, so a screenWidth of 1080 gives 540-pixel sides, and 1081 gives 540 as
        // well.
        int side = Creationa_Activity.screenWidth / 2;
        tile.setLayoutParams(new RecyclerView.LayoutParams(side, side));
        return new ViewHolder((ImageView) tile);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The full-size file is decoded on the UI thread each time a tile is bound. decodeFile
        // returns null for a file it can't read, which leaves the tile empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }
}
