/*
 * Draws its bitmap drawable as a circle: onDraw centre-crops the bitmap to a square, scales it to
 * the view's width, masks it to a circle and draws it at the top-left corner. A touch down toggles
 * the chosen flag and redraws. Without a drawable, ImageView's own drawing is used; onDraw
 * requires any drawable to be a BitmapDrawable, or the cast throws ClassCastException.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        chosen = false;
        paint = new Paint();
    }

    public Paint paint;
    public boolean chosen;


    /**
     * Keeps the centred square of the shorter side. 400x300: side 300, cropW 50, cropH clamped to
     * 0, so columns 50..349 are kept. 300x400: side 300, cropH 50.
     */
    public final Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        Bitmap cropImg = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight, null, false);
        return scaleToWidth(cropImg);
    }

    public final Bitmap scaleToWidth(Bitmap bitmap) {
        // Scales both axes by view width / bitmap width, so the square fills the view's width; the
        // same factor sets the height.
        float ratio = (float) this.getWidth() / (float) bitmap.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
    }

    /**
     * Fills an opaque circle of radius width / 2 centred at (r, r), then draws the bitmap with
     * SRC_IN so only pixels inside the circle keep it. This assumes a square input, which
     * cropToSquare supplies.
     */
    public final Bitmap makeCircular(Bitmap bitmap, int padding) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the circle stays clear in the result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        float r = bitmap.getWidth() / 2;
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public boolean getChoose() {
        return chosen;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap b = bd.getBitmap();
            Bitmap bitmap = cropToSquare(b);
            bitmap = makeCircular(bitmap, 14);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // makeCircular leaves SRC_IN and anti-aliasing on the shared paint; the reset clears
            // them so the final draw onto the view's canvas is plain.
            paint.reset();
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles, so one tap flips chosen once; the event still goes to
        // ImageView's handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            chosen = !chosen;
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setChoose(boolean choose) {
        chosen = choose;
        invalidate();
    }
}
