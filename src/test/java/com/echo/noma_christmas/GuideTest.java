/*
 * Checks the help, walkthrough, guide and video screens reached from MainActivity's menu, and
 * MainActivity's response to the exit broadcast. open starts a screen with one int extra, and
 * fling hands a built swipe to a screen's gesture listener. fling then runs the main looper so
 * that any page change lands before the asserts. Touch events and pinches come from
 * Start.Screen.touch and Start.Screen.pinch.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GuideTest extends AppTest {

    /**
     * Builds the Intent with the application context and the given extra, then setup() drives the
     * activity through to resumed and visible.
     */
    static <T extends android.app.Activity> T open(Class<T> screen, String extra, int value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The down and up events differ only in x, and both velocities are 0, so the result depends on
     * the horizontal distance alone. The return value is whether the screen consumed the fling.
     */
    static boolean fling(android.view.GestureDetector.OnGestureListener screen, float fromX, float toX) {
        boolean used = screen.onFling(Start.Screen.touch(MotionEvent.ACTION_DOWN, fromX), Start.Screen.touch(MotionEvent.ACTION_UP, toX), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    @Test
    public void eachMenuEntryOpensItsScreenWithTheExtraItReads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row i gives the screen class, extra name and value expected for menu id ids[i]. A null
        // extra name means no extra is checked.
        Object[][] expected = {{HelpActivity.class, "index", 1}, {HelpActivity.class, "index", 5}, {UserGuideActivity.class, "type", 1},
                {UserGuideActivity.class, "type", 2}, {SplashActivity.class, "type", 1}, {SplashActivity.class, "type", 4}, {VideoTutorialsActivity.class, null, 0}};
        int[] ids = {1, 5, 6, 7, 8, 11, 12};
        for (int i = 0; i < ids.length; i++) {
            // getNextStartedActivity hands back started intents in order, so each click's intent
            // is read right after that click.
            assertTrue(shadowOf(main).clickMenuItem(ids[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), intent.getComponent().getClassName());
            if (expected[i][1] != null) {
                assertEquals(expected[i][2], intent.getIntExtra((String) expected[i][1], -1));
            }
        }
    }

    @Test
    public void helpPageShowsItsTitleAndLoadsItsPage() throws Exception {
        // Index 4 maps to the google_setup title and page. Opening the asset proves that the
        // loaded file exists in the assets.
        HelpActivity help = open(HelpActivity.class, "index", 4);

        assertEquals(help.getString(R.string.google_setup), ((TextView) help.findViewById(R.id.titleBtn)).getText().toString());
        assertEquals("file:///android_asset/google_setup.htm", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        help.getAssets().open("google_setup.htm").close();
    }

    @Test
    @Config(qualifiers = "fr")
    public void helpPageUnderAFrenchLocaleLoadsTheFrenchPage() throws Exception {
        HelpActivity help = open(HelpActivity.class, "index", 1);

        assertEquals("file:///android_asset/gen_setup_fr.htm", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        help.getAssets().open("gen_setup_fr.htm").close();
    }

    @Test
    public void videoPlaysTheTutorialClipAndClosesWhenItEnds() {
        VideoTutorialsActivity video = Robolectric.buildActivity(VideoTutorialsActivity.class).setup().get();
        VideoView view = video.findViewById(R.id.vv);

        // The video URI ends with the raw resource id of the tutorial clip. Firing the completion
        // listener by hand, as if the clip had ended, finishes the activity.
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + R.raw.tutorial));
        assertTrue(view.isPlaying());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void walkthroughNextMovesOnAndDoneClosesOnlyOnItsLastPage() {
        SplashActivity walk = open(SplashActivity.class, "type", 2);
        // Type 2 has seven pages. Done on the first page does nothing, six Nexts reach the last
        // page (index 6), and Done there finishes.
        assertEquals(7, walk.viewFlipper.getChildCount());
        walk.OnDoneClicked(null);
        assertFalse(walk.isFinishing());
        for (int i = 0; i < 6; i++) {
            walk.OnNextClicked(null);
        }
        assertEquals(6, walk.viewFlipper.getDisplayedChild());
        walk.OnDoneClicked(null);
        assertTrue(walk.isFinishing());

        // Type 1 has two pages, so the third dot is hidden. Next moves the checked dot to the
        // second page, and Next on the last page finishes.
        SplashActivity types = open(SplashActivity.class, "type", 1);
        assertEquals(View.GONE, types.dotImage3.getVisibility());
        types.OnNextClicked(null);
        assertEquals(R.drawable.dot_checked, shadowOf(types.dotImage2.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_uncheck, shadowOf(types.dotImage1.getDrawable()).getCreatedFromResId());
        types.OnNextClicked(null);
        assertTrue(types.isFinishing());

        // Type 3 has two pages, and Close finishes at once.
        SplashActivity closed = open(SplashActivity.class, "type", 3);
        assertEquals(2, closed.viewFlipper.getChildCount());
        closed.OnCloseClicked(null);
        assertTrue(closed.isFinishing());
    }

    @Test
    public void walkthroughFlingsTurnPagesAndABackFlingOnTheFirstCloses() {
        SplashActivity walk = open(SplashActivity.class, "type", 4);
        // Type 4 has three steps. A 20-pixel swipe is not taken as a fling, while a 100-pixel one
        // is. Swipes to the right go back a page, and one on the first page closes the
        // walkthrough.
        assertEquals(3, walk.stepCount);
        assertFalse(fling(walk, 300, 280));
        assertTrue(fling(walk, 300, 200));
        assertEquals(1, walk.viewFlipper.getDisplayedChild());
        assertEquals(R.drawable.dot_checked, shadowOf(walk.dotImage2.getDrawable()).getCreatedFromResId());
        fling(walk, 200, 300);
        assertEquals(0, walk.viewFlipper.getDisplayedChild());
        assertFalse(walk.isFinishing());
        fling(walk, 200, 300);
        assertTrue(walk.isFinishing());
    }

    @Test
    public void walkthroughPermissionButtonAsksForLocation() {
        SplashActivity walk = open(SplashActivity.class, "type", 1);
        walk.OnPermissionClicked(null);

        // 133 is the request code the walkthrough uses when it asks for fine location.
        assertEquals(133, shadowOf(walk).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(walk).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void guideTurnsPagesByFlingAndTwoFingersZoomWhichHoldsThePage() {
        UserGuideActivity guide = open(UserGuideActivity.class, "type", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ViewFlipper pages = guide.findViewById(R.id.view_flipper);
        assertEquals(5, pages.getChildCount());
        assertEquals(guide.getString(R.string.user_guide), ((TextView) guide.findViewById(R.id.titleBtn)).getText().toString());
        assertTrue(fling(guide, 400, 200));
        assertEquals(1, pages.getDisplayedChild());

        ImageView page = (ImageView) pages.getCurrentView();
        float[] before = new float[9];
        new Matrix(page.getImageMatrix()).getValues(before);
        // The asserted scales follow the ratio of the two pinch arguments: 200/100 doubles the x
        // scale. After the finger lift, 190/200 = 0.95 is applied on top of 2, giving 1.9 times
        // the starting scale.
        Start.Screen.pinch(page, 100, 200);
        float[] after = new float[9];
        page.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 2, after[Matrix.MSCALE_X], 0.01f);
        // While the pinch is held, with no ACTION_UP yet, a fling is not taken and the page stays
        // at index 1.
        assertFalse(fling(guide, 400, 200));
        assertEquals(1, pages.getDisplayedChild());
        page.dispatchTouchEvent(Start.Screen.touch(MotionEvent.ACTION_UP, 200));
        Start.Screen.pinch(page, 200, 190);
        page.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MSCALE_X] * 1.9f, after[Matrix.MSCALE_X], 0.01f);

        // Type 2 shows the twelve-page app tutorial under its own title.
        UserGuideActivity tutorial = open(UserGuideActivity.class, "type", 2);
        assertEquals(12, ((ViewFlipper) tutorial.findViewById(R.id.view_flipper)).getChildCount());
        assertEquals(tutorial.getString(R.string.app_tutorial), ((TextView) tutorial.findViewById(R.id.titleBtn)).getText().toString());
    }

    @Test
    public void exitBroadcastClosesTheLightList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ExitApp broadcast finishes the list screen. A second activity, once destroyed, must
        // no longer have its exitReceiver registered with the application.
        main.sendBroadcast(new Intent("ExitApp"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.isFinishing());
        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.broadcastReceiver == closed.exitReceiver));
    }
}
