/*
 * A touch-driven circular seek bar: an arc starting at the top sweeps clockwise by the current
 * angle, with the progress percentage drawn as text in the middle. Touches near the ring become an
 * angle, and setAngle derives the percentage and progress from it, while setProgress goes the
 * other way and derives them from a progress value. The fromAngle flag stops the two setters from
 * recomputing each other's values, and each progress change goes to the change listener. onMeasure
 * computes the center, radii and arc bounds that drawing and touch handling rely on.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Circular seek bar that shows the progress percentage in its center.
 */

public class CircularSeekBar extends View {

    public int viewWidth;

    public int viewHeight;

    public float centerX;

    public float centerY;

    public float outerRadius;

    public float innerRadius;

    /**
     * Sweep of the progress arc in degrees, measured clockwise from startAngle.
     */
    public int angle = 0;

    /**
     * Canvas angles run clockwise from three o'clock, so 270 is twelve o'clock.
     */
    public int startAngle = 270;

    public int barWidth = 5;

    public int maxProgress = 100;

    public int progress;

    public int mProgressPercent;

    public RectF arcBounds = new RectF();

    /**
     * Widens the accepted touch band by this many pixels, both outside outerRadius and inside
     * innerRadius.
     */
    public float adjustmentFactor = 100f;

    public Paint backgroundPaint = new Paint();

    public Paint progressPaint;

    public Paint textPaint = new Paint();

    public Paint ringBackgroundPaint;

    public boolean fromAngle = false;

    /**
     * A no-op default, so setProgress can notify without a null check.
     */
    public OnSeekBarChangeListener seekBarChangeListener =
            new OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress) {
                }

            };

    public float left;

    public float right;

    public float top;

    public float bottom;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#ADB4B8"));
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(100);
        progressPaint = new Paint();
        ringBackgroundPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#1AE61A"));
        ringBackgroundPaint.setColor(Color.GRAY);

        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringBackgroundPaint.setAntiAlias(true);

        progressPaint.setStrokeWidth(6);
        backgroundPaint.setStrokeWidth(5);
        ringBackgroundPaint.setStrokeWidth(5);

        progressPaint.setStyle(Paint.Style.STROKE);

        init();
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(Color.parseColor("#ADB4B8"));
        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(100);
        progressPaint = new Paint();
        ringBackgroundPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#1AE61A"));
        ringBackgroundPaint.setColor(Color.GRAY);
        progressPaint.setAntiAlias(true);
        backgroundPaint.setAntiAlias(true);
        ringBackgroundPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(6);
        backgroundPaint.setStrokeWidth(5);
        ringBackgroundPaint.setStrokeWidth(5);
        progressPaint.setStyle(Paint.Style.STROKE);

        init();
    }

    public void init() {
    }

    public final void updateFromTouch(float x2, float y2, boolean isUp) {

        // With outerRadius 150, innerRadius 145 and the default factor 100, any touch between 45
        // and 250 px from the center is accepted.
        float distance = (float) Math.sqrt(Math.pow(
                x2 - centerX, 2) + Math.pow(y2 - centerY, 2));

        // it's inside the circle
        if (distance < outerRadius + adjustmentFactor && distance > innerRadius - adjustmentFactor) {
            if (!isUp) {
                // atan2 of (dx, centerY - y) measures clockwise from twelve o'clock, matching
                // startAngle; adding 360 and taking the remainder maps negative results into
                // range, so a touch straight left of center gives -90 + 360 = 270.
                float angle = (float) (Math.toDegrees(Math.atan2(x2
                        - centerX, centerY - y2))
                        + 360);
                angle = angle % 360;
                if (angle < 0) {
                    angle = (float) (angle + 2 * Math.PI);
                }
                setAngle(Math.round(angle));

            }
        }
        // Up events and touches outside the band change nothing but still trigger a redraw.
        invalidate();
    }

    public float getAdjustmentFactor() {
        return adjustmentFactor;
    }

    public int getAngle() {
        return angle;
    }

    public int getBarWidth() {
        return barWidth;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;

    }

    public int getProgressPercent() {
        return mProgressPercent;
    }

    public OnSeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }

    @Override
    public void onDraw(Canvas canvas) {

        canvas.drawArc(arcBounds, startAngle, angle, false, progressPaint);

        String info;
        float infoOffsetX;

        // The x offset roughly centers the number by its digit count: at text size 100, "100"
        // shifts left 75 px, two digits 50 px and one digit 25 px, and the baseline sits a quarter
        // of the text size below center.
        if (mProgressPercent == 100) {
            info = "" + mProgressPercent;
            infoOffsetX = textPaint.getTextSize() * 3 / 4f;

        } else if (mProgressPercent >= 10) {
            info = "" + mProgressPercent;
            infoOffsetX = textPaint.getTextSize() / 2;
        } else {
            info = "" + mProgressPercent;
            infoOffsetX = textPaint.getTextSize() / 4f;

        }

        canvas.drawText(info, centerX - infoOffsetX, centerY + textPaint.getTextSize() / 4f, textPaint);

        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        System.out.println("width" + viewWidth + "height" + viewHeight);

        int min = viewWidth > viewHeight ? viewHeight : viewWidth;

        // Integer division: a 301 px wide view puts centerX at 150.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        outerRadius = min / 2;
        innerRadius = min / 2 - barWidth;

        left = centerX - min / 2;
        right = centerX + min / 2;
        top = centerY - min / 2;
        bottom = centerY + min / 2;


        System.out.println("left" + left + "right" + right + "top" + top + "bottom" + bottom);

        // The arc bounds use the full view size with fixed insets rather than the square, so a
        // non-square view draws an oval arc.
        arcBounds.set(3, 3, viewWidth - 6, viewHeight - 6);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // get touch-point coordinates
        float x2 = event.getX();
        float y2 = event.getY();

        // Every action returns true, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                updateFromTouch(x2, y2, false);
                return true;

            case MotionEvent.ACTION_MOVE:
                updateFromTouch(x2, y2, false);
                return true;

            case MotionEvent.ACTION_UP:
                updateFromTouch(x2, y2, true);
                return true;

            default:
                return true;
        }
    }

    public void setAdjustmentFactor(float adjustmentFactor) {
        this.adjustmentFactor = adjustmentFactor;
    }

    public void setAngle(int angle) {
        this.angle = angle;

        // The angle becomes a percent and then a progress: angle 90 with maxProgress 200 gives p1
        // 25 and p2 50.
        float p1 = (angle / (float) 360) * 100;

        float p2 = p1 / 100 * getMaxProgress();

        setProgressPercent(Math.round(p1));
        // fromAngle makes setProgress keep this angle and percent instead of recomputing them from
        // the rounded progress; setProgress clears it again.
        fromAngle = true;
        setProgress(Math.round(p2));
        fromAngle = false;

    }

    public void setBackGroundColor(int c) {
        backgroundPaint.setColor(c);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {

        // update only if "new" progress is different
        if (this.progress != progress) {
            this.progress = progress;

            if (!fromAngle) {
                // Integer math, and maxProgress must be non-zero: progress 33 of 100 gives p1 33
                // and p2 118; setAngle(118) then rounds back to percent 33 and progress 33, which
                // equals the stored value, so the nested setProgress does nothing.
                int p1 = progress * 100 / maxProgress;
                int p2 = p1 * 360 / 100;

                setAngle(p2);
                setProgressPercent(p1);
            }

            // Neither this method nor setAngle calls invalidate; after a touch, updateFromTouch
            // redraws.
            seekBarChangeListener.onProgressChanged(this, getProgress());
            fromAngle = false;
        }
    }

    public void setProgressColor(int c) {
        progressPaint.setColor(c);
    }

    public void setProgressPercent(int progressPercent) {
        this.mProgressPercent = progressPercent;
    }

    public void setRingBackgroundColor(int c) {
        ringBackgroundPaint.setColor(c);
    }

    public void setSeekBarChangeListener(OnSeekBarChangeListener seekBarChangeListener) {
        this.seekBarChangeListener = seekBarChangeListener;
    }

    /**
     * Callback for progress changes
     */
    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed.
         */
        void onProgressChanged(CircularSeekBar seekBar, int progress);
    }

}
