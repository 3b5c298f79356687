package com.echo.noma_christmas;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.hub.ApiClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import standin.CloudServer;

/**
 * Starts the app under Robolectric: MyApp, then MainActivity, runs it for start.seconds, prints
 * what the main screen (and a dialog over it) shows and writes a PNG of it to start.png.
 * start.cloud=PORT first starts the cloud stand-in (its data in target/cloud.json, first copied
 * from stubs/standin/cloud.json) and points the app at it; start.prefs=FILE
 * keeps the app's stored values from one start to the next; start.email and start.password are
 * typed into the sign-in dialog and start.action (signin or register) taps its button.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        if (System.getProperty("start.cloud") != null) {
            String trust = new File("target/cloud-trust.p12").getAbsolutePath();
            if (!new File("target/cloud.json").exists()) {
                Files.copy(Paths.get("stubs/standin/cloud.json"), Paths.get("target/cloud.json"));
            }
            CloudServer cloud = new CloudServer(Integer.getInteger("start.cloud"), "target/cloud.json", trust);
            System.setProperty("cloud_url", "https://localhost:" + cloud.port());
            System.setProperty("javax.net.ssl.trustStore", trust);
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void run() throws Exception {
            String prefsFile = System.getProperty("start.prefs");
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cookie", 0);
            if (prefsFile != null && new File(prefsFile).exists()) {
                Properties saved = new Properties();
                try (FileInputStream in = new FileInputStream(prefsFile)) {
                    saved.load(in);
                }
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : saved.stringPropertyNames()) {
                    String value = saved.getProperty(key);
                    if (key.startsWith("i:")) {
                        editor.putInt(key.substring(2), Integer.parseInt(value));
                    } else if (key.startsWith("l:")) {
                        editor.putLong(key.substring(2), Long.parseLong(value));
                    } else if (key.startsWith("b:")) {
                        editor.putBoolean(key.substring(2), Boolean.parseBoolean(value));
                    } else {
                        editor.putString(key.substring(2), value);
                    }
                }
                editor.commit();
                // As at a real start, MyApp's client and token come from the stored values.
                MyApp.httpClient = new ApiClient(RuntimeEnvironment.getApplication());
                MyApp.setToken(prefs.getString("token", ""));
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.signInDialog != null && System.getProperty("start.email") != null) {
                ViewGroup form = (ViewGroup) activity.signInMessage.getParent();
                ((EditText) form.getChildAt(0)).setText(System.getProperty("start.email"));
                ((EditText) form.getChildAt(1)).setText(System.getProperty("start.password", ""));
                boolean register = "register".equals(System.getProperty("start.action"));
                System.out.println("== " + (register ? "Register" : "Sign in") + " as " + System.getProperty("start.email"));
                activity.signInDialog.getButton(register ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE).performClick();
            }
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== Main screen: " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog:");
                print(dialog.getWindow().getDecorView(), "");
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/main-screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MyApp.stop();
            if (prefsFile != null) {
                Properties saved = new Properties();
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    Object value = entry.getValue();
                    String kind = value instanceof Integer ? "i:" : value instanceof Long ? "l:" : value instanceof Boolean ? "b:" : "s:";
                    saved.setProperty(kind + entry.getKey(), String.valueOf(value));
                }
                try (FileOutputStream out = new FileOutputStream(prefsFile)) {
                    saved.store(out, "stored values of the app");
                }
            }
        }

        public static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " "));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent + (view instanceof android.widget.ListView ? "  " : ""));
                }
            }
        }
    }
}
