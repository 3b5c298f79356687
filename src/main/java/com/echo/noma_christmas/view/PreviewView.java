/*
 * Renders a row of eight LED dots whose colors come from LedColorIds fields looked up by name
 * through reflection and resolved as color resources. setIndex chooses a pattern, its tick
 * interval and frame count, loads frame 000 and starts a Handler chain of message 1. Each tick
 * advances the frame, reloads all eight colors and requests a redraw. Layout fixes the dot spacing
 * and radii from the view size and creates the Paint that onDraw needs, so nothing is drawn before
 * the first layout. Detaching stops the chain and attaching resumes it, while a separate angle
 * animation steps currentAngle toward targetAngle through scrollTask.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.content.res.Resources;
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

public  class PreviewView extends View {
	public enum PaddlingAction {
		no, up, down, click
	}

	/**
	 * Static, so every PreviewView shares one list; getFirstBitmap reads its head, and
	 * LinkedList.getFirst throws NoSuchElementException when the list is empty.
	 */
	public static LinkedList<Bitmap> bitmaps = new LinkedList<>();
	/**
	 * ANDed with each LED color to get the outer ring's color in onDraw; the inner dot uses the
	 * unmasked color.
	 */
	public int colorMask;
	public Context context;
	public PaddlingAction direction = PaddlingAction.no;
	/**
	 * Pattern number used to build the lookup names; -1 until setIndex runs. For 179, 180 and 181,
	 * setIndex stores a different number here than the one it was given.
	 */
	public int index = -1;
	public float currentAngle = 0.0F;
	/**
	 * Size seen at the last setupLayout; onLayout compares the current size with these values to
	 * decide whether to run setup again.
	 */
	public int screenWidth = -1;
	public int screenHeight = -1;

	/**
	 * Set by setupLayout; onDraw draws nothing until then, since paint and the radii are only set
	 * there.
	 */
	public boolean laidOut;
	public int ledColor1;
	public int ledColor2;
	public int ledColor3;
	public int ledColor4;
	public int ledColor5;
	public int ledColor6;
	public int ledColor7;
	public int ledColor8;

	public int innerRadius = 0;
	public int outerRadius = 0;

	public Paint paint;
	/**
	 * One sixteenth of the view width; dot k (0 to 7) is centered at spacing*(2k+1), so each dot
	 * owns a slot 2*spacing wide.
	 */
	public int spacing = 0;
	/**
	 * Milliseconds between animation ticks; 0 means setIndex starts no tick.
	 */
	public int delay = 0;
	public Handler animHandler;
	/**
	 * Current frame, cycling from 0 to stepCount-1 and formatted as three digits in the lookup
	 * name.
	 */
	public int step = 0;
	public int stepCount = 0;
	public float targetAngle = 0.0F;
	public static final String TAG = PreviewView.class.getSimpleName();
	public void setHandler(Handler handler) {
	}

	/**
	 * Indexes 0, 1 and 175 to 181 have fixed settings; other indexes below 90 cycle through four
	 * settings by (index-2)%4, and the rest through five by (index-90)%5. Example: index 7 gives
	 * (7-2)%4 = 1, so 300 ms and 10 frames; index 93 gives (93-90)%5 = 3, so delay 0 and one
	 * frame, a still pattern. A negative index makes the Java remainder negative, so no case
	 * matches and delay and stepCount keep their previous values.
	 */
	public void setIndex(int index) {
		this.index = index;
		//默认的动画间隔
		if(index==0) {
			delay=300;
			stepCount = 100;
		} else if(index==1) {
			delay=300;
			stepCount = 97;
		} else if(index==175) {
			delay=200;
			stepCount = 4;
		} else if(index==176) {
			delay=500;
			stepCount = 8;
		} else if(index==177) {
			delay=400;
			stepCount = 8;
		} else if(index==178) {
			delay=300;
            stepCount = 2;
		}else if(index==179) {
			// From here on, ticks and setupLayout read the frames of pattern 176 at a 700 ms
			// interval, while the frame 000 lookup below still uses the argument 179.
			this.index=176;
			delay=700;
			this.stepCount = 8;

		} else if(index==180) {
			this.index=176;
			delay=300;
			stepCount = 8;
		}else if(index==181) {
			// Pattern 181 plays the frames stored under 179, with 20 frames at 500 ms.
			this.index=179;
			delay=500;
			stepCount = 20;

		}else if(index<90) {
			switch ((index - 2) % 4) {
				case 0:
					delay=120;
					stepCount = 40;
					break;
				case 1:
					delay=300;
					stepCount = 10;
					break;

				case 2:
					delay=120;
					stepCount = 10;
					break;
				case 3:
					delay=0;
					stepCount = 1;
					break;

			}
		}else{
			switch ((index - 90) % 5) {
				case 0:
					delay=120;
					stepCount = 40;
					break;
				case 1:
					delay=300;
					stepCount = 10;
					break;


				case 2:
					delay=120;
					stepCount = 10;
					break;
				case 3:
					delay=0;
					stepCount = 1;
					break;
				case 4:
					delay=300;
					stepCount = 2;
					break;
			}

		}

		// Restarting at frame 0 keeps a new pattern from beginning past its own stepCount.
		step=0;
		try{

			String name="";
			// Two-digit zero padding: index 5 gives "05", so LED 1's name is led105000; 175 stays
			// "175", giving led1175000. A failed lookup or resource read leaves that LED's
			// previous color and only prints the stack trace.
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led1"+name+"000").getInt(this);
			ledColor1= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led2"+name+"000").getInt(this);
			ledColor2= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led3"+name+"000").getInt(this);
			ledColor3= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led4"+name+"000").getInt(this);
			ledColor4= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led5"+name+"000").getInt(this);
			ledColor5= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led6"+name+"000").getInt(this);
			ledColor6= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led7"+name+"000").getInt(this);
			ledColor7= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			String name="";
			name= String.format("%02d", index) ;

			int res = LedColorIds.class.getDeclaredField("led8"+name+"000").getInt(this);
			ledColor8= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		scheduleRedraw();

		// A delay of 0 means a static pattern, so no tick is started. Removing pending message 1
		// first keeps a single tick chain running, or none.
		animHandler.removeMessages(1);
		if(delay>0){
			animHandler.sendEmptyMessageDelayed(1,delay);
		}
	}
	/**
	 * Colors set here last only until the next tick or setupLayout reloads them, whenever that
	 * lookup succeeds.
	 */
	public void setLedColors(int ledColor1, int ledColor2, int ledColor3, int ledColor4,int ledColor5, int ledColor6, int ledColor7, int ledColor8){

		this.ledColor1= ledColor1;
		this.ledColor2= ledColor2;
		this.ledColor3= ledColor3;
		this.ledColor4= ledColor4;
		this.ledColor5= ledColor5;
		this.ledColor6= ledColor6;
		this.ledColor7= ledColor7;
		this.ledColor8= ledColor8;
		scheduleRedraw();
	}

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.colorMask = 1728053247;
		this.context=context;
		// Created with no Looper argument, so it runs on the looper of the thread that builds the
		// view; the same holds for redrawHandler.
		animHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Frame wrap: with stepCount 4 the frames go 0, 1, 2, 3, 0. With stepCount 1 the
				// test is always false and step stays 0.
				if(step< stepCount-1){
					step++;
				}else{
					step=0;
				}
				try{
					String name="";
					// The full name is LED number, then two-digit pattern, then three-digit frame:
					// pattern 7, frame 3 gives led207003 for LED 2. Here index is the view's
					// field, not a setIndex argument.
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led1"+name).getInt(this);
					ledColor1 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led2"+name).getInt(this);
					ledColor2 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led3"+name).getInt(this);
					ledColor3 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led4"+name).getInt(this);
					ledColor4 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led5"+name).getInt(this);
					ledColor5 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led6"+name).getInt(this);
					ledColor6 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led7"+name).getInt(this);
					ledColor7 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try{
					String name="";
					name= String.format("%02d", index) +String.format("%03d", step);
					int res = LedColorIds.class.getDeclaredField("led8"+name).getInt(this);
					ledColor8 = context.getResources().getColor(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				scheduleRedraw();
				// Reschedules itself unconditionally, so the chain only ends when message 1 is
				// removed by setIndex or onDetachedFromWindow.
				animHandler.sendEmptyMessageDelayed(1, delay);
			}
		};

	}
	/**
	 * Moves targetAngle by 180 degrees when the direction disagrees with the side the target lies
	 * on, then moves at most 5 degrees and reposts scrollTask after 100 ms; once currentAngle
	 * equals targetAngle, nothing is reposted and the motion stops. Example: current 0, target 20,
	 * direction down gives 5, 10, 15, 20 over four calls. With direction up, the same start first
	 * turns the target into -160, so the angle moves downward instead.
	 */
	public final void animateRotation()
	{
		if ((this.direction == PaddlingAction.up) && (this.currentAngle < this.targetAngle))
		{
			this.targetAngle -= 180.0F;
		}
		else if ((this.direction == PaddlingAction.down) && (this.currentAngle > this.targetAngle))
		{
			this.targetAngle += 180.0F;
		}
		if (this.currentAngle < this.targetAngle) {
			// min clamps the last step to land exactly on the target, which keeps the next if
			// false in the same call.
			this.currentAngle = Math.min(this.currentAngle + 5.0F, this.targetAngle);
			animHandler.postDelayed(scrollTask, 100L);
			scheduleRedraw();
		}
		if (this.currentAngle > this.targetAngle) {
			this.currentAngle = Math.max(this.currentAngle - 5.0F, this.targetAngle);
			animHandler.postDelayed(this.scrollTask, 100L);
			scheduleRedraw();
		}

	}
	public Bitmap getFirstBitmap() {
		return bitmaps.getFirst();
	}
	/**
	 * items is static and shared like bitmaps; an empty list makes getFirst throw.
	 */
	public String getFirstItem() {
		return items.getFirst();
	}
	public static LinkedList<String> items = new LinkedList<>();

	/**
	 * Once posted, this invalidates every 200 ms for as long as it stays queued on animHandler,
	 * independent of the tick chain.
	 */
	public Runnable redrawTask = new Runnable(){
		public void run() {
			invalidate();
			animHandler.postDelayed(redrawTask, 200L);
		}
	};

	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		if (this.laidOut) {
			// Outer rings are drawn first, masked; the unmasked inner dots drawn after them cover
			// their centers. Swapping the two blocks would let the larger outer rings hide the
			// inner dots.
			paint.setColor(ledColor1 & this.colorMask);
			// Each view draws at half its own height.
			canvas.drawCircle(spacing, screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor2 & this.colorMask);
			canvas.drawCircle(spacing*3 , screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor3 & this.colorMask);
			canvas.drawCircle(spacing*5 , screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor4 & this.colorMask);
			canvas.drawCircle(spacing*7 , screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor5 & this.colorMask);
			canvas.drawCircle(spacing*9 , screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor6 & this.colorMask);
			canvas.drawCircle(spacing*11, screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor7 & this.colorMask);
			canvas.drawCircle(spacing*13, screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor8 & this.colorMask);
			canvas.drawCircle(spacing*15, screenHeight/2, outerRadius, paint);
			paint.setColor(ledColor1);
			canvas.drawCircle(spacing, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor2);
			canvas.drawCircle(spacing*3, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor3);
			canvas.drawCircle(spacing*5, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor4);
			canvas.drawCircle(spacing*7, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor5);
			canvas.drawCircle(spacing*9, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor6);
			canvas.drawCircle(spacing*11, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor7);
			canvas.drawCircle(spacing*13, screenHeight/2, innerRadius, paint);
			paint.setColor(ledColor8);
			canvas.drawCircle(spacing*15, screenHeight/2, innerRadius, paint);
		}

	}




	public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Setup runs on the first pass with a nonzero width, and again when the size changes.
		if ((!this.laidOut || getWidth() != screenWidth || getHeight() != screenHeight) && (getWidth() > 0)) {
			setupLayout();
		}
	}
	/**
	 * Posted by animateRotation to call it again after 100 ms, which is how the rotation keeps
	 * going.
	 */
	public Runnable scrollTask = new Runnable()
	{
		public void run() {
			PreviewView.this.animateRotation();
		}
	};
	/**
	 * Example: width 320 and height 80 give spacing 20, outer radius 10+2 = 12 and inner radius
	 * 10. A wide, short view such as 1600 by 48 gives spacing 100, larger than the height, so the
	 * radii come from the height instead: outer 16+6 = 22 and inner 16, and the 44-pixel dot fits
	 * the 48-pixel height.
	 */
	public final void setupLayout() {
		this.laidOut = true;
		screenWidth = getWidth();
		screenHeight = getHeight();

		spacing = screenWidth/16;
		if(spacing>screenHeight && screenHeight>0){
			outerRadius = screenHeight/3+screenHeight/8 ;
			innerRadius = screenHeight/3;

		}else {
			outerRadius = spacing / 2 + spacing / 8;
			innerRadius = spacing / 2;
		}
		// Reloads the current frame, so a relayout shows the colors of the pattern and step in
		// progress.
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led1"+name).getInt(this);
			ledColor1= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led2"+name).getInt(this);
			ledColor2= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led3"+name).getInt(this);
			ledColor3= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led4"+name).getInt(this);
			ledColor4= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led5"+name).getInt(this);
			ledColor5= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led6"+name).getInt(this);
			ledColor6= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led7"+name).getInt(this);
			ledColor7= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			String name="";
			name= String.format("%02d", index) +String.format("%03d", step);
			int res = LedColorIds.class.getDeclaredField("led8"+name).getInt(this);
			ledColor8= context.getResources().getColor(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Resources res =context.getResources();
		// Created only here, which is why onDraw is gated on laidOut.
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	/**
	 * Built at field init on the constructing thread; scheduleRedraw posts invalidate through it.
	 */
	public Handler redrawHandler = new Handler();

	/**
	 * True when a tick was pending at detach, so only a view that was animating restarts on
	 * attach.
	 */
	public boolean framesPaused;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (framesPaused) {
			framesPaused = false;
			// The hasMessages check stops a second chain from starting if setIndex already
			// restarted ticking while the view was detached.
			if (!animHandler.hasMessages(1)) {
				animHandler.sendEmptyMessageDelayed(1, delay);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The ticks stop while the view is off screen and go on when it is attached again.
		framesPaused = animHandler.hasMessages(1);
		animHandler.removeMessages(1);
	}

	/**
	 * Posts the invalidate instead of calling it, so the repaint runs on redrawHandler's thread
	 * whatever thread the caller is on.
	 */
	public final void scheduleRedraw(){
		redrawHandler.post(new Runnable(){
			public void run(){
				invalidate();
			}

		});
	}
	/**
	 * Paints all eight LEDs one color; as with setLedColors, a running tick or setupLayout
	 * replaces it when its lookup succeeds.
	 */
	public void setCustomColor(int color){
		this.ledColor1=color;
		this.ledColor2=color;
		this.ledColor3=color;
		this.ledColor4=color;
		this.ledColor5=color;
		this.ledColor6=color;
		this.ledColor7=color;
		this.ledColor8=color;
		scheduleRedraw();
	}

}
