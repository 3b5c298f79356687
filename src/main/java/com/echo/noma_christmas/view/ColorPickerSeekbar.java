/*
 * Draws a rounded gradient bar with an optional round thumb and reports the color under the thumb
 * to a listener. onMeasure sets a minimum size. onLayout computes the content box, centres an
 * unplaced thumb, sizes barRect, rebuilds the gradient through setColors and reallocates the
 * bitmaps through createBitmaps. onDraw paints the gradient into gradientBitmap when gradientDirty
 * is set, scales that bitmap into barRect and draws the thumb on top. Touches move the thumb along
 * the bar's axis, and sampleColor reads the pixel at that offset in gradientBitmap.
 */
package com.echo.noma_christmas.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.control.Styleable;

import com.echo.noma_christmas.R;

public  class ColorPickerSeekbar extends View {
	public static enum Orientation{
		HORIZONTAL, VERTICAL;
	}

	private Paint barPaint;
	private Paint indicatorPaint;

	private Rect barRect = new Rect();
	private Rect thumbRect = new Rect();

	private OnColorPickerChangeListener listener;

	private Orientation orientation;
	private int contentTop;
	private int contentLeft;
	private int contentBottom;
	private int contentRight;
	private int thumbRadius;

	private boolean gradientDirty = true;
	private boolean indicatorDirty = true;

	private LinearGradient gradient;
	private int[] colors = null;

	private int selectorY;
	private int selectorX;
	private int indicatorColor;

	/**
	 * Fills the thumb in onDraw until the first sampleColor call replaces it.
	 */
	private int selectedColor = 0xFF00FFFF;

	private boolean showThumb;

	/**
	 * These 1x1 bitmaps are placeholders until createBitmaps replaces them at the laid-out bar and
	 * thumb sizes.
	 */
	private Bitmap gradientBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	private Bitmap indicatorBitmap = Bitmap
			.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(),
			R.drawable.seek_color_point);

	public ColorPickerSeekbar(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerSeekbar(final Context context, final AttributeSet attrs,
                              final int defStyle) {
		super(context, attrs, defStyle);
		// Forces software rendering, which setShadowLayer on non-text shapes needs on many Android
		// versions.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		barPaint = new Paint();
		barPaint.setAntiAlias(true);

		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);

		selectorY = Integer.MAX_VALUE;
		selectorX = Integer.MAX_VALUE;

		// Attribute index 0 is the indicator color (default white), 1 is whether the thumb is
		// shown (default true), and 2 is the orientation (0 is horizontal, any other value is
		// vertical).
		TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, Styleable.ColorPickerView, defStyle, 0);
		indicatorColor = typedArray.getColor(0, 0xffffffff);
		final int orientationType = typedArray.getInteger(2, 0);
		orientation = orientationType == 0 ? Orientation.HORIZONTAL
				: Orientation.VERTICAL;
		showThumb = typedArray.getBoolean(1, true);
		typedArray.recycle();
	}

	/**
	 * Turns the thumb position into a pixel of gradientBitmap, which has barRect's size. The
	 * cross-axis coordinate is the bar's midline. The along-axis coordinate is the offset from the
	 * bar's start, clamped to 1 before the bar and to size-1 past it. For example, barRect.left 24
	 * and selectorX 124 read x 100.
	 */
	private int sampleColor() {
		int x = 1;
		int y = 1;
		if (orientation == Orientation.HORIZONTAL) {
			y = (barRect.bottom - barRect.top) / 2;
			if (selectorX < barRect.left) {
				x = 1;
			} else if (selectorX > barRect.right) {
				x = gradientBitmap.getWidth() - 1;
			} else {
				x = selectorX - barRect.left;
			}
		} else {
			x = (barRect.right - barRect.left) / 2;
			if (selectorY < barRect.top) {
				y = 1;
			} else if (selectorY > barRect.bottom) {
				y = gradientBitmap.getHeight() - 1;
			} else {
				y = selectorY - barRect.top;
			}
		}
		Integer pickerColor = gradientBitmap.getPixel(x, y);
		// copyColor rebuilds the same ARGB value from its four channels.
		selectedColor = copyColor(pickerColor);

		return selectedColor;
	}

	// -------------------------------------------------------------------------
	private void updateBarRect() {
		int leftOffset;
		int topOffset;
		int rightOffset;
		int bottomOffset;

		final int availableHeight = contentBottom - contentTop;
		final int availableWidth = contentRight - contentLeft;
		// For example, a horizontal bar with a 420x70 content box gets offset = workspace = 70.
		// Then x2Offset is 7, thumbRadius is 24 and barHeight is 10, so barRect spans x 24..396
		// and y 30..40. If width is not larger than height, offset drops to width/6.
		final int workspace = Math.min(availableWidth, availableHeight);

		int offset = 0;
		if (orientation == Orientation.HORIZONTAL) {
			offset = availableWidth <= availableHeight ? availableWidth / 6
					: workspace;
		} else {
			offset = availableWidth >= availableHeight ? availableHeight / 6
					: workspace;
		}

		final int x2Offset = offset / 9;
		thumbRadius = 7 * x2Offset / 2;
		final int barHeight = 3 * x2Offset / 2;
		final int halfBatHeight = barHeight / 2;

		// The bar is inset by thumbRadius at both ends so the thumb circle stays inside the
		// content box. It is centred across the full view size, not the padded box.
		if (orientation == Orientation.HORIZONTAL) {
			leftOffset = contentLeft + thumbRadius;
			topOffset = getHeight() / 2 - halfBatHeight;
			rightOffset = contentRight - thumbRadius;
			bottomOffset = getHeight() / 2 + halfBatHeight;
		} else {
			leftOffset = getWidth() / 2 - halfBatHeight;
			topOffset = contentTop + thumbRadius;
			rightOffset = getWidth() / 2 + halfBatHeight;
			bottomOffset = contentBottom - thumbRadius;
		}

		barRect.set(leftOffset, topOffset, rightOffset, bottomOffset);
	}

	// -------------------------------------------------------------------------
	private void createBitmaps() {
		// Must run after updateBarRect, because the sizes come from barRect and thumbRadius.
		// Bitmap.createBitmap throws for a zero width or height, so the bar needs a positive size.
		final int w = barRect.width();
		final int h = barRect.height();
		final int trackWidth = thumbRadius * 2;

		// The old bitmaps are recycled before being replaced, so no other holder may still draw
		// them.
		if (gradientBitmap != null && !gradientBitmap.isRecycled()) {
			gradientBitmap.recycle();
			gradientBitmap = null;
		}
		if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
			indicatorBitmap.recycle();
			indicatorBitmap = null;
		}

		// gradientBitmap matches barRect one pixel to one, so sampleColor's offsets index it
		// directly.
		gradientBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		indicatorBitmap = Bitmap.createBitmap(trackWidth, trackWidth,
				Bitmap.Config.ARGB_8888);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.seek_color_point);
	}

	// -------------------------------------------------------------------------
	private void drawBar() {

		final int w = gradientBitmap.getWidth();
		final int h = gradientBitmap.getHeight();
		final Canvas c = new Canvas(gradientBitmap);

		final RectF r = new RectF(0, 0, w, h);

		// A corner radius of half the thickness gives the bar rounded ends.
		final int borderRadius = orientation == Orientation.HORIZONTAL ? h / 2
				: w / 2;
		// A solid black shape goes under the gradient, so any transparent stops in the colors show
		// as black, not as the view behind.
		barPaint.setColor(Color.BLACK);
		c.drawRoundRect(r, borderRadius, borderRadius, barPaint);

		barPaint.setShader(gradient);
		c.drawRoundRect(r, borderRadius, borderRadius, barPaint);
		// The shader is cleared because onDraw reuses barPaint for the solid thumb fill.
		barPaint.setShader(null);

		gradientDirty = false;
	}

	// -------------------------------------------------------------------------
	public int[] defaultColors() {
		// Eight stops are spread evenly, because setColors passes no positions. Red appears at
		// both ends, with white between cyan and blue.
		final int[] cs = new int[] { Color.rgb(255, 0, 0), Color.rgb(255, 255, 0),
				Color.rgb(0, 255, 0), Color.rgb(0, 255, 255),
				Color.rgb(255, 255, 255), Color.rgb(0, 0, 255),
				Color.rgb(255, 0, 255), Color.rgb(255, 0, 0) };
		return cs;
	}

	// -------------------------------------------------------------------------
	private void drawIndicator() {
		indicatorPaint.setColor(indicatorColor);
		indicatorPaint.setShadowLayer(3, 0, 0, Color.GRAY);
		final Canvas c = new Canvas(indicatorBitmap);
		// The circle is 3 px smaller than the bitmap's half-size, leaving room for the 3 px
		// shadow.
		c.drawCircle(thumbRadius, thumbRadius, thumbRadius - 3, indicatorPaint);

		indicatorDirty = false;
	}

	// -------------------------------------------------------------------------
	private boolean isInsideBar(final int x, final int y) {
		// Only the coordinate along the bar is checked, and the check is strict. With contentLeft
		// 0, contentRight 420 and thumbRadius 24, x must be 25..395. The cross-axis coordinate is
		// never limited.
		if (orientation == Orientation.HORIZONTAL) {
			if (x <= contentLeft + thumbRadius
					|| x >= contentRight - thumbRadius) {
				return false;
			}
		} else {
			if (y <= contentTop + thumbRadius
					|| y >= contentBottom - thumbRadius) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Samples again on each call, so the result follows the current thumb position and the last
	 * painted gradient.
	 */
	public int getColor() {
		return sampleColor();
	}

	public int getIndicatorColor() {
		return indicatorColor;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (gradientDirty) {
			drawBar();
		}
		// Scales the gradient bitmap into barRect. The two are already the same size after layout.
		canvas.drawBitmap(gradientBitmap, null, barRect, barPaint);
		if (showThumb) {
			if (indicatorDirty) {
				drawIndicator();
			}
			thumbRect.set(selectorX - thumbRadius, selectorY - thumbRadius,
					selectorX + thumbRadius, selectorY + thumbRadius);
			// The thumb is a circle filled with the selected color, 2 px inside thumbRect, with
			// thumbBitmap scaled over it.
			barPaint.setColor(selectedColor);
			canvas.drawCircle(selectorX, selectorY, thumbRadius - 2, barPaint);
			canvas.drawBitmap(thumbBitmap, null, thumbRect, barPaint);
		}

	}

	// -------------------------------------------------------------------------
	@Override
	protected void onLayout(final boolean changed, final int left,
			final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The content box is the measured size minus padding. updateBarRect and isInsideBar both
		// use it.
		contentTop = getPaddingTop();
		contentLeft = getPaddingLeft();
		contentBottom = getMeasuredHeight() - getPaddingBottom();
		contentRight = getMeasuredWidth() - getPaddingRight();

		// MAX_VALUE marks a thumb that has no position yet.
		if (selectorX == Integer.MAX_VALUE || selectorY == Integer.MAX_VALUE) {
			selectorX = getWidth() / 2;
			selectorY = getHeight() / 2;
		}

		// The order matters. setColors sizes the gradient from barRect, and drawBar paints it into
		// the bitmaps that createBitmaps allocates next. setColors also sets gradientDirty, so the
		// next onDraw repaints into the new bitmap.
		updateBarRect();

		if (colors == null) {
			setColors(defaultColors());
		} else {
			setColors(colors);
		}

		createBitmaps();

		if (showThumb) {
			indicatorDirty = true;
		}
	}

	// -------------------------------------------------------------------------
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// A size that is not EXACTLY becomes the suggested minimum plus padding. Both sizes are
		// then raised to at least 420 along the bar and 70 across it.
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = getSuggestedMinimumWidth() + getPaddingLeft()
					+ getPaddingRight();
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = getSuggestedMinimumHeight() + getPaddingTop()
					+ getPaddingBottom();
		}
		final int sizeMinimum = orientation == Orientation.HORIZONTAL ? 420 : 70;
		width = Math.max(width, sizeMinimum);
		height = Math
				.max(height, orientation == Orientation.HORIZONTAL ? 70 : 420);

		setMeasuredDimension(width, height);
	}

	// -------------------------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		// The restored thumb position replaces the MAX_VALUE marker, so onLayout keeps it. The
		// restored colors feed setColors on the next layout.
		final SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		selectorX = ss.selectorX;
		selectorY = ss.selectorY;
		colors = ss.colors;
		gradientBitmap = ss.gradientBitmap;
		if (showThumb) {
			indicatorBitmap = ss.indicatorBitmap;
			indicatorDirty = true;
		}
		gradientDirty = true;
	}

	// -------------------------------------------------------------------------
	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState ss = new SavedState(superState);

		// Bitmaps are placed in the saved state as they are, next to the position and colors.
		ss.selectorX = selectorX;
		ss.selectorY = selectorY;
		ss.colors = colors;
		ss.gradientBitmap = gradientBitmap;
		if (showThumb) {
			ss.indicatorBitmap = indicatorBitmap;
		}

		return ss;
	}

	// -------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Touches outside the bar are still consumed, but they leave the thumb and color
		// unchanged.
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		if (!isInsideBar(x, y)) {
			return true;
		}

		// The thumb follows the finger along the bar's axis and stays pinned to the view's centre
		// line across it.
		if (orientation == Orientation.HORIZONTAL) {
			selectorX = x;
			selectorY = getHeight() / 2;
		} else {
			selectorX = getWidth() / 2;
			selectorY = y;
		}

		// ACTION_DOWN reports onStartTracking before the color, and ACTION_UP reports
		// onStopTracking before it. Other actions report only the color. sampleColor runs only
		// when a listener is set, so without one selectedColor, and so the thumb fill, does not
		// change.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (listener != null) {
				listener.onStartTracking(this);
				sampleColor();
				listener.onColorChanged(this, selectedColor);
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (listener != null) {
				listener.onStopTracking(this);
				sampleColor();
				listener.onColorChanged(this, selectedColor);
			}
		} else {
			if (listener != null) {
				sampleColor();
				listener.onColorChanged(this, selectedColor);
			}
		}

		invalidate();
		return true;
	}

	// -------------------------------------------------------------------------
	public void setColors(final int... colors) {
		// The gradient runs from 0 to the current bar length. Before layout barRect is empty,
		// which is why onLayout calls this again once the bar is sized. LinearGradient throws for
		// fewer than two colors.
		gradient = null;
		this.colors = colors;
		if (orientation == Orientation.HORIZONTAL) {
			gradient = new LinearGradient(0, 0,
					barRect.width(), 0, colors, null,
					Shader.TileMode.CLAMP);
		} else {
			gradient = new LinearGradient(0, 0,
					0, barRect.height(), colors, null,
					Shader.TileMode.CLAMP);
		}

		gradientDirty = true;
		invalidate();
	}

	// -------------------------------------------------------------------------
	public void setIndicatorColor(final int indicatorColor) {
		this.indicatorColor = indicatorColor;
		indicatorDirty = true;
		invalidate();
	}

	// -------------------------------------------------------------------------
	public void setIntensityColor(final int value) {
	}

	// -------------------------------------------------------------------------
	public void setOnColorPickerChangeListener(
			final OnColorPickerChangeListener listener) {
		this.listener = listener;
	}

	// -------------------------------------------------------------------------
	public void setOrientation(final Orientation orientation) {
		// requestLayout makes onLayout recompute the bar, gradient and bitmaps for the new axis.
		this.orientation = orientation;
		indicatorDirty = true;
		gradientDirty = true;
		requestLayout();
	}

	// -------------------------------------------------------------------------
	private int copyColor(final int color) {
		return Color.argb(Color.alpha(color), Color.red(color),
				Color.green(color), Color.blue(color));
	}

	// -------------------------------------------------------------------------
	/**
	 * Used for color change notifications
	 */
	public interface OnColorPickerChangeListener {

		/**
		 * Called on ACTION_DOWN inside the bar, before that touch's onColorChanged.
		 */
		void onStartTracking(ColorPickerSeekbar picker);

		void onStopTracking(ColorPickerSeekbar picker);

		/**
		 * Receives the sampled ARGB color after every accepted touch event.
		 */
		void onColorChanged(ColorPickerSeekbar picker, int color);
	}

	// -------------------------------------------------------------------------
	static class SavedState extends View.BaseSavedState {
		/**
		 * writeToParcel and the Parcel constructor must use the same order: x, y, gradient bitmap,
		 * colors, indicator bitmap.
		 */
		int selectorX;
		int selectorY;
		int[] colors;
		Bitmap gradientBitmap;
		/**
		 * Stays null when the thumb is hidden at save time.
		 */
		Bitmap indicatorBitmap = null;

		// -------------------------------------------------------------------------
		SavedState(final Parcelable parcel) {
			super(parcel);
		}

		// -------------------------------------------------------------------------
		SavedState(final Parcel in) {
			super(in);
			selectorX = in.readInt();
			selectorY = in.readInt();
			gradientBitmap = in.readParcelable(Bitmap.class.getClassLoader());
			colors = in.createIntArray();
			indicatorBitmap = in.readParcelable(Bitmap.class.getClassLoader());
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		// -------------------------------------------------------------------------
		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(selectorX);
			dest.writeInt(selectorY);
			dest.writeParcelable(gradientBitmap, flags);
			dest.writeIntArray(colors);
			// The indicator bitmap, or its null marker when the thumb was hidden at save time.
			dest.writeParcelable(indicatorBitmap, flags);
		}

	}

}
