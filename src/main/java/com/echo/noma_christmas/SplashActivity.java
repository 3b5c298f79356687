/*
 * Builds a swipeable, multi-page guide whose pages depend on the integer "type" extra, using a
 * ViewFlipper as the page container. onCreate loads one group of step drawables for the chosen
 * type, then adds one inflated page to the flipper for each drawable that loaded, counting them in
 * stepCount. Page changes come from the Next button or a horizontal fling. Both move currentStep,
 * play a slide animation, show the matching flipper child and refresh the position dots. Moving
 * forward from the last page, or flinging back from the first, closes the activity.
 */
package com.echo.noma_christmas;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.echo.noma_christmas.view.UserGuideImageView;

/**
 * Registers itself as the gesture listener, so the GestureDetector built in onCreate calls back
 * into this activity's onFling and the other listener methods.
 */
public class SplashActivity extends Activity implements GestureDetector.OnGestureListener {
	
    /**
     * Page views inflated in onCreate. Each one is added to the flipper only when its matching
     * drawable loaded, so most of them stay detached for any one guide type.
     */
    public View skipStepView1, skipStepView2, skipStepView3, skipStepView4, skipStepView5, skipStepView6, skipStepView7;
    public View startStepView1, startStepView2, startStepView3, startStepView4;
    public View stepView, nextStepView, permissionStepView;
    public ViewFlipper viewFlipper;
    public GestureDetector gestureDetector;
    /**
     * Minimum horizontal travel, in pixels of the MotionEvent x coordinates, before a fling counts
     * as a page change.
     */
    public int swipeThreshold = 50;
    /**
     * Index of the displayed flipper child. Because pages are added in order starting at index 0,
     * this equals the page number.
     */
    public int currentStep = 0;
    /**
     * Number of pages actually added in onCreate. The valid range of currentStep is 0 to
     * stepCount-1. It stays 0 when the type matches no case or no drawable loaded.
     */
    public int stepCount = 0;

    public ImageView dotImage1, dotImage2, dotImage3, dotImage4, dotImage5;
    public UserGuideImageView guideImage1, guideImage2, guideImage3, guideImage4, guideImage5, guideImage6, guideImage7;
    public UserGuideImageView guideImage8, guideImage9, guideImage10, guideImage11, guideImage12, guideImage13;
    public Drawable stepDrawable1, stepDrawable2, stepDrawable3, stepDrawable4, stepDrawable5, stepDrawable6, stepDrawable7;
    public Drawable stepDrawable8, stepDrawable9, stepDrawable10, stepDrawable11, stepDrawable12, stepDrawable13, stepDrawable14;

    /**
     * Guide variant from the launching intent, 1 to 4. Any other value loads no drawables and
     * builds no pages.
     */
    public int guideType;

    /**
     * Closes the guide at once, whatever page is showing.
     */
    public void OnCloseClicked(View v){

        SplashActivity.this.finish();

    }
    public void OnDoneClicked(View v){
        // Child index 6 exists only when seven pages were added, which only type 2 does. For the
        // other types this click does nothing.
        if(viewFlipper.getDisplayedChild() == 6) {
            finish();
        }
    }
    public void OnNextClicked(View v){
        // Advances while a later page exists. For example, with type 4, stepCount is 3, so steps 0
        // and 1 advance and step 2 finishes. With no pages, 0 < -1 is false, so the activity
        // finishes.
        if(currentStep < stepCount-1){
            currentStep++;
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
            viewFlipper.setDisplayedChild(currentStep);
            updateDots();
        } else
            finish();
    }

    public void OnPermissionClicked(View v){
        // On API levels below 28 the click does nothing at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks for fine and coarse location plus Wi-Fi state together, with request code
                // 133. Only the fine location grant is checked to decide whether to ask.
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE}, 133);
                return;
            } else
                Toast.makeText(this, "Permisson Allowed", Toast.LENGTH_LONG).show();
        }


    }
    
    /**
     * Highlights the dot whose position equals currentStep and clears the other four. Each case
     * sets all five dots, so no earlier highlight is left behind.
     */
    public final void updateDots() {
    	switch(currentStep) {
    	case 0:
            dotImage1.setImageResource(R.drawable.dot_checked);
            dotImage2.setImageResource(R.drawable.dot_uncheck);
            dotImage3.setImageResource(R.drawable.dot_uncheck);
            dotImage4.setImageResource(R.drawable.dot_uncheck);
            dotImage5.setImageResource(R.drawable.dot_uncheck);
    		return;
    	case 1:
            dotImage2.setImageResource(R.drawable.dot_checked);
            dotImage1.setImageResource(R.drawable.dot_uncheck);
            dotImage3.setImageResource(R.drawable.dot_uncheck);
            dotImage4.setImageResource(R.drawable.dot_uncheck);
            dotImage5.setImageResource(R.drawable.dot_uncheck);    		
    		return;
    	case 2:
            dotImage3.setImageResource(R.drawable.dot_checked);
            dotImage1.setImageResource(R.drawable.dot_uncheck);
            dotImage2.setImageResource(R.drawable.dot_uncheck);
            dotImage4.setImageResource(R.drawable.dot_uncheck);
            dotImage5.setImageResource(R.drawable.dot_uncheck);    		
    		return;
    	case 3:
            dotImage4.setImageResource(R.drawable.dot_checked);
            dotImage1.setImageResource(R.drawable.dot_uncheck);
            dotImage2.setImageResource(R.drawable.dot_uncheck);
            dotImage3.setImageResource(R.drawable.dot_uncheck);
            dotImage5.setImageResource(R.drawable.dot_uncheck);    		
    		return;    	
    	case 4:
            dotImage5.setImageResource(R.drawable.dot_checked);
            dotImage1.setImageResource(R.drawable.dot_uncheck);
            dotImage2.setImageResource(R.drawable.dot_uncheck);
            dotImage3.setImageResource(R.drawable.dot_uncheck);
            dotImage4.setImageResource(R.drawable.dot_uncheck);    		
    		return;    	
    	// Steps beyond the fifth leave the dots unchanged. Type 2, the only type with more than
    	// five pages, hides all dots in onCreate.
    	default:
    		return;
    	}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial);

        // Defaults to the two-page type 1 guide when the launching intent carries no "type" extra.
        guideType = getIntent().getIntExtra("type", 1);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        dotImage1 = (ImageView) findViewById(R.id.dot1);
        dotImage2 = (ImageView) findViewById(R.id.dot2);
        dotImage3 = (ImageView) findViewById(R.id.dot3);
        dotImage4 = (ImageView) findViewById(R.id.dot4);
        dotImage5 = (ImageView) findViewById(R.id.dot5);

        // This constructor takes only the listener. The activity passes itself, and onTouchEvent
        // feeds it every touch the activity receives.
        gestureDetector = new GestureDetector(this);

        // Each page is a separate inflation, even when the layout repeats, because a view can have
        // only one parent in the flipper.
        nextStepView = View.inflate(this, R.layout.step_next, null);
        permissionStepView = View.inflate(this, R.layout.step_permission, null);
        skipStepView1 = View.inflate(this, R.layout.step_skip, null);
        skipStepView2 = View.inflate(this, R.layout.step_skip, null);
        skipStepView3 = View.inflate(this, R.layout.step_skip, null);
        skipStepView4 = View.inflate(this, R.layout.step_skip, null);
        skipStepView5 = View.inflate(this, R.layout.step_skip, null);
        skipStepView6 = View.inflate(this, R.layout.step_skip, null);
        stepView = View.inflate(this, R.layout.step, null);
        skipStepView7 = View.inflate(this, R.layout.step_skip, null);

        startStepView1 = View.inflate(this, R.layout.step_start, null);
        startStepView2 = View.inflate(this, R.layout.step_start, null);
        startStepView3 = View.inflate(this, R.layout.step_start, null);
        startStepView4 = View.inflate(this, R.layout.step_start, null);

        try {
            switch (guideType) {
                // Type 1 gives two pages with two visible dots. step2 is never shown as an image;
                // loading it only decides that the permission page is added.
                case 1:
                    stepDrawable1 = getResources().getDrawable(R.drawable.step1);
                    stepDrawable2 = getResources().getDrawable(R.drawable.step2);
                    dotImage1.setVisibility(View.VISIBLE);
                    dotImage2.setVisibility(View.VISIBLE);
                    dotImage3.setVisibility(View.GONE);
                    dotImage4.setVisibility(View.GONE);
                    dotImage5.setVisibility(View.GONE);
                    break;
                // Type 2 gives seven pages: six skip pages and the final plain step page. All dots
                // are hidden because there are more pages than dots.
                case 2:
                    stepDrawable3 = getResources().getDrawable(R.drawable.step3);
                    stepDrawable4 = getResources().getDrawable(R.drawable.step4);
                    stepDrawable5 = getResources().getDrawable(R.drawable.step5);
                    stepDrawable6 = getResources().getDrawable(R.drawable.step6);
                    stepDrawable7 = getResources().getDrawable(R.drawable.step7);
                    stepDrawable8 = getResources().getDrawable(R.drawable.step8);
                    stepDrawable9 = getResources().getDrawable(R.drawable.step9);
                    dotImage1.setVisibility(View.GONE);
                    dotImage2.setVisibility(View.GONE);
                    dotImage3.setVisibility(View.GONE);
                    dotImage4.setVisibility(View.GONE);
                    dotImage5.setVisibility(View.GONE);
                    break;
                // Type 3 gives two pages, one skip page and one start page, with no dots shown.
                case 3:
                    stepDrawable10 = getResources().getDrawable(R.drawable.step10);
                    stepDrawable11 = getResources().getDrawable(R.drawable.step11);
                    dotImage1.setVisibility(View.GONE);
                    dotImage2.setVisibility(View.GONE);
                    dotImage3.setVisibility(View.GONE);
                    dotImage4.setVisibility(View.GONE);
                    dotImage5.setVisibility(View.GONE);
                    break;
                // Type 4 gives three start pages, with three visible dots to match.
                case 4:
                    stepDrawable12 = getResources().getDrawable(R.drawable.step12);
                    stepDrawable13 = getResources().getDrawable(R.drawable.step13);
                    stepDrawable14 = getResources().getDrawable(R.drawable.step14);
                    dotImage1.setVisibility(View.VISIBLE);
                    dotImage2.setVisibility(View.VISIBLE);
                    dotImage3.setVisibility(View.VISIBLE);
                    dotImage4.setVisibility(View.GONE);
                    dotImage5.setVisibility(View.GONE);
                    break;
            }
        } catch (OutOfMemoryError e) {
            // The guide still opens after an out-of-memory error. Drawables loaded before the
            // failure keep their pages, and later ones stay null, so their pages are skipped
            // below.
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
        }

        // The blocks below run in a fixed order, which sets each page's child index. currentStep
        // and the Done check at index 6 rely on this order.
        if (stepDrawable1 != null) {
            guideImage1 = (UserGuideImageView) nextStepView.findViewById(R.id.imgView);
            guideImage1.setBackgroundDrawable(stepDrawable1);
            stepCount++;
            viewFlipper.addView(nextStepView);
        }

        // The permission page takes no drawable from this code. It is added simply because step2
        // loaded.
        if (stepDrawable2 != null) {
            stepCount++;
            viewFlipper.addView(permissionStepView);
        }

        if (stepDrawable3 != null) {
            guideImage2 = (UserGuideImageView) skipStepView1.findViewById(R.id.imgView);
            guideImage2.setBackgroundDrawable(stepDrawable3);
            stepCount++;
            viewFlipper.addView(skipStepView1);
        }

        if (stepDrawable4 != null) {
            guideImage3 = (UserGuideImageView) skipStepView2.findViewById(R.id.imgView);
            guideImage3.setBackgroundDrawable(stepDrawable4);
            stepCount++;
            viewFlipper.addView(skipStepView2);
        }

        if (stepDrawable5 != null) {
            guideImage4 = (UserGuideImageView) skipStepView3.findViewById(R.id.imgView);
            guideImage4.setBackgroundDrawable(stepDrawable5);
            stepCount++;
            viewFlipper.addView(skipStepView3);
        }
        if (stepDrawable6 != null) {
            guideImage5 = (UserGuideImageView) skipStepView4.findViewById(R.id.imgView);
            guideImage5.setBackgroundDrawable(stepDrawable6);
            stepCount++;
            viewFlipper.addView(skipStepView4);
        }

        if (stepDrawable7 != null) {
            guideImage6 = (UserGuideImageView) skipStepView5.findViewById(R.id.imgView);
            guideImage6.setBackgroundDrawable(stepDrawable7);
            stepCount++;
            viewFlipper.addView(skipStepView5);
        }

        if (stepDrawable8 != null) {
            guideImage7 = (UserGuideImageView) skipStepView6.findViewById(R.id.imgView);
            guideImage7.setBackgroundDrawable(stepDrawable8);
            stepCount++;
            viewFlipper.addView(skipStepView6);
        }

        // The plain step layout is added last for type 2 and lands at child index 6, the page
        // OnDoneClicked tests for.
        if (stepDrawable9 != null) {
            guideImage8 = (UserGuideImageView) stepView.findViewById(R.id.imgView);
            guideImage8.setBackgroundDrawable(stepDrawable9);
            stepCount++;
            viewFlipper.addView(stepView);
        }

        // From here the pages belong to type 3 (step10, step11) and type 4 (step12 to step14).
        if (stepDrawable10 != null) {
            guideImage9 = (UserGuideImageView) skipStepView7.findViewById(R.id.imgView);
            guideImage9.setBackgroundDrawable(stepDrawable10);
            stepCount++;
            viewFlipper.addView(skipStepView7);
        }

        if (stepDrawable11 != null) {
            guideImage10 = (UserGuideImageView) startStepView1.findViewById(R.id.imgView);
            guideImage10.setBackgroundDrawable(stepDrawable11);
            stepCount++;
            viewFlipper.addView(startStepView1);
        }

        if (stepDrawable12 != null) {
            guideImage11 = (UserGuideImageView) startStepView2.findViewById(R.id.imgView);
            guideImage11.setBackgroundDrawable(stepDrawable12);
            stepCount++;
            viewFlipper.addView(startStepView2);
        }

        if (stepDrawable13 != null) {
            guideImage12 = (UserGuideImageView) startStepView3.findViewById(R.id.imgView);
            guideImage12.setBackgroundDrawable(stepDrawable13);
            stepCount++;
            viewFlipper.addView(startStepView3);
        }

        if (stepDrawable14 != null) {
            guideImage13 = (UserGuideImageView) startStepView4.findViewById(R.id.imgView);
            guideImage13.setBackgroundDrawable(stepDrawable14);
            stepCount++;
            viewFlipper.addView(startStepView4);
        }


        // Marks the first dot as current, because currentStep is still 0 and the flipper starts on
        // its first child.
        updateDots();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    
    /**
     * Returning false reports that the press is not handled here. Fling detection is left to
     * onFling.
     */
    public boolean onDown(MotionEvent e1) {
    	
    	return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // Guards against a missing start or end event before any coordinates are read.
        if(e1 != null && e2 != null) {
            // Vertical movement is ignored, so only the horizontal distance is compared with the
            // threshold. For example, a start at x=300 and an end at x=220 gives 80, which passes
            // the threshold of 50.
            if (Math.abs(e1.getX() - e2.getX()) > swipeThreshold) {
                // A negative start-minus-end value means the finger moved right, which goes back a
                // page. Flinging back from the first page closes the guide.
                if (e1.getX() - e2.getX() < 0) {
                    if (currentStep > 0) {
                        currentStep--;
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_out));
                        viewFlipper.setDisplayedChild(currentStep);
                        updateDots();
                    } else
                        finish();
                } else{
                    // A leftward fling goes forward, as the Next button does, and closes the guide
                    // on the last page. In the x=300 to x=220 example the difference is +80, so
                    // the guide moves forward.
                    if(currentStep < stepCount-1) {
                        currentStep++;
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_out));
                        viewFlipper.setDisplayedChild(currentStep);
                        updateDots();
                    } else
                        finish();
                }
                // The fling is reported as consumed whenever it passed the threshold, including
                // when it finished the activity.
                return true;
            }
        }

        // Short or incomplete flings are reported as not handled, and the page stays the same.
        return false;
    }

    public void onLongPress(MotionEvent e) {

    }

    /**
     * Scrolls are never consumed, so dragging does not move pages. Only a completed fling does.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All activity touches go through the detector, and its result becomes this method's
        // return value. This is how flings reach onFling.
        return gestureDetector.onTouchEvent(event);
    }

}
