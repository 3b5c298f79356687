/*
 * Draws an on/off switch: a track image filling the view and a thumb twice as wide as the view is
 * tall, resting at one end or following the finger while dragging. Bitmaps and touch handling are
 * set up by initBitmaps on the first layout with a nonzero width. Lifting the finger sets the
 * state from the half of the view it was released over, and the listener hears of a change only
 * when notifyOnChange is set.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.control.WheelScrollListener;

import com.echo.noma_christmas.R;

public class OnOffSlipButton extends View
        implements View.OnTouchListener {
    public boolean chosen = true;
    public boolean sliding = false;
    /**
     * Finger x while dragging; onDraw picks the track image by whether it lies left of the middle.
     */
    public int slideX = 1000;
    public Bitmap offBitmap;
    public Bitmap onBitmap;
    /**
     * Read only by onDraw, which then shows the off track; onTouch does not check it.
     */
    public boolean enabled = true;

    public WheelScrollListener listener;
    /**
     * When true, listener must be set, since onTouch calls it without a null check whenever a
     * release changes the state.
     */
    public boolean notifyOnChange = false;
    public Rect offRect;
    public Rect onRect;
    public Bitmap thumbBitmap;
    public boolean initialized = false;
    public OnOffSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void initBitmaps() {
        this.width = getWidth();
        this.height = getHeight();
        //获取图片背景
        this.onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg);
        this.offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slip_bg);
        this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.onoff_btn);

        // Squares of side height at the left and right ends of the view.
        this.offRect = new Rect(0, 0, this.height, this.height);
        this.onRect = new Rect(this.width - this.height, 0, this.width, this.height);
        // onTouch receives events only after this registration.
        setOnTouchListener(this);
        this.initialized = true;
    }

    public boolean getChoose() {
        return this.chosen;
    }

    @Override
    public void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        if(!this.initialized)
            return;
        Bitmap localBitmap;
        Rect localRect;
        if (this.enabled) {
            if (this.slideX < this.width / 2) {
                localBitmap = this.offBitmap;
                localRect = new Rect(0, 0, this.width, this.height);
            } else {
                localBitmap = this.onBitmap;
                localRect = new Rect(0, 0, this.width, this.height);
            }
        } else {
            localBitmap = this.offBitmap;
            localRect = new Rect(0, 0, this.width, this.height);
        }
        paramCanvas.drawBitmap(localBitmap, null, localRect, null);
        int i;
        if (this.sliding) {
            if (this.slideX >= this.width)
                i = this.width - this.height / 2;
            else
                i = this.slideX - this.height / 2;
        } else {
            if (this.chosen)
                i = this.onRect.left;
            else
                i = this.offRect.left;
        }
        // The thumb is 2 * height wide, so its left edge is held between 0 and width - 2 * height.
        // Example: width 200, height 50, finger at 130 gives 130 - 25 = 105, clamped to 100.
        if (i < 0)
            i = 0;
        else if (i > this.width - 2 * this.height) {
            i = this.width - 2 * this.height;
        }
        // At rest the thumb sits 6 px in from its end and 6 px in from top and bottom; with width
        // 200 and height 50 the on thumb spans x 94 to 194 and the off thumb 6 to 106.
        if (this.chosen) {
            if (!this.sliding)
                i = this.width - 2 * this.height - 6;
            paramCanvas.drawBitmap(this.thumbBitmap, null, new Rect(i, 6, i + 2 * this.height, this.height - 6), null);
        } else {
            if (!this.sliding)
                i = 6;
            paramCanvas.drawBitmap(this.thumbBitmap, null, new Rect(i, 6, i + 2 * this.height, this.height - 6), null);
        }
    }

    public int width;
    public int height;

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(!this.initialized && this.getWidth() > 0)
            this.initBitmaps();
    }

    public int downX;

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press beyond the view's size means the rest of that
                // gesture is not delivered to this listener.
                if (event.getX() <= width && event.getY() <= height) {

                    sliding = false;
                    downX = (int) event.getX();
                    slideX = downX;
                } else
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                sliding = true;
                slideX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                sliding = false;
                boolean bool1 = this.chosen;
                // Only the release position decides: at or right of width / 2 is on, wherever the
                // press began.
                if (event.getX() >= width / 2)
                    chosen = true;
                else
                    chosen = false;
                if (notifyOnChange) {
                    boolean bool2 = this.chosen;
                    if (bool1 != bool2) {
                        this.listener.onScrollingChanged(bool2);
                    }
                }
                break;
        }
        invalidate();
        return true;
    }
    public void setChoose(boolean chose) {
        this.chosen = chose;
        // slideX goes to an extreme so onDraw's width / 2 test picks the matching track; 1280
        // counts as on for any width below 2560.
        this.slideX = (chose ? 1280 : 0);
        this.invalidate();
    }

    public void setIsEnable(boolean flag) {
        this.enabled = flag;
        this.invalidate();
    }

}
