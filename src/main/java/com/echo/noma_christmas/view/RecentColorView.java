/*
 * Draws a color swatch as two concentric circles, a gray ring under a circle of currentColor, and
 * can animate that color through a timed frame loop. setIndex picks a frame delay and frame count
 * for an effect index, reads the starting color from a LedColorIds field found by name through
 * reflection, and restarts the loop on animationHandler. Each frame message advances frameIndex,
 * sets currentColor and ledColor1 to ledColor7 from that frame's gray and green pattern, asks for
 * a redraw and then sends itself again. Redraws are posted through mainHandler. The loop pauses on
 * detach and resumes on attach. Nothing is drawn until the first layout has fixed the size and
 * created the paint.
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

public class RecentColorView extends View
{
    private static final String TAG = RecentColorView.class.getSimpleName();
    /**
     * This view's size, set when it is first laid out and used by onDraw.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;

    private Paint paint;                 /**< 主画笔 */

    private Matrix matrix = new Matrix();

    //下方圆形的颜色
    int grayColor;
    int greenColor;
    /**
     * Color of the top circle: it starts gray and is replaced by setRecentColor, by setIndex and
     * by every loop frame from 0 to 8.
     */
    int currentColor;

    //定时器切换灯效相关的参数
    int frameDelay = 500;               //两次更新的间隔时间
    /**
     * Runs from 0 up to frameCount inclusive and then wraps to 0, so one loop has frameCount + 1
     * steps; the defaults give 9 steps of 500 ms.
     */
    int frameIndex = 0;                 //当前帧号
    int frameCount = 8;                 //共x帧

    /**
     * Set by each frame to a growing run of green: in frame n (2 to 8), ledColor1 through
     * ledColor(n-1) are green and the rest are gray.
     */
    int ledColor1,ledColor2,ledColor3,ledColor4;
    int ledColor5,ledColor6,ledColor7;
    /**
     * 标记View是否已经初始化
     */
    boolean initialized = false;

    private int circleSize = 0;         /**< 组件宽度的一半 */

    /**
     * Angles in degrees for rotateTowardTarget, which moves currentAngle in steps of 5 toward
     * targetAngle.
     */
    private float targetAngle = 0;
    private float currentAngle = 0;
    /**
     * Decides whether rotateTowardTarget first moves targetAngle by 180 degrees; with no, the
     * target stays as it is.
     */
    private PaddlingAction paddlingAction = PaddlingAction.no;

    private enum PaddlingAction{
        no,
        up,
        down,
        click,
    }

    private Context context;

    /**
     * Static, so every instance of this view shares both lists.
     */
    private static LinkedList<Bitmap> recentBitmaps = new LinkedList<Bitmap>();
    private static LinkedList<String> recentItems = new LinkedList<String>();
    /**
     * LinkedList.getFirst throws NoSuchElementException when the list is empty, and the same holds
     * for getFirstItem.
     */
    public Bitmap getFirstBitmap(){
        return recentBitmaps.getFirst();
    }

    public String getFirstItem(){
        return recentItems.getFirst();
    }

    /**
     * Keeps the context for the resource lookups in setIndex; nothing can be drawn until onLayout
     * has run initDimensions.
     */
    public RecentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        grayColor = Color.rgb(0x77, 0x77, 0x77);
        greenColor = Color.rgb(0x81, 0xc3, 0x41);
        currentColor = grayColor;

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);                  /**< 继承组件的绘制函数 */

        //初始化绘制环境
        canvas.drawColor(Color.TRANSPARENT);       /**< 默认背景为透明背景 */

        // The paint and the sizes exist only after initDimensions, so drawing before that would
        // use a null paint.
        if (!this.initialized) {
            return;
        }

        {
            //先画底层的灰色圆圈
            paint.setColor(grayColor);

            // With a 200 px width, circleSize is 100 and both circles sit at x 100; this gray one
            // has radius 50 + 12 = 62 and the top one has radius 50, which leaves a 12 px gray
            // ring.
            canvas.drawCircle(circleSize, screenHeight/2,
                    circleSize/2 + circleSize/8, paint);

            //画顶层圆圈
            paint.setColor(currentColor);
            // Drawn second so that it covers the middle of the gray circle.
            canvas.drawCircle(circleSize, screenHeight/2,
                    circleSize/2, paint);
        }
    }   //视图绘制

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs at the first layout with a width, and again when the size changes.
        if ((!this.initialized || getWidth() != screenWidth || getHeight() != screenHeight) && this.getWidth() > 0) {
            initDimensions();
        }
    }

    /**
     * 实际的初始化动作
     */
    private void initDimensions() {
        //获取本组件的宽高度,初始化其它并获取各个视觉元素的属性
        this.initialized = true;

        // Kept so that onLayout can tell a later size change from a relayout at the same size.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // Half the width: it is the x of the circles' center and, halved again, the radius of the
        // top circle.
        circleSize = screenWidth/2;

        //初始化参数

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);                      /**< 初始化画笔 */
    }

    public void setHandler(Handler handler)
    {
    }

    /**
     * Each message advances one frame, whatever its what value is; the loop keeps running because
     * every call sends message 1 again after frameDelay.
     */
    Handler animationHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Example with frameCount 2: frameIndex goes 1, 2, 0, 1, and so on, so the top circle
            // shows green, green, gray, green.
            if (frameIndex < frameCount) {
                frameIndex ++;
            } else {
                frameIndex = 0; //循环
            }

            // Only frames 0 to 8 have a case; for a higher frameIndex, as with frameCount 100, the
            // colors stay as frame 8 left them until the wrap to 0.
            switch (frameIndex) {
                case 0:{
                    currentColor = grayColor;

                    ledColor1 = grayColor;
                    ledColor2 = grayColor;
                    ledColor3 = grayColor;
                    ledColor4 = grayColor;

                    ledColor5 = grayColor;
                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 1:{
                    currentColor = greenColor;

                    ledColor1 = grayColor;
                    ledColor2 = grayColor;
                    ledColor3 = grayColor;
                    ledColor4 = grayColor;

                    ledColor5 = grayColor;
                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 2:{
                    currentColor = ledColor1 = greenColor;
                    ledColor2 = grayColor;
                    ledColor3 = grayColor;
                    ledColor4 = grayColor;

                    ledColor5 = grayColor;
                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 3:{
                    currentColor = ledColor1= ledColor2 = greenColor;
                    ledColor3 = grayColor;
                    ledColor4 = grayColor;

                    ledColor5 = grayColor;
                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 4:{
                    currentColor = ledColor1= ledColor2 = ledColor3 = greenColor;
                    ledColor4 = grayColor;

                    ledColor5 = grayColor;
                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 5:{
                    currentColor = ledColor1= ledColor2 = ledColor3 = ledColor4 = greenColor;
                    ledColor5 = grayColor;

                    ledColor6 = grayColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 6:{
                    currentColor = ledColor1= ledColor2 = ledColor3 = ledColor4 = ledColor5 = greenColor;
                    ledColor6 = grayColor;

                    ledColor7 = grayColor;
                    break;
                }
                case 7:{
                    currentColor = ledColor1= ledColor2 = ledColor3 = ledColor4 = ledColor5 = ledColor6 = greenColor;
                    ledColor7 = grayColor;
                    break;
                }
                case 8:{
                    currentColor = ledColor1= ledColor2 = ledColor3 = ledColor4 = ledColor5 = ledColor6 = ledColor7 = greenColor;
                    break;
                }
            }


            // Posted through mainHandler, so invalidate runs on the thread that built the view.
            redrawView();

            //循环激活计时器
            animationHandler.sendEmptyMessageDelayed(1, RecentColorView.this.frameDelay);
        }
    };


    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructed
     * the view.
     */
    Handler mainHandler = new Handler();
    /////////////////////渲染////////////////////////
    /**
     * 主动触发重新绘制组件
     */
    public boolean framesPaused;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (framesPaused) {
            framesPaused = false;
            // Keeps a second message chain from starting, which would double the frame rate.
            if (!animationHandler.hasMessages(1)) {
                animationHandler.sendEmptyMessageDelayed(1, frameDelay);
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

    private void redrawView() {
        mainHandler.post(new Runnable() {
            public void run() {
                RecentColorView.this.invalidate();
            }
        });
    }

    /**
     * 设置上方圆的颜色
     * @param color
     */
    public void setRecentColor(int color)
    {
        // A running frame loop overwrites this color at its next frame from 0 to 8.
        currentColor = color;
        redrawView();
    }

    /**
     * Moves currentAngle one 5 degree step toward targetAngle and, while the two differ, calls
     * itself again 100 ms later through rotateRunnable; going from 0 to a target of 180 takes 36
     * steps, about 3.6 s.
     */
    private void rotateTowardTarget() {
        //按划桨方向调整目标角度(每次偏移180度)
        if (paddlingAction == PaddlingAction.up) {
            // For up, a target above the current angle is moved 180 degrees lower so that the turn
            // goes downward; down does the mirror of this.
            if (currentAngle < targetAngle) {
                targetAngle -= 180;
            }
        } else if (paddlingAction == PaddlingAction.down) {
            if (currentAngle > targetAngle) {
                targetAngle += 180;
            }
        }

        //每100ms向目标角度靠近5度
        if (currentAngle < targetAngle) {
            currentAngle += 5;
            animationHandler.postDelayed(rotateRunnable, 100);
            redrawView();
        }

        if (currentAngle > targetAngle) {
            currentAngle -= 5;
            animationHandler.postDelayed(rotateRunnable, 100);
            redrawView();
        }
    }

    /**
     * Invalidates the view and posts itself again every 200 ms on animationHandler, so once posted
     * it keeps running until it is removed.
     */
    Runnable invalidateRunnable = new Runnable() {
        public void run() {
            RecentColorView.this.invalidate();
            animationHandler.postDelayed(this, 200);
        }
    };

    Runnable rotateRunnable = new Runnable() {
        public void run() {
            //自转
            rotateTowardTarget();
        }
    };

    /**
     * 做一个定时器
     *
     * @param index
     */
    public void setIndex(int index) {
        //按索引配置切换的帧数
        switch (index) {
            // Indices 0, 1 and 175 to 181 have fixed timings; every other index falls through to
            // the default branch.
            case 0: {
                frameDelay = 300;   //帧播放间隔
                frameCount = 100;   //帧动画数量
                break;
            }
            case 1: {
                frameDelay = 300;   //帧播放间隔
                frameCount = 97;   //帧动画数量
                break;
            }
            case 175: {
                frameDelay = 200;   //帧播放间隔
                frameCount = 4;   //帧动画数量
                break;
            }
            case 176: {
                frameDelay = 500;   //帧播放间隔
                frameCount = 8;   //帧动画数量
                break;
            }
            case 177: {
                frameDelay = 400;   //帧播放间隔
                frameCount = 8;   //帧动画数量
                break;
            }
            case 178: {
                frameDelay = 300;   //帧播放间隔
                frameCount = 2;   //帧动画数量
                break;
            }
            case 179: {
                frameDelay = 700;   //帧播放间隔
                frameCount = 8;   //帧动画数量
                break;
            }
            case 180: {
                frameDelay = 300;   //帧播放间隔
                frameCount = 8;   //帧动画数量
                break;
            }
            case 181: {
                frameDelay = 500;   //帧播放间隔
                frameCount = 20;   //帧动画数量
                break;
            }
            default: {
                // Below 90 the timing repeats every 4 indices counted from 2: index 5 gives (5 -
                // 2) % 4 = 3, so a delay of 0 and a single frame. A negative index gives a
                // negative remainder that matches no case, so the previous delay and count stay.
                if (index < 90) {
                    int position = (index - 2) % 4;
                    switch (position) {
                        case 0: {
                            frameDelay = 120;   //帧播放间隔
                            frameCount = 40;   //帧动画数量
                            break;
                        }
                        case 1: {
                            frameDelay = 300;   //帧播放间隔
                            frameCount = 10;   //帧动画数量
                            break;
                        }
                        case 2: {
                            frameDelay = 120;   //帧播放间隔
                            frameCount = 10;   //帧动画数量
                            break;
                        }
                        case 3: {
                            // A delay of 0 keeps the loop from starting at the end of setIndex, so
                            // the color read from the resource below stays on screen.
                            frameDelay = 0;   //帧播放间隔
                            frameCount = 1;   //帧动画数量
                            break;
                        }
                    }
                } else {
                    // From 90 upward the pattern repeats every 5 indices: index 94 gives 4, so two
                    // frames every 300 ms.
                    int position = (index - 90) % 5;
                    switch (position) {
                        case 0: {
                            frameDelay = 120;   //帧播放间隔
                            frameCount = 40;   //帧动画数量

                            break;
                        }
                        case 1: {
                            frameDelay = 300;   //帧播放间隔
                            frameCount = 10;   //帧动画数量

                            break;
                        }
                        case 2: {
                            frameDelay = 120;   //帧播放间隔
                            frameCount = 10;   //帧动画数量

                            break;
                        }
                        case 3: {
                            frameDelay = 0;   //帧播放间隔
                            frameCount = 1;   //帧动画数量

                            break;
                        }
                        case 4: {
                            frameDelay = 300;   //帧播放间隔
                            frameCount = 2;   //帧动画数量

                            break;
                        }
                    }
                }
                break;
            }
        }


        // Because frameIndex restarts at 0, the first message moves to frame 1 and turns the top
        // circle green after one delay.
        frameIndex = 0;     //当前的帧编号

        {
            //按名称读取对应的颜色资源
            try{
                // %02d pads only to two digits: index 7 gives led107000 and index 175 gives
                // led1175000.
                String ledName = String.format("%02d", index);
                ledName = "led1" + ledName + "000";

                //设置上方圆的颜色
                Field field = LedColorIds.class.getDeclaredField(ledName);
                // getInt ignores its argument for a static field, so this read works only when the
                // named field is static. A missing field, or one that can't be read as an int,
                // throws; the error is caught and printed, and currentColor keeps its value.
                int colorId = field.getInt(this);

                // The field holds a color resource id, which is turned into a color through the
                // context's resources.
                currentColor = context.getResources().getColor(colorId);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led2" + ledName + "000";

                // The blocks for led2 through led8 repeat the led1 lookup with their own prefix.
                // Each failure is caught and printed separately, so one missing field does not
                // stop the others.
                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led3" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }


        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led4" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led5" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led6" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);
                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }


        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led7" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        {
            //按名称读取对应的颜色资源
            try{
                String ledName = String.format("%02d", index);
                ledName = "led8" + ledName + "000";

                Field field = LedColorIds.class.getDeclaredField(ledName);
                int colorId = field.getInt(this);

                int color = context.getResources().getColor(colorId);

            }catch(Exception ex){
                ex.printStackTrace();
            }
        }




        // Shows the color read through led1 at once, before any frame runs.
        redrawView();

        // The frame loop starts only for a positive delay, so the static entries never animate;
        // the loop of the previous index is removed first.
        animationHandler.removeMessages(1);
        if (this.frameDelay > 0) {
            animationHandler.sendEmptyMessageDelayed(1, this.frameDelay);
        }
    }
}
