/*
 * Draws a tree of 23 ring positions plus a top circle, each as a grey base disc with a coloured
 * disc from a 24-entry colour array laid on top, in one of three effects: plain colours, alpha
 * scaled per light by glimmer values, or colours shifted by a chasing offset. Positions are
 * fractions of a 1000 by 1091 reference frame. initLayout recomputes them whenever onLayout sees a
 * new size, and onDraw draws nothing until that has happened. setIndex picks a numbered pattern
 * with a frame count and a step delay, then starts a loop of message 1 on rotateHandler. Each step
 * advances the frame and, for eight LEDs, resolves through reflection on LedColorIds the resource
 * colours of the current frame and of the frames 8 and 16 ahead. Redraws go through mainHandler,
 * the frame loop pauses while the view is detached and resumes when it is attached again, and a
 * separate rotate loop moves currentAngle toward targetAngle in steps of 5.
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

/**
 * The only constructor takes a Context and an AttributeSet, which is the pair the layout inflater
 * passes, so the view can be declared in XML; code that builds it directly must pass an
 * AttributeSet, which may be null.
 */
public class DiyTreeView extends View {

	public static final String TAG = DiyTreeView.class.getSimpleName();	
	
	/**
	 * onLayout compares these with getWidth and getHeight to decide whether initLayout must run
	 * again, so they always hold the size the current ring positions were computed for.
	 */
	public int screenWidth = -1; // screenWidth
	public int screenHeight = -1;// screenHeight
	
	/**
	 * Both lists are static, so every DiyTreeView instance reads and writes the same two lists,
	 * and their contents stay alive as long as the class is loaded rather than as long as a view.
	 */
	public static LinkedList<Bitmap> bitmaps = new LinkedList<Bitmap>();
	public static LinkedList<String> items = new LinkedList<String>();

	/**
	 * Created at the end of the constructor on the constructing thread's Looper; postRedraw posts
	 * every invalidate through it, so redraw requests may come from any thread.
	 */
	public Handler mainHandler;

	/**
	 * Kept so that the frame handler and setIndex can reach getResources and turn resource ids
	 * read from LedColorIds into ARGB colours.
	 */
	public Context context;

	// Color definition
	public Paint paint;
	public int ledCount = 0;// Number of frames in the current pattern
	/**
	 * Ring coordinates are in view pixels and stay 0 until initLayout runs. Ring 1 sits lowest (y
	 * fraction 1060 of 1091) and ring 23 near the top (156 of 1091). Centre is the topmost point,
	 * at 51 of 1091.
	 */
	public float ringX1, ringY1;
	public float ringX2, ringY2;
	public float ringX3, ringY3;
	public float ringX4, ringY4;
	public float ringX5, ringY5;
	public float ringX6, ringY6;
	public float ringX7, ringY7;
	public float ringX8, ringY8;
	public float ringX9, ringY9;
	public float ringX10, ringY10;
	public float ringX11, ringY11;
	public float ringX12, ringY12;
	public float ringX13, ringY13;
	public float ringX14, ringY14;
	public float ringX15, ringY15;
	public float ringX16, ringY16;
	public float ringX17, ringY17;
	public float ringX18, ringY18;
	public float ringX19, ringY19;
	public float ringX20, ringY20;
	public float ringX21, ringY21;
	public float ringX22, ringY22;
	public float ringX23, ringY23;
	public float centerX, centerY;
	/**
	 * rotate moves currentAngle toward targetAngle in steps of 5 and, for an up or down paddling
	 * action, first shifts targetAngle by 180 so that the movement goes in that direction.
	 */
	public float targetAngle = 0;
	public float currentAngle = 0;

	/**
	 * Static wrapper that rotateRunnable calls to take one angle step; it does nothing beyond
	 * calling the instance method.
	 */
	public static void rotateStep(DiyTreeView view) {
		view.rotate();
	}
	
	public static Handler getRotateHandler(DiyTreeView view) {
		return view.rotateHandler;
	}

	public static void postInvalidateView(DiyTreeView view) {
		view.postRedraw();
	}

	/**
	 * The static accessors and setters below only read or assign one field of the given view;
	 * every setter returns the value it has just assigned.
	 */
	public static int getLedCount(DiyTreeView view) {
		return view.ledCount;
	}

	public static int setLed1NextColor(DiyTreeView view, int color) {
		return view.led1NextColor = color;
	}
	public static int setLed2NextColor(DiyTreeView view, int color) {
		return view.led2NextColor = color;
	}
	public static int setLed3NextColor(DiyTreeView view, int color) {
		return view.led3NextColor = color;
	}
	public static int setLed4NextColor(DiyTreeView view, int color) {
		return view.led4NextColor = color;
	}
	public static int setLed5NextColor(DiyTreeView view, int color) {
		return view.led5NextColor = color;
	}
	public static int setLed6NextColor(DiyTreeView view, int color) {
		return view.led6NextColor = color;
	}
	public static int setLed7NextColor(DiyTreeView view, int color) {
		return view.led7NextColor = color;
	}
	public static int setLed8NextColor(DiyTreeView view, int color) {
		return view.led8NextColor = color;
	}

	
	public static int getFrame(DiyTreeView view){
		return view.frame;
	}
	
	public static int setFrame(DiyTreeView view, int frame) {
		return view.frame = frame;
	}

	/**
	 * Post-increment, so the value returned is the frame before the step: with frame 3 it returns
	 * 3 and leaves 4. The frame handler ignores the result and reads the frame again.
	 */
	public static int nextFrame(DiyTreeView view) {
		return view.frame ++;
	}
	
	
	public static int setLed1FarColor(DiyTreeView view, int color) {
		return view.led1FarColor = color;
	}
	public static int setLed2FarColor(DiyTreeView view, int color) {
		return view.led2FarColor = color;
	}
	public static int setLed3FarColor(DiyTreeView view, int color) {
		return view.led3FarColor = color;
	}
	public static int setLed4FarColor(DiyTreeView view, int color) {
		return view.led4FarColor = color;
	}
	public static int setLed5FarColor(DiyTreeView view, int color) {
		return view.led5FarColor = color;
	}
	public static int setLed6FarColor(DiyTreeView view, int color) {
		return view.led6FarColor = color;
	}
	public static int setLed7FarColor(DiyTreeView view, int color) {
		return view.led7FarColor = color;
	}
	public static int setLed8FarColor(DiyTreeView view, int color) {
		return view.led8FarColor = color;
	}


	public static int setLed1Color(DiyTreeView view, int color) {
		return view.led1Color = color;
	}

	public static int setLed2Color(DiyTreeView view, int color) {
		return view.led2Color = color;
	}

	public static int setLed3Color(DiyTreeView view, int color) {
		return view.led3Color = color;
	}
	public static int setLed4Color(DiyTreeView view, int color) {
		return view.led4Color = color;
	}
	public static int setLed5Color(DiyTreeView view, int color) {
		return view.led5Color = color;
	}
	public static int setLed6Color(DiyTreeView view, int color) {
		return view.led6Color = color;
	}
	public static int setLed7Color(DiyTreeView view, int color) {
		return view.led7Color = color;
	}
	public static int setLed8Color(DiyTreeView view, int color) {
		return view.led8Color = color;
	}


	/**
	 * Returns the possibly remapped index: after setIndex(180) this gives 176, which is the number
	 * the frame handler puts into field names.
	 */
	public static int getIndex(DiyTreeView view) {
		return view.index;
	}

	/**
	 * The delay in milliseconds that the frame handler waits before sending its next message 1.
	 */
	public static int getSpeed(DiyTreeView view) {
		return view.speed;
	}
	
	/**
	 * ARGB colours of the eight LEDs at the current frame, resolved from resource ids by the frame
	 * handler; each one keeps its previous value when its lookup fails.
	 */
	public int led1Color;
	public int led2Color;
	public int led3Color;
	public int led4Color;
	public int led5Color;
	public int led6Color;
	public int led7Color;
	public int led8Color;
	
	
	/**
	 * ARGB colours of the eight LEDs 16 frames ahead of the current one, wrapping around ledCount.
	 */
	public int led1FarColor;
	public int led2FarColor;
	public int led3FarColor;
	public int led4FarColor;
	public int led5FarColor;
	public int led6FarColor;
	public int led7FarColor;
	public int led8FarColor;
	
	
	
	
	/**
	 * ARGB colours of the eight LEDs 8 frames ahead of the current one, wrapping around ledCount.
	 */
	public int led1NextColor;
	public int led2NextColor;
	public int led3NextColor;
	public int led4NextColor;
	public int led5NextColor;
	public int led6NextColor;
	public int led7NextColor;
	public int led8NextColor;

	
	/**
	 * Stays -1 until setIndex runs; for the arguments 179, 180 and 181 it holds the remapped
	 * number that the frame handler uses in field names.
	 */
	public int index = -1;
	/**
	 * Milliseconds between frame steps. setIndex sets it per pattern, and a value of 0 there means
	 * the frame loop is not started.
	 */
	public int speed = 0;
	/**
	 * Expected to stay between 0 and 255, because onDraw shifts it into the top byte of a colour
	 * mask; 256 shifts out to 0 and makes every circle fully transparent.
	 */
	public int alpha = 255;
	/**
	 * Runs from 0 to ledCount - 1; the frame handler moves it forward one step at a time and wraps
	 * it back to 0.
	 */
	public int frame = 0;

	// Effect 0: DIY colors drawn at the current alpha
	public static final int EFFECT_KIND_COLOR = 0;
	
	// Effect 1: each DIY color's alpha scaled by its glimmer index (in tenths)
	public final static int EFFECT_KIND_FADE_OUT = 1;
	// Effect 2: DIY colors shifted around the tree by the chasing index
	public final static int EFFECT_KIND_REVOLVE = 2;
	public int chasingIndex = 0; // Running lights index
	/**
	 * Slots 0 to 22 colour rings 1 to 23 and slot 23 colours the top circle. All 24 entries start
	 * as null, and onDraw unboxes them.
	 */
	public Integer[] diyColors = new Integer[24];
	/**
	 * Alpha weights in tenths for the fade effect, one per slot of diyColors; values from 0 to 10
	 * keep the scaled alpha within 0 to 255.
	 */
	public Integer[] glimmerIndexes = new Integer[24];
	/**
	 * Becomes true in initLayout and never goes back to false; onDraw draws nothing while it is
	 * false, which also keeps it from touching paint before paint exists.
	 */
	public boolean initialized = false;
	public int effectType = EFFECT_KIND_COLOR;
	/**
	 * Carries both the frame steps, sent as message 1, and the posted rotateRunnable and
	 * invalidateRunnable. removeMessages(1) cancels only the frame steps, not those runnables.
	 */
	public Handler rotateHandler;
	public int colorRadius = 20;//Large color circle radius
	public int baseRadius = 25;//Base circle radius
	
	
	public DiyTreeView(Context context, AttributeSet attr) {
		super(context, attr);
		// The handler below captures this context and uses it on every frame step to resolve
		// colour resources.
		this.context = context;
		
		/**
		 * Advances the frame, loads the LED colors of the current, next and far frames
		 * and schedules the next step.
		 */
		rotateHandler = new Handler() {

			// Runs once per message 1. It advances the frame, resolves 24 colours (current, 8
			// ahead and 16 ahead for each of LEDs 1 to 8), posts one redraw and schedules itself
			// again.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int color;
				// Wraps the frame cyclically: with ledCount 40, frame 38 becomes 39 and frame 39
				// goes back to 0. With ledCount 1 or 0 the test is false every time, so the frame
				// stays at 0.
				if (getFrame(DiyTreeView.this) < getLedCount(DiyTreeView.this) - 1) {
					nextFrame(DiyTreeView.this);
				} else {
					setFrame(DiyTreeView.this, 0);
				}
				
				// Field names are "led", the LED number, the index zero-padded to at least two
				// digits and the frame padded to three. Index 6 at frame 5 gives led106005 for LED
				// 1, and because %02d never truncates, index 175 gives led1175005.
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					// getDeclaredField throws NoSuchFieldException when no field has that name,
					// and getColor throws when the value is not a colour resource id. Either way
					// the catch prints the trace and led1Color keeps its previous colour.
					color = LedColorIds.class.getDeclaredField(
							"led1" + indexString
									+ frameString).getInt(this);
					setLed1Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Each LED has its own try block, so a missing field for one LED does not stop the
				// lookups for the LEDs after it; the eight blocks differ only in the LED digit and
				// the setter they call.
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led2" + indexString
									+ frameString).getInt(this);
					setLed2Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led3" + indexString
									+ frameString).getInt(this);
					setLed3Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led4" + indexString
									+ frameString).getInt(this);
					setLed4Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led5" + indexString
									+ frameString).getInt(this);
					setLed5Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led6" + indexString
									+ frameString).getInt(this);
					setLed6Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led7" + indexString
									+ frameString).getInt(this);
					setLed7Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					/* 获取Led索引 */
					String indexString = String.format("%02d",
							getIndex(DiyTreeView.this));
					String frameString = String.format("%03d", getFrame(DiyTreeView.this));
					color = LedColorIds.class.getDeclaredField(
							"led8" + indexString
									+ frameString).getInt(this);
					setLed8Color(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				// 获取相邻色
				try {
					// Looks 8 frames ahead and wraps with the remainder: frame 35 of 40 reads
					// frame 43 % 40 = 3. With ledCount 8 or 4 the remainder lands back on the
					// current frame. With ledCount 0 the remainder throws ArithmeticException,
					// which the catch absorbs.
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led1" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led1" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					// The ahead colour is resolved through the same getColor call as the current
					// one, so all three sets of fields hold ARGB values rather than resource ids.
					setLed1NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led2" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led2" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed2NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led3" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led3" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed3NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led4" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led4" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed4NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led5" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led5" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed5NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led6" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led6" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed6NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led7" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led7" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					
					setLed7NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 8);
						color = LedColorIds.class.getDeclaredField(
								"led8" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led8" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed8NextColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 远色
				try {
					// Looks 16 frames ahead: frame 30 of 40 reads 46 % 40 = 6, and frame 0 of 10
					// reads 16 % 10 = 6. With ledCount 2, 4 or 8, 16 is a multiple of the count,
					// so the far colour is the current frame's colour.
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led1" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led1" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					// Same failure rule as the other lookups: a missing field or a wrong resource
					// id leaves led1FarColor unchanged.
					setLed1FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led2" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led2" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed2FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led3" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led3" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed3FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led4" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led4" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed4FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led5" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led5" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed5FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led6" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led6" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed6FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led7" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
								"led7" + String.format("%02d",getIndex(DiyTreeView.this))
										+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					
					setLed7FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
						/* 获取Led索引 */
						String indexString = String.format("%02d",
								getIndex(DiyTreeView.this));
						String frameString = String.format("%03d", getFrame(DiyTreeView.this) + 16);
						color = LedColorIds.class.getDeclaredField(
								"led8" + indexString
										+ frameString).getInt(this);
					} else {
						// 下标溢出则从头取
						color = LedColorIds.class.getDeclaredField(
							"led8" + String.format("%02d",getIndex(DiyTreeView.this))
									+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % getLedCount(DiyTreeView.this))).getInt(this);
					}
					setLed8FarColor(DiyTreeView.this, context.getResources().getColor(color));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A single redraw is posted after all 24 lookups, so a draw triggered by this step
				// sees the whole frame's colours together.
				postInvalidateView(DiyTreeView.this);
				
				// Reschedules message 1, which keeps the loop going until setIndex or
				// onDetachedFromWindow removes it. A speed changed through setSpeed takes effect
				// here, and setting 0 while the loop runs makes it repeat with no delay.
				getRotateHandler(DiyTreeView.this).sendEmptyMessageDelayed(1,
					getSpeed(DiyTreeView.this));
				
			}
		};
		
		// Handler() binds to the Looper of the thread running the constructor, which is also where
		// rotateHandler was bound a few lines above.
		mainHandler = new Handler();
	}

	public void setHandler(Handler handler) {

	}

	/**
	 * Switches to pattern index. It cancels the running frame loop, sets speed and ledCount from
	 * the table, resets the frame, resolves frame 0 and its ahead frames, and starts a new loop
	 * when speed is above 0.
	 */
	public void setIndex(final int index) {
		
		// Removing the pending step first means at most one message 1 is queued once this method
		// has scheduled the next one.
		rotateHandler.removeMessages(1);
		
		
		this.index = index;
		
		int color = 0;
		// Patterns 0, 1 and 175 to 181 have their own settings; every other index falls into the
		// repeating groups in the default branch.
		switch (index) {
		case 0:
			this.speed = 300;
			this.ledCount = 100;
			break;
		case 1:
			this.speed = 300;
			this.ledCount = 97;
			break;
		case 175:
			this.speed = 200;
			this.ledCount = 4;
			break;
		case 176:
			this.speed = 500;
			this.ledCount = 8;
			break;
		case 177:
			this.speed = 400;
			this.ledCount = 8;
			break;
		case 178:
			this.speed = 300;
			this.ledCount = 2;
			break;
		// Patterns 179 and 180 run pattern 176's colour fields with other delays, and 181 runs
		// pattern 179's fields with 20 frames. Only this.index is changed, so the handler's later
		// steps use the new number.
		case 179:
			this.index = 176;
			this.speed = 700;
			this.ledCount = 8;
			break;
		case 180:
			this.index = 176;
			this.speed = 300;
			this.ledCount = 8;
			break;
		case 181:
			this.index = 179;
			this.speed = 500;
			this.ledCount = 20;
			break;
		default:
			// Indexes 2 to 89 repeat in groups of four: 6 gives 120 ms and 40 frames, 7 gives 300
			// ms and 10 frames, 8 gives 120 ms and 10 frames, and 9 gives a single still frame
			// with speed 0. A negative index gives a negative remainder that matches no case, so
			// speed and ledCount keep their old values.
			if (index < 90) {
				switch ((index - 2) % 4) {
				case 0:
					this.speed = 120;
					this.ledCount = 40;
					break;
				case 1:
					this.speed = 300;
					this.ledCount = 10;
					break;
				case 2:
					this.speed = 120;
					this.ledCount = 10;
					break;
				case 3:
					this.speed = 0;
					this.ledCount = 1;
					break;
				}
			} else {
				// Indexes 90 and above that have no case of their own repeat in groups of five: 93
				// is a still frame and 94 alternates 2 frames every 300 ms. Indexes above 181 land
				// here too, for example 182 gives (182 - 90) % 5 = 2, that is 120 ms and 10
				// frames.
				switch ((index - 90) % 5) {
				case 0:
					this.speed = 120;
					this.ledCount = 40;
					break;
				case 1:
					this.speed = 300;
					this.ledCount = 10;
					break;
				case 2:
					this.speed = 120;
					this.ledCount = 10;
					break;
				case 3:
					this.speed = 0;
					this.ledCount = 1;
					break;
				case 4:
					this.speed = 300;
					this.ledCount = 2;
					break;
				default:
					break;
				}
			}
			break;
		}
		// Starting from 0 means the first handler step reads frame 1, because the handler moves
		// the frame forward before it does its lookups.
		this.frame = 0;
		
		// These lookups use the argument index, not this.index, so for 179 the names carry 179
		// ("led1179000") while the handler's later steps use 176. A failed lookup is printed and
		// skipped.
		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led1" + indexString + "000").getInt(this);
			// getColor throws Resources.NotFoundException when the id does not name a colour; the
			// catch prints it and goes on with the next LED.
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led2" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led3" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led4" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led5" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led6" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led7" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			/* 获取Led索引 */
			String indexString = String.format("%02d", index);
			color = LedColorIds.class.getDeclaredField(
					"led8" + indexString + "000").getInt(this);
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取相邻色
		try {
			// Frame is 0 here, so the test is 8 < ledCount: with 40 frames this reads frame 8,
			// with 8 frames it reads 8 % 8 = 0, and with ledCount 0 (a first call with a negative
			// index) the remainder throws and is caught.
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led1" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led1" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led2" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led2" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led3" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led3" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led4" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led4" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led5" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led5" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led6" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led6" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led7" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led7" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 8 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led8" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 8)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led8" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 8) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		// 获取远色
		try {
			// With frame 0 the far frame is 16 for 40 frames, 16 % 10 = 6 for 10 frames and 16 % 2
			// = 0 for 2 frames.
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led1" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led1" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led2" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led2" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led3" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led3" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led4" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led4" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led5" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led5" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led6" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led6" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led7" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led7" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (getFrame(DiyTreeView.this) + 16 < getLedCount(DiyTreeView.this)) {
				/* 获取Led索引 */
				color = LedColorIds.class.getDeclaredField(
						"led8" + String.format("%02d", index)
								+ String.format("%03d", getFrame(DiyTreeView.this) + 16)).getInt(this);
			} else {
				// 下标溢出则从头取
				color = LedColorIds.class.getDeclaredField(
					"led8" + String.format("%02d", index)
							+ String.format("%03d", (getFrame(DiyTreeView.this) + 16) % ledCount)).getInt(this);
			}
			context.getResources().getColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Posted rather than invalidated directly, so the redraw runs on mainHandler's thread
		// whatever thread called setIndex.
		postRedraw();
		// Still patterns with speed 0 never start the loop, and the pending step was removed at
		// the top, so the view stays on frame 0 until the next setIndex.
		if (speed > 0) {
			rotateHandler.sendEmptyMessageDelayed(1, speed);
		}
	}

	/**
	 * Changes only the delay of the next step the handler schedules; a step already queued keeps
	 * its old delay, and the next setIndex overwrites this value.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Positions are computed at the first layout with a width above 0, and again when the
		// size changes.
		if ((!initialized || getWidth() != screenWidth || getHeight() != screenHeight) && getWidth() > 0) {
			initLayout();
		}
	}

	/**
	 * Scales each reference point to the current size. X and Y scale independently, so a view
	 * whose aspect ratio differs from 1000 by 1091 stretches the tree, while the radii stay fixed
	 * in pixels.
	 */
	public final void initLayout() {

		// onDraw checks this flag; because ring positions and paint are set later in this same
		// method on the UI thread, a draw never sees the flag set without them.
		initialized = true;
		// This view's own size; -1 before initLayout has run.
		screenWidth = getWidth();
		screenHeight = getHeight();

		// LED positions relative to a 1000 x 1091 reference layout
		ringX1 = screenWidth * 490.0F / 1000.0F;
		// For a 500 by 545 view, ring 1 lands at x = 500 * 490 / 1000 = 245 and y = 545 * 1060 /
		// 1091 ≈ 529.5.
		ringY1 = screenHeight * 1060.0F / 1091.0F;
		ringX2 = screenWidth * 533.0F / 1000.0F;
		ringY2 = screenHeight * 917.0F / 1091.0F;
		ringX3 = screenWidth * 717.0F / 1000.0F;
		ringY3 = screenHeight * 901.0F / 1091.0F;
		ringX4 = screenWidth * 941.0F / 1000.0F;
		ringY4 = screenHeight * 881.0F / 1091.0F;
		ringX5 = screenWidth * 957.0F / 1000.0F;
		ringY5 = screenHeight * 737.0F / 1091.0F;
		ringX6 = screenWidth * 837.0F / 1000.0F;
		ringY6 = screenHeight * 709.0F / 1091.0F;
		ringX7 = screenWidth * 609.0F / 1000.0F;
		ringY7 = screenHeight * 761.0F / 1091.0F;
		ringX8 = screenWidth * 361.0F / 1000.0F;
		ringY8 = screenHeight * 809.0F / 1091.0F;
		ringX9 = screenWidth * 165.0F / 1000.0F;
		ringY9 = screenHeight * 801.0F / 1091.0F;
		ringX10 = screenWidth * 21.0F / 1000.0F;
		ringY10 = screenHeight * 729.0F / 1091.0F;
		ringX11 = screenWidth * 93.0F / 1000.0F;
		ringY11 = screenHeight * 585.0F / 1091.0F;
		ringX12 = screenWidth * 301.0F / 1000.0F;
		ringY12 = screenHeight * 589.0F / 1091.0F;
		ringX13 = screenWidth * 569.0F / 1000.0F;
		ringY13 = screenHeight * 621.0F / 1091.0F;
		ringX14 = screenWidth * 813.0F / 1000.0F;
		ringY14 = screenHeight * 573.0F / 1091.0F;
		ringX15 = screenWidth * 757.0F / 1000.0F;
		ringY15 = screenHeight * 441.0F / 1091.0F;
		ringX16 = screenWidth * 493.0F / 1000.0F;
		ringY16 = screenHeight * 433.0F / 1091.0F;
		ringX17 = screenWidth * 241.0F / 1000.0F;
		ringY17 = screenHeight * 445.0F / 1091.0F;
		ringX18 = screenWidth * 121.0F / 1000.0F;
		ringY18 = screenHeight * 337.0F / 1091.0F;
		ringX19 = screenWidth * 253.0F / 1000.0F;
		ringY19 = screenHeight * 269.0F / 1091.0F;
		ringX20 = screenWidth * 477.0F / 1000.0F;
		ringY20 = screenHeight * 289.0F / 1091.0F;
		ringX21 = screenWidth * 749.0F / 1000.0F;
		ringY21 = screenHeight * 301.0F / 1091.0F;
		ringX22 = screenWidth * 641.0F / 1000.0F;
		ringY22 = screenHeight * 201.0F / 1091.0F;
		ringX23 = screenWidth * 512.0F / 1000.0F;
		ringY23 = screenHeight * 156.0F / 1091.0F;

		// The top circle at 489 by 51 in reference units takes diyColors[23] and larger radii (40
		// and 30) than the rings.
		centerX = screenWidth * 489.0F / 1000.0F;
		centerY = screenHeight * 51.0F / 1091.0F;

		context.getResources();
		// A new anti-aliased Paint is made on every size change; onDraw changes only its colour
		// between circles.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// Before the first layout with a width above 0 nothing is drawn, so onDraw never touches a
		// null paint or the zero positions.
		if (!initialized) {
			return;
		}
		
	
		// The grey base discs, radius 25 on rings and 40 on top, are drawn before the colour discs
		// of radius 20 and 30, leaving a 5-pixel grey rim on rings and 10 on top. Their grey also
		// follows alpha.
		paint.setColor(Color.argb(alpha, 110, 110, 110));    
        canvas.drawCircle(ringX1, ringY1, baseRadius, paint);  
        canvas.drawCircle(ringX2, ringY2, baseRadius, paint);  
        canvas.drawCircle(ringX3, ringY3, baseRadius, paint);  
        canvas.drawCircle(ringX4, ringY4, baseRadius, paint);
        canvas.drawCircle(ringX5, ringY5, baseRadius, paint);
        canvas.drawCircle(ringX6, ringY6, baseRadius, paint);
        canvas.drawCircle(ringX7, ringY7, baseRadius, paint);
        canvas.drawCircle(ringX8, ringY8, baseRadius, paint);
        canvas.drawCircle(ringX9, ringY9, baseRadius, paint);
        canvas.drawCircle(ringX10, ringY10, baseRadius, paint);
        canvas.drawCircle(ringX11, ringY11, baseRadius, paint);
        canvas.drawCircle(ringX12, ringY12, baseRadius, paint);
        canvas.drawCircle(ringX13, ringY13, baseRadius, paint);
        canvas.drawCircle(ringX14, ringY14, baseRadius, paint);
        canvas.drawCircle(ringX15, ringY15, baseRadius, paint);
        canvas.drawCircle(ringX16, ringY16, baseRadius, paint);
        canvas.drawCircle(ringX17, ringY17, baseRadius, paint);
        canvas.drawCircle(ringX18, ringY18, baseRadius, paint);
        canvas.drawCircle(ringX19, ringY19, baseRadius, paint);
        canvas.drawCircle(ringX20, ringY20, baseRadius, paint);
        canvas.drawCircle(ringX21, ringY21, baseRadius, paint);
        canvas.drawCircle(ringX22, ringY22, baseRadius, paint);
        canvas.drawCircle(ringX23, ringY23, baseRadius, paint);
        canvas.drawCircle(centerX, centerY, 40, paint);
        
		// Every branch unboxes diyColors, and the fade branch also unboxes glimmerIndexes, so a
		// null entry throws NullPointerException. Arrays with 24 non-null entries must be set
		// before the first draw after layout. An effect value other than 0, 1 or 2 draws only the
		// grey bases.
		if (effectType == EFFECT_KIND_COLOR) {
			
			// The mask ANDs alpha into the colour's own alpha byte and keeps its RGB: 0xFFFF0000
			// with alpha 128 becomes 0x80FF0000. It is a bitwise AND, not a product, so a colour
			// alpha of 0x80 with alpha 0x7F gives 0x00, fully transparent.
			paint.setColor(diyColors[0] & (alpha << 24 | 0x00ffffff));
			canvas.drawCircle(ringX1, ringY1, colorRadius, paint);      // 小球半径
			
			
			
			paint.setColor(diyColors[1] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX2, ringY2, colorRadius, paint); 
	        paint.setColor(diyColors[2] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX3, ringY3, colorRadius, paint); 
	        paint.setColor(diyColors[3] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX4, ringY4, colorRadius, paint); 
	        paint.setColor(diyColors[4] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX5, ringY5, colorRadius, paint); 
	        paint.setColor(diyColors[5] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX6, ringY6, colorRadius, paint); 
	        paint.setColor(diyColors[6] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX7, ringY7, colorRadius, paint); 
	        paint.setColor(diyColors[7] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX8, ringY8, colorRadius, paint); 
	        paint.setColor(diyColors[8] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX9, ringY9, colorRadius, paint); 
	        paint.setColor(diyColors[9] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX10, ringY10, colorRadius, paint); 
	        paint.setColor(diyColors[10] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX11, ringY11, colorRadius, paint); 
	        paint.setColor(diyColors[11] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX12, ringY12, colorRadius, paint); 
	        paint.setColor(diyColors[12] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX13, ringY13, colorRadius, paint); 
	        paint.setColor(diyColors[13] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX14, ringY14, colorRadius, paint); 
	        paint.setColor(diyColors[14] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX15, ringY15, colorRadius, paint); 
	        paint.setColor(diyColors[15] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX16, ringY16, colorRadius, paint); 
	        paint.setColor(diyColors[16] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX17, ringY17, colorRadius, paint); 
	        paint.setColor(diyColors[17] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX18, ringY18, colorRadius, paint); 
	        paint.setColor(diyColors[18] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX19, ringY19, colorRadius, paint); 
	        paint.setColor(diyColors[19] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX20, ringY20, colorRadius, paint); 
	        paint.setColor(diyColors[20] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX21, ringY21, colorRadius, paint); 
	        paint.setColor(diyColors[21] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX22, ringY22, colorRadius, paint); 
	        paint.setColor(diyColors[22] & (alpha << 24 | 0x00ffffff)); 
	        canvas.drawCircle(ringX23, ringY23, colorRadius, paint); 
	        paint.setColor(diyColors[23] & (alpha << 24 | 0x00ffffff)); 
	        // Slot 23 is the top circle; every effect gives it the same treatment as a ring, only
	        // with a larger radius.
	        canvas.drawCircle(centerX, centerY, 30, paint); 
			
			
		} else if (effectType == EFFECT_KIND_FADE_OUT) {
			// Scales alpha in tenths before masking: alpha 255 with glimmer 4 gives 1020 / 10 =
			// 102, glimmer 0 gives 0 (hidden) and glimmer 10 gives 255. Above 10 the value passes
			// 255 and the shift drops its high bits: glimmer 11 gives 280, of which only 24
			// survives.
			paint.setColor(
					diyColors[0] & (((alpha * glimmerIndexes[0]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX1, ringY1, colorRadius, paint);      // 小球半径
			
			paint.setColor(
					diyColors[1] & (((alpha * glimmerIndexes[1]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX2, ringY2, colorRadius, paint); 
			paint.setColor(
					diyColors[2] & (((alpha * glimmerIndexes[2]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX3, ringY3, colorRadius, paint); 
			paint.setColor(
					diyColors[3] & (((alpha * glimmerIndexes[3]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX4, ringY4, colorRadius, paint); 
			paint.setColor(
					diyColors[4] & (((alpha * glimmerIndexes[4]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX5, ringY5, colorRadius, paint); 
			paint.setColor(
					diyColors[5] & (((alpha * glimmerIndexes[5]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX6, ringY6, colorRadius, paint); 
			paint.setColor(
					diyColors[6] & (((alpha * glimmerIndexes[6]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX7, ringY7, colorRadius, paint); 
			paint.setColor(
					diyColors[7] & (((alpha * glimmerIndexes[7]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX8, ringY8, colorRadius, paint); 
			paint.setColor(
					diyColors[8] & (((alpha * glimmerIndexes[8]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX9, ringY9, colorRadius, paint); 
			paint.setColor(
					diyColors[9] & (((alpha * glimmerIndexes[9]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX10, ringY10, colorRadius, paint); 
			paint.setColor(
					diyColors[10] & (((alpha * glimmerIndexes[10]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX11, ringY11, colorRadius, paint); 
			paint.setColor(
					diyColors[11] & (((alpha * glimmerIndexes[11]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX12, ringY12, colorRadius, paint); 
			paint.setColor(
					diyColors[12] & (((alpha * glimmerIndexes[12]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX13, ringY13, colorRadius, paint); 
			paint.setColor(
					diyColors[13] & (((alpha * glimmerIndexes[13]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX14, ringY14, colorRadius, paint); 
			paint.setColor(
					diyColors[14] & (((alpha * glimmerIndexes[14]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX15, ringY15, colorRadius, paint); 
			paint.setColor(
					diyColors[15] & (((alpha * glimmerIndexes[15]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX16, ringY16, colorRadius, paint); 
			paint.setColor(
					diyColors[16] & (((alpha * glimmerIndexes[16]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX17, ringY17, colorRadius, paint); 
			paint.setColor(
					diyColors[17] & (((alpha * glimmerIndexes[17]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX18, ringY18, colorRadius, paint); 
			paint.setColor(
					diyColors[18] & (((alpha * glimmerIndexes[18]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX19, ringY19, colorRadius, paint); 
			paint.setColor(
					diyColors[19] & (((alpha * glimmerIndexes[19]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX20, ringY20, colorRadius, paint); 
			paint.setColor(
					diyColors[20] & (((alpha * glimmerIndexes[20]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX21, ringY21, colorRadius, paint); 
			paint.setColor(
					diyColors[21] & (((alpha * glimmerIndexes[21]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX22, ringY22, colorRadius, paint); 
			paint.setColor(
					diyColors[22] & (((alpha * glimmerIndexes[22]) / 10) << 24 | 0x00ffffff));
			canvas.drawCircle(ringX23, ringY23, colorRadius, paint); 
			paint.setColor(
					diyColors[23] & (((alpha * glimmerIndexes[23]) / 10) << 24 | 0x00ffffff));
			// Integer division truncates, so alpha 255 with glimmer 3 gives 765 / 10 = 76, not
			// 76.5.
			canvas.drawCircle(centerX, centerY, 30, paint); 

		} else if (effectType == EFFECT_KIND_REVOLVE) {
			
			// Shifts the colours by chasingIndex: with 0 ring k takes slot k - 1, with 1 ring 1
			// takes slot 23 and ring 2 takes slot 0, so each increment moves the pattern one
			// position up the rings and on to the top circle. Values above 24 can make the sum
			// negative: 25 gives (24 - 25 + 0) % 24 = -1, which throws
			// ArrayIndexOutOfBoundsException.
			paint.setColor(diyColors[(24 - chasingIndex + 0) % 24] & (alpha << 24 | 0x00ffffff));
			canvas.drawCircle(ringX1, ringY1, colorRadius, paint);      // 小球半径
			
			paint.setColor(diyColors[(24 - chasingIndex + 1) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX2, ringY2, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 2) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX3, ringY3, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 3) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX4, ringY4, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 4) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX5, ringY5, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 5) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX6, ringY6, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 6) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX7, ringY7, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 7) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX8, ringY8, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 8) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX9, ringY9, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 9) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX10, ringY10, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 10) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX11, ringY11, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 11) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX12, ringY12, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 12) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX13, ringY13, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 13) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX14, ringY14, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 14) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX15, ringY15, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 15) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX16, ringY16, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 16) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX17, ringY17, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 17) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX18, ringY18, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 18) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX19, ringY19, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 19) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX20, ringY20, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 20) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX21, ringY21, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 21) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX22, ringY22, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 22) % 24] & (alpha << 24 | 0x00ffffff));
	        canvas.drawCircle(ringX23, ringY23, colorRadius, paint); 
	        paint.setColor(diyColors[(24 - chasingIndex + 23) % 24] & (alpha << 24 | 0x00ffffff));
	        // For the top circle the offset is 23, so chasingIndex 0 gives slot 23, 1 gives slot
	        // 22 and 24 gives slot 23 again, because 24 and 0 select the same colours.
	        canvas.drawCircle(centerX, centerY, 30, paint); 
		}
	}

	/**
	 * Overloads View.setAlpha(float) with an int and does not call it, so the view's own alpha
	 * property is unchanged; only the masks in onDraw use this value.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		// invalidate is called directly, not through postRedraw, so this setter must be called on
		// the UI thread.
		this.invalidate();
	}

	/**
	 * @param effectType
	 * 0 - DIY colors as set, 1 - alpha scaled by the glimmer indexes,
	 * 2 - colors shifted by the chasing index.
	 */
	public void setEffectType(int effectType) {
		// Only effect 0 requests a redraw here; effects 1 and 2 appear at the next redraw, for
		// example from setGlimmerIndexArray, setChasingIndex or a frame step.
		this.effectType = effectType;
		switch (effectType) {
		case EFFECT_KIND_COLOR:
			postRedraw();
			break;
		case EFFECT_KIND_FADE_OUT:
			break;
		case EFFECT_KIND_REVOLVE:
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the caller's array itself, so the caller's later writes show up at the next draw; no
	 * redraw is requested here. The array needs at least 24 non-null entries.
	 */
	public void setDiyColorArray(Integer[] colors) {
		this.diyColors = colors;
	}

	/**
	 * Expected to stay from 0 to 24 (see the revolve branch of onDraw); each call posts a redraw,
	 * so stepping it drives the revolve animation.
	 */
	public void setChasingIndex(int index) {
		this.chasingIndex = index;
		postRedraw();
	}

	/**
	 * Stores the caller's array and posts a redraw; entries from 0 to 10 keep each scaled alpha
	 * within one byte.
	 */
	public void setGlimmerIndexArray(Integer[] glimmerIndexes) {
		this.glimmerIndexes = glimmerIndexes;
		postRedraw();
	}

	
	
	/**
	 * rotate reacts only to up and down; no and click leave targetAngle as it is.
	 */
	public enum PaddlingAction{
		no,up, down,click
	}
	public PaddlingAction paddlingAction = PaddlingAction.no;

	// Invalidates the view from the main handler
	public boolean framesPaused;

	/**
	 * Restarts the frame loop only if it was running at detach time. The hasMessages check keeps a
	 * second chain of message 1 from starting if one is already queued.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (framesPaused) {
			framesPaused = false;
			if (!rotateHandler.hasMessages(1)) {
				rotateHandler.sendEmptyMessageDelayed(1, speed);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The frames stop while the view is off screen and go on when it is attached again.
		framesPaused = rotateHandler.hasMessages(1);
		// After this no message 1 is queued, so no frame steps run while detached; posted rotate
		// or invalidate runnables are not affected.
		rotateHandler.removeMessages(1);
	}

	/**
	 * Posts one Runnable per call to mainHandler, so invalidate runs on that handler's thread even
	 * when this is called from elsewhere.
	 */
	public final void postRedraw() {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				invalidate();
			}
		});
	}

	/**
	 * Takes one step toward targetAngle and, if the target has not been reached, posts the next
	 * step 100 ms later through rotateRunnable; once the angles are equal it posts nothing and the
	 * loop stops.
	 */
	public final void rotate() {
		
		// Up forces a downward move by pulling the target 180 below when it lies above, and down
		// does the opposite: current 0, target 90 with up gives target -90. The check runs on
		// every step, and once the target has moved it is not shifted again.
		if (paddlingAction == PaddlingAction.up) {
			if (currentAngle < targetAngle) {
				targetAngle -= 180;
			}
		} else if (paddlingAction == PaddlingAction.down) {
			if (currentAngle > targetAngle) {
				targetAngle += 180;
			}
		}
		
		if (currentAngle < targetAngle) {
			
			// Math.min stops at the target without passing it: from 0 toward 12 the steps are 5,
			// 10, 12. After this step currentAngle is at most targetAngle, so the second block
			// cannot also fire in the same call.
			currentAngle = Math.min(currentAngle + 5, targetAngle);
			rotateHandler.postDelayed(rotateRunnable, 100);
			postRedraw();
			
		}
		
		// From 0 toward -90 this takes 18 steps of 5, one every 100 ms, so the turn lasts about
		// 1.8 seconds.
		if (currentAngle > targetAngle) {
			currentAngle = Math.max(currentAngle - 5, targetAngle);
			rotateHandler.postDelayed(rotateRunnable, 100);
			postRedraw();
		}
	}
	
	/**
	 * Once posted it reposts itself every 200 ms with no end condition; only
	 * rotateHandler.removeCallbacks with this same Runnable stops it, because removeMessages(1)
	 * does not touch posted Runnables.
	 */
	public Runnable invalidateRunnable = new Runnable() {
		
		@Override
		public void run() {
			invalidate();
			rotateHandler.postDelayed(invalidateRunnable, 200);
		}
	};
	
	/**
	 * Posted by rotate on rotateHandler, so each angle step runs on that handler's thread.
	 */
	public Runnable rotateRunnable = new Runnable() {
		
		@Override
		public void run() {
			rotateStep(DiyTreeView.this);
		}
	};
	

	/**
	 * Reads the static list shared by all instances; LinkedList.getFirst throws
	 * NoSuchElementException when the list is empty.
	 */
	public Bitmap getFirstBitmap() {
		return bitmaps.getFirst();
	}
	
	/**
	 * Same rule as getFirstBitmap: this reads the shared static items list and throws
	 * NoSuchElementException when it is empty.
	 */
	public String getFirstItem() {
		return items.getFirst();
	}

	
}
