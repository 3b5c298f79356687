/*
 * Runs the app's start-up under Robolectric from a plain main method and reports what a user would
 * see. main optionally starts a local HTTPS CloudServer, points the JVM at it through system
 * properties, then runs the single Screen test through JUnitCore. Screen.run goes in a fixed
 * order: restore stored values, build MainActivity, sign in, attach remote lights, let time pass,
 * play the start.do steps, print and picture the screen, stop the app and save the stored values.
 * The static field opened is shared between steps: a menu step sets it and later click, fling and
 * zoom steps act on it.
 */
package com.echo.noma_christmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.hub.ApiClient;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import standin.CloudServer;
import standin.LightStandIn;

/**
 * Starts the app under Robolectric: MyApp, then MainActivity, runs it for start.seconds, prints
 * what the main screen (and a dialog over it) shows and writes a PNG of it to start.png.
 * start.cloud=PORT first starts the cloud stand-in (its data in target/cloud.json, first copied
 * from stubs/standin/cloud.json) and points the app at it; start.prefs=FILE
 * keeps the app's stored values from one start to the next; start.email and start.password are
 * typed into the sign-in dialog and start.action (signin or register) taps its button; start.do
 * lists what a user does next (see act); start.remote=MAC;MAC runs light stand-ins reached only
 * over the in-process MQTT stand-in.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("start.cloud") != null) {
            // The trust store path is made absolute because it is handed on as a JVM-wide system
            // property rather than read relative to this class.
            String trust = new File("target/cloud-trust.p12").getAbsolutePath();
            // The data file is copied only when absent, so whatever the server wrote in an earlier
            // run is kept.
            if (!new File("target/cloud.json").exists()) {
                Files.copy(Paths.get("stubs/standin/cloud.json"), Paths.get("target/cloud.json"));
            }
            // The port comes from start.cloud. The URL below is built from cloud.port(), the value
            // the server reports, not from the property.
            CloudServer cloud = new CloudServer(Integer.getInteger("start.cloud"), "target/cloud.json", trust);
            System.setProperty("cloud_url", "https://localhost:" + cloud.port());
            System.setProperty("javax.net.ssl.trustStore", trust);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        // Every property above is set before JUnitCore starts the test, so the Robolectric run
        // sees them.
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when the test passed, so a calling script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes View.draw paint real pixels, which picture() needs to write a
     * meaningful PNG.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void run() throws Exception {
            // Without start.prefs nothing is read or written, and every run starts from empty
            // stored values.
            String prefsFile = System.getProperty("start.prefs");
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cookie", 0);
            // A missing file is skipped here but still written at the end, so the first run with a
            // new start.prefs creates it.
            if (prefsFile != null && new File(prefsFile).exists()) {
                Properties saved = new Properties();
                try (FileInputStream in = new FileInputStream(prefsFile)) {
                    saved.load(in);
                }
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : saved.stringPropertyNames()) {
                    String value = saved.getProperty(key);
                    // Each key carries a two-character type tag matching the one the save step
                    // writes. For example, i:lightcount=1 becomes putInt("lightcount", 1).
                    if (key.startsWith("i:")) {
                        editor.putInt(key.substring(2), Integer.parseInt(value));
                    } else if (key.startsWith("l:")) {
                        editor.putLong(key.substring(2), Long.parseLong(value));
                    } else if (key.startsWith("b:")) {
                        editor.putBoolean(key.substring(2), Boolean.parseBoolean(value));
                    } else {
                        // Any other tag, which the save step writes as s:, is stored as a string
                        // with its first two characters dropped.
                        editor.putString(key.substring(2), value);
                    }
                }
                // commit writes synchronously, so the ApiClient built next already sees the
                // restored values.
                editor.commit();
                // As at a real start, MyApp's client and token come from the stored values.
                MyApp.httpClient = new ApiClient(RuntimeEnvironment.getApplication());
                // An absent token is passed on as the empty string.
                MyApp.setToken(prefs.getString("token", ""));
            }
            // setup() drives the activity through create, start, resume and visible. The idle that
            // follows runs whatever those callbacks posted to the main looper.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Signing in happens only when the activity opened its sign-in dialog and an email was
            // given.
            if (activity.signInDialog != null && System.getProperty("start.email") != null) {
                // This relies on the first two children of the message's parent being the email
                // and password fields, in that order.
                ViewGroup form = (ViewGroup) activity.signInMessage.getParent();
                ((EditText) form.getChildAt(0)).setText(System.getProperty("start.email"));
                ((EditText) form.getChildAt(1)).setText(System.getProperty("start.password", ""));
                boolean register = "register".equals(System.getProperty("start.action"));
                System.out.println("== " + (register ? "Register" : "Sign in") + " as " + System.getProperty("start.email"));
                // Register taps the dialog's neutral button; any other start.action, or none, taps
                // the positive button.
                activity.signInDialog.getButton(register ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // An unset property splits into one empty string, which the isEmpty check skips, so no
            // light is created.
            for (String mac : System.getProperty("start.remote", "").split(";")) {
                if (!mac.isEmpty()) {
                    // Each MAC gets its own MQTT manager, with the client id light-MAC, connected
                    // through the AWSMobileClient instance. A LightStandIn subscribed under
                    // MyApp.publishPrefix then answers on it.
                    AWSIotMqttManager relay = new AWSIotMqttManager("light-" + mac, "");
                    relay.connect(AWSMobileClient.getInstance(), (status, error) -> System.out.println("light " + mac + " relay " + status));
                    new LightStandIn(mac, new ArrayList<String>()).subscribe(relay, MyApp.publishPrefix);
                }
            }
            // The default is 5 seconds when start.seconds is unset.
            run(Integer.getInteger("start.seconds", 5));
            // Steps are comma-separated and their fields colon-separated. For example,
            // power:0,wait:3 calls act with [power, 0] and then with [wait, 3]. After each step, 2
            // seconds pass and the rows are printed.
            for (String step : System.getProperty("start.do", "").split(",")) {
                if (!step.isEmpty()) {
                    act(activity, step.split(":"));
                    run(2);
                    rows(activity);
                }
            }
            System.out.println("== Main screen: " + activity.getTitle());
            rows(activity);
            print(activity.getWindow().getDecorView(), "");
            // Robolectric keeps the latest toast even after it has gone, so this reports the last
            // one shown during the whole run.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that was dismissed is still the latest one, so isShowing decides whether it
            // is printed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog:");
                print(dialog.getWindow().getDecorView(), "");
            }
            // Without start.png the picture goes to target/main-screen.png.
            picture(activity, System.getProperty("start.png", "target/main-screen.png"));
            // The stored values are saved only after MyApp.stop, so the file holds them as they
            // stand at the very end of the run.
            MyApp.stop();
            if (prefsFile != null) {
                Properties saved = new Properties();
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    Object value = entry.getValue();
                    // The tag follows the value's runtime type. Any type other than Integer, Long
                    // or Boolean, a Float for instance, is tagged s: and so comes back as a string
                    // on the next start.
                    String kind = value instanceof Integer ? "i:" : value instanceof Long ? "l:" : value instanceof Boolean ? "b:" : "s:";
                    saved.setProperty(kind + entry.getKey(), String.valueOf(value));
                }
                try (FileOutputStream out = new FileOutputStream(prefsFile)) {
                    saved.store(out, "stored values of the app");
                }
            }
        }

        /** The screen a menu entry opened, which the later steps act on. */
        public static Activity opened;

        /**
         * The bitmap takes the decor view's current size, so the activity must already be laid
         * out. Bitmap.createBitmap rejects a zero width or height.
         */
        public static void picture(Activity activity, String file) throws IOException {
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /**
         * Boolean.TRUE.equals treats a missing or null online or switch entry as offline or off
         * instead of throwing.
         */
        public static void rows(MainActivity activity) {
            for (HashMap<String, Object> item : activity.items) {
                System.out.println("row " + item.get("ItemText") + (Boolean.TRUE.equals(item.get("online")) ? " online" : " offline")
                        + (Boolean.TRUE.equals(item.get("switch")) ? " on " + item.get("dimmer") + "%" : " off") + " theme " + item.get("theme"));
            }
        }

        /**
         * Robolectric's main looper only moves when told to, while network and MQTT work runs on
         * real threads. Each round therefore advances looper time by 100 ms and also sleeps 100 ms
         * of wall time; 5 seconds gives about 50 rounds. The final idle runs anything still due.
         */
        public static void run(int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + 1000L * seconds;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * One step of start.do: power:ROW taps a row's power, bright:ROW:LEVEL drags its brightness,
         * timer:ROW:HH:MM:HH:MM sets its on and off times, theme:ROW:N chooses its theme N,
         * wait:SECONDS waits, calls:MAC;MAC sends each of the app's other commands to those lights,
         * menu:ID opens that options menu entry's screen; on that screen click:TEXT taps a button,
         * fling:left|right turns a page and zoom spreads two fingers; exit sends the ExitApp
         * broadcast.
         */
        public static void act(MainActivity activity, String[] step) throws Exception {
            System.out.println("== " + String.join(":", step));
            // wait:SECONDS reuses run, so the seconds pass in both looper time and wall time.
            if (step[0].equals("wait")) {
                run(Integer.parseInt(step[1]));
                return;
            }
            if (step[0].equals("calls")) {
                calls(new ArrayList<>(Arrays.asList(step[1].split(";"))));
                return;
            }
            if (step[0].equals("menu")) {
                // The menu click only records the Intent that MainActivity started. The screen is
                // then built by hand from that Intent's class name and extras. An entry that
                // starts no activity leaves intent null, and the step throws.
                shadowOf(activity).clickMenuItem(Integer.parseInt(step[1]));
                Intent intent = shadowOf(activity).getNextStartedActivity();
                opened = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                run(1);
                System.out.println("opened " + opened.getClass().getSimpleName() + " " + intent.getExtras());
                print(opened.getWindow().getDecorView(), "  ");
                // The picture is named after the menu id. For example, menu:5 writes
                // target/screen-menu-5.png.
                picture(opened, "target/screen-menu-" + step[1] + ".png");
                return;
            }
            if (step[0].equals("exit")) {
                activity.sendBroadcast(new Intent("ExitApp"));
                run(1);
                // The broadcast is delivered through the looper, so a second of running is needed
                // before isFinishing can show its effect.
                System.out.println("main screen finishing: " + activity.isFinishing());
                return;
            }
            // Before any menu step, opened is null and these words fall through to the row code
            // below, which parses step[1] as a row number.
            if (opened != null && (step[0].equals("click") || step[0].equals("fling") || step[0].equals("zoom"))) {
                // The line after the action reads pages, so all three steps expect the opened
                // screen to hold a view_flipper.
                ViewFlipper pages = opened.findViewById(R.id.view_flipper);
                if (step[0].equals("click")) {
                    clickText(opened.getWindow().getDecorView(), step[1]);
                } else if (step[0].equals("fling")) {
                    // The fling always starts at x 300 and ends 200 px to the left (x 100) or to
                    // the right (x 500), with zero velocity. onFling is called directly, so opened
                    // must implement OnGestureListener.
                    float to = step[1].equals("left") ? 100 : 500;
                    ((GestureDetector.OnGestureListener) opened).onFling(touch(MotionEvent.ACTION_DOWN, 300), touch(MotionEvent.ACTION_UP, to), 0, 0);
                } else {
                    // Value 0 of an image matrix is its x scale, so the printed pair shows whether
                    // the spread of 100 to 300 px zoomed the page.
                    View page = pages.getCurrentView();
                    float[] before = new float[9];
                    ((ImageView) page).getImageMatrix().getValues(before);
                    pinch(page, 100, 300);
                    float[] after = new float[9];
                    ((ImageView) page).getImageMatrix().getValues(after);
                    System.out.println("page scale " + before[0] + " -> " + after[0]);
                }
                // Idling first lets posted page changes or finishes land before the 1-based page
                // number is printed.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(opened.getClass().getSimpleName() + " page " + (pages.getDisplayedChild() + 1) + " of " + pages.getChildCount() + (opened.isFinishing() ? ", finishing" : ""));
                return;
            }
            // The row is a fresh view from the adapter with no recycled view. Its listeners fire
            // on performClick even though it is not attached to a window.
            View row = activity.adapter.getView(Integer.parseInt(step[1]), null, activity.listView);
            if (step[0].equals("power")) {
                row.findViewById(R.id.power_layout).performClick();
            } else if (step[0].equals("bright")) {
                SeekBar bar = row.findViewById(R.id.brightness_seekbar);
                // The brightness listener is called directly with fromUser true, as a drag would
                // report it, rather than through setProgress.
                shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, Integer.parseInt(step[2]), true);
            } else if (step[0].equals("timer")) {
                // For timer:0:18:30:23:00 the dialog's on time becomes 18:30 and its off time
                // 23:00. The idle lets the dialog show before its checkboxes and pickers are
                // touched.
                row.findViewById(R.id.timer_layout).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                activity.onCheck.setChecked(true);
                activity.onPicker.setHour(Integer.parseInt(step[2]));
                activity.onPicker.setMinute(Integer.parseInt(step[3]));
                activity.offCheck.setChecked(true);
                activity.offPicker.setHour(Integer.parseInt(step[4]));
                activity.offPicker.setMinute(Integer.parseInt(step[5]));
                activity.timerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else if (step[0].equals("theme")) {
                row.findViewById(R.id.theme_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Themes are numbered from 1 in the step but from 0 in the list, so theme:1:3
                // clicks item 2.
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Integer.parseInt(step[2]) - 1);
            }
        }

        /**
         * The search is depth-first in child order, and only visible Buttons with exactly that
         * text count. A match whose performClick returns false does not stop the search, so a
         * later button with the same text can still be tapped.
         */
        public static boolean clickText(View view, String text) {
            if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
                return view.performClick();
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public static MotionEvent touch(int action, float x) {
            // Each event has a single pointer at height 200, with down and event times of 0.
            return MotionEvent.obtain(0, 0, action, x, 200, 0);
        }

        /**
         * Two fingers down on the page, spread from one distance to another, and lifted.
         */
        public static void pinch(View page, float from, float to) {
            // A new PointerProperties has id 0, so only the second needs its id set.
            MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            ids[1].id = 1;
            // The first finger goes down where the starting spread puts it. For from 100 that is x
            // 150.
            page.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200 - from / 2));
            for (float spread : new float[]{from, to}) {
                MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
                at[0].x = 200 - spread / 2;
                at[1].x = 200 + spread / 2;
                at[0].y = at[1].y = 200;
                // The first pass adds the second finger: ACTION_POINTER_DOWN with pointer index 1
                // in the index bits. The second pass moves both fingers apart. For to 300 they end
                // at x 50 and x 350.
                int action = spread == from ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
                // After the pointer arrays, the arguments are meta state, button state, x and y
                // precision 1, device id, edge flags, source and flags.
                page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }

        /**
         * Each of these commands is sent once for the whole MAC list. Then each MAC is queried,
         * and finally each MAC gets the hub update and Wi-Fi settings, in two separate passes.
         */
        public static void calls(ArrayList<String> macs) {
            MyApp app = MyApp.getInstance();
            int[] c = new int[24];
            for (int i = 0; i < 24; i++) {
                // The 24 colours form a gradient: c[0] is rgb(0, 255, 128) and c[23] is rgb(230,
                // 25, 128).
                c[i] = Color.rgb(10 * i, 255 - 10 * i, 128);
            }
            app.setSpeed((byte) 5, (byte) 0, macs);
            app.setLightShow((byte) 2, (byte) 0, macs);
            app.sendPowerFrame((byte) 1, (byte) 0, (byte) 30, (byte) 1, macs);
            app.sendModeFrame((byte) 0, (byte) 30, (byte) 80, (byte) 3, macs);
            app.sendColorFrame(3, macs, (byte) 1, (byte) 2, (byte) 3, (byte) 4, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23]);
            app.sendSceneColors((byte) 0, macs, c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23]);
            app.setScene(3, macs);
            app.deleteScene(3, macs);
            MyApp.setPowerAll((byte) 1, (byte) 38, macs);
            for (String mac : macs) {
                app.requestDeviceInfo(mac);
                MyApp.syncTime(mac);
                MyApp.readLightStatus(mac);
            }
            for (String mac : macs) {
                MyApp.sendHubUpdate(mac, "2.1.0");
                MyApp.sendWifiConfig("HomeNet", "pass1234", mac);
            }
        }

        public static void print(View view, String indent) {
            // An invisible or gone view hides its whole subtree, so nothing under it is printed.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Buttons and EditTexts are TextViews too, so their text is printed as well. Line
            // breaks become spaces so each text stays on one output line.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " "));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children of a ListView are indented two more spaces, so list rows stand out
                    // from the rest of the screen.
                    print(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.widget.ListView ? "  " : ""));
                }
            }
        }
    }
}
