/*
 * Draws a 6-by-4 grid of 24 colored rectangles sized to the view, and repaints whenever setColor
 * supplies a new set of colors. Rectangle bounds are computed in initLayout on the first layout
 * with a real width and again when the size changes; onDraw draws nothing until then. Separately,
 * stepScroll moves currentAngle toward targetAngle in 5-degree steps every 100 ms and asks for a
 * redraw on each step. While an up or down action is set, it pushes the target 180 degrees further
 * each time the angle catches up.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 绘制24个变色矩形的view
 */
public class DiyColorView extends View {
    public static final String className = DiyColorView.class.getSimpleName();

    /**
     * In stepScroll, up lowers targetAngle by 180 and down raises it by 180 whenever currentAngle
     * has caught up; no and click leave the target alone.
     */
    public static enum PaddlingAction {
        no, up, down, click
    }

    /**
     * This view's own size, set when it lays out.
     */
    public int screenWidth = -1, screenHeight = -1;

    /* 每个item的大小都是一样的，所以Rect放到全局 */
    public Rect[] rects = new Rect[24];

    /* 当前24个矩形的颜色 */
    public int[] colors = new int[24];

    /* 目标旋转角度 */
    public float targetAngle = 0f;

    /* 目前旋转角度 */
    public float currentAngle = 0f;

    /**
     * False until initLayout runs; onDraw checks it because rects holds nulls and paint is null
     * before then.
     */
    public boolean ready;

    /**
     * Static, so every instance of the view shares it; getFirstBitmap throws
     * NoSuchElementException when it is empty.
     */
    public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();

    /**
     * Static and shared like bitmaps; getFirstItem throws NoSuchElementException when it is empty.
     */
    public static LinkedList<String> items = new LinkedList<String>();

    public Paint paint;

    public Context context;

    public PaddlingAction paddlingAction = PaddlingAction.no;

    public DiyColorView(Context context, AttributeSet attrs) {

        super(context, attrs);

        ready = false;
        this.paddlingAction = PaddlingAction.no;
        this.context = context;


    }

    /**
     * Once run, it keeps itself going by reposting every 200 ms until it is removed from
     * scrollHandler.
     */
    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            scrollHandler.postDelayed(redrawTask, 200L);
        }
    };

    public Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    /**
     * Both handlers are bound to the looper of the thread that constructs the view.
     */
    public Handler scrollHandler = new Handler();

    public Handler mainHandler = new Handler();

    public void setHandler(Handler handler) {
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout runs only after the view has a real width, because rects stay empty until then,
        // and again when the size changes.
        if ((!ready || getWidth() != screenWidth || getHeight() != screenHeight) && this.getWidth() > 0) {
            initLayout();
        }
    }

    public final void initLayout() {
        ready = true;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // 6 columns
        float width = (screenWidth - 25) / 6f;

        // 4 rows
        float height = (screenHeight - 15) / 4f;

        // Each column is width wide with a 5-pixel gap, so the five gaps take 25 pixels; with
        // screenWidth 625 the width is 100 and the lefts run 0, 105, …, 525, ending at 625. Rows
        // use (screenHeight - 15) / 4 the same way, index is row * 6 + column, and coordinates are
        // truncated to int.
        for (int i = 0; i < 6; i++) {
            float left = i * (width + 5f);
            rects[i] = new Rect((int) left, 0, (int) (left + width), (int) height);
        }

        for (int i = 0; i < 6; i++) {
            float left = i * (width + 5f);
            float top = 1 * (height + 5f);
            rects[i + 6] = new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
        }

        for (int i = 0; i < 6; i++) {
            float left = i * (width + 5f);
            float top = 2 * (height + 5f);
            rects[i + 12] = new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
        }

        for (int i = 0; i < 6; i++) {
            float left = i * (width + 5f);
            float top = 3 * (height + 5f);
            rects[i + 18] = new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
        }

        // Created here, so paint exists only after the first layout.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Posts invalidate through mainHandler, so each redraw from stepScroll runs on that handler's
     * thread.
     */
    public final void postRedraw() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getClassName();
                invalidate();
            }
        });
    }

    /**
     * Example: with action up and both angles at 0, the target becomes -180 and currentAngle steps
     * -5, -10, … every 100 ms. On reaching -180 the target drops to -360, so the motion goes on
     * while the action stays up.
     */
    public final void stepScroll() {
        if (paddlingAction == PaddlingAction.up && currentAngle <= targetAngle)
            targetAngle -= 180f;
        else if (paddlingAction == PaddlingAction.down && currentAngle >= targetAngle)
            targetAngle += 180f;
        // After the clamp the two branches cannot both fire. With action no, reaching targetAngle
        // posts no further step, so the loop stops.
        if (currentAngle < targetAngle) {
            currentAngle = Math.min(currentAngle + 5f, targetAngle);
            scrollHandler.postDelayed(scrollTask, 100L);
            postRedraw();
        }
        if (currentAngle > targetAngle) {
            currentAngle = Math.max(currentAngle - 5f, targetAngle);
            scrollHandler.postDelayed(scrollTask, 100L);
            postRedraw();
        }
    }

    public Bitmap getFirstBitmap() {
        return bitmaps.getFirst();
    }

    public String getFirstItem() {
        return items.getFirst();
    }

    public static String getClassName() {
        return className;
    }

    // 画变色矩形
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (ready) {
            // Entries of colors default to 0, fully transparent, until setColor is called.
            for (int i = 0; i < 24; i++) {
                paint.setColor(colors[i]);
                canvas.drawRect(rects[i], paint);
            }
        }
    }

    /**
     * Copies the values into the view's own array. An array of any other length is ignored, though
     * the view still invalidates.
     */
    public void setColor(int[] colors) {
        if (colors.length == 24)
            for (int i = 0; i < 24; i++) {
                this.colors[i] = colors[i];
            }
        invalidate();
    }

}
