/*
 * Draws 24 lamp dots at positions proportional to the view size and animates their colors, which
 * are read by reflection from int fields of LedColorIds whose names are built from "led", a lamp
 * number from 1 to 8, the effect index padded to at least two digits and the step padded to at
 * least three digits. setIndex picks a frame interval and a step count for the effect, resets step
 * to 0, loads the colors and starts a chain of message 1 on animationHandler. Each message
 * advances step with wrap-around, reloads the colors, redraws and schedules the next message after
 * speed milliseconds. Rings 1 to 8 show lamps 1 to 8 at the current step, rings 9 to 16 show them
 * eight steps ahead and rings 17 to 24 sixteen steps ahead, all wrapping modulo stepCount.
 * onLayout fills in the ring centers and the paint, onDraw draws nothing until then, detaching
 * pauses the frame chain and attaching resumes it, while rotateStep separately moves currentAngle
 * toward targetAngle in 5-degree steps every 100 ms.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.control.LedColorIds;

import java.lang.reflect.Field;
import java.util.LinkedList;

/**
 * Every Handler here is made with the no-argument constructor, so frame messages, rotation
 * callbacks and posted redraws all run on the looper of the thread that constructs the view, which
 * for an inflated view is the main thread.
 */
public class TreeColorView extends View {


    public static final String SIMPLE_NAME = TreeColorView.class.getSimpleName();


    /**
     * Stays -1 until initPositions copies the view's width into it; onLayout compares it with
     * getWidth() to notice a size change and recompute the ring centers.
     */
    public int screenWidth = -1;


    /**
     * Same role as screenWidth for the height; -1 until the first initPositions.
     */
    public int screenHeight = -1;


    /**
     * Kept so setIndex and the frame handler can turn LedColorIds resource ids into colors through
     * getResources().getColor.
     */
    public Context context;


    /**
     * Static, so one list is shared by every instance of this view and lives as long as the class;
     * getFirstBitmap returns its head.
     */
    public static LinkedList<Bitmap> BITMAPS = new LinkedList<>();


    /**
     * Static like BITMAPS and shared by every instance; getFirstItem returns its head.
     */
    public static LinkedList<String> ITEMS = new LinkedList<>();


    /**
     * Created in initPositions, so it is null until the first layout with a non-zero width; onDraw
     * checks initialized before touching it. The one Paint is reused for every circle, with its
     * color set again before each draw.
     */
    public Paint paint;


    /**
     * Ring centers in pixels, filled by initPositions from the view size. onDraw paints
     * baseColor1..8 on rings 1 to 8, nextColor1..8 on rings 9 to 16 and laterColor1..8 on rings 17
     * to 24.
     */
    public float ring1X;

    public float ring1Y;

    public float ring2X;

    public float ring2Y;

    public float ring3X;

    public float ring3Y;

    public float ring4X;

    public float ring4Y;

    public float ring5X;

    public float ring5Y;

    public float ring6X;

    public float ring6Y;

    public float ring7X;

    public float ring7Y;

    public float ring8X;

    public float ring8Y;

    public float ring9X;

    public float ring9Y;

    public float ring10X;

    public float ring10Y;

    public float ring11X;

    public float ring11Y;

    public float ring12X;

    public float ring12Y;


    /**
     * Ring 13 belongs to the eight-steps-ahead group: onDraw paints nextColor5 on it.
     */
    public float ring13X;

    public float ring13Y;

    /* 外圈圆半径 */
    public int ringRadius = 25;

    /**
     * Rings 17 to 24 carry laterColor1..8, the colors sixteen steps ahead; ring 24 is drawn larger
     * than the rest, with radii 40 and 30 instead of ringRadius and colorRadius.
     */
    public float ring17X;

    public float ring17Y;

    public float ring18X;

    public float ring18Y;

    public float ring19X;

    public float ring19Y;

    public float ring20X;

    public float ring20Y;

    public float ring21X;

    public float ring21Y;

    public float ring22X;

    public float ring22Y;

    public float ring23X;

    public float ring23Y;

    public float ring24X;

    public float ring24Y;

    /* 跟踪球半径 */
    public int colorRadius = 20;

/**
 * Rings 14 to 16 complete the eight-steps-ahead group and carry nextColor6, nextColor7 and
 * nextColor8.
 */
public float ring14X;

public float ring14Y;

public float ring15X;

public float ring15Y;

public float ring16X;

/**
 * targetAngle, declared after ring16Y on this line, is the angle rotateStep drives currentAngle
 * toward; rotateStep itself may shift it by 180 when paddlingAction is up or down.
 */
public float ring16Y;public float targetAngle = 0.0f;


    /**
     * Moved by rotateStep in steps of at most 5 toward targetAngle, clamped so it lands exactly on
     * the target instead of overshooting.
     */
    public float currentAngle = 0.0f;

    /* 是否初始化数据 */
    public boolean initialized = false;


    /**
     * rotateStep reacts to up and down by flipping targetAngle by 180 degrees; no and click leave
     * the target unchanged there.
     */
    public static enum PaddlingAction {
        no, up, down, click;
    }


    /**
     * Effect number used in the LedColorIds field names; -1 until setIndex. For the arguments 179,
     * 180 and 181 it holds the remapped value rather than the argument, so it cannot be used to
     * tell those effects apart.
     */
    public int index = -1;


    /**
     * Delay in milliseconds between frame messages; setIndex sets it per effect, and a value of 0
     * means setIndex does not start the frame chain at all.
     */
    public int speed = 0;


    /**
     * Current frame, kept in the range 0 to stepCount - 1 by the wrap in the frame handler;
     * setIndex resets it to 0.
     */
    public int step = 0;


    /**
     * Number of frames in the current effect and the modulus for the lookahead colors; every
     * branch of setIndex that assigns it uses a value of at least 1, while the initial value is 0.
     */
    public int stepCount = 0;


    /**
     * Opacity from 0 to 255 applied to every circle in onDraw: passed to Color.argb for the grey
     * rings and shifted into the top byte of a mask for the colored dots.
     */
    public int alpha = 255;


    /**
     * The (Context, AttributeSet) signature is the one layout inflation calls, so the view can be
     * declared in XML.
     */
    public TreeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before any layout or setIndex call so that the later color lookups have resources
        // to read from.
        this.context = context;
    }


    private Matrix matrix = new Matrix();


    /**
     * 外部调用 设置动画间隔
     *
     * @param speed
     */
    public void setSpeed(int speed) {
        // Changes only the delay used when the frame handler next schedules itself; a message
        // already queued keeps its old delay, this call does not start the chain, and the next
        // setIndex overwrites the value.
        this.speed = speed;
    }

    /* 动画运行代码 */
    public Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Redraws and then reposts itself on animationHandler after 200 ms, so once posted it
            // keeps invalidating five times a second until it is removed with removeCallbacks.
            TreeColorView.this.invalidate();
            /* 发送到等待队列 */
            animationHandler.postDelayed(loopRunnable, 200);
        }
    };

    /* 继续轮询一下 */
    public Runnable rotateRunnable = new Runnable() {
        // Each run calls rotateStep, which posts this runnable again while currentAngle still
        // differs from targetAngle, so the chain ends by itself once the two match.
        @Override
        public void run() {
            /* 进行更新 */
            rotateStep();
        }
    };

    /**
     * Used by refresh so invalidate runs on this handler's looper, whatever thread asked for the
     * redraw.
     */
    public Handler mainHandler = new Handler();

    /**
     * 设置画面透明度
     *
     * @param alpha
     */
    public void setAlpha(int alpha) {
        // Takes effect on the next draw; values outside 0 to 255 do not fit the mask built in
        // onDraw, since only the low eight bits survive the shift into the top byte.
        this.alpha = alpha;
        // invalidate is called directly rather than through refresh, so this setter is meant to be
        // called on the view's UI thread.
        invalidate();
    }


    /**
     * 动画关键句柄
     */
    public Handler animationHandler = new Handler() {
        // Handles frame message 1. It advances step with wrap-around, then reloads the 24 colors
        // for the new step in separate try blocks, posts a redraw through refresh and finally
        // sends message 1 to itself again after speed ms, which is what keeps the animation
        // running. Any code that stops the animation has to remove message 1, as setIndex and
        // onDetachedFromWindow do.
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            /* 计算时间 */
            if(step < stepCount - 1) {
                // Wraps to 0 after the last frame, e.g. with stepCount 4 the steps go 1, 2, 3, 0,
                // 1. With stepCount 1 the test is false every time, so step stays at 0.
                step++;
            } else {
                step = 0;
            }


            try {
                // Builds the field name for lamp 1, e.g. index 3 and step 7 give "led103007". The
                // widths are minimums, so an index such as 176 appears in full as "led1176007".
                String name = "led1" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                // getDeclaredField searches only fields declared by LedColorIds itself and throws
                // NoSuchFieldException when the name is absent, which the catch below absorbs.
                Field field = LedColorIds.class.getDeclaredField(name);
                // Here this is the anonymous Handler, not the view; if the field is static,
                // reflection ignores the object argument, so the value read does not depend on it.
                int resId = field.getInt(this);
                // Converts the resource id to an ARGB int; an unknown id throws
                // Resources.NotFoundException, also caught below.
                baseColor1 = context.getResources().getColor(resId);
            } catch(Exception e) {
                // A failed lookup only prints the trace and leaves baseColor1 at its previous
                // value; the other lamps are still tried because each has its own try block.
                e.printStackTrace();
            }

            try {
                // Lamps 2 to 8 repeat the same lookup with their own lamp digit and color field,
                // each in its own try block.
                String name = "led2" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor2 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led3" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor3 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led4" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor4 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led5" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor5 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led6" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor6 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led7" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor7 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                String name = "led8" +
                        String.format("%02d", index)
                        + String.format("%03d", step);
                Field field = LedColorIds.class.getDeclaredField(name);
                int resId = field.getInt(this);
                baseColor8 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            /* 往后 8 步的颜色，超出时回绕 */
            try {
                int resId;
                // Lookahead of 8 frames. For example, with stepCount 40 and step 5 the name uses
                // step 13; with stepCount 10 and step 5 the else branch uses (5 + 8) % 10 = 3.
                if(step + 8 < stepCount) {
                    String name = "led1" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    // The modulo keeps the lookahead inside the effect's frames. When stepCount
                    // divides 8, as with 1, 2, 4 or 8, the result equals step, so rings 9 to 16
                    // show the same colors as rings 1 to 8.
                    String name = "led1" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                // Only reached when one of the two branches found the field; otherwise nextColor1
                // keeps its previous value.
                nextColor1 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;

                if(step + 8 < stepCount) {
                    String name = "led2" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led2" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor2 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;

                if(step + 8 < stepCount) {
                    String name = "led3" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led3" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor3 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;

                if(step + 8 < stepCount) {
                    String name = "led4" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led4" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor4 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 8 < stepCount) {
                    String name = "led5" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led5" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor5 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 8 < stepCount) {
                    String name = "led6" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led6" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor6 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 8 < stepCount) {
                    String name = "led7" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led7" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor7 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 8 < stepCount) {
                    String name = "led8" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 8);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led8" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 8) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                nextColor8 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }



            /* 往后 16 步的颜色，超出时回绕 */
            try {
                int resId;
                // Lookahead of 16 frames. For example, with stepCount 40 and step 30 the else
                // branch uses (30 + 16) % 40 = 6, and with stepCount 10 and step 0 it uses 16 % 10
                // = 6.
                if(step + 16 < stepCount) {
                    String name = "led1" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    // With stepCount 20, step 0 gives 16, step 4 gives 0 and step 19 gives 15.
                    // When stepCount divides 16 the later group matches the current step, as the
                    // eight-ahead group does.
                    String name = "led1" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor1 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led2" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led2" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor2 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led3" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led3" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor3 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led4" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led4" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor4 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led5" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led5" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor5 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led6" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led6" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor6 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led7" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led7" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor7 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }

            try {
                int resId;
                if(step + 16 < stepCount) {
                    String name = "led8" +
                            String.format("%02d", index) +
                            String.format("%03d", step + 16);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                } else {
                    String name = "led8" +
                            String.format("%02d", index) +
                            String.format("%03d", (step + 16) % stepCount);
                    Field field = LedColorIds.class.getDeclaredField(name);
                    resId = field.getInt(this);
                }

                laterColor8 = context.getResources().getColor(resId);
            } catch(Exception e) {
                e.printStackTrace();
            }


            /* 刷新画布 */
            TreeColorView.this.refresh();
            /* 根据速度决定动画频率 */
            animationHandler.sendEmptyMessageDelayed(1, speed);
        }
    };

    /**
     * Moves currentAngle 5 degrees toward targetAngle, redraws and posts rotateRunnable again
     * after 100 ms, so repeated calls animate the turn until the two angles are equal. Calling it
     * while a chain is already pending adds a second chain that also moves the angle.
     */
    public final void rotateStep() {
        /* 进行动画：当前角度逐步移向目标角度 */
        if(paddlingAction == PaddlingAction.up && currentAngle < targetAngle) {
            // Example: currentAngle 0 and targetAngle 90 with up flips the target to -90, so the
            // angle turns the other way; after that current is above target, so later calls do not
            // subtract again.
            targetAngle -= 180;
        } else if(paddlingAction == PaddlingAction.down && currentAngle > targetAngle) {
            // Mirror of the up case: currentAngle 0 and targetAngle -90 with down moves the target
            // to 90.
            targetAngle += 180;
        }

        if(currentAngle < targetAngle) {
            // Clamping stops the angle on the target, e.g. from 0 toward 12 it goes 5, 10, 12 and
            // then neither branch runs. After this branch currentAngle is at most targetAngle, so
            // the next block cannot also fire in the same call.
            currentAngle = Math.min(currentAngle + 5, targetAngle);
            // The next step comes from this repost; once the angles match, nothing is posted and
            // the chain stops.
            animationHandler.postDelayed(rotateRunnable, 100);
            refresh();
        }

        if(currentAngle > targetAngle) {
            // Same stepping downward, e.g. from 0 toward -7 it goes -5, -7.
            currentAngle = Math.max(currentAngle - 5, targetAngle);
            animationHandler.postDelayed(rotateRunnable, 100);
            refresh();
        }
    }

    /**
     * Set on detach when a frame message was pending, so attaching again restarts the frames only
     * for a view that was animating.
     */
    public boolean framesPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without this flag a view whose effect is static (speed 0) would start a frame chain on
        // every attach.
        if (framesPaused) {
            framesPaused = false;
            // Guards against queuing a second message 1, which would make frames advance twice per
            // interval.
            if (!animationHandler.hasMessages(1)) {
                animationHandler.sendEmptyMessageDelayed(1, speed);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The frames stop while the view is off screen and go on when it is attached again.
        framesPaused = animationHandler.hasMessages(1);
        // Only message 1 is removed; the step and the loaded colors stay as they are, so the
        // animation resumes from the same frame.
        animationHandler.removeMessages(1);
    }

    /**
     * Can be called from any thread: it posts the invalidate to mainHandler's looper instead of
     * calling it directly.
     */
    public final void refresh() {
        // Each call posts a new runnable, so several calls before the looper runs lead to several
        // invalidates, which the view system merges into the next draw.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                /* 触发onDraw函数进行绘图 */
                TreeColorView.this.invalidate();
            }
        });
    }

    /**
     * Scales each ring center from a 1000 by 1091 reference frame to the view's current size and
     * creates the paint. It must run before onDraw draws anything, which is why onDraw checks
     * initialized.
     */
    public final void initPositions() {
        // Set at the start; onLayout relies on it together with the stored size to skip
        // recomputing on unchanged layouts.
        initialized = true;
        // This view's own size.
        screenWidth = this.getWidth();
        // getWidth and getHeight are the laid-out size, so this is only meaningful from onLayout
        // onward, which is where it is called.
        screenHeight = this.getHeight();


        /* 按宽 1000、高 1091 的比例换算各圆心位置 */
        ring1X = screenWidth * 490f / 1000;

        // Example: a 500 by 1091 view puts ring 1 at (245, 1064); a 1000 by 2182 view puts it at
        // (490, 2128).
        ring1Y = screenHeight * 1064f / 1091;

        ring2X = screenWidth * 533f / 1000;

        ring2Y = screenHeight * 917f / 1091;

        ring3X = screenWidth * 717f / 1000;

        ring3Y = screenHeight * 901f / 1091;

        ring4X = screenWidth * 941f / 1000;

        ring4Y = screenHeight * 881f / 1091;

        ring5X = screenWidth * 957f / 1000;

        ring5Y = screenHeight * 737f / 1091;

        ring6X = screenWidth * 837f / 1000;

        ring6Y = screenHeight * 709f / 1091;

        ring7X = screenWidth * 609f / 1000;

        ring7Y = screenHeight * 761f / 1091;

        ring8X = screenWidth * 361f / 1000;

        ring8Y = screenHeight * 809f / 1091;

        ring9X = screenWidth * 165f / 1000;

        ring9Y = screenHeight * 801f / 1091;

        ring10X = screenWidth * 21f / 1000;

        ring10Y = screenHeight * 729f / 1091;

        ring11X = screenWidth * 93f / 1000;

        ring11Y = screenHeight * 585f / 1091;

        ring12X = screenWidth * 301f / 1000;

        ring12Y = screenHeight * 589f / 1091;


        ring13X = screenWidth * 569f / 1000;

        ring13Y = screenHeight * 621f / 1091;


        ring14X = screenWidth * 813f / 1000;

        ring14Y = screenHeight * 573f / 1091;

        ring15X = screenWidth * 757f / 1000;

        ring15Y = screenHeight * 441f / 1091;

        ring16X = screenWidth * 493f / 1000;

        ring16Y = screenHeight * 433f / 1091;

        ring17X = screenWidth * 241f / 1000;

        ring17Y = screenHeight * 445f / 1091;

        ring18X = screenWidth * 121f / 1000;

        ring18Y = screenHeight * 337f / 1091;

        ring19X = screenWidth * 253f / 1000;

        ring19Y = screenHeight * 269f / 1091;




        ring20X = screenWidth * 477f / 1000;

        ring20Y = screenHeight * 289f / 1091;

        ring21X = screenWidth * 749f / 1000;

        ring21Y = screenHeight * 301f / 1091;

        ring22X = screenWidth * 641f / 1000;

        ring22Y = screenHeight * 201f / 1091;

        ring23X = screenWidth * 512f / 1000;

        ring23Y = screenHeight * 156f / 1091;

        ring24X = screenWidth * 489f / 1000;

        // Ring 24 sits near the top edge: at height 1091 its center is at y = 44, so its 40-pixel
        // outer ring reaches down to y = 4.
        ring24Y = screenHeight * 44f / 1091;

        /* 画笔 */
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /* 跑灯需要的几个颜色 */
    public int baseColor1;

    /**
     * baseColor1 to baseColor8 hold lamps 1 to 8 at the current step as ARGB ints from
     * Resources.getColor; they stay 0 until a lookup succeeds and keep their previous value when
     * one fails.
     */
    public int baseColor2;

    public int baseColor3;

    public int baseColor4;

    public int baseColor5;

    public int baseColor6;

    public int baseColor7;

    public int baseColor8;

    /**
     * nextColor1 to nextColor8 hold lamps 1 to 8 eight steps ahead, wrapped modulo stepCount, and
     * are painted on rings 9 to 16.
     */
    public int nextColor1;

    public int nextColor2;

    public int nextColor3;

    public int nextColor4;

    public int nextColor5;

    public int nextColor6;

    public int nextColor7;

    public int nextColor8;

    /**
     * laterColor1 to laterColor8 hold lamps 1 to 8 sixteen steps ahead, wrapped modulo stepCount,
     * and are painted on rings 17 to 24.
     */
    public int laterColor1;

    public int laterColor2;

    public int laterColor3;

    public int laterColor4;

    public int laterColor5;

    public int laterColor6;

    public int laterColor7;

    public int laterColor8;


    /**
     * Recomputes positions on every layout pass where it is needed, so the rings follow size
     * changes such as a rotation.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Positions are computed on the first layout with a non-zero width, and again when the
        // size changes.
        if((!initialized || getWidth() != screenWidth || getHeight() != screenHeight) && this.getWidth() > 0) {
           // Skipped while the width is 0, e.g. before the first measure, so initialized stays
           // false and onDraw keeps drawing nothing.
           initPositions();
        }
    }

    public void setHandler(Handler handler) {

    }

    /**
     * 设置灯效序号：决定动画间隔、步数并载入初始颜色
     *
     * @param index
     */
    public void setIndex(int index) {
        // Stops the running frame chain first; otherwise the old message 1 would keep rescheduling
        // next to the new one and frames would advance twice per interval.
        animationHandler.removeMessages(1);
        this.index = index;

        // The specific indexes 0, 1 and 175 to 181 are tested before the range branches; if 175
        // reached the last branch, (175 - 90) % 5 = 0 would give it 120 ms and 40 steps instead.
        if(index == 0) {
            speed = 300;
            stepCount = 100;
        } else if(index == 1) {
            speed = 300;
            stepCount = 97;
        } else if(index == 175) {
            // Only four frames, so both lookahead groups wrap: with step 0, 8 % 4 and 16 % 4 are
            // both 0, so all 24 dots show the same step.
            speed = 200;
            stepCount = 4;
        } else if(index == 176) {
            speed = 500;
            stepCount = 8;
        } else if(index == 177) {
            speed = 400;
            stepCount = 8;
        } else if(index == 178) {
            speed = 300;
            stepCount = 2;
        } else if(index == 179) {
            // 179 and 180 reuse the color fields of effect 176 with other timing, and 181 reads
            // those of 179. The lookups later in this method use the remapped this.index.
            this.index = 176;
            speed = 700;
            stepCount = 8;
        } else if(index == 180) {
            this.index = 176;
            speed = 300;
            stepCount = 8;
        } else if(index == 181) {
            this.index = 179;
            speed = 500;
            stepCount = 20;
        } else if(index < 90) {
            // Effects 2 to 89 cycle through four timings: index 2 gives 120 ms and 40 steps, 3
            // gives 300 ms and 10, 4 gives 120 ms and 10, 5 gives a static frame, and 6 starts
            // over. A negative index gives a negative remainder in Java, e.g. -1 gives -3, which
            // matches no mode, so speed and stepCount keep their previous values.
            int mode = (index - 2) % 4;
            if(mode == 0) {
                speed = 120;
                stepCount = 40;
            } else if(mode == 1) {
                speed = 300;
                stepCount = 10;
            } else if(mode == 2) {
                speed = 120;
                stepCount = 10;
            } else if(mode == 3) {
                // A static effect: stepCount 1 keeps step at 0, and speed 0 makes the check at the
                // end of this method skip scheduling, so the step-0 colors stay on screen.
                speed = 0;
                stepCount = 1;
            }
        } else {
            // Effects from 90 up, apart from 175 to 181, cycle through five timings: 90 gives 120
            // ms and 40 steps, 93 is static and 94 gives 300 ms and 2 steps; index 182 gives (182
            // - 90) % 5 = 2, so 120 ms and 10 steps.
            int mode = (index - 90) % 5;
            if(mode == 0) {
                speed = 120;
                stepCount = 40;
            } else if(mode == 1) {
                speed = 300;
                stepCount = 10;
            } else if(mode == 2) {
                speed = 120;
                stepCount = 10;
            } else if(mode == 3) {
                speed = 0;
                stepCount = 1;
            } else if(mode == 4) {
                // A two-frame effect: 8 and 16 are even, so both lookahead groups always show the
                // same step as the base group.
                speed = 300;
                stepCount = 2;
            }
        }

        // The initial load below shows step 0; the first frame message then advances to step 1
        // before loading, so frame 0 is shown for one speed interval.
        step = 0;

        try {
            // The literal "000" is the same as formatting step 0 with %03d, as the frame handler
            // does; the remapped this.index is used, not the argument.
            String name = "led1" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor1 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led2" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor2 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led3" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor3 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led4" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor4 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led5" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor5 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led6" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor6 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led7" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor7 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            String name = "led8" + String.format("%02d", this.index) + "000";
            Field field = LedColorIds.class.getDeclaredField(name);
            int resId = field.getInt(this);
            baseColor8 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            // With step 0 this reads frame 8 when stepCount is above 8, e.g. stepCount 40; with
            // stepCount 8 it reads 8 % 8 = 0.
            if(step + 8 < stepCount) {
                String name = "led1" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led1" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor1 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led2" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led2" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor2 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led3" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led3" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor3 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led4" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led4" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor4 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led5" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led5" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor5 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led6" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led6" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor6 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led7" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led7" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor7 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 8 < stepCount) {
                String name = "led8" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 8);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led8" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 8) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            nextColor8 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            // With step 0 this reads frame 16 when stepCount exceeds 16; with stepCount 10 it
            // reads 16 % 10 = 6.
            if(step + 16 < stepCount) {
                String name = "led1" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led1" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor1 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led2" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led2" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor2 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led3" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led3" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor3 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led4" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led4" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor4 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led5" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led5" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor5 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led6" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led6" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor6 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led7" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led7" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor7 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        try {
            int resId;
            if(step + 16 < stepCount) {
                String name = "led8" +
                        String.format("%02d", this.index) +
                        String.format("%03d", step + 16);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            } else {
                String name = "led8" +
                        String.format("%02d", this.index) +
                        String.format("%03d", (step + 16) % stepCount);
                Field field = LedColorIds.class.getDeclaredField(name);
                resId = field.getInt(this);
            }

            laterColor8 = context.getResources().getColor(resId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Posts a redraw so the freshly loaded colors appear even for a static effect, where no
        // frame message follows.
        refresh();
        // A static effect with speed 0 gets no frame chain; any other effect gets its first frame
        // message after one interval.
        if(speed > 0) {
            animationHandler.sendEmptyMessageDelayed(1, speed);
        }
    }

    /**
     * LinkedList.getFirst throws NoSuchElementException when the shared list is empty.
     */
    public Bitmap getFirstBitmap() {
        return BITMAPS.getFirst();
    }

    /**
     * Throws NoSuchElementException when the shared ITEMS list is empty.
     */
    public String getFirstItem() {
        return ITEMS.getFirst();
    }

    /**
     * onDraw
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Draws two layers: grey rings at every center, then a smaller colored dot on each, both
        // scaled by alpha. Colors come from the fields the frame handler and setIndex fill in;
        // nothing is computed here.
        super.onDraw(canvas);
        /* 清除画布 */
        canvas.drawColor(Color.TRANSPARENT);

        // paint and the ring centers are set only in initPositions, so drawing before the first
        // usable layout would hit a null paint.
        if(initialized) {

            // Grey rings go first so the colored dots drawn afterwards cover their middles; with
            // radius 25 against 20 a 5-pixel grey border remains around each dot.
            paint.setColor(Color.argb(alpha, 110, 110, 110));
            // Positions scale with the view size but ringRadius and colorRadius are fixed pixel
            // values, so the circles keep their size on larger or smaller views.
            canvas.drawCircle(ring1X, ring1Y, ringRadius, paint);
            canvas.drawCircle(ring2X, ring2Y, ringRadius, paint);
            canvas.drawCircle(ring3X, ring3Y, ringRadius, paint);
            canvas.drawCircle(ring4X, ring4Y, ringRadius, paint);
            canvas.drawCircle(ring5X, ring5Y, ringRadius, paint);
            canvas.drawCircle(ring6X, ring6Y, ringRadius, paint);
            canvas.drawCircle(ring7X, ring7Y, ringRadius, paint);
            canvas.drawCircle(ring8X, ring8Y, ringRadius, paint);
            canvas.drawCircle(ring9X, ring9Y, ringRadius, paint);
            canvas.drawCircle(ring10X, ring10Y, ringRadius, paint);
            canvas.drawCircle(ring11X, ring11Y, ringRadius, paint);
            canvas.drawCircle(ring12X, ring12Y, ringRadius, paint);


            canvas.drawCircle(ring13X, ring13Y, ringRadius, paint);

            canvas.drawCircle(ring14X, ring14Y, ringRadius, paint);

            canvas.drawCircle(ring15X, ring15Y, ringRadius, paint);

            canvas.drawCircle(ring16X, ring16Y, ringRadius, paint);

            canvas.drawCircle(ring17X, ring17Y, ringRadius, paint);

            canvas.drawCircle(ring18X, ring18Y, ringRadius, paint);

            canvas.drawCircle(ring19X, ring19Y, ringRadius, paint);

            canvas.drawCircle(ring20X, ring20Y, ringRadius, paint);

            canvas.drawCircle(ring21X, ring21Y, ringRadius, paint);

            canvas.drawCircle(ring22X, ring22Y, ringRadius, paint);

            canvas.drawCircle(ring23X, ring23Y, ringRadius, paint);

            // Ring 24 uses an outer radius of 40 and an inner radius of 30, leaving a 10-pixel
            // grey border instead of 5.
            canvas.drawCircle(ring24X, ring24Y, 40,paint);

            // The mask keeps RGB and replaces the alpha byte with the AND of the color's own alpha
            // and alpha. Example: alpha 128 makes the mask 0x80FFFFFF, so an opaque 0xFFRRGGBB
            // becomes 0x80RRGGBB; alpha 255 gives 0xFFFFFFFF and leaves the color unchanged.
            paint.setColor(baseColor1 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring1X, ring1Y, colorRadius, paint);

            paint.setColor(baseColor2 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring2X, ring2Y, colorRadius, paint);

            paint.setColor(baseColor3 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring3X, ring3Y, colorRadius, paint);

            paint.setColor(baseColor4 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring4X, ring4Y, colorRadius, paint);

            paint.setColor(baseColor5 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring5X, ring5Y, colorRadius, paint);

            paint.setColor(baseColor6 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring6X, ring6Y, colorRadius, paint);

            paint.setColor(baseColor7 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring7X, ring7Y, colorRadius, paint);

            paint.setColor(baseColor8 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring8X, ring8Y, colorRadius, paint);

            // From here the eight-steps-ahead colors go on rings 9 to 16, in lamp order.
            paint.setColor(nextColor1 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring9X, ring9Y, colorRadius, paint);

            paint.setColor(nextColor2 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring10X, ring10Y, colorRadius, paint);

            paint.setColor(nextColor3 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring11X, ring11Y, colorRadius, paint);

            paint.setColor(nextColor4 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring12X, ring12Y, colorRadius, paint);

            paint.setColor(nextColor5 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring13X, ring13Y, colorRadius, paint);

            paint.setColor(nextColor6 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring14X, ring14Y, colorRadius, paint);

            paint.setColor(nextColor7 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring15X, ring15Y, colorRadius, paint);

            paint.setColor(nextColor8 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring16X, ring16Y, colorRadius, paint);

            // From here the sixteen-steps-ahead colors go on rings 17 to 24, in lamp order.
            paint.setColor(laterColor1 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring17X, ring17Y, colorRadius, paint);

            paint.setColor(laterColor2 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring18X, ring18Y, colorRadius, paint);

            paint.setColor(laterColor3 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring19X, ring19Y, colorRadius, paint);

            paint.setColor(laterColor4 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring20X, ring20Y, colorRadius, paint);

            paint.setColor(laterColor5 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring21X, ring21Y, colorRadius, paint);

            paint.setColor(laterColor6 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring22X, ring22Y, colorRadius, paint);

            paint.setColor(laterColor7 & (0xffffff | (alpha << 24)));
            canvas.drawCircle(ring23X, ring23Y, colorRadius, paint);

            paint.setColor(laterColor8 & (0xffffff | (alpha << 24)));
            // Inner radius 30 matches ring 24's larger outer ring of 40.
            canvas.drawCircle(ring24X, ring24Y, 30,paint);
        }
    }

    /**
     * Read by rotateStep each time it runs, so changing it while a rotation is in progress affects
     * the next step.
     */
    public PaddlingAction paddlingAction = PaddlingAction.no;
}
