/*
 * A slider that paints a gradient bar, by default from white to a settable intensity color, and
 * picks the color under its thumb by reading the matching pixel of the bar bitmap. Layout computes
 * the content bounds, the bar rectangle, the gradient and the bitmaps, in that order, and onDraw
 * repaints the gradient into the bar bitmap only when shaderDirty is set. Touches move the thumb
 * along the bar's axis and report tracking start, tracking stop and each picked color to the
 * optional listener. Thumb position, colors and bitmaps are carried through saved instance state.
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

public class ColorIntensitySeekbar extends View {
    /**
     * Bar bounds in view coordinates; barBitmap is created at this size and drawn into it.
     */
    public final Rect barRect = new Rect();
    public final Rect thumbRect = new Rect();
    public final Paint indicatorPaint;
    public final Paint barPaint;
    /**
     * Set whenever the gradient changes; the next onDraw repaints barBitmap and clears it.
     */
    public boolean shaderDirty = true;
    public boolean indicatorDirty = true;
    public boolean intensityChanged = false;
    public boolean showIndicator;
    public Orientation orientation;
    public int thumbX;
    public int thumbY;
    public int contentTop;
    public int contentLeft;
    public int contentRight;
    public int contentBottom;
    public int thumbRadius;
    public LinearGradient gradient;
    public int[] colors = null;
    public int indicatorColor;
    /**
     * Index 0 is the start color and index 1 the end color; setIntensityColor overwrites index 1
     * in place, and getIntensityColors returns this same array.
     */
    public int[] intensityColors = {Color.rgb(255, 255, 255), Color.rgb(255, 0, 0)};
    /**
     * 1x1 placeholders give drawing a bitmap before the first layout; recreateBitmaps replaces
     * them at layout size.
     */
    public Bitmap barBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Bitmap indicatorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public Bitmap pointBitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.seek_color_point));
    public OnColorPickerChangeListener colorPickerChangeListener;
    /**
     * Last picked color; onDraw fills the thumb with it.
     */
    public int currentColor = Color.WHITE;

    public ColorIntensitySeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorIntensitySeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Software rendering lets the shadow layer set in drawIndicator apply to a circle, which
        // hardware acceleration on older platform versions draws without the shadow.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // MAX_VALUE marks the thumb as unplaced; the first layout then puts it at the end color.
        thumbX = Integer.MAX_VALUE;
        thumbY = Integer.MAX_VALUE;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.ColorPickerView, defStyle, 0);

        // Attribute index 0 is the indicator color (white by default), index 2 the orientation (0
        // is horizontal, anything else vertical) and index 1 whether the thumb is shown (true by
        // default).
        indicatorColor = a.getColor(0, Color.WHITE);
        int orientationInt = a.getInteger(2, 0);
        orientation = orientationInt == 0 ? Orientation.HORIZONTAL : Orientation.VERTICAL;
        showIndicator = a.getBoolean(1, true);
        a.recycle();
    }

    public int pickColor() {
        {
            int curX = 0;
            int curY = 0;
            // Sampling runs along the bar's axis through its middle, turning the thumb position
            // into a pixel offset inside barBitmap.
            if (orientation == Orientation.HORIZONTAL) {
                curY = (barRect.bottom - barRect.top) / 2;
                // Within 30 px of either bar end the sample snaps to pixel 1 or the last pixel:
                // with barRect from 24 to 396, thumbX 50 gives 20 < 24 and so pixel 1, while
                // thumbX 200 gives pixel 176.
                curX = thumbX - 30 < barRect.left ? 1 : (thumbX + 30 > barRect.right ? (barBitmap.getWidth() - 1) : (thumbX - barRect.left));
            } else {
                curX = (barRect.right - barRect.left) / 2;
                curY = thumbY < barRect.top ? 1 : (thumbY > barRect.bottom ? (barBitmap.getHeight() - 1) : (thumbY - barRect.top));
            }
            // Snapped samples return the exact end colors from intensityColors instead of a pixel
            // read.
            currentColor = curX <= 1 ? intensityColors[0] : (curX >= (barBitmap.getWidth() - 1) ? intensityColors[1] : copyColor(barBitmap.getPixel(curX, curY)));
            return currentColor;
        }
    }

    /**
     * Sizes follow the shorter content side: a 420x70 horizontal area gives diameter 70, thickness
     * 7, thumbRadius 24, barRadius 10 and a 10px tall bar, half of barRadius either side of the
     * middle.
     */
    public final void updateBarBounds() {
        int trackHeight = contentBottom - contentTop;
        int trackWidth = contentRight - contentLeft;
        int diameter = Math.min(trackWidth, trackHeight);

        if (orientation == Orientation.HORIZONTAL) {
            // A horizontal area that is not wider than it is tall uses a sixth of its width
            // instead, and a vertical area that is not taller than it is wide uses a sixth of its
            // height; a 120x120 horizontal area gives diameter 20, thickness 2, thumbRadius 7.
            diameter = trackWidth <= trackHeight ? trackWidth / 6 : diameter;
        } else {
            diameter = trackWidth >= trackHeight ? trackHeight / 6 : diameter;
        }
        int barThickness = diameter / 9;
        thumbRadius = barThickness * 7 / 2;
        // barRadius must be at least 2, so thickness must be at least 2 (diameter 18); otherwise
        // the bar height is zero and bitmap creation fails.
        int barRadius = barThickness * 3 / 2;
        int left, right, top, bottom;
        if (orientation == Orientation.HORIZONTAL) {
            // The bar is inset by thumbRadius at each end so the thumb circle stays inside the
            // content area at either extreme.
            left = contentLeft + thumbRadius;
            right = contentRight - thumbRadius;
            top = getHeight() / 2 - barRadius / 2;
            bottom = getHeight() / 2 + barRadius / 2;
        } else {
            left = getWidth() / 2 - barRadius / 2;
            right = getWidth() / 2 + barRadius / 2;
            top = contentTop + thumbRadius;
            bottom = contentBottom - thumbRadius;
        }
        barRect.set(left, top, right, bottom);
    }

    public final void recreateBitmaps() {
        // Sizes come from barRect and thumbRadius, so updateBarBounds must run first.
        int barHeight = barRect.height();
        int barWidth = barRect.width();
        int indicatorHeight = thumbRadius * 2;
        int indicatorWidth = thumbRadius * 2;
        // Old bitmaps are recycled before replacement to release their pixel memory at once.
        if (barBitmap != null && !barBitmap.isRecycled()) {
            barBitmap.recycle();
            barBitmap = null;
        }

        if (indicatorBitmap != null && !indicatorBitmap.isRecycled()) {
            indicatorBitmap.recycle();
            indicatorBitmap = null;
        }

        barBitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);
        indicatorBitmap = Bitmap.createBitmap(indicatorWidth, indicatorHeight, Bitmap.Config.ARGB_8888);
        pointBitmap = (BitmapFactory.decodeResource(getResources(), R.drawable.seek_color_point));
    }

    public final void drawGradient() {
        // The black fill shows through any translucent gradient colors, and a radius of half the
        // bar's thickness makes the ends fully round.
        Canvas canvas = new Canvas(barBitmap);
        RectF rectF = new RectF(0.0F, 0.0F, (float) barBitmap.getWidth(), (float) barBitmap.getHeight());
        int radius = (orientation == Orientation.HORIZONTAL ? barBitmap.getHeight() : barBitmap.getWidth()) / 2;
        barPaint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, (float) radius, (float) radius, barPaint);
        barPaint.setShader(gradient);
        canvas.drawRoundRect(rectF, (float) radius, (float) radius, barPaint);
        // Clearing the shader matters because onDraw reuses barPaint to fill the thumb with a
        // plain color.
        barPaint.setShader(null);
        shaderDirty = false;
    }

    public int[] getIntensityColors() {
        return intensityColors;
    }

    public final void drawIndicator() {
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setShadowLayer(3, 0.0f, 0.0f, Color.GRAY);
        Canvas canvas = new Canvas(indicatorBitmap);
        // The circle is inset by 3 px, the shadow radius, so the shadow stays inside the bitmap.
        canvas.drawCircle(thumbRadius, thumbRadius, thumbRadius - 3, indicatorPaint);
        indicatorDirty = false;
    }

    public final boolean isInsideBar(int x, int y) {

        if (orientation == Orientation.HORIZONTAL) {
            // Only the coordinate along the bar is checked, with strict comparisons that exclude
            // the exact ends, so for a horizontal bar a touch at any height in the view counts.
            if (x > contentLeft + thumbRadius && x < contentRight - thumbRadius) {
                return true;
            }
        } else {
            if (y > contentTop + thumbRadius && y < contentBottom - thumbRadius) {
                return true;
            }
        }

        return false;
    }

    public int getColor() {
        return pickColor();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public final int copyColor(int argb) {
        // Rebuilds an equal ARGB int from its four components.
        return Color.argb(Color.alpha(argb), Color.red(argb), Color.green(argb), Color.blue(argb));
    }

    public void resetThumbPosition() {
        // Only thumbX moves, to the right end of the bar; thumbY keeps its value.
        thumbX = contentRight - thumbRadius;
        if (showIndicator) {
            indicatorDirty = true;
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The gradient is repainted before pickColor reads barBitmap, so a color picked after
        // setIntensityColor comes from the new gradient.
        if (shaderDirty) {
            drawGradient();
        }
        canvas.drawBitmap(barBitmap, null, barRect, barPaint);
        if (showIndicator) {
            if (intensityChanged) {
                intensityChanged = false;
                pickColor();
            }
            if (indicatorDirty) {
                drawIndicator();
            }
            thumbRect.set(thumbX - thumbRadius, thumbY - thumbRadius, thumbX + thumbRadius, thumbY + thumbRadius);
            barPaint.setColor(currentColor);
            // The thumb is a circle filled with currentColor, with pointBitmap drawn over it
            // inside thumbRect.
            canvas.drawCircle(thumbX, thumbY, thumbRadius - 2, barPaint);
            canvas.drawBitmap(pointBitmap, null, thumbRect, barPaint);
        }

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content bounds are the measured size minus padding; barRect, the gradient and the
        // bitmaps below are all derived from them.
        contentTop = getPaddingTop();
        contentLeft = getPaddingLeft();
        contentBottom = getMeasuredHeight() - getPaddingBottom();
        contentRight = getMeasuredWidth() - getPaddingRight();
        // Both start at MAX_VALUE, so the first layout places the thumb at the end color: the
        // right edge of a horizontal bar, centered vertically, or the bottom of a vertical one.
        if (thumbX == Integer.MAX_VALUE || thumbY == Integer.MAX_VALUE) {
            thumbX = orientation == Orientation.HORIZONTAL ? getWidth() - pointBitmap.getWidth() / 2 : getWidth() / 2;
            thumbY = orientation == Orientation.HORIZONTAL ? getHeight() / 2 : getHeight() - pointBitmap.getHeight() / 2;
        }
        updateBarBounds();
        // setColors must follow updateBarBounds because the gradient length is read from barRect;
        // colors set earlier, or restored from saved state, are reapplied here at the new size.
        if (this.colors == null) {
            this.setColors(getIntensityColors());
        } else {
            this.setColors(this.colors);
        }
        // Runs after setColors; shaderDirty, already set there, makes the next onDraw paint into
        // the new bar bitmap.
        recreateBitmaps();
        if (showIndicator) {
            indicatorDirty = true;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = 420;
        int minimumHeight = 70;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // Only EXACTLY specs are taken as given, and other specs fall back to the suggested
        // minimum plus padding. Both sides are then raised to at least 420 along the bar and 70
        // across it, so a wrap_content horizontal bar without a background measures 420x70.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        }
        this.setMeasuredDimension(Math.max(width, (orientation == Orientation.HORIZONTAL ? minimumWidth : minimumHeight)), Math.max(height, orientation == Orientation.HORIZONTAL ? minimumHeight : minimumWidth));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other state type goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            // Restored thumb values are not MAX_VALUE, so the next onLayout keeps them; that
            // layout also rebuilds the gradient from the restored colors and reallocates the
            // bitmaps.
            thumbX = savedState.thumbX;
            thumbY = savedState.thumbY;
            colors = savedState.colors;
            barBitmap = savedState.barBitmap;
            if (showIndicator) {
                indicatorBitmap = savedState.indicatorBitmap;
                indicatorDirty = true;
            }
            shaderDirty = true;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.thumbX = thumbX;
        state.thumbY = thumbY;
        state.colors = colors;
        state.barBitmap = barBitmap;
        // The indicator bitmap is saved only when the thumb is shown; otherwise the field stays
        // null.
        if (showIndicator) {
            state.indicatorBitmap = indicatorBitmap;
        }
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touches outside the bar are still consumed, so the gesture stream continues; a finger
        // lifted there still ends the tracking.
        if (!isInsideBar(x, y)) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && null != colorPickerChangeListener) {
                colorPickerChangeListener.onTrackingStopped(this);
            }
            return true;
        }
        // The thumb follows the finger along the bar's axis and stays centered across it.
        if (orientation == Orientation.HORIZONTAL) {
            thumbX = x;
            thumbY = getHeight() / 2;
        } else {
            thumbX = getWidth() / 2;
            thumbY = y;
        }
        // Tracking start is reported before the first color and tracking stop before the last;
        // pickColor runs only when a listener is set, so without one, touches do not update
        // currentColor.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (null != colorPickerChangeListener) {
                colorPickerChangeListener.onTrackingStarted(this);
                pickColor();
                colorPickerChangeListener.onColorChanged(this, currentColor);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (null != colorPickerChangeListener) {
                colorPickerChangeListener.onTrackingStopped(this);
                pickColor();
                colorPickerChangeListener.onColorChanged(this, currentColor);
            }
        } else {
            if (null != colorPickerChangeListener) {
                pickColor();
                colorPickerChangeListener.onColorChanged(this, currentColor);
            }
        }
        invalidate();
        return true;
    }

    /**
     * The gradient spans the length of barRect, from 0 as barBitmap is drawn, with evenly spaced
     * colors, so call this only after the bounds are set.
     */
    public void setColors(int... cols) {
        // CLAMP repeats the end colors beyond the gradient line, and cols is kept so that onLayout
        // can rebuild the gradient at a new size.
        gradient = null;
        this.colors = cols;
        if (orientation == Orientation.HORIZONTAL) {
            gradient = new LinearGradient(0, 0, (float) barRect.width(), 0, cols, null, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(0, 0, 0, (float) barRect.height(), cols, null, Shader.TileMode.CLAMP);
        }
        shaderDirty = true;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        indicatorDirty = true;
        invalidate();
    }

    public void setIntensityColor(int intensityColor) {
        // Writes into the shared intensityColors array, so any reference to that array sees the
        // new end color; intensityChanged makes the next onDraw re-pick the thumb color.
        intensityColors[1] = intensityColor;
        intensityChanged = true;
        setColors(intensityColors);
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        colorPickerChangeListener = listener;
    }

    public void setOrientation(Orientation orientation) {
        // requestLayout reruns onLayout, which rebuilds the bar bounds, the gradient direction and
        // the bitmaps; the thumb position is kept, not reset.
        this.orientation = orientation;
        indicatorDirty = true;
        shaderDirty = true;
        requestLayout();
    }

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorIntensitySeekbar seekbar, int color);

        void onTrackingStarted(ColorIntensitySeekbar seekbar);

        void onTrackingStopped(ColorIntensitySeekbar seekbar);
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL;

        Orientation() {
        }
    }

    /**
     * Carries the thumb position, colors and bitmaps across view recreation.
     */
    public static class SavedState extends BaseSavedState {
        public int[] colors;
        public Bitmap barBitmap;
        public Bitmap indicatorBitmap = null;
        public int thumbX;
        public int thumbY;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            thumbX = in.readInt();
            thumbY = in.readInt();
            barBitmap = in.readParcelable(Bitmap.class.getClassLoader());
            colors = in.createIntArray();
            indicatorBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        }

        /**
         * Rebuilds each instance through the Parcel constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * Write order is thumbX, thumbY, barBitmap, colors, then indicatorBitmap or its null
         * marker; the reading constructor follows the same order.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(thumbX);
            out.writeInt(thumbY);
            out.writeParcelable(((Parcelable) barBitmap), flags);
            out.writeIntArray(colors);
            out.writeParcelable(indicatorBitmap, flags);
        }
    }
}
