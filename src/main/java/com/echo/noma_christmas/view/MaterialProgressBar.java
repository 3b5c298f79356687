/*
 * Turns a ProgressBar into an endlessly looping two-layer bar. The constructor reads the colors
 * and cycle length from styled attributes, recolors the platform horizontal progress drawable,
 * sets max to 1000 and starts an AnimatorSet. The set drives progress and secondaryProgress from 0
 * to 1000 in parallel and restarts them forever; the decelerating secondary layer leads the
 * accelerating primary one. The animation is cancelled on detach and built anew when the view is
 * attached again.
 */
package com.echo.noma_christmas.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import app.control.Styleable;

public class MaterialProgressBar extends ProgressBar {
    /**
     * Cycle length in milliseconds; an attribute value of 0 keeps setIndeterminate from ever
     * starting the animation.
     */
    public final int duration;
    public Animator animator = null;

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int primaryColor;
        int secondaryColor;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.MaterialProgressBar,
                defStyleAttr, 0);

        try {
            // Attribute indices follow Styleable.MaterialProgressBar: 0 is the primary color, 1
            // the duration and 2 the secondary color. Missing colors fall back to 0.
            primaryColor = a.getColor(0, 0);
            secondaryColor = a.getColor(2, 0);
            duration = a.getInteger(1,
                    context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        } finally {
            a.recycle();
        }

        setProgressDrawable(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
        applyColors(primaryColor, secondaryColor);
        setMax(1000);
        // The override ignores its argument, so only the superclass call actually puts the bar in
        // determinate mode, where progress values are drawn through the layer drawable.
        super.setIndeterminate(false); //must call the superclass version here
        setIndeterminate(true);
    }

    public final void applyColors(int primaryColor, int secondaryColor) {
        LayerDrawable d = (LayerDrawable) getProgressDrawable();
        if (d != null) {
            // mutate keeps these layer changes from reaching other drawables loaded from the same
            // resource.
            d.mutate();
            // The background and progress layers share the primary color; only the secondary layer
            // takes the other color.
            d.setDrawableByLayerId(android.R.id.background, createColoredShape(primaryColor));
            d.setDrawableByLayerId(android.R.id.progress, createClipLayer(primaryColor));
            d.setDrawableByLayerId(android.R.id.secondaryProgress, createClipLayer(secondaryColor));
        }
    }

    public final Drawable createClipLayer(int primaryColor) {
        ShapeDrawable shape = createColoredShape(primaryColor);
        // Clipped horizontally from the start edge, so the visible width follows the level that
        // ProgressBar derives from progress relative to max.
        return new ClipDrawable(shape, Gravity.START, ClipDrawable.HORIZONTAL);
    }

    public final ShapeDrawable createColoredShape(int color) {
        ShapeDrawable shape = new ShapeDrawable();
        setShapeColor(shape, color);
        return shape;
    }

    public final void setShapeColor(ShapeDrawable shape, int color) {
        shape.getPaint().setColor(color);
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // Once started, the animator is reused, so repeated calls do nothing. ProgressBar's
        // constructor calls this before duration is read; the constructor here starts it later.
        if (isAnimating() || duration == 0) return;
        //don't bother actually using the param
        animator = createAnimatorSet();
        animator.setTarget(this);
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setIndeterminate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopped while off screen; attaching again starts a new one.
        if (animator != null) {
            animator.cancel();
        }
    }

    public final boolean isAnimating(){
        // isStarted stays true while the infinite animation runs and turns false after cancel,
        // which lets the next setIndeterminate build a fresh set.
        return animator != null && animator.isStarted();
    }

    public final Animator createAnimatorSet() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                createProgressAnimator("secondaryProgress", new DecelerateInterpolator()),
                createProgressAnimator("progress", new AccelerateInterpolator())
        );
        set.setDuration(duration);
        return set;
    }

    public final ObjectAnimator createProgressAnimator(String attribute, Interpolator interpolator) {
        // The range 0 to 1000 matches setMax(1000), so each cycle sweeps the full bar.
        ObjectAnimator anim = ObjectAnimator.ofInt(this, attribute, 0, 1000);
        anim.setInterpolator(interpolator);
        anim.setDuration(duration);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        return anim;
    }
}
