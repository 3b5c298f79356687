/*
 * Shows a row of eight round lamps whose fill colors step through a numbered pattern. Each color
 * is found by building a field name on LedColorIds from the lamp number, index and step, and
 * reading that field as a color resource id. setIndex picks the pattern's step delay and step
 * count, loads step 0 and starts message 1 on animHandler; that handler advances step, reloads all
 * eight colors and sends the next message itself. initLayout runs from onLayout once the view has
 * a width: it sizes the lamps, builds the central touch area and sets ready, and onDraw draws no
 * lamps until then. Detaching from the window pauses the step timer until the view is attached
 * again.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.control.LedColorIds;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * setIndex, initLayout and animHandler all fill the same eight indicatorColor fields from the
 * current index and step, so whichever ran last decides what onDraw paints.
 */
public class PreviewColorView extends View {
    public static final String TAG = PreviewColorView.class.getSimpleName();

    /**
     * Kept for getResources() in every color lookup.
     */
    public Context context;

    /**
     * Stays -1 until initLayout, and onLayout compares it with the current width to notice a size
     * change.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;

    /**
     * Static, so every instance of this view shares these lists; getFirstBitmap and getFirstItem
     * read their heads.
     */
    public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    public static LinkedList<String> items = new LinkedList<String>();

    public Paint paint;
    /**
     * Receives an empty message 1 when a touch is released inside hitRect; while null, releases
     * send nothing.
     */
    public Handler handler;
    public boolean pressed;

    /**
     * Built by initLayout, so it is null before the first layout with a non-zero width.
     */
    public Rect hitRect;
    public boolean ready;

    /**
     * A sixteenth of the view width; lamp centers sit at the odd multiples 1, 3, ... 15 of it.
     */
    public int unit;

    /**
     * ARGB color ints for lamps 1 to 8; each stays 0 until a lookup succeeds and keeps its last
     * value when a lookup throws.
     */
    public int indicatorColor1;
    public int indicatorColor2;
    public int indicatorColor3;
    public int indicatorColor4;
    public int indicatorColor5;
    public int indicatorColor6;
    public int indicatorColor7;
    public int indicatorColor8;

    /**
     * Two-digit middle part of each looked-up field name; -1 until setIndex is called.
     */
    public int index = -1;

    /**
     * Milliseconds between pattern steps; at 0, setIndex starts no step timer.
     */
    public int delay = 0;

    /**
     * Current pattern step, kept in 0 to stepCount - 1 and used as the three-digit tail of each
     * field name.
     */
    public int step = 0;
    public int stepCount = 0;

    public PaddlingAction action = PaddlingAction.no;

    /**
     * animateStep reads only up and down; no and click leave targetAngle as it is.
     */
    public enum PaddlingAction {
        no, up, down, click
    }

    /**
     * Angles in degrees; animateStep moves currentAngle toward targetAngle.
     */
    public float targetAngle = 0;
    public float currentAngle = 0;

    public PreviewColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0x00);

        if (ready) {
            // Grey rings are drawn first, an eighth of a unit wider than the fills painted over
            // them, so each lamp keeps a grey border.
            paint.setColor(Color.rgb(110, 110, 110));
            // For an 800-pixel-wide view, unit is 50: this ring is centered at x 50 with radius 25
            // + 50 / 8 = 31, and its fill below has radius 25.
            canvas.drawCircle(unit, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 3, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 5, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 7, screenHeight / 2, unit / 2 + unit / 8, paint);

            canvas.drawCircle(unit * 9, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 11, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 13, screenHeight / 2, unit / 2 + unit / 8, paint);
            canvas.drawCircle(unit * 15, screenHeight / 2, unit / 2 + unit / 8, paint);

            // Fills go in lamp order, each one using the color loaded for the current step.
            paint.setColor(indicatorColor1);
            canvas.drawCircle(unit, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor2);
            canvas.drawCircle(unit * 3, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor3);
            canvas.drawCircle(unit * 5, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor4);
            canvas.drawCircle(unit * 7, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor5);
            canvas.drawCircle(unit * 9, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor6);
            canvas.drawCircle(unit * 11, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor7);
            canvas.drawCircle(unit * 13, screenHeight / 2, unit / 2, paint);

            paint.setColor(indicatorColor8);
            canvas.drawCircle(unit * 15, screenHeight / 2, unit / 2, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout data is built on the first pass where the view has a real width, and again when
        // the size changes.
        if (!ready || getWidth() != screenWidth || getHeight() != screenHeight) {
            // With a width of 0 the setup is skipped and ready stays false, so onDraw draws no
            // lamps until a later layout.
            if (getWidth() > 0) {
                initLayout();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = 0;
        int y = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = (int) event.getX();
                y = (int) event.getY();
                // Rect.contains counts the left and top edges but not the right and bottom ones; a
                // press outside the area neither marks pressed nor redraws.
                if (hitRect.contains(x, y)) {
                    pressed = true;
                } else {
                    break;
                }
                invalidateOnUiThread();
                break;
            case MotionEvent.ACTION_UP:
                x = (int) event.getX();
                y = (int) event.getY();
                // The notice depends only on where the finger lifts, not on where it went down.
                if (hitRect.contains(x, y)) {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
                if (pressed) {
                    pressed = false;
                } else {
                    break;
                }
                invalidateOnUiThread();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning true for every event keeps the rest of the gesture, including ACTION_UP,
        // coming to this view.
        return true;
    }

    /**
     * Init all the layout relative data
     */
    public final void initLayout() {
        ready = true;

        // This view's own size.
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Integer division: a width of 810 also gives a unit of 50, leaving 10 pixels past the
        // last lamp.
        unit = screenWidth / 16;

        try {
            // For lamp 1, index 7 and step 12, the name is "led1" + "07" + "012", that is
            // "led107012"; if no such field exists, the exception is printed and the color keeps
            // its old value.
            Field field = LedColorIds.class.getDeclaredField("led1" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor1 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led2" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor2 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led3" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor3 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led4" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor4 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led5" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor5 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led6" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor6 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led7" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor7 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led8" + String.format("%02d", index) + String.format("%03d", step));
            int resourceID = field.getInt(this);
            indicatorColor8 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The touch area is the middle half of the view in each direction; an 800 by 200 view
        // gives left 200, top 50, right 600, bottom 150.
        hitRect = new Rect(screenWidth / 4, screenHeight / 4, screenWidth * 3 / 4, screenHeight * 3 / 4);

        // Created here, so onDraw may use it only after ready has been set.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Set when the view is detached while a step message is pending, so that attaching again can
     * restart the timer.
     */
    public boolean framesPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (framesPaused) {
            framesPaused = false;
            // The check avoids starting a second step loop if setIndex already sent one while the
            // view was detached.
            if (!animHandler.hasMessages(1)) {
                animHandler.sendEmptyMessageDelayed(1, delay);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The steps stop while the view is off screen and go on when it is attached again.
        framesPaused = animHandler.hasMessages(1);
        // Cancels only what == 1 messages; Runnables posted on animHandler, such as scrollTask,
        // keep running.
        animHandler.removeMessages(1);
    }

    public final void invalidateOnUiThread() {
        // uiHandler is bound to the looper of the thread that built the view, so callers on other
        // threads can still ask for a redraw.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public Bitmap getFirstBitmap() {
        // LinkedList.getFirst throws NoSuchElementException when the list is empty.
        return bitmaps.getFirst();
    }

    public String getFirstItem() {
        return items.getFirst();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setIndex(int index) {
        // Drops any pending step so the old pattern's loop does not keep running beside the new
        // one.
        animHandler.removeMessages(1);

        this.index = index;

        // Patterns 0 and 1 have their own timing; higher indexes repeat a fixed cycle of timings.
        if (index == 0) {
            delay = 300;
            stepCount = 300;
        } else if (index == 1) {
            delay = 300;
            stepCount = 97;
        } else if (index < 90) {
            // Indexes 2 to 89 repeat a cycle of four; index 7 gives (7 - 2) % 4 = 1, so 300 ms
            // over 10 steps. A negative index leaves a negative remainder, matches no case, and
            // keeps the previous delay and stepCount.
            if ((index - 2) % 4 == 0) {
                delay = 120;
                stepCount = 80;
            } else if ((index - 2) % 4 == 1) {
                delay = 300;
                stepCount = 10;
            } else if ((index - 2) % 4 == 2) {
                delay = 120;
                stepCount = 10;
            } else if ((index - 2) % 4 == 3) {
                // A single step with no delay is a still pattern; no timer starts for it below.
                delay = 0;
                stepCount = 1;
            }
        } else {
            // From 90 the cycle has five entries; index 94 gives (94 - 90) % 5 = 4, so 300 ms over
            // 2 steps.
            if ((index - 90) % 5 == 0) {
                delay = 120;
                stepCount = 80;
            } else if ((index - 90) % 5 == 1) {
                delay = 300;
                stepCount = 10;
            } else if ((index - 90) % 5 == 2) {
                delay = 120;
                stepCount = 10;
            } else if ((index - 90) % 5 == 3) {
                delay = 0;
                stepCount = 1;
            } else if ((index - 90) % 5 == 4) {
                delay = 300;
                stepCount = 2;
            }
        }
        // Every new pattern starts at its first step.
        step = 0;

        try {
            // Step 0 is formatted as "000", so these lookups load the pattern's first frame.
            Field field = LedColorIds.class.getDeclaredField("led1" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor1 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led2" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor2 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led3" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor3 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led4" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor4 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led5" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor5 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led6" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor6 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led7" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor7 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Field field = LedColorIds.class.getDeclaredField("led8" + String.format("%02d", index) + String.format("%03d", 0));
            int resourceID = field.getInt(this);
            indicatorColor8 = context.getResources().getColor(resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted rather than drawn at once, so setIndex may be called from any thread that has
        // built no view.
        invalidateOnUiThread();

        // The step loop starts only for patterns with a delay; after that, animHandler sends each
        // following message itself.
        if (delay > 0) {
            animHandler.sendEmptyMessageDelayed(1, delay);
        }
    }

    public final void animateStep() {
        // A turn up that would otherwise go upward moves the target 180 degrees lower, and a turn
        // down does the opposite. With currentAngle 0, targetAngle 90 and action up, the target
        // becomes -90 and the angle falls to -90 in 18 steps of 5.
        if (action == PaddlingAction.up) {
            if (currentAngle < targetAngle) {
                targetAngle = targetAngle - 180;
            }
        } else if (action == PaddlingAction.down) {
            if (currentAngle > targetAngle) {
                targetAngle = targetAngle + 180;
            }
        }

        if (currentAngle < targetAngle) {
            // Each step moves 5 degrees, clamped so it never passes the target, and the loop stops
            // once the two angles are equal.
            currentAngle = Math.min(currentAngle + 5, targetAngle);
            // scrollTask calls animateStep again after 100 ms.
            animHandler.postDelayed(scrollTask, 100);
            invalidateOnUiThread();
        }
        if (currentAngle > targetAngle) {
            currentAngle = Math.max(currentAngle - 5, targetAngle);
            animHandler.postDelayed(scrollTask, 100);
            invalidateOnUiThread();
        }
    }

    /**
     * Lets animateStep be posted on animHandler with a delay.
     */
    public Runnable scrollTask = new Runnable() {

        @Override
        public void run() {
            animateStep();
        }
    };

    /**
     * Each run redraws and posts itself again 200 ms later, so once posted it repeats until it is
     * removed from animHandler.
     */
    public Runnable redrawTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
            animHandler.postDelayed(redrawTask, 200);
        }

    };

    /**
     * Drives the pattern: every message 1 shows one step, and the loop lasts until setIndex or
     * onDetachedFromWindow removes the pending message.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Advance to the next step of the pattern, wrapping around at the end
            if (step < stepCount - 1) {
                // With stepCount 10, step goes 1 to 9 and then back to 0; with stepCount 1 or 0,
                // it stays at 0.
                step++;
            } else {
                step = 0;
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led1" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor1 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led2" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor2 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led3" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor3 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led4" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor4 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led5" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor5 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led6" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor6 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led7" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor7 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Field field = LedColorIds.class.getDeclaredField("led8" + String.format("%02d", index) + String.format("%03d", step));
                int resourceID = field.getInt(this);
                indicatorColor8 = context.getResources().getColor(resourceID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            invalidateOnUiThread();
            // Schedules the next step, which keeps the loop running at the pattern's delay.
            animHandler.sendEmptyMessageDelayed(1, delay);
        }

    };

    /**
     * Created with the view, so it posts to the thread that constructed it.
     */
    public Handler uiHandler = new Handler();

}
