/*
 * Shows one of two sets of bundled images as swipeable pages in a ViewFlipper, chosen by the
 * intent's "type" extra: 1 gives the p1–p5 set and any other value gives the step set. onCreate
 * decodes the bitmaps, wraps each in a matrix-scaled image view and posts a message. That message
 * polls until the flipper has a width, and only then does fitPagesToFlipper stretch the first
 * bitmap of the set to the flipper and hand one shared matrix to every page. A touch listener on
 * each page drags and pinch-zooms that same matrix, then forwards the event to the gesture
 * detector. In onFling, pages turn only while the image is not zoomed past its base scale.
 */
package com.echo.noma_christmas;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.echo.noma_christmas.view.UserGuideImageView;

public class UserGuideActivity extends Activity implements GestureDetector.OnGestureListener {
	
	
	// 定义手势检测器实例
	private GestureDetector gestureDetector;
	// define ViewFlipper
	private ViewFlipper viewFlipper;

	/**
	 * Gesture state set by the touch listener: 0 is idle, 1 is a one-finger drag and 2 is a
	 * two-finger pinch. onFling refuses to turn pages while it is 2.
	 */
	private int touchMode = 0;

	/**
	 * The same Matrix instance is given to every page and is edited in place by drag and pinch.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot of imageMatrix taken when a gesture starts. Each move rebuilds from this snapshot
	 * plus the total offset or ratio, so steps don't compound.
	 */
	private Matrix savedMatrix = new Matrix();

	/**
	 * Where the first finger went down; drag offsets are measured from here. midPoint is the pinch
	 * pivot, halfway between the two fingers.
	 */
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();

	/**
	 * Current scale, read back from imageMatrix after each pinch. Drag and fling compare it with
	 * the base scale to tell whether the image is zoomed in.
	 */
	private float scaleX; // the scale of image
	private float scaleY;

	/**
	 * Flipper size divided by bitmap size, set only by fitPagesToFlipper, and the floor for
	 * pinch-zoom. For example, a flipper 720 px wide and a bitmap 480 px wide give 1.5.
	 */
	private float baseScaleX; // the init scale of image
	private float baseScaleY;

	/**
	 * Finger spacing when the second finger goes down; the pinch ratio is the current spacing
	 * divided by this.
	 */
	private float startDistance;
	/**
	 * Minimum horizontal travel, in pixels, between the down event and the last move before a
	 * fling turns a page.
	 */
	int flingThreshold = 100;

	/**
	 * Index of the displayed flipper child; onFling keeps it within 0..pageCount-1.
	 */
	private int currentPage = 0; // current page
	/**
	 * Incremented once per page added, so it equals the flipper's child count.
	 */
	private int pageCount = 0;

	TextView titleView;
	/**
	 * Read from the "type" intent extra, default 1. Every later branch tests only whether it
	 * equals 1.
	 */
	private int guideType = 1;

	// 新手引导
	private UserGuideImageView guidePage1View;
	private UserGuideImageView guidePage2View;
	private UserGuideImageView guidePage3View;
	private UserGuideImageView guidePage4View;
	private UserGuideImageView guidePage5View;
	private Bitmap guidePage1Bitmap;
	private Bitmap guidePage2Bitmap;
	private Bitmap guidePage3Bitmap;
	private Bitmap guidePage4Bitmap;
	private Bitmap guidePage5Bitmap;

	// app 操作
	private UserGuideImageView tutorialStep1View;
	private UserGuideImageView tutorialStep2View;
	private UserGuideImageView tutorialStep4View;
	private UserGuideImageView tutorialStep5View;
	private UserGuideImageView tutorialStep6View;
	private UserGuideImageView tutorialStep7View;
	private UserGuideImageView tutorialStep8View;

	private UserGuideImageView tutorialStep10View;
	private UserGuideImageView tutorialStep11View;
	private UserGuideImageView tutorialStep12View;
	private UserGuideImageView tutorialStep13View;
	private UserGuideImageView tutorialStep14View;

	private Bitmap tutorialStep1Bitmap;
	private Bitmap tutorialStep2Bitmap;
	private Bitmap tutorialStep4Bitmap;
	private Bitmap tutorialStep5Bitmap;
	private Bitmap tutorialStep6Bitmap;
	private Bitmap tutorialStep7Bitmap;
	private Bitmap tutorialStep8Bitmap;
	private Bitmap tutorialStep10Bitmap;
	private Bitmap tutorialStep11Bitmap;
	private Bitmap tutorialStep12Bitmap;
	private Bitmap tutorialStep13Bitmap;
	private Bitmap tutorialStep14Bitmap;

	public void OnBackClicked(View v) {
		this.finish();
	}

	public void OnCloseClicked(View v) {
		this.finish();
	}
	
	/**
	 * Message 1 fits the pages once the flipper has been laid out; until then it re-posts itself
	 * every 200 ms. Fitting earlier would divide a zero width and set the base scale to 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(viewFlipper!=null&&viewFlipper.getWidth()>0){
					fitPagesToFlipper();
				}else{
					handler.sendEmptyMessageDelayed(1, 200);
				}
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	public void onAttachedToWindow() {
		// Fits here only if the flipper is already measured; otherwise the handler's polling does
		// the fitting.
		if(viewFlipper!=null&&viewFlipper.getWidth()>0){
			fitPagesToFlipper();
		}
		super.onAttachedToWindow();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userguide);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		titleView = (TextView) findViewById(R.id.titleBtn);

		// Any value other than 1 falls through to the step set.
		guideType = getIntent().getIntExtra("type", 1);
		// 创建手势检测器
		gestureDetector = new GestureDetector(this);

		// Decoding many full-size images can throw OutOfMemoryError. Either kind of failure closes
		// the screen before the polling message is posted.
		try {
			if (guideType == 1) {
				titleView.setText(getResources().getString(
						R.string.user_guide));
				guidePage1Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.p1);
				guidePage2Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.p2);
				guidePage3Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.p3);
				guidePage4Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.p4);
				guidePage5Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.p5);
			} else {
				titleView.setText(getResources().getString(
						R.string.app_tutorial));
				tutorialStep1Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step1);
				tutorialStep2Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step2);
				tutorialStep4Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step4);
				tutorialStep5Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step5);
				tutorialStep6Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step6);
				tutorialStep7Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step7);
				tutorialStep8Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step8);
				tutorialStep10Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step10);
				tutorialStep11Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step11);
				tutorialStep12Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step12);
				tutorialStep13Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step13);
				tutorialStep14Bitmap = BitmapFactory.decodeResource(
						getResources(), R.drawable.step14);
			}
			// add image pages to the flipper
			if (guideType == 1) {
				guidePage1View = new UserGuideImageView(this);
				guidePage1View.setScaleType(ImageView.ScaleType.MATRIX);
				guidePage1View.setImageBitmap(guidePage1Bitmap);
				// pageCount and the order of addView calls together define the child indexes that
				// currentPage selects with setDisplayedChild.
				pageCount++;
				viewFlipper.addView(guidePage1View);
				// touchListener is a field initialiser, so it is already set when onCreate runs.
				guidePage1View.setOnTouchListener(touchListener);

				guidePage2View = new UserGuideImageView(this);
				guidePage2View.setScaleType(ImageView.ScaleType.MATRIX);
				guidePage2View.setImageBitmap(guidePage2Bitmap);
				guidePage2View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(guidePage2View);
				guidePage2View.setOnTouchListener(touchListener);

				guidePage3View = new UserGuideImageView(this);
				guidePage3View.setScaleType(ImageView.ScaleType.MATRIX);
				guidePage3View.setImageBitmap(guidePage3Bitmap);
				guidePage3View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(guidePage3View);
				guidePage3View.setOnTouchListener(touchListener);

				guidePage4View = new UserGuideImageView(this);
				guidePage4View.setScaleType(ImageView.ScaleType.MATRIX);
				guidePage4View.setImageBitmap(guidePage4Bitmap);
				guidePage4View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(guidePage4View);
				guidePage4View.setOnTouchListener(touchListener);

				guidePage5View = new UserGuideImageView(this);
				guidePage5View.setScaleType(ImageView.ScaleType.MATRIX);
				guidePage5View.setImageBitmap(guidePage5Bitmap);
				guidePage5View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(guidePage5View);
				guidePage5View.setOnTouchListener(touchListener);
			} else {
				tutorialStep1View = new UserGuideImageView(this);
				tutorialStep1View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep1View.setImageBitmap(tutorialStep1Bitmap);
				pageCount++;
				viewFlipper.addView(tutorialStep1View);
				tutorialStep1View.setOnTouchListener(touchListener);

				tutorialStep2View = new UserGuideImageView(this);
				tutorialStep2View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep2View.setImageBitmap(tutorialStep2Bitmap);
				tutorialStep2View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep2View);
				tutorialStep2View.setOnTouchListener(touchListener);

				tutorialStep4View = new UserGuideImageView(this);
				tutorialStep4View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep4View.setImageBitmap(tutorialStep4Bitmap);
				tutorialStep4View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep4View);
				tutorialStep4View.setOnTouchListener(touchListener);

				tutorialStep5View = new UserGuideImageView(this);
				tutorialStep5View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep5View.setImageBitmap(tutorialStep5Bitmap);
				tutorialStep5View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep5View);
				tutorialStep5View.setOnTouchListener(touchListener);

				tutorialStep6View = new UserGuideImageView(this);
				tutorialStep6View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep6View.setImageBitmap(tutorialStep6Bitmap);
				tutorialStep6View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep6View);
				tutorialStep6View.setOnTouchListener(touchListener);

				tutorialStep7View = new UserGuideImageView(this);
				tutorialStep7View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep7View.setImageBitmap(tutorialStep7Bitmap);
				pageCount++;
				viewFlipper.addView(tutorialStep7View);
				tutorialStep7View.setOnTouchListener(touchListener);

				tutorialStep8View = new UserGuideImageView(this);
				tutorialStep8View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep8View.setImageBitmap(tutorialStep8Bitmap);
				tutorialStep8View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep8View);
				tutorialStep8View.setOnTouchListener(touchListener);

				tutorialStep10View = new UserGuideImageView(this);
				tutorialStep10View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep10View.setImageBitmap(tutorialStep10Bitmap);
				tutorialStep10View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep10View);
				tutorialStep10View.setOnTouchListener(touchListener);

				tutorialStep11View = new UserGuideImageView(this);
				tutorialStep11View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep11View.setImageBitmap(tutorialStep11Bitmap);
				tutorialStep11View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep11View);
				tutorialStep11View.setOnTouchListener(touchListener);

				tutorialStep12View = new UserGuideImageView(this);
				tutorialStep12View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep12View.setImageBitmap(tutorialStep12Bitmap);
				tutorialStep12View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep12View);
				tutorialStep12View.setOnTouchListener(touchListener);

				tutorialStep13View = new UserGuideImageView(this);
				tutorialStep13View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep13View.setImageBitmap(tutorialStep13Bitmap);
				tutorialStep13View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep13View);
				tutorialStep13View.setOnTouchListener(touchListener);

				tutorialStep14View = new UserGuideImageView(this);
				tutorialStep14View.setScaleType(ImageView.ScaleType.MATRIX);
				tutorialStep14View.setImageBitmap(tutorialStep14Bitmap);
				tutorialStep14View.setImageMatrix(imageMatrix);
				pageCount++;
				viewFlipper.addView(tutorialStep14View);
				tutorialStep14View.setOnTouchListener(touchListener);
			}

		} catch (OutOfMemoryError e) {
			// Without all of its pages the guide can't be fitted, so after an OutOfMemoryError a
			// collection is requested and the screen closes.
			System.gc();
			System.runFinalization();
			finish();
			return;
		} catch (Exception e) {
			finish();
			return;
		}
		// The first layout check comes 300 ms after creation; the handler retries from there.
		handler.sendEmptyMessageDelayed(1, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		// Runs for each view inflated by this activity. Like onAttachedToWindow, it fits only once
		// the flipper has a width.
		if(viewFlipper!=null&&viewFlipper.getWidth()>0){
			fitPagesToFlipper();
		}
		return super.onCreateView(name, context, attrs);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling during a pinch, or while zoomed in, is left to the drag code, so panning a
		// zoomed image never turns the page.
		if (e1 == null || e2 == null || touchMode == 2 || scaleX > baseScaleX
				|| scaleY > baseScaleY)
			return false;
		// 参数解释：
		// e1：第1个ACTION_DOWN MotionEvent
		// e2：最后一个ACTION_MOVE MotionEvent
		// velocityX：X轴上的移动速度，像素/秒
		// velocityY：Y轴上的移动速度，像素/秒
		// 触发条件 ：
		// X轴的坐标位移大于flingThreshold

		if (Math.abs(e1.getX() - e2.getX()) > flingThreshold) {
			// Fling right: previous page
			if (e1.getX() - e2.getX() < 0) {
				if (currentPage > 0) {
					currentPage--;
					viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
							this, R.anim.right_in));
					viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
							this, R.anim.right_out));
					viewFlipper.setDisplayedChild(currentPage);
				}
				// With no width, refitting would set the base scale to 0, so it returns before
				// that.
				if (viewFlipper.getWidth() <= 0) {
					return true;
				}

			} else {
				// Fling left: next page
				if (currentPage < pageCount - 1) {
					currentPage++;
					viewFlipper
							.setInAnimation(AnimationUtils.loadAnimation(this,
									R.anim.left_in));
					viewFlipper
							.setOutAnimation(AnimationUtils.loadAnimation(this,
									R.anim.left_out));
					viewFlipper.setDisplayedChild(currentPage);
				}
				if (viewFlipper.getWidth() <= 0) {
					return true;
				}

			}

			// Refitting resets the shared matrix to the base scale with no offset, so the new page
			// starts unzoomed.
			fitPagesToFlipper();

			return true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that miss the page views reach the detector here; touches on the pages are
		// forwarded by touchListener.
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * One listener serves every page and edits the shared matrix, then applies it to the page that
	 * was touched.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {

			ImageView view = (ImageView) v;

			// Masking strips the pointer index from the action, so a second finger's down and up
			// match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(imageMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = 1; // DRAG mode
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 双手指操作
				startDistance = computeFingerSpacing(event);
				// Pinches that start with fingers 10 px apart or less are ignored. Dividing by
				// such a small start distance would make the scale ratio jump.
				if (startDistance > 10f) { // 两指距离大于10时执行
					savedMatrix.set(imageMatrix);
					computeMidPoint(midPoint, event); // 计算中点
					touchMode = 2; // ZOOM mode
				}

				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// Lifting either finger ends the gesture, so the remaining finger neither drags
				// nor zooms until a new ACTION_DOWN.
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging works only when zoomed past the base scale; at the fitted scale the
				// move is left to fling detection.
				if (touchMode == 1 && (scaleX > baseScaleX || scaleY > baseScaleY)) {// 按下移动图片

					imageMatrix.set(savedMatrix);
					imageMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
				} else if (touchMode == 2) { // 双手指缩放
					float endDistance = computeFingerSpacing(event);
					if (endDistance > 10f) {
						imageMatrix.set(savedMatrix);
						// Example: fingers start 200 px apart and are now 300 px apart, so the
						// snapshot is scaled by 1.5 around the midpoint.
						float scale = endDistance / startDistance; // 缩放比例
						imageMatrix.postScale(scale, scale, midPoint.x,
								midPoint.y);// 縮放
						float[] values = new float[9];
						imageMatrix.getValues(values);
						scaleX = values[Matrix.MSCALE_X];
						scaleY = values[Matrix.MSCALE_Y];
						// Zooming out below the fitted size snaps back to the base scale. setScale
						// also clears any offset, which re-aligns the image with the flipper's
						// corner.
						if (scaleX < baseScaleX || scaleY < baseScaleY) {
							scaleX = baseScaleX;
							scaleY = baseScaleY;
							imageMatrix.setScale(baseScaleX, baseScaleY);
						}

					}

				}
				break;
			}

			// The matrix is re-applied on every event, including down and up.
			view.setImageMatrix(imageMatrix);
			// 在触摸事件中，为view设置手势检测器
			gestureDetector.onTouchEvent(event);
			return true;
		}

		// 计算两指之间的直线距离
		private float computeFingerSpacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		// 计算两指之间的中点
		private void computeMidPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}

	};

	/**
	 * Both axes are scaled independently from the first bitmap of the set, which stretches it to
	 * fill the flipper exactly. The other pages get the same matrix whatever their own size.
	 * Example: a 1080x1600 flipper and a 540x800 bitmap give 2.0 on each axis. Calling it also
	 * undoes any zoom or pan.
	 */
	private void fitPagesToFlipper() {
		// fit images to ViewFlipper
		if (guideType != 1) {
			baseScaleX = ((float) viewFlipper.getWidth() / (float) tutorialStep1Bitmap
					.getWidth());
			baseScaleY = ((float) viewFlipper.getHeight() / (float) tutorialStep1Bitmap
					.getHeight());
			scaleX = baseScaleX;
			scaleY = baseScaleY;
			imageMatrix.setScale(baseScaleX, baseScaleY);
			tutorialStep1View.setImageMatrix(imageMatrix);
			tutorialStep2View.setImageMatrix(imageMatrix);
			tutorialStep4View.setImageMatrix(imageMatrix);
			tutorialStep5View.setImageMatrix(imageMatrix);
			tutorialStep6View.setImageMatrix(imageMatrix);
			tutorialStep7View.setImageMatrix(imageMatrix);
			tutorialStep8View.setImageMatrix(imageMatrix);
			tutorialStep10View.setImageMatrix(imageMatrix);
			tutorialStep11View.setImageMatrix(imageMatrix);
			tutorialStep12View.setImageMatrix(imageMatrix);
			tutorialStep13View.setImageMatrix(imageMatrix);
			tutorialStep14View.setImageMatrix(imageMatrix);
		} else {
			baseScaleX = ((float) viewFlipper.getWidth() / (float) guidePage1Bitmap
					.getWidth());
			baseScaleY = ((float) viewFlipper.getHeight() / (float) guidePage1Bitmap
					.getHeight());
			scaleX = baseScaleX;
			scaleY = baseScaleY;
			imageMatrix.setScale(baseScaleX, baseScaleY);
			guidePage1View.setImageMatrix(imageMatrix);
			guidePage2View.setImageMatrix(imageMatrix);
			guidePage3View.setImageMatrix(imageMatrix);
			guidePage4View.setImageMatrix(imageMatrix);
			guidePage5View.setImageMatrix(imageMatrix);
		}

	}
}
