/*
 * fitImage builds a matrix that scales and centers the image inside the view, plus its inverse.
 * onDraw maps the crop rectangle into view space, and onTouchEvent maps touches back into image
 * pixels. Because of this, the crop rectangle and all drag arithmetic stay in bitmap pixels
 * whatever the view size is. The flags chosen on ACTION_DOWN decide whether each later ACTION_MOVE
 * moves the rectangle or drags one corner in drag. setImageBitmap must run before
 * getCroppedBitmap, which reads the bitmap.
 */
package com.dorvaria.breakingnewsphotovideomaker.photo_news.cropp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a free crop rectangle over it, at first the whole image.
 * Dragging near a corner resizes the rectangle, dragging inside it moves it, and it always stays
 * inside the image.
 */
public class CropView extends View {
    /** How near a corner, in dp, a touch must land to resize. */
    private static final float HANDLE_DP = 24;

    private Bitmap bitmap;
    /** The crop rectangle in image pixels. */
    private RectF crop = new RectF();
    /**
     * The crop rectangle in view coordinates, recomputed on every onDraw.
     */
    private RectF frame = new RectF();
    private Matrix imageToView = new Matrix();
    /**
     * Inverse of imageToView, kept in step by fitImage.
     */
    private Matrix viewToImage = new Matrix();
    /** Corner touch distance in image pixels. */
    private float handle;
    /**
     * All four set means a move; one horizontal and one vertical flag set means a corner resize.
     */
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    /**
     * The previous touch point in image pixels, so each move applies only the change since the
     * last event.
     */
    private float lastX, lastY;
    private Paint framePaint = new Paint();

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, so 9 pixels at density 3.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Every new bitmap resets the crop to the whole image.
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Returns early if the view has no size yet; onSizeChanged repeats it after layout.
        fitImage();
        invalidate();
    }

    /**
     * Cuts the crop rectangle out of the full-size image.
     */
    public Bitmap getCroppedBitmap() {
        Rect area = new Rect();
        // Each edge is rounded on its own, so left 10.4 and right 100.6 become 10 and 101, a width
        // of 91. Drags keep the rectangle inside the bitmap and at least 1 pixel wide, which keeps
        // createBitmap's bounds valid.
        crop.round(area);
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        // Width and height are 0 before the first layout.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit scale: a 1080x1920 view with a 1600x900 image gives min(0.675, 2.13) = 0.675.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageToView.setScale(scale, scale);
        // Centers the leftover space. In that example the image is 1080x607.5, so it moves down
        // (1920 - 607.5) / 2 = 656.25.
        imageToView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        imageToView.invert(viewToImage);
        // The 24dp handle converted to image pixels: at density 3 and scale 0.675 it is 72 /
        // 0.675, about 107 pixels.
        handle = HANDLE_DP * getResources().getDisplayMetrics().density / scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageToView, null);
        imageToView.mapRect(frame, crop);
        // Shade the part of the image that the crop leaves out.
        canvas.save();
        // The DIFFERENCE clip limits the shading to outside the frame. save and restore remove the
        // clip again so the border is drawn in full.
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        // A black overlay at alpha 140 of 255.
        canvas.drawColor(Color.argb(140, 0, 0, 0));
        canvas.restore();
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        // Turns the touch into image pixels so it can be compared with crop and handle.
        viewToImage.mapPoints(point);
        float x = point[0];
        float y = point[1];
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragLeft = Math.abs(x - crop.left) < handle;
            // Left wins over right when both edges are within reach, as with a rectangle narrower
            // than the handle.
            dragRight = !dragLeft && Math.abs(x - crop.right) < handle;
            dragTop = Math.abs(y - crop.top) < handle;
            dragBottom = !dragTop && Math.abs(y - crop.bottom) < handle;
            // A corner needs one horizontal and one vertical edge in reach. A touch near a single
            // edge is handled like any other touch.
            if (!(dragLeft || dragRight) || !(dragTop || dragBottom)) {
                // Not at a corner: a touch inside moves the whole rectangle.
                boolean inside = crop.contains(x, y);
                dragLeft = dragRight = dragTop = dragBottom = inside;
                if (!inside) {
                    // Returning false on ACTION_DOWN means this view receives no more events from
                    // that gesture.
                    return false;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            drag(x - lastX, y - lastY);
            invalidate();
        }
        // Also set on ACTION_DOWN, so the first move's change is measured from where the finger
        // went down.
        lastX = x;
        lastY = y;
        return true;
    }

    private void drag(float dx, float dy) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (dragLeft && dragRight) {
            // The offset is clamped so the rectangle stays inside the image. With left at 10, a dx
            // of -30 is cut to -10.
            crop.offset(clamp(dx, -crop.left, width - crop.right), clamp(dy, -crop.top, height - crop.bottom));
            return;
        }
        // A side stops one image pixel short of the opposite side.
        if (dragLeft) {
            // The 1-pixel gap keeps the width positive. With right at 100, dragging left to 150
            // stops at 99.
            crop.left = clamp(crop.left + dx, 0, crop.right - 1);
        }
        if (dragRight) {
            crop.right = clamp(crop.right + dx, crop.left + 1, width);
        }
        if (dragTop) {
            crop.top = clamp(crop.top + dy, 0, crop.bottom - 1);
        }
        if (dragBottom) {
            crop.bottom = clamp(crop.bottom + dy, crop.top + 1, height);
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
