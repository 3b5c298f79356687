/*
 * Draws a row of eight dots across the view's width, each a solid circle on a larger translucent
 * halo, and animates them as a bar that fills left to right and then clears. animHandler drives
 * the frame loop: each what-1 message advances step, recolors the dots from it, posts a redraw
 * through refreshHandler and queues the next message after frameDelay ms. setIndex picks
 * frameDelay and maxStep from an index, loads starting dot colors from LedColorIds fields found by
 * name, and restarts the loop; onLayout starts it once the width is known. Detaching pauses the
 * loop and attaching again resumes it, while animateAngle separately steps currentAngle toward
 * targetAngle on the same handler.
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

import java.lang.reflect.Field;
import java.util.LinkedList;

public class ColorProgressView extends View {
    public static final String TAG = ColorProgressView.class.getSimpleName();

    /**
     * Only up and down change what animateAngle does; with no or click the target angle is left as
     * it is.
     */
    public enum PaddlingAction{
        no, up, down, click
    }

    public Context context;


    /**
     * Each view's own size, set when it starts its animation.
     */
    public int screenWidth = -1;
    public int screenHeight = -1;
    public Paint paint;
    /**
     * Static, so both lists are shared by every instance of this view; getFirstBitmap and
     * getFirstItem throw NoSuchElementException while the matching list is empty.
     */
    public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
    public static LinkedList<String> items   = new LinkedList<String>();

    /**
     * Angles that animateAngle moves between in steps of 5; onDraw does not read them.
     */
    public float targetAngle = 0;
    public float currentAngle = 0;
    /**
     * Milliseconds between frames of the step loop; 0 or less means no further frame is queued.
     * setIndex sets it together with maxStep.
     */
    public int frameDelay = 500;

    /**
     * Current frame of the fill cycle, from 0 up to maxStep; step n for n from 1 to 8 lights the
     * first n dots.
     */
    public int step = 0;
    public int maxStep = 8;
    /**
     * Colors of an unlit and a lit dot; all eight dot colors start unlit.
     */
    public int defaultColor = Color.rgb(0x77, 0x77, 0x77);
    public int activeColor = Color.rgb(0x81, 0xc3, 0x41);

    public int circleColor1 = defaultColor;
    public int circleColor2 = defaultColor;
    public int circleColor3 = defaultColor;
    public int circleColor4 = defaultColor;
    public int circleColor5 = defaultColor;
    public int circleColor6 = defaultColor;
    public int circleColor7 = defaultColor;
    public int circleColor8 = defaultColor;


    /**
     * Set by startAnimation; until then onDraw draws nothing, since unit and paint are not yet
     * set.
     */
    public boolean initialized = false;
    /**
     * One sixteenth of the width; dot centers sit at odd multiples of it.
     */
    public int unit=0;

    public PaddlingAction direction = PaddlingAction.no;
    /**
     * ANDed with a dot color to get its halo: the RGB bits are kept and alpha is capped at 0x66,
     * so an opaque dot gets a halo at about 40 percent opacity.
     */
    public int alphaMask = 0x66FFFFFF;

    /**
     * Once posted, invalidates the view and reposts itself every 200 ms on animHandler;
     * removeMessages(1) does not cancel it, since it is a posted Runnable rather than a what-1
     * message.
     */
    public Runnable redrawTask = new Runnable(){
        public void run(){
            invalidate();
            animHandler.postDelayed(redrawTask, 200);
        }
    };

    /**
     * Posted every 100 ms by animateAngle while currentAngle has not reached targetAngle.
     */
    public Runnable angleTask = new Runnable(){
        public void run(){
            animateAngle();
        }
    };



    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the view.
     * Every message advances one frame whatever its fields, but this class only sends what 1,
     * which is what removeMessages and hasMessages look for.
     */
    public Handler animHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // step counts up to maxStep and then wraps to 0, so a cycle has maxStep + 1 frames:
            // maxStep 8 at frameDelay 500 gives 9 frames over 4.5 s. Steps above 8 match no case
            // below, so with maxStep 20 the dots stay all lit from step 8 through 20 before
            // clearing; with maxStep 4, dots five to eight stay unlit all cycle.
            if(step < maxStep)
                step++;
            else
                step=0;
            // Step n lights dots one to n and sets the rest to defaultColor, overwriting any
            // colors setIndex loaded.
            switch (step) {
                case 0:{//first frame
                    circleColor1 = defaultColor;
                    circleColor2 = defaultColor;
                    circleColor3 = defaultColor;
                    circleColor4 = defaultColor;
                    circleColor5 = defaultColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 1:{
                    circleColor1 = activeColor;
                    circleColor2 = defaultColor;
                    circleColor3 = defaultColor;
                    circleColor4 = defaultColor;
                    circleColor5 = defaultColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 2:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = defaultColor;
                    circleColor4 = defaultColor;
                    circleColor5 = defaultColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 3:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = defaultColor;
                    circleColor5 = defaultColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 4:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = activeColor;
                    circleColor5 = defaultColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 5:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = activeColor;
                    circleColor5 = activeColor;
                    circleColor6 = defaultColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 6:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = activeColor;
                    circleColor5 = activeColor;
                    circleColor6 = activeColor;
                    circleColor7 = defaultColor;
                    circleColor8 = defaultColor;
                }break;
                case 7:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = activeColor;
                    circleColor5 = activeColor;
                    circleColor6 = activeColor;
                    circleColor7 = activeColor;
                    circleColor8 = defaultColor;
                }break;
                case 8:{
                    circleColor1 = activeColor;
                    circleColor2 = activeColor;
                    circleColor3 = activeColor;
                    circleColor4 = activeColor;
                    circleColor5 = activeColor;
                    circleColor6 = activeColor;
                    circleColor7 = activeColor;
                    circleColor8 = activeColor;
                }break;
            }

            postRefresh();
            // Every frame schedules the next one, so the loop keeps running until message 1 is
            // removed from animHandler; a frameDelay of 0 stops it.
            if (frameDelay > 0)
                animHandler.sendEmptyMessageDelayed(1, frameDelay);
        }
    };

    public Handler refreshHandler = new Handler();

    /**
     * Keeps the context for the resource lookups in setIndex; nothing animates until the first
     * layout.
     */
    public ColorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public Bitmap getFirstBitmap(){
        return bitmaps.getFirst();
    }

    public String getFirstItem(){
        return items.getFirst();
    }


    /**
     * Halos are drawn first and solid dots second, so each solid dot sits on top of its halo. With
     * a 320 px width, unit is 20, centers fall at x 20, 60, ... 300 on the vertical middle, solid
     * radius is 10 and halo radius 10 + 2 = 12, all by integer division.
     */
    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if(initialized){


            // Halos: each dot's color with alpha capped by alphaMask, drawn unit/8 wider than the
            // solid circle.
            paint.setColor(circleColor1 & alphaMask);
            canvas.drawCircle(unit, screenHeight/2, unit/2+unit/8, paint);

            paint.setColor(circleColor2 & alphaMask);
            canvas.drawCircle(unit*3, screenHeight/2, unit/2+unit/8, paint);

            paint.setColor(circleColor3 & alphaMask);
            canvas.drawCircle(unit*5, screenHeight/2, unit/2+unit/8, paint);

            paint.setColor(circleColor4 & alphaMask);
            canvas.drawCircle(unit*7, screenHeight/2, unit/2+unit/8, paint);

            paint.setColor(circleColor5 & alphaMask);
            canvas.drawCircle(unit*9, screenHeight/2, unit/2+unit/8, paint);

            paint.setColor(circleColor6 & alphaMask);
            canvas.drawCircle(unit * 11, screenHeight / 2, unit / 2 + unit / 8, paint);

            paint.setColor(circleColor7 & alphaMask);
            canvas.drawCircle(unit * 13, screenHeight / 2, unit / 2 + unit / 8, paint);

            paint.setColor(circleColor8 & alphaMask);
            canvas.drawCircle(unit * 15, screenHeight / 2, unit / 2 + unit / 8, paint);

            // Solid dots in full color, radius unit/2, over the halos just drawn.
            paint.setColor(circleColor1);
            canvas.drawCircle(unit, screenHeight / 2, unit / 2, paint);

            paint.setColor(circleColor2);
            canvas.drawCircle(unit*3, screenHeight/2, unit/2, paint);

            paint.setColor(circleColor3);
            canvas.drawCircle(unit*5, screenHeight/2, unit/2, paint);

            paint.setColor(circleColor4);
            canvas.drawCircle(unit*7, screenHeight/2, unit/2, paint);

            paint.setColor(circleColor5);
            canvas.drawCircle(unit*9, screenHeight/2, unit/2, paint);

            paint.setColor(circleColor6);
            canvas.drawCircle(unit * 11, screenHeight / 2, unit / 2, paint);

            paint.setColor(circleColor7);
            canvas.drawCircle(unit * 13, screenHeight / 2, unit / 2, paint);

            paint.setColor(circleColor8);
            canvas.drawCircle(unit * 15, screenHeight / 2, unit / 2, paint);


        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // unit is derived from the width, so the start waits for the first layout with a nonzero
        // width, and runs again when the size changes; it replaces the running frame loop.
        if(!initialized || getWidth() != screenWidth || getHeight() != screenHeight) {
            if (getWidth() > 0) {
                startAnimation();
            }
        }
    }

    public final void startAnimation(){
        initialized = true;

        screenWidth = getWidth();
        screenHeight = getHeight();
        // Integer division: a 330 px width gives unit 20, so the row spans 16 * 20 = 320 px and 10
        // px stay empty on the right; a width under 16 gives unit 0 and every dot has radius 0.
        unit = screenWidth/16;

        // A new Paint on each start; onDraw reuses it and changes only its color.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // paint and unit are set before the first frame is queued, so that frame's redraw can use
        // them. A frame that setIndex queued is replaced, so one chain runs.
        animHandler.removeMessages(1);
        if (frameDelay > 0)
            animHandler.sendEmptyMessageDelayed(1, frameDelay);
    }

    public void setHandler(Handler handler){

    }

    /**
     * Picks timing from ledcolorIndex, resets step, loads each dot's starting color, redraws and
     * restarts the frame loop, in that order.
     */
    public void setIndex(int ledcolorIndex){
        switch (ledcolorIndex){
            // Indexes 0, 1 and 175 to 181 have their own timing; maxStep 2 cycles steps 1, 2, 0,
            // lighting at most two dots.
            case 0:{
                frameDelay = 300;
                maxStep = 100;
            }break;
            case 1:{
                frameDelay = 300;
                maxStep = 97;
            }break;
            case 175: {
                frameDelay = 200;
                maxStep = 4;
            } break;
            case 176: {
                frameDelay = 500;
                maxStep = 8;
            } break;
            case 177: {
                frameDelay = 400;
                maxStep = 8;
            } break;
            case 178: {
                frameDelay = 300;
                maxStep = 2;
            } break;
            case 179: {
                frameDelay = 700;
                maxStep = 8;
            }break;
            case 180: {
                frameDelay = 300;
                maxStep = 8;
            }break;
            case 181: {
                frameDelay = 500;
                maxStep = 20;
            }break;
            default: {
                // other indexes repeat their timing in cycles of four below 90 and of five from 90 on
                if(ledcolorIndex < 90){
                    // Java's % keeps the sign, so an index below 2 other than 0 or 1 gives a
                    // negative remainder that matches no case, and the previous frameDelay and
                    // maxStep stay. Example: index 7 gives (7 - 2) % 4 = 1, so 300 ms and 10
                    // steps; index 5 gives 3, so frameDelay 0 and no frames.
                    switch ((ledcolorIndex - 2) % 4){
                        case 0:{
                            frameDelay = 120;
                            maxStep = 40;
                        }break;
                        case 1:{
                            frameDelay = 300;
                            maxStep = 10;
                        }break;
                        case 2:{
                            frameDelay = 120;
                            maxStep = 10;
                        }break;
                        case 3:{
                            frameDelay = 0;
                            maxStep = 1;
                        }break;
                    }
                } else {
                    // Example: index 93 gives (93 - 90) % 5 = 3, a still pattern with frameDelay
                    // 0; index 182 gives 92 % 5 = 2, so 120 ms and 10 steps. Indexes 175 to 181
                    // never reach here, as the cases above take them.
                    switch ((ledcolorIndex - 90) % 5){
                        case 0:{
                            frameDelay = 120;
                            maxStep = 40;
                        }break;
                        case 1:{
                            frameDelay = 300;
                            maxStep = 10;
                        }break;
                        case 2:{
                            frameDelay = 120;
                            maxStep = 10;
                        }break;
                        case 3:{
                            frameDelay = 0;
                            maxStep = 1;
                        }break;
                        case 4:{
                            frameDelay = 300;
                            maxStep = 2;
                        }break;
                    }
                }
            }break;
        }

        // The next frame then starts a fresh cycle at step 1, which lights dot one and resets the
        // others to defaultColor, so the loaded colors show only until that frame unless
        // frameDelay is 0.
        step = 0;
        try {
            // The field name is "led", the dot number, the index padded to at least two digits and
            // "000": dot 1 of index 7 looks up led107000, while an index of 100 or more gives
            // three digits, as in led1175000 for index 175.
            Field field = LedColorIds.class.getDeclaredField("led1"+String.format("%02d", ledcolorIndex)+"000");
            // The field's int value is used as a color resource id. Any failure here or in the
            // lookup, such as no field with that name, is caught and printed, and this dot keeps
            // its previous color; the seven other lookups go on independently.
            int resourceId = field.getInt(this);
            circleColor1 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led2"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor2 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led3"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor3 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led4"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor4 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led5"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor5 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led6"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor6 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led7"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor7 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            Field field = LedColorIds.class.getDeclaredField("led8"+String.format("%02d", ledcolorIndex)+"000");
            int resourceId = field.getInt(this);
            circleColor8 = this.context.getResources().getColor(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }

        postRefresh();
        // The running chain is replaced by one at the new timing. With frameDelay 0 no new frame
        // is queued here, so the loaded colors are not replaced by this call.
        animHandler.removeMessages(1);
        if(frameDelay>0)
            animHandler.sendEmptyMessageDelayed(1, frameDelay);
    }

    /**
     * True while the view is detached and a frame was queued at detach time, so only a loop that
     * was running is resumed.
     */
    public boolean framesPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (framesPaused) {
            framesPaused = false;
            // Skips the send if a frame is already queued, for example by setIndex while detached,
            // so no second chain starts.
            if (!animHandler.hasMessages(1)) {
                animHandler.sendEmptyMessageDelayed(1, frameDelay);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The frames stop while the view is off screen and go on when it is attached again.
        framesPaused = animHandler.hasMessages(1);
        animHandler.removeMessages(1);
    }

    /**
     * Queues invalidate on refreshHandler instead of calling it at once; refreshHandler is also
     * created with no Looper argument, so it runs on the constructing thread.
     */
    public final void postRefresh(){
        refreshHandler.post(new Runnable(){
            public void run(){
                invalidate();
            }
        });
    }

    /**
     * Moves currentAngle by 5 per call toward targetAngle, redrawing after each move, and reposts
     * angleTask after 100 ms until the two are equal, where the chain stops by itself.
     */
    public final void animateAngle(){

        // Direction picks which way the turn goes by shifting the target half a turn: with up,
        // currentAngle 0 and targetAngle 90, the target becomes -90 and the angle falls by 5 per
        // call, reaching -90 after 18 calls. With down the target is raised by 180 when it lies
        // below currentAngle.
        if( direction ==PaddlingAction.up)
            if( currentAngle < targetAngle) targetAngle -= 180;
            else ;
        else if(direction == PaddlingAction.down)
            if( currentAngle > targetAngle) targetAngle += 180;
            else ;

        // Math.min and Math.max clamp the last move onto targetAngle, so at most one of these two
        // branches runs per call and the chain ends exactly on the target.
        if(currentAngle < targetAngle) {
            currentAngle = Math.min(currentAngle + 5, targetAngle);
            animHandler.postDelayed(angleTask, 100);
            postRefresh();
        }
        if(currentAngle > targetAngle) {
            currentAngle = Math.max(currentAngle - 5, targetAngle);
            animHandler.postDelayed(angleTask, 100);
            postRefresh();
        }
    }


}
