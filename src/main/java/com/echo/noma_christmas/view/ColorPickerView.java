/*
 * Shows a color image scaled to the view and turns touches on it into color messages for a
 * Handler. The first layout with a nonzero width runs initLayout once, which scales the image,
 * loads the press marker and sets ready so onDraw starts drawing. Drags read a pixel only after
 * the finger moves more than 70 px, and releases always read one. Non-black pixels are sent as
 * message 1 during a drag and 2 on release. A separate pair of Handlers steps currentAngle toward
 * targetAngle and posts redraws.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.control.core.util.BitmapUtils;

import com.echo.noma_christmas.R;

import java.util.LinkedList;

public  class ColorPickerView extends View {

	private static final String TAG = ColorPickerView.class.getSimpleName();
	/**
	 * This view's own size, set when it is laid out.
	 */
	private int screenWidth=-1;
	private int screenHeight=-1;
	/**
	 * Static, so all instances share these lists. getFirstBitmap and getFirstItem throw
	 * NoSuchElementException when a list is empty.
	 */
	private static LinkedList<Bitmap> bitmaps = new LinkedList<>();
	private static LinkedList<String> items = new LinkedList<>();
	//图片成员
	private Bitmap fanBitmap;
	private Paint paint;
	private Paint bitmapPaint;
	private Bitmap pressedBitmap;
	private int[] colors;
	private float targetAngle =0;
	private float currentAngle =0;
	private Matrix matrix=new Matrix();
	private Handler handler;
	private int index=-1;
	private int lastX=-1,lastY=-1;
	boolean ready=false;
	/**
	 * Half the view height serves as both the centre x and y and the radius of the touch-distance
	 * test. In a 300x300 view, a touch at (10,10) is about 198 px from (150,150), so it causes no
	 * redraw.
	 */
	private int radius=0;

	private Resources resources;

    public static String getLogTag(){return TAG;}


	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}



	private void initLayout(){
		ready = true;
		this.screenWidth=getWidth();
		this.screenHeight=getHeight();
		radius=screenHeight/2;

		//初始化图片和画笔
		resources=context.getResources();

		Bitmap bitmap= BitmapFactory.decodeResource(resources, R.drawable.light_control_color);
		// The image is stretched to the view's exact size, so touch coordinates index its pixels
		// directly.
		fanBitmap=BitmapUtils.scale(bitmap, screenWidth, screenHeight, false);


		paint=new Paint();
		paint.setStyle(Paint.Style.FILL);//设置填充样式
		paint.setStrokeWidth((float) 1.0);//设置画笔宽度
		colors=new int[3];
		colors[0]=Color.WHITE;
		colors[2]=Color.BLACK;

		bitmapPaint=new Paint();

		pressedBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.reading__color_view__button_press);
		// Half the marker width centres the marker on the touch point along both axes.
		pressedHalfSize=pressedBitmap.getWidth()/2;
		// The marker starts at (radius, radius), the view's centre when the view is square.
		lastX=lastY=radius;



	}


	private Context context;


	private PaddlingAction action = PaddlingAction.no;

	public static enum PaddlingAction {  no,up,down,click }


    /**
     * Once posted, this redraws and reposts itself every 200 ms without stopping.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            scrollHandler.postDelayed(invalidateTask, 200);
        }
    };


    private void postRedraw() {
        // The no-argument Handler is bound to the looper of the thread that constructed the view,
        // so invalidate runs there.
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                getLogTag();
                invalidate();
            }
        });
    }

    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollTowardTarget();
        }
    };
    private Handler scrollHandler = new Handler();
    private Handler updateHandler = new Handler();
    /**
     * The target first jumps 180 degrees in the direction of action when the angle is past it.
     * Then each call moves currentAngle 5 degrees toward the target and repeats after 100 ms. With
     * current 0, target 10 and action no, it steps to 5 and then 10, and stops.
     */
    private void scrollTowardTarget() {
        if ((action == PaddlingAction.up && currentAngle < targetAngle)) {
            targetAngle -= 180;
        } else if (action == PaddlingAction.down && currentAngle > targetAngle) {
            targetAngle += 180;
        }
        if (currentAngle < targetAngle) {
            currentAngle += 5;
            scrollHandler.postDelayed(scrollTask, 100);
            postRedraw();
        }

        if (currentAngle > targetAngle) {
            currentAngle -= 5;
            scrollHandler.postDelayed(scrollTask, 100);
            postRedraw();
        }




    }



    public Bitmap getFirstBitmap(){
        return bitmaps.getFirst();
    }

    public String getFirstItem(){
        return items.getFirst();
    }


	float pressedHalfSize;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!ready) {
			// The ready flag keeps initLayout to a single run, even across later relayouts.
			if (getWidth() > 0) initLayout();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT );

		if (ready) {
			canvas.drawBitmap(fanBitmap, matrix, null);

			if (lastX > 0 && lastY > 0) {
				canvas.drawBitmap(pressedBitmap, lastX - pressedHalfSize, lastY - pressedHalfSize, bitmapPaint);
			}
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This local shadows the action field, so the ACTION_UP branch writes the field through
		// this.action.
		final int action = ev.getAction();
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.lastX=x;
				this.lastY=y;

				if( (float) Math.sqrt((lastX - radius)*(lastX - radius) + (lastY - radius)*(lastY-radius)) < radius)
					postRedraw();
				break;
			case MotionEvent.ACTION_MOVE:
				//x y 在颜色扇形的位置
				if (x > 0 && y > 0 && x < fanBitmap.getWidth() && y < fanBitmap.getHeight()){
					final float d = 70;
					// A new sample needs a move of more than 70 px on either axis from the last
					// accepted point. From (100,100), a move to (150,160) is ignored, while
					// (100,171) is sampled and becomes the new reference.
					if( Math.abs( lastX - x )>d || Math.abs(lastY - y)>d ){
						int color = fanBitmap.getPixel(x, y);
						int r = Color.red(color);
						int g = Color.green(color);
						int b = Color.blue(color);

						// Pixels whose red, green and blue are all zero, including fully
						// transparent ones, send no message.
						if(r>0||b>0||g>0){
							if (handler != null){
								Message msg = new Message();
								msg.what = 1;
								msg.arg1 = color;
								handler.sendMessage(msg);
							}
						}

						lastX=x;
						lastY=y;
                        if( (float) Math.sqrt((lastX - radius)*(lastX - radius) + (lastY - radius)*(lastY-radius)) < radius)
                            postRedraw();
					}
				}
				break;
			case MotionEvent.ACTION_UP:

				if (x > 0 && y > 0 ) {
					// Sets the click state that scrollTowardTarget checks, for any release with
					// positive coordinates.
					this.action = PaddlingAction.click;

					if (x < fanBitmap.getWidth() && y < fanBitmap.getHeight()) {

						int color = fanBitmap.getPixel(x, y);
						int r = Color.red(color);
						int g = Color.green(color);
						int b = Color.blue(color);


						if (r > 0 || b > 0 || g > 0) {

							if (handler != null) {
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = color;
								handler.sendMessage(msg);
							}
						}

					}


				}
				break;
		}
		return true;
	}

}
