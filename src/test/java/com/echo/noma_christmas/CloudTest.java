/*
 * Drives MainActivity's sign-in, registration and token paths against a CloudServer that is
 * started once per class and reached over HTTPS. startCloud points the app at the server through
 * the cloud_url system property. It also sets the JVM trust store to the same path it hands to
 * CloudServer, so the HTTPS client accepts the server. Each test seeds the "cookie" preferences,
 * launches the activity, works the sign-in dialog through submit and waits with waitFor until the
 * list or a message settles. Comparing cloud.tokens.length() before and after a test shows whether
 * a sign-in reached the server.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import app.control.core.util.Codec;
import app.hub.ApiCallback;
import app.hub.ApiClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTest {
    static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        // The server gets a copy, so whatever it does with its data file leaves the seed file as
        // it was.
        Path data = Files.createTempFile("cloud", ".json");
        Files.copy(Paths.get("stubs/standin/cloud.json"), data, StandardCopyOption.REPLACE_EXISTING);
        String trust = Files.createTempFile("trust", ".p12").toString();
        // Port 0 is passed in, and cloud.port() then gives the URL the port actually in use.
        cloud = new CloudServer(0, data.toString(), trust);
        System.setProperty("cloud_url", "https://localhost:" + cloud.port());
        System.setProperty("javax.net.ssl.trustStore", trust);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
        System.clearProperty("cloud_url");
    }

    /**
     * The app keeps credentials, token, pin and fetched data in the private "cookie" preferences,
     * and the tests seed and read that file directly.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cookie", Context.MODE_PRIVATE);
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Depends on the dialog layout: the email and password fields are the first two children of
     * the view that holds signInMessage. In these tests BUTTON_POSITIVE signs in and
     * BUTTON_NEUTRAL registers.
     */
    static void submit(MainActivity activity, String email, String password, int button) {
        ViewGroup form = (ViewGroup) activity.signInMessage.getParent();
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(password);
        activity.signInDialog.getButton(button).performClick();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newUserRegistersAndSeesTheCloudLightsHubAndColours() throws Exception {
        MainActivity activity = launch();
        submit(activity, "new@example.com", "secret99", AlertDialog.BUTTON_NEUTRAL);
        // Three list rows plus a stored DIY count of 1 show that registration, sign-in and the
        // fetches that follow have all finished.
        waitFor(() -> activity.items.size() == 3 && prefs().getInt("count", 0) == 1);

        // A null dialog means the activity closed it after success. The username is stored
        // Codec-encoded, not in plain text.
        assertNull(activity.signInDialog);
        assertEquals("new@example.com", Codec.decode(prefs().getString("username", "")));
        assertEquals("Porch tree", activity.items.get(0).get("ItemText"));
        assertEquals(3, activity.items.get(0).get("theme"));
        assertTrue(MainActivity.hubMacs.contains("0a0b0c0d0e0f"));
        assertTrue(MainActivity.subDevices.get("0a0b0c0d0e0f").contains("112233445566"));
        assertTrue(MainActivity.bleMacs.contains("112233445566"));
        assertTrue(MainActivity.diyIds.contains(7));
        assertEquals(-65536, prefs().getInt("color1_0", 0));
    }

    @Test
    public void signInAndRegisterErrorsShowInTheDialog() throws Exception {
        MainActivity activity = launch();
        submit(activity, "demo@example.com", "secret99", AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> activity.signInMessage.getText().toString().contains("already exists"));

        // Each of the LOCK_AFTER wrong passwords gets the incorrect-account text. The next
        // attempt, even with a different wrong password, gets the locked text instead.
        for (int i = 0; i < CloudServer.LOCK_AFTER; i++) {
            submit(activity, "locked@example.com", "wrong-" + i, AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> activity.signInMessage.getText().toString().equals(text(R.string.incorrect_account)));
        }
        submit(activity, "locked@example.com", "wrong", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> activity.signInMessage.getText().toString().equals(text(R.string.account_locked)));
        assertTrue(activity.items.isEmpty());
    }

    @Test
    public void pinTheCloudFailsIsKeptAndSignInRegisterAndStoredSignInStop() throws Exception {
        // A pin stored before launch. MyApp.httpClient is rebuilt after the pin is stored, so the
        // client in use is made while this preference is in place.
        String stale = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
        int tokens = cloud.tokens.length();
        prefs().edit().putString("certificate", stale).commit();
        MyApp.httpClient = new ApiClient(RuntimeEnvironment.getApplication());
        MainActivity activity = launch();
        submit(activity, "demo@example.com", "lights2026", AlertDialog.BUTTON_POSITIVE);
        // With this pin, sign-in ends with the check-connection text. The message is cleared
        // before the registration attempt, so the second wait sees a new result rather than the
        // old one.
        waitFor(() -> activity.signInMessage.getText().toString().equals(text(R.string.check_connection)));
        activity.signInMessage.setText("");
        submit(activity, "new@example.com", "secret99", AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> activity.signInMessage.getText().toString().equals(text(R.string.check_connection)));

        // Stored credentials make the next launch sign in by itself, and that attempt also reports
        // check-connection, this time in a toast.
        prefs().edit().putString("username", Codec.encode("demo@example.com")).putString("password", Codec.encode("lights2026")).commit();
        MainActivity returning = launch();
        waitFor(() -> text(R.string.check_connection).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three attempts replaced the stored pin or got a token: the server's token
        // count is unchanged.
        assertEquals(stale, prefs().getString("certificate", ""));
        assertTrue(activity.items.isEmpty() && returning.items.isEmpty());
        assertEquals(tokens, cloud.tokens.length());
    }

    @Test
    public void successfulAnswersWithoutTokensAndAFailedPinFetchAreShownAsFailures() {
        List<String> ui = new ArrayList<>();
        // Records each UI message as what:msg, so that the order and text of the three failures
        // can be compared as one list.
        MyApp.setUiHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ui.add(msg.what + ":" + msg.getData().getString("msg"));
            }
        });
        MyApp app = MyApp.getInstance();
        // The callbacks are invoked directly, without the server, and each is expected to post a
        // failure rather than a success.
        new RegisterCallback(app, "new@example.com", "secret99").onResponse(true, "{\"access_token\":\"t1\"}");
        new LoginCallback(app, "demo@example.com", "lights2026").onResponse(true, "{\"access_token\":\"t2\"}");
        new RegisterCertificateCallback(new RegisterCallback(app, "new@example.com", "secret99")).onResponse(false, "timeout");
        // idle runs the messages posted to the main looper, so the handler has recorded them
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();

        String failed = text(R.string.check_connection);
        // Registration failures arrive as what 19 and the sign-in failure as what 17, all carrying
        // the check-connection text and in call order. token_time reads 0 rather than the -1
        // default, so a 0 was stored.
        assertEquals(List.of("19:" + failed, "17:" + failed, "19:" + failed), ui);
        assertEquals(0L, prefs().getLong("token_time", -1L));
    }

    @Test
    public void diyColoursThatStopAtABadEntryCountOnlyWhatWasRead() {
        List<Integer> notified = new ArrayList<>();
        MyApp.setNotifyHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                notified.add(msg.what);
            }
        });
        // This client answers at once with two DIY entries: the first is well formed with id 7,
        // and the second has a text diy_effect.
        MyApp.httpClient = new ApiClient(RuntimeEnvironment.getApplication()) {
            @Override
            public void fetchWithToken(String url, String token, ApiCallback callback) {
                callback.onResponse(true, "[{\"\":7,\"diy_effect\":1,\"diy_speed\":2,\"diy_color\":\"1,2\"},{\"\":8,\"diy_effect\":\"fast\"}]");
            }
        };
        MyApp.getInstance().fetchDiyColors();
        shadowOf(Looper.getMainLooper()).idle();

        // Reading stops at the second entry, so count is 1 and only id 7 is in diyIds. The notify
        // handler still receives what 100.
        assertEquals(1, prefs().getInt("count", 0));
        assertEquals(List.of(7), MainActivity.diyIds);
        assertTrue(notified.contains(100));
    }

    @Test
    public void returningUserReusesAFreshTokenAndSeesWhichLightsAreOnline() throws Exception {
        // A token taken straight from the server and stored with the current time as token_time
        // counts as fresh. The launch uses it without signing in, so the token count does not
        // change.
        String token = new JSONObject(cloud.issueToken("demo@example.com")).getString("access_token");
        int tokens = cloud.tokens.length();
        // Two stored lights give the first two rows. The test expects the first row online and the
        // second offline.
        prefs().edit().putString("username", Codec.encode("demo@example.com")).putString("password", Codec.encode("lights2026"))
                .putString("token", token).putLong("token_time", System.currentTimeMillis())
                .putInt("lightcount", 2).putString("lightmac0", "a1b2c3d4e5f6").putString("lightmac1", "a1b2c3d4e5f7").commit();
        MyApp.setToken(token);
        MainActivity activity = launch();
        // Three rows plus the hub MAC in multiMaps show that the hub's data has arrived as well.
        waitFor(() -> activity.items.size() == 3 && MainActivity.multiMaps.contains("0a0b0c0d0e0f"));

        assertNull(activity.signInDialog);
        assertEquals(tokens, cloud.tokens.length());
        assertEquals(true, activity.items.get(0).get("online"));
        assertEquals(false, activity.items.get(1).get("online"));
    }

    @Test
    public void staleTokenSignsInWithTheStoredPassword() throws Exception {
        int tokens = cloud.tokens.length();
        // token_time is set seven days back. The stored password is then used to sign in again,
        // which the server records as one more token.
        prefs().edit().putString("username", Codec.encode("demo@example.com")).putString("password", Codec.encode("lights2026"))
                .putString("token", "expired").putLong("token_time", System.currentTimeMillis() - 7L * 24 * 3600 * 1000).commit();
        MainActivity activity = launch();
        waitFor(() -> activity.items.size() == 3);

        assertEquals(tokens + 1, cloud.tokens.length());
    }

    @Test
    public void oldUseridIsMovedToTheStoredCredentialsAndSignsIn() throws Exception {
        // The userid and password are stored in plain text under the old key. After launch, userid
        // holds "" and the username is stored Codec-encoded.
        prefs().edit().putString("userid", "demo@example.com").putString("password", "lights2026").commit();
        MainActivity activity = launch();
        waitFor(() -> activity.items.size() == 3);

        assertEquals("", prefs().getString("userid", null));
        assertEquals("demo@example.com", Codec.decode(prefs().getString("username", "")));
    }

    @Test
    public void noNetworkSaysSoInsteadOfSigningIn() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a launch with stored credentials shows the check-connection
        // toast, keeps the activity open and loads no rows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        prefs().edit().putString("username", Codec.encode("demo@example.com")).putString("password", Codec.encode("lights2026")).commit();
        MainActivity activity = launch();
        waitFor(() -> text(R.string.check_connection).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertTrue(activity.items.isEmpty());
    }
}
