/*
 * Draws a progress ring: a full dark background circle with an arc over it whose sweep is the
 * progress as a share of 360 degrees. Stroke width, arc color and the arc's starting angle come
 * from styled attributes read once in init. Progress is set directly through setCurrent, or by
 * startAnimation, which counts from 0 up to a target and passes each new integer to setCurrent and
 * to the optional listener. The view measures itself as a square of the smaller offered side.
 */
package com.echo.noma_christmas.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.control.Styleable;

/**
 * 圆形进度控件
 */

public class CircleProgressView extends View {

    public int progress;//当前进度
    public ValueAnimator animator;//动画
    public int previousProgress = -1;//动画当前进度
    public OnAnimProgressListener animProgressListener;//动画监听器


    public int startMode;//圆弧开始旋转角度
    public float strokeWidth;
    public int progressColor = Color.RED;
    public Paint backgroundPaint;//画笔
    public Paint progressPaint;//画笔
    public float startAngle;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attribute index 0 is the start mode (default 1), index 1 the arc color (default red) and
     * index 2 the stroke width (default 4dp converted to pixels).
     */
    public final void init(Context context, AttributeSet attributeSet) {
        //获取自定义属性
        TypedArray a = context.obtainStyledAttributes(attributeSet, Styleable.CircleProgressView);
        startMode = a.getInt(0, 1);

        strokeWidth = a.getDimension(2, CircleProgressView.dpToPx(context, 4));//画笔宽度默认值
        progressColor = a.getColor(1, progressColor);
        a.recycle();

        //初始化画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);//抗锯齿
        backgroundPaint.setStrokeWidth(strokeWidth);//画笔宽度
        backgroundPaint.setStyle(Paint.Style.STROKE);//空心画笔
        backgroundPaint.setColor(Color.parseColor("#3e5824"));//画笔颜色
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);


        // Canvas angles run clockwise from three o'clock, so modes 1 to 4 start the arc at nine,
        // twelve, three and six o'clock; any other mode leaves startAngle at 0.
        if (startMode == 1) {
            startAngle = -180;
        } else if (startMode == 2) {
            startAngle = -90;
        } else if (startMode == 3) {
            startAngle = 0;
        } else if (startMode == 4) {
            startAngle = 90;
        } else {
            return;
        }
    }

    /**
     * 将dp转换成px
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 4dp at density 2.75 gives
        // 11.0 + 0.5, cast to 11.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * 开始动画
     */
    public void startAnimation(int to, int duration) {
        // Each call replaces the animator with a new one that counts from 0 to "to" linearly over
        // duration milliseconds.
        animator = ValueAnimator.ofInt(0, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Several frames can yield the same integer; previousProgress limits the redraw
                // and the listener call to one per distinct value.
                if (previousProgress != value) {
                    previousProgress = value;
                    setCurrent(value);
                    if (animProgressListener != null) animProgressListener.onProgress(value);
                }
            }
        });
        animator.start();

    }

    public int getCurrent() {
        return progress;
    }


    public interface OnAnimProgressListener {
        void onProgress(int animProgress);
    }

    /**
     * 取消动画
     */
    public void cancelAnimation() {
        if (animator != null)
            animator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke, which is centered on the oval's edge,
        // inside the view bounds.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);

        //根据进度计算圆弧扫过的角度
        float sweepAngle = progress * 360 / 100;
        // sweepAngle comes from int arithmetic, so it truncates: progress 33 gives 11880 / 100 =
        // 118 degrees; progress is not clamped, so values over 100 sweep past a full turn.
        canvas.drawArc(rectF, startAngle, sweepAngle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure spec modes are ignored; the smaller of the two offered sizes becomes both sides.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(widthSize, heightSize);
        setMeasuredDimension(size, size);
    }

    public void setCurrent(int current) {
        progress = current;
        invalidate();//强制重绘
    }


    public void setOnAnimProgressListener(OnAnimProgressListener animProgressListener) {
        this.animProgressListener = animProgressListener;
    }
}
