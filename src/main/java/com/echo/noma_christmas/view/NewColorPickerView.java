/*
 * Draws a circular color wheel with a marker at the last accepted touch, and reports colors
 * sampled from the wheel image to a Handler given through setHandler. Nothing is sized until the
 * first layout with a nonzero width, when onLayout calls setupPicker; onDraw draws nothing before
 * that. Touches count only inside the wheel's disc: a long enough drag sends message what 1 and
 * lifting the finger sends what 2, each with the sampled color in arg1. Separately, rotateStep
 * steps currentAngle toward targetAngle on animHandler and redraws through invalidateHandler.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.control.core.util.BitmapUtils;

import com.echo.noma_christmas.R;

import java.util.LinkedList;

public class NewColorPickerView extends View {
    /**
     * Static, so shared by every instance; getFirstBitmap and getFirstItem throw
     * NoSuchElementException while the matching list is empty.
     */
    public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    public static LinkedList<String> items = new LinkedList<String>();
    /**
     * This view's own size. They stay -1 until setupPicker runs. Both are then set from the width, so the picker always
     * treats its area as square.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;

    public Resources r;
    public Context context;

    public Bitmap pressedBitmap;

    public Bitmap fanshapedBitmap;
    public Bitmap backgroundBitmap;
    public Bitmap gradualBitmap;

    public Paint paint;

    public int lastX;
    public int lastY;

    public Paint fillPaint;
    /**
     * Half the marker bitmap's width, halved as an int first (a width of 41 gives 20), so drawing
     * at the touch point minus this centers the marker on the finger.
     */
    public float pressRadius;

    public float halfWidth;

    public int backgroundColor = 0xFFFFFFFF;
    public int gradientColors[];

    /**
     * Degrees; rotateStep moves currentAngle toward targetAngle by at most 5 per tick.
     */
    public float targetAngle = 0;
    public float currentAngle = 0;

    public Handler messageHandler;
    public Handler animHandler;
    public Handler invalidateHandler;

    /**
     * Read only by rotateStep: up sends a target lying above the current angle 180 lower, and down
     * sends one lying below it 180 higher.
     */
    public enum PaddlingAction {
        no, up, down, click
    }

    public PaddlingAction paddlingState;

    public int radius;

    public NewColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At -1 onDraw skips the marker, since it needs both coordinates above zero, until
        // setupPicker centers it.
        touchX = -1;
        touchY = -1;

        lastX = -1;
        lastY = -1;

        padding = 0;
        initialized = false;
        radius = 0;
        paddlingState = PaddlingAction.no;

        this.context = context;
        // Redraws and reposts itself every 200 ms on animHandler, so once posted it repeats until
        // removed from that handler.
        invalidateRunnable = new Runnable() {
            public void run() {
                invalidate();
                NewColorPickerView.this.animHandler.postDelayed(NewColorPickerView.this.invalidateRunnable, 200);
            }
        };
        rotateRunnable = new Runnable() {
            public void run() {
                NewColorPickerView.this.rotateStep();
            }
        };
        // Handler() binds to the Looper of the thread running this constructor, so runnables
        // posted from other threads run on that thread.
        animHandler = new Handler();
        invalidateHandler = new Handler();
    }

    /**
     * Draws the wheel once onto a white RGB_565 bitmap at nine tenths of the width and caches it;
     * it reads screenWidth, fanshapedBitmap and paint, so setupPicker must have run first.
     */
    private Bitmap getGradual() {
        if (gradualBitmap == null) {
            Paint paint = new Paint();
            paint.setStrokeWidth(1);

            gradualBitmap = Bitmap.createBitmap(screenWidth * 9 / 10, screenWidth * 9 / 10, Bitmap.Config.RGB_565);
            gradualBitmap.eraseColor(0xffffffff);


            Canvas canvas = new Canvas(gradualBitmap);
            canvas.drawBitmap(this.fanshapedBitmap, null, new Rect(0, 0, screenWidth * 9 / 10, screenWidth * 9 / 10), this.paint);
        }
        return gradualBitmap;
    }

    public int touchX;
    public int touchY;
    public int padding;

    public boolean initialized;

    /**
     * Sizes everything from getWidth. For width 600: radius 300, padding 30, wheel image 540
     * square, marker starting at the center (300, 300). Nine tenths of the width equals the padded
     * rect onDraw uses (600 minus twice 30), so a touch coordinate minus padding indexes the
     * wheel's pixels directly.
     */
    public final void setupPicker() {

        this.initialized = true;
        screenWidth = getWidth();
        screenHeight = getWidth();
        halfWidth = (float) screenWidth / 2;
        this.radius = this.screenHeight / 2;
        this.r = context.getResources();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fanshapedBitmap = BitmapFactory.decodeResource(this.r, R.drawable.light_control_color);
        this.fanshapedBitmap = BitmapUtils.scale(fanshapedBitmap, screenWidth * 9 / 10, screenHeight * 9 / 10, false);

        this.backgroundBitmap = BitmapFactory.decodeResource(this.r, R.drawable.picker_bg);
        this.backgroundBitmap = BitmapUtils.scale(this.backgroundBitmap, screenWidth, screenHeight, false);

        this.padding = (int) ((float) screenWidth / 20);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);

        this.gradientColors = new int[3];
        this.gradientColors[0] = 0xFFFFFFFF;
        this.gradientColors[1] = 0x00000000;
        this.gradientColors[2] = 0xFF000000;

        paint = new Paint();
        pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading__color_view__button_press);
        pressRadius = pressedBitmap.getWidth() / 2;
        touchX = this.touchY = this.radius;
    }

    public Runnable invalidateRunnable;

    /**
     * Posts invalidate instead of calling it, so a redraw can be requested from any thread; it
     * runs on invalidateHandler's thread.
     */
    public final void invalidateOnUi() {
        this.invalidateHandler.post(new Runnable() {
            public void run() {
                NewColorPickerView.this.invalidate();
            }
        });
    }

    public Runnable rotateRunnable;

    /**
     * Runs through rotateRunnable and reposts itself after 100 ms until the angles meet. Example:
     * current 0, target 90, state up: the target becomes -90, and the angle falls 5 per tick,
     * reaching -90 after 18 ticks.
     */
    public final void rotateStep() {
        if (this.paddlingState == PaddlingAction.up) {
            if (this.currentAngle < this.targetAngle) {
                this.targetAngle = this.targetAngle - 180;
            }
        } else if (this.paddlingState == PaddlingAction.down) {
            if (this.currentAngle > this.targetAngle) {
                this.targetAngle = this.targetAngle + 180;
            }
        }
        if (this.currentAngle < this.targetAngle) {
            this.currentAngle = Math.min(this.currentAngle + 5, this.targetAngle);
            this.animHandler.postDelayed(this.rotateRunnable, 100);
            this.invalidateOnUi();
        }
        if (this.currentAngle > this.targetAngle) {
            this.currentAngle = Math.max(this.currentAngle - 5, this.targetAngle);
            this.animHandler.postDelayed(this.rotateRunnable, 100);
            this.invalidateOnUi();
        }
    }

    public Bitmap getFirstBitmap() {
        return NewColorPickerView.bitmaps.getFirst();
    }

    public String getFirstItem() {
        return NewColorPickerView.items.getFirst();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0x00000000);
        if (!this.initialized) {
            return;
        }

        // Order matters: the circle in backgroundColor goes under the background image, the wheel
        // sits on top inset by padding, and the marker is drawn last.
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.backgroundColor);
        canvas.drawCircle(halfWidth, halfWidth, halfWidth, this.paint);
        canvas.drawBitmap(this.backgroundBitmap, null, new Rect(0, 0, screenWidth, screenHeight), null);
        canvas.drawBitmap(this.fanshapedBitmap, null, new Rect(this.padding, this.padding, screenWidth - this.padding, screenHeight - this.padding), null);

        if (this.touchX > 0 && this.touchY > 0) {
            canvas.drawBitmap(this.pressedBitmap, this.touchX - this.pressRadius, this.touchY - this.pressRadius, this.paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        // Setup waits for a nonzero width because every size comes from it, and initialized makes
        // it run once, so later size changes do not rescale the picker.
        if (!this.initialized && this.getWidth() > 0)
            this.setupPicker();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The local touchY shadows the field of the same name; the field is written as
        // this.touchY.
        int action = event.getAction();
        int slideX = (int) event.getX();
        int touchY = (int) event.getY();
        int x = slideX;
        int y = touchY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The square test drops points in the padding band; the circle test keeps points
                // nearer the center than radius minus padding. With width 600, (300, 40) is 260
                // away and kept, while (40, 40) passes the square test but lies about 368 away and
                // is dropped. Dropped touches return true without redrawing.
                if (slideX <= padding || touchY <= padding || slideX >= (screenWidth - padding) || touchY >= (screenHeight - padding)) {
                    return true;
                }
                if ((float) Math.sqrt(((x - radius) * (x - radius)) + ((y - radius) * (y - radius))) < radius - padding) {
                    this.touchX = slideX;
                    this.touchY = touchY;
                    lastX = slideX;
                    lastY = touchY;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (slideX <= padding || touchY <= padding || slideX >= (screenWidth - padding) || touchY >= (screenHeight - padding)) {
                    return true;
                }
                if ((float) Math.sqrt(((x - radius) * (x - radius)) + ((y - radius) * (y - radius))) < radius - padding) {
                    // A color is sent only after the finger moves more than 70 px on either axis
                    // from the last reported point, limiting messages during a drag; the marker
                    // still follows every move.
                    if (Math.abs(lastX - slideX) > 70 || Math.abs(lastY - touchY) > 70) {
                        // With padding 30, x runs from 31 to 569, so the index runs from 1 to 539.
                        // Where the wheel's size rounds down (width 610 scales it to 549), the
                        // index is held to its last column and row.
                        int pixel = this.fanshapedBitmap.getPixel(Math.min(slideX - padding, this.fanshapedBitmap.getWidth() - 1), Math.min(touchY - padding, this.fanshapedBitmap.getHeight() - 1));
                        int r = Color.red(pixel);
                        int g = Color.green(pixel);
                        int b = Color.blue(pixel);
                        // A pixel with all three channels at zero is not reported.
                        if (r > 0 || g > 0 || b > 0) {
                            if (this.messageHandler != null) {
                                Message message = new Message();
                                message.what = 1;
                                message.arg1 = pixel;
                                this.messageHandler.sendMessage(message);
                            }
                        }
                        lastX = slideX;
                        lastY = touchY;
                    }
                    this.touchX = slideX;
                    this.touchY = touchY;
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (slideX <= padding || touchY <= padding || slideX >= (screenWidth - padding) || touchY >= (screenHeight - padding)) {
                    return true;
                }
                if ((float) Math.sqrt(((x - radius) * (x - radius)) + ((y - radius) * (y - radius))) < radius - padding) {
                    // On release the color under the finger is sent as what 2 whatever the drag
                    // distance.
                    int pixel = this.fanshapedBitmap.getPixel(Math.min(slideX - padding, this.fanshapedBitmap.getWidth() - 1), Math.min(touchY - padding, this.fanshapedBitmap.getHeight() - 1));
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    if (r > 0 || g > 0 || b > 0) {
                        if (this.messageHandler != null) {
                            Message message = new Message();
                            message.what = 2;
                            message.arg1 = pixel;
                            this.messageHandler.sendMessage(message);
                        }
                    }
                }
                // releasing the finger does not redraw
                return true;
            default:
                return true;
        }
        invalidateOnUi();
        return true;
    }

    /**
     * With no handler set, picks are dropped.
     */
    public void setHandler(Handler handler) {
        this.messageHandler = handler;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidateOnUi();
    }
}
