/*
 * Draws a horizontal row of eight LED-like dots whose colours come from colour resources found by
 * reflection, and steps them through the frames of a numbered pattern on a timer. setIndex picks
 * the pattern, its frame delay and frame count, loads frame 0 and starts the loop.
 * animationHandler then moves step forward, wrapping to 0 after stepCount - 1, reloads all eight
 * colours and schedules its next message. onLayout calls setup once the view has a width; setup
 * sizes the dots and creates the Paint that onDraw uses. Detaching pauses the frame loop and
 * attaching resumes it, while setLedColors sets the colours directly.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.control.LedColorIds;

import java.util.LinkedList;

public class MusicColorView extends View {
    public static final String TAG = MusicColorView.class.getSimpleName();

    /**
     * Read by updateAngle: with up, a target above currentAngle is moved 180 lower so the angle
     * falls; with down, a target below is moved 180 higher so it rises; no and click leave the
     * target alone.
     */
    public enum PaddlingAction {no, up, down, click}

    public Context context;
    public Paint paint;

    /**
     * This view's size when setup last ran; onDraw centres its row on this height.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;

    /**
     * ARGB colour of each dot from left to right; a value is only replaced when its lookup
     * succeeds, so a failed lookup keeps the previous colour (0, fully transparent, before any
     * load).
     */
    public int ledColor1;
    public int ledColor2;
    public int ledColor3;
    public int ledColor4;
    public int ledColor5;
    public int ledColor6;
    public int ledColor7;
    public int ledColor8;

    /**
     * Only updateAngle and its runnable change these angles; onDraw does not read them.
     */
    public float targetAngle = 0;
    public float currentAngle = 0;

    /**
     * Static, so every instance shares the same two lists; the getFirst accessors below throw
     * NoSuchElementException while a list is empty.
     */
    public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    public static LinkedList<String> items = new LinkedList<String>();
    /**
     * Pattern number, -1 until setIndex runs; formatted to at least two digits, it forms the
     * middle of each resource field name.
     */
    public int index;
    /**
     * Milliseconds between frames; setIndex starts no loop when it is 0.
     */
    public int delay;
    /**
     * Current frame, kept in 0..stepCount-1 and formatted to at least three digits as the end of
     * the field name.
     */
    public int step;
    public int stepCount;

    /**
     * Set only by setup, so nothing is drawn, and paint is not touched, before the first sized
     * layout.
     */
    public boolean ready;
    /**
     * One sixteenth of the width; dot n is centred at spacing * (2n - 1), so a width of 800 gives
     * spacing 50 and centres 50, 150, ..., 750.
     */
    public int spacing;
    /**
     * Radius of the translucent glow, drawn under the solid circle of innerRadius.
     */
    public int outerRadius;
    public int innerRadius;

    public PaddlingAction direction = PaddlingAction.no;

    // keeps the colour but lowers the alpha to 0x66 for the outer glow
    public int alphaMask = 0x66FFFFFF;


    /**
     * The size is unknown here, so all geometry waits for setup; index -1 marks "no pattern
     * chosen".
     */
    public MusicColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        index = -1;
        delay = 0;
        step = 0;
        stepCount = 0;
        ready = false;
        spacing = 0;
        outerRadius = 0;
        innerRadius = 0;

        this.context = context;
    }


    public void setHandler(Handler handler) {
    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that creates the view. Each message with what == 1 shows one frame and posts the
     * next, so only one such message should be pending at a time.
     */
    public Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Wraps the frame: with stepCount 10, step runs 0..9 and then back to 0; with
            // stepCount 1 it stays at 0.
            if (step < stepCount - 1) {
                step++;
            } else {
                step = 0;
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                // For index 5 and step 12 the name is "led105012". A missing field or colour
                // resource lands in the catch, which leaves this dot's colour as it was while the
                // other seven lookups still run.
                int colorId1 = LedColorIds.class.getDeclaredField("led1" + _index + _step).getInt(this);
                ledColor1 = context.getResources().getColor(colorId1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId2 = LedColorIds.class.getDeclaredField("led2" + _index + _step).getInt(this);
                ledColor2 = context.getResources().getColor(colorId2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId3 = LedColorIds.class.getDeclaredField("led3" + _index + _step).getInt(this);
                ledColor3 = context.getResources().getColor(colorId3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId4 = LedColorIds.class.getDeclaredField("led4" + _index + _step).getInt(this);
                ledColor4 = context.getResources().getColor(colorId4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId5 = LedColorIds.class.getDeclaredField("led5" + _index + _step).getInt(this);
                ledColor5 = context.getResources().getColor(colorId5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId6 = LedColorIds.class.getDeclaredField("led6" + _index + _step).getInt(this);
                ledColor6 = context.getResources().getColor(colorId6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId7 = LedColorIds.class.getDeclaredField("led7" + _index + _step).getInt(this);
                ledColor7 = context.getResources().getColor(colorId7);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String _index = String.format("%02d", index);// 对index进行规格化
                String _step = String.format("%03d", step);// 对step进行规格化
                int colorId8 = LedColorIds.class.getDeclaredField("led8" + _index + _step).getInt(this);
                ledColor8 = context.getResources().getColor(colorId8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws, then schedules the next frame; the loop goes on until setIndex or
            // onDetachedFromWindow removes message 1.
            postInvalidateOnUi();
            animationHandler.sendEmptyMessageDelayed(1, delay);
        }
    };

    /**
     * Once run, reposts itself on animationHandler every 200 ms, redrawing each time, until
     * removed from that handler.
     */
    public Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            animationHandler.postDelayed(invalidateRunnable, 200);
        }
    };
    /**
     * updateAngle reposts this runnable every 100 ms while the two angles differ, so one post
     * drives the whole turn.
     */
    public Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            updateAngle();
        }
    };

    public Bitmap getFirstBitmap() {
        return bitmaps.getFirst();
    }

    public String getFirstItem() {
        return items.getFirst();
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // 一定需要绘制过程做某个事情, 比绘制背景放在最前面.
        canvas.drawColor(Color.TRANSPARENT);

        // Two passes: all eight glows first, then the solid circles, so each solid circle covers
        // the centre of its own glow.
        if (ready) {
            // The mask is a bitwise AND, so an opaque colour such as 0xFF112233 becomes
            // 0x66112233, but a colour whose alpha is already lower keeps only the shared bits
            // (alpha 0x80 gives 0x00).
            paint.setColor(ledColor1 & alphaMask);
            // Integer division, so with an odd height the row sits half a pixel above the true
            // centre.
            canvas.drawCircle(spacing, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor2 & alphaMask);
            canvas.drawCircle(spacing * 3, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor3 & alphaMask);
            canvas.drawCircle(spacing * 5, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor4 & alphaMask);
            canvas.drawCircle(spacing * 7, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor5 & alphaMask);
            canvas.drawCircle(spacing * 9, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor6 & alphaMask);
            canvas.drawCircle(spacing * 11, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor7 & alphaMask);
            canvas.drawCircle(spacing * 13, screenHeight / 2, outerRadius, paint);
            paint.setColor(ledColor8 & alphaMask);
            canvas.drawCircle(spacing * 15, screenHeight / 2, outerRadius, paint);

            paint.setColor(ledColor1);
            canvas.drawCircle(spacing, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor2);
            canvas.drawCircle(spacing * 3, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor3);
            canvas.drawCircle(spacing * 5, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor4);
            canvas.drawCircle(spacing * 7, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor5);
            canvas.drawCircle(spacing * 9, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor6);
            canvas.drawCircle(spacing * 11, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor7);
            canvas.drawCircle(spacing * 13, screenHeight / 2, innerRadius, paint);
            paint.setColor(ledColor8);
            canvas.drawCircle(spacing * 15, screenHeight / 2, innerRadius, paint);

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // Runs setup at the first layout that has a real width, because sizes are 0 before
        // layout, and again when the size changes.
        if ((false == ready || getWidth() != screenWidth || getHeight() != screenHeight) && getWidth() > 0) {
            setup();
        }
    }

    /**
     * Called from onLayout on each size change; it recomputes geometry from the current size,
     * reloads the current frame and replaces the Paint.
     */
    public final void setup() {

        ready = true;

        screenWidth = getWidth();
        screenHeight = getHeight();

        // If a dot's spacing is larger than the height, the radii come from the height so the
        // circles fit vertically; otherwise they come from the spacing. Width 800 and height 40:
        // spacing 50 > 40, outer 5 + 13 = 18, inner 13. Height 200: outer 6 + 25 = 31, inner 25,
        // so two glows (62 wide) never reach across the 100-pixel gap.
        spacing = screenWidth / 16;
        // A height of 0 is possible here, since onLayout only checks the width; it takes the
        // spacing branch.
        if (spacing > screenHeight && screenHeight > 0) {
            outerRadius = screenHeight / 8 + screenHeight / 3;
            innerRadius = screenHeight / 3;
        } else {
            outerRadius = spacing / 8 + spacing / 2;
            innerRadius = spacing / 2;
        }


        // Reloads the colours for the current index and step. Before setIndex, index -1 formats as
        // "-1", which cannot be part of a Java field name, so every lookup fails and the colours
        // keep their earlier values.
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId1 = LedColorIds.class.getDeclaredField("led1" + _index + _step).getInt(this);
            ledColor1 = context.getResources().getColor(colorId1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId2 = LedColorIds.class.getDeclaredField("led2" + _index + _step).getInt(this);
            ledColor2 = context.getResources().getColor(colorId2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId3 = LedColorIds.class.getDeclaredField("led3" + _index + _step).getInt(this);
            ledColor3 = context.getResources().getColor(colorId3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId4 = LedColorIds.class.getDeclaredField("led4" + _index + _step).getInt(this);
            ledColor4 = context.getResources().getColor(colorId4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId5 = LedColorIds.class.getDeclaredField("led5" + _index + _step).getInt(this);
            ledColor5 = context.getResources().getColor(colorId5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId6 = LedColorIds.class.getDeclaredField("led6" + _index + _step).getInt(this);
            ledColor6 = context.getResources().getColor(colorId6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId7 = LedColorIds.class.getDeclaredField("led7" + _index + _step).getInt(this);
            ledColor7 = context.getResources().getColor(colorId7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", index);// 对index进行规格化
            String _step = String.format("%03d", step);// 对step进行规格化
            int colorId8 = LedColorIds.class.getDeclaredField("led8" + _index + _step).getInt(this);
            ledColor8 = context.getResources().getColor(colorId8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Anti-aliasing smooths the circle edges; onDraw reuses this one Paint, changing only its
        // colour.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    /**
     * True when a frame was pending at detach, meaning the loop should resume on the next attach.
     */
    public boolean framesPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a loop that was running, and the hasMessages check keeps a second chain of
        // frames from starting.
        if (framesPaused) {
            framesPaused = false;
            if (!animationHandler.hasMessages(1)) {
                animationHandler.sendEmptyMessageDelayed(1, delay);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The frames stop while the view is off screen and go on when it is attached again.
        framesPaused = animationHandler.hasMessages(1);
        animationHandler.removeMessages(1);
    }

    /**
     * Posts to handler, which is bound to the looper of the thread that built the view, so
     * invalidate runs there even when this method is called from elsewhere.
     */
    public final void postInvalidateOnUi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public Handler handler = new Handler();

    /**
     * Maps a pattern number to its delay and frame count. Numbers 0, 1 and 175 to 181 are set one
     * by one. Below 90, the rest cycle every 4 counting from 2; from 90 up, every 5. Index 7: (7 -
     * 2) % 4 = 1, so 300 ms and 10 frames. Index 93: (93 - 90) % 5 = 3, so one frame, delay 0 and
     * no loop.
     */
    public void setIndex(int index) {

        this.index = index;
        if (index == 0) {
            this.delay = 300;
            this.stepCount = 100;
        } else if (index == 1) {
            this.delay = 300;
            this.stepCount = 97;
        } else if (index == 175) {
            this.delay = 200;
            this.stepCount = 4;
        } else if (index == 176) {
            this.delay = 500;
            this.stepCount = 8;
        } else if (index == 177) {
            this.delay = 400;
            this.stepCount = 8;
        } else if (index == 178) {
            this.delay = 300;
            this.stepCount = 2;
        } else if (index == 179) {
            // 179 and 180 replay pattern 176 at other speeds, and 181 plays pattern 179. The
            // frame-0 lookup below and later frames use the remapped this.index.
            this.index = 176;
            this.delay = 700;
            this.stepCount = 8;
        } else if (index == 180) {
            this.index = 176;
            this.delay = 300;
            this.stepCount = 8;
        } else if (index == 181) {
            this.index = 179;
            this.delay = 500;
            this.stepCount = 20;
        } else if (index < 90) {
            // Java's % keeps the sign, so an index below 2 (such as -1) gives a negative
            // remainder, hits default and keeps the previous delay and stepCount.
            switch ((index - 2) % 4) {
                case 0:
                    this.delay = 120;
                    this.stepCount = 40;
                    break;
                case 1:
                    this.delay = 300;
                    this.stepCount = 10;
                    break;
                case 2:
                    this.delay = 120;
                    this.stepCount = 10;
                    break;
                case 3:
                    this.delay = 0;
                    this.stepCount = 1;
                    break;
                default:
                    break;

            }
        } else {
            // Covers 90 to 174 and everything above 181; index 182 gives (182 - 90) % 5 = 2, so
            // 120 ms and 10 frames.
            switch ((index - 90) % 5) {
                case 0:
                    this.delay = 120;
                    this.stepCount = 40;
                    break;
                case 1:
                    this.delay = 300;
                    this.stepCount = 10;
                    break;
                case 2:
                    this.delay = 120;
                    this.stepCount = 10;
                    break;
                case 3:
                    this.delay = 0;
                    this.stepCount = 1;
                    break;
                case 4:
                    this.delay = 300;
                    this.stepCount = 2;
                    break;
                default:
                    break;

            }
        }
        // Starts the new pattern at its first frame; the first loop message then moves to frame 1.
        step = 0;
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            // "000" is the suffix for frame 0, matching step after the reset above.
            int colorId1 = LedColorIds.class.getDeclaredField("led1" + _index + "000").getInt(this);
            ledColor1 = context.getResources().getColor(colorId1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId2 = LedColorIds.class.getDeclaredField("led2" + _index + "000").getInt(this);
            ledColor2 = context.getResources().getColor(colorId2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId3 = LedColorIds.class.getDeclaredField("led3" + _index + "000").getInt(this);
            ledColor3 = context.getResources().getColor(colorId3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId4 = LedColorIds.class.getDeclaredField("led4" + _index + "000").getInt(this);
            ledColor4 = context.getResources().getColor(colorId4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId5 = LedColorIds.class.getDeclaredField("led5" + _index + "000").getInt(this);
            ledColor5 = context.getResources().getColor(colorId5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId6 = LedColorIds.class.getDeclaredField("led6" + _index + "000").getInt(this);
            ledColor6 = context.getResources().getColor(colorId6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId7 = LedColorIds.class.getDeclaredField("led7" + _index + "000").getInt(this);
            ledColor7 = context.getResources().getColor(colorId7);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String _index = String.format("%02d", this.index);// 对index进行规格化
            int colorId8 = LedColorIds.class.getDeclaredField("led8" + _index + "000").getInt(this);
            ledColor8 = context.getResources().getColor(colorId8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postInvalidateOnUi();
        // One frame loop runs: the previous pattern's is replaced.
        animationHandler.removeMessages(1);
        // A delay of 0 marks a still, single-frame pattern, so no loop is started for it.
        if (delay > 0) animationHandler.sendEmptyMessageDelayed(1, delay);

    }


    /**
     * Moves currentAngle 5 degrees toward targetAngle every 100 ms until they are equal; the last
     * step stops at the target.
     */
    public final void updateAngle() {
        // Example with up: current 10, target 30 gives target -150, and the angle then falls 5 per
        // call; on later calls the current angle is above the target, so the target is not moved
        // again.
        if (direction == PaddlingAction.up) {
            if (currentAngle < targetAngle) {
                targetAngle -= 180;
            }
        } else if (direction == PaddlingAction.down) {
            if (currentAngle > targetAngle) {
                targetAngle += 180;
            }
        }
        // Math.min stops the last step exactly on the target, so the second check below cannot
        // also fire in the same call.
        if (currentAngle < targetAngle) {
            currentAngle = Math.min(currentAngle + 5, targetAngle);
            animationHandler.postDelayed(rotateRunnable, 100);
            postInvalidateOnUi();
        }
        if (currentAngle > targetAngle) {
            currentAngle = Math.max(currentAngle - 5, targetAngle);
            animationHandler.postDelayed(rotateRunnable, 100);
            postInvalidateOnUi();
        }
    }


    /**
     * Sets all eight colours at once and redraws; if the frame loop is running, its next message
     * replaces each colour whose lookup succeeds.
     */
    public void setLedColors(int ledColor1, int ledColor2, int ledColor3, int ledColor4, int ledColor5, int ledColor6, int ledColor7, int ledColor8) {
        this.ledColor1 = ledColor1;
        this.ledColor2 = ledColor2;
        this.ledColor3 = ledColor3;
        this.ledColor4 = ledColor4;
        this.ledColor5 = ledColor5;
        this.ledColor6 = ledColor6;
        this.ledColor7 = ledColor7;
        this.ledColor8 = ledColor8;
        postInvalidateOnUi();
    }


}
