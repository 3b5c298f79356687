/*
 * Runs MainActivity and MyApp against three LightStandIn lights on the local machine: two plain
 * lights and a hub with one sub-device. Before each test, the lights' MACs and types are stored in
 * the cookie preferences and LightStandIn.listen opens a UDP socket on port 5987 for them.
 * launchWithLightsOnline then waits until MyApp has linked all three and the first row shows
 * online. Each light keeps the commands it decodes in its decoded list, along with state such as
 * on and brightness, and tests read these after driving a row, a dialog or a MyApp call. recordUi
 * captures UI handler messages, and uiMessage waits for the first one with a given what.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;

import java.net.DatagramSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LightStandIn;

@RunWith(RobolectricTestRunner.class)
public class LanTest extends AppTest {
    static final String PORCH = "a1b2c3d4e5f6";
    static final String ARCH = "a1b2c3d4e5f7";
    static final String HUB = "0a0b0c0d0e0f";
    static final String STAR = "112233445566";

    /**
     * Each light gets its MAC and its list of sub-device MACs; only the hub has one.
     */
    LightStandIn porch = new LightStandIn(PORCH, new ArrayList<String>());
    LightStandIn arch = new LightStandIn(ARCH, new ArrayList<String>());
    LightStandIn hub = new LightStandIn(HUB, Arrays.asList(STAR));
    DatagramSocket announce;
    List<Message> ui = new ArrayList<>();

    @Before
    public void storeLightsAndStartThem() throws Exception {
        // The two lights are stored with lighttype 38 and the hub with 0. The hub's sub-device is
        // stored under subcount and submac keys that include the hub MAC.
        RuntimeEnvironment.getApplication().getSharedPreferences("cookie", Context.MODE_PRIVATE).edit()
                .putInt("lightcount", 3).putString("lightmac0", PORCH).putString("lighttype0", "38")
                .putString("lightmac1", ARCH).putString("lighttype1", "38").putString("lightmac2", HUB).putString("lighttype2", "0")
                .putInt("subcount" + HUB, 1).putString("submac" + HUB + "0", STAR).commit();
        announce = LightStandIn.listen(5987, Arrays.asList(porch, arch, hub));
    }

    @After
    public void stopLights() throws Exception {
        // JUnit runs this before AppTest.stopApp, so the lights and the UDP socket go away while
        // the app is still running.
        announce.close();
        porch.stop();
        arch.stop();
        hub.stop();
    }

    MainActivity launchWithLightsOnline() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When macList holds all three MACs, MyApp has a link to each light. The first row showing
        // online means the list has been refreshed from those links.
        waitFor(() -> MyApp.macList.containsAll(Arrays.asList(PORCH, ARCH, HUB)) && Boolean.TRUE.equals(activity.items.get(0).get("online")));
        return activity;
    }

    void recordUi() {
        MyApp.setUiHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the looper recycles the original
                // once handleMessage returns.
                ui.add(Message.obtain(msg));
            }
        });
    }

    Message uiMessage(int what) throws InterruptedException {
        waitFor(() -> ui.stream().anyMatch(m -> m.what == what));
        // Only the first message with that what is returned, so later ones of the same kind are
        // not looked at.
        return ui.stream().filter(m -> m.what == what).findFirst().get();
    }

    @Test
    public void foundLightShowsOnlineAndItsPowerTapTurnsItOn() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        // getView builds a fresh row for position 0 (PORCH), so its click listeners can be driven
        // without laying out the list.
        View row = activity.adapter.getView(0, null, activity.listView);
        row.findViewById(R.id.power_layout).performClick();
        waitFor(() -> porch.on && Boolean.TRUE.equals(activity.items.get(0).get("switch")));

        // Only the tapped light turns on; ARCH receives nothing.
        assertTrue(porch.decoded.contains("power on"));
        assertFalse(arch.on);
    }

    @Test
    public void brightnessDragReachesTheLightAndItsRowShowsTheLevel() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        // Marking the light on and sending power on first puts the row in the on state. Only then
        // is the brightness change to 40 sent, and it must reach the light and show as 40% on a
        // newly built row.
        porch.on = true;
        MyApp.setPower((byte) 1, (byte) 38, PORCH);
        waitFor(() -> Boolean.TRUE.equals(activity.items.get(0).get("switch")));
        SeekBar bar = activity.adapter.getView(0, null, activity.listView).findViewById(R.id.brightness_seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        waitFor(() -> porch.brightness == 40 && Integer.valueOf(40).equals(activity.items.get(0).get("dimmer")));

        View row = activity.adapter.getView(0, null, activity.listView);
        assertEquals("40%", ((TextView) row.findViewById(R.id.item_dim_value)).getText().toString());
    }

    @Test
    public void stoppedLightGoesOfflineAfterTheTimeout() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        porch.stop();
        // Up to 15 rounds of 2 seconds of looper time, 30 seconds in all, let the offline timeout
        // pass. The loop stops as soon as PORCH leaves macList, and ARCH must stay linked.
        for (int i = 0; i < 15 && MyApp.macList.contains(PORCH); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(false, activity.items.get(0).get("online"));
        assertTrue(MyApp.macList.contains(ARCH));
    }

    @Test
    public void lightRepliesBecomeUiMessagesAndStoredTimes() throws Exception {
        launchWithLightsOnline();
        recordUi();
        ArrayList<String> porchOnly = new ArrayList<>(Arrays.asList(PORCH));
        // Sets a timer for PORCH only, on at 07:05 and off at 22:30. The reply comes back as what
        // 3 carrying those times, and timer_PORCH is stored as true.
        MyApp.getInstance().setTimer((byte) 0, porchOnly, true, (byte) 7, (byte) 5, true, (byte) 22, (byte) 30);
        Message timer = uiMessage(3);
        assertEquals(7, timer.getData().getInt("on_hour"));
        assertEquals(30, timer.getData().getInt("off_minute"));
        assertTrue(MyApp.cookiePrefs.getBoolean("timer_" + PORCH, false));

        // Mode 12 comes back as what 27, and the device info request as what 16 with type 1. The
        // status read for the hub's sub-device comes back as what 29, naming STAR at dimmer 100,
        // after which hubStatus marks the hub true.
        MyApp.getInstance().setMode((byte) 12, (byte) 0, porchOnly);
        assertEquals(12, uiMessage(27).getData().getInt("theme"));

        MyApp.getInstance().requestDeviceInfo(PORCH);
        assertEquals(1, uiMessage(16).getData().getInt("type"));

        MyApp.readLightStatus(STAR);
        Message status = uiMessage(29);
        assertEquals(STAR, status.getData().getString("mac"));
        assertEquals(100, status.getData().getInt("dimmer"));

        assertEquals(Boolean.TRUE, MainActivity.hubStatus.get(HUB));
    }

    @Test
    public void otherCommandsReachBothLightsDecodedInWellFormedFrames() throws Exception {
        launchWithLightsOnline();
        MyApp app = MyApp.getInstance();
        ArrayList<String> both = new ArrayList<>(Arrays.asList(PORCH, ARCH));
        app.setSpeed((byte) 5, (byte) 0, both);
        app.setLightShow((byte) 2, (byte) 0, both);
        app.sendPowerFrame((byte) 1, (byte) 0, (byte) 30, (byte) 1, both);
        app.sendModeFrame((byte) 0, (byte) 30, (byte) 80, (byte) 3, both);
        app.setScene(3, both);
        app.deleteScene(4, both);
        MyApp.setPowerAll((byte) 1, (byte) 38, both);
        for (String mac : both) {
            MyApp.syncTime(mac);
            MyApp.sendHubUpdate(mac, "2.1.0");
            MyApp.sendWifiConfig("HomeNet", "pass1234", mac);
        }
        // The text each light should decode for the calls above. The time sync line is matched by
        // its prefix only.
        String[] expected = {"speed 5", "light show 2", "power frame [0, 30, 1]", "mode frame [0, 30, 80]", "scene 3",
                "delete scene 4", "power on", "hub update to 2.1.0", "wifi ssid=HomeNet pass=pass1234"};
        waitFor(() -> porch.decoded.containsAll(Arrays.asList(expected)) && arch.decoded.containsAll(Arrays.asList(expected)));
        assertTrue(arch.decoded.stream().anyMatch(line -> line.startsWith("time sync")));
        assertFalse(porch.decoded.stream().anyMatch(line -> line.startsWith("bad frame")));

        // Checks the layout of the last power frame. The first and last bytes are fixed, and byte
        // 1 equals the length minus 3. The byte before the last equals 1 minus the byte sum of
        // bytes 1 through length−3; for example, a 10-byte frame has length byte 7 and sums bytes
        // 1 through 7. Bytes 2 and 4 differ only in the lowest bit.
        byte[] frame = MyApp.powerCmd;
        byte sum = 0;
        for (int i = 1; i < frame.length - 2; i++) {
            sum += frame[i];
        }
        assertArrayEquals(new byte[]{-43, (byte) (frame.length - 3), 93}, new byte[]{frame[0], frame[1], frame[frame.length - 1]});
        assertEquals((byte) (1 - sum), frame[frame.length - 2]);
        assertEquals(1, frame[4] ^ frame[2]);
    }

    @Test
    public void fullLengthPasswordAndVersionReachTheLightsAndAShortHubReplyIsPassedOver() throws Exception {
        launchWithLightsOnline();
        // A version with a long suffix and a 64-character password check that neither is cut short
        // on its way to the lights.
        String version = "2.10.0-rc.11";
        String password = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        MyApp.sendHubUpdate(PORCH, version);
        MyApp.sendWifiConfig("HomeNet", password, ARCH);
        waitFor(() -> porch.decoded.stream().anyMatch(line -> line.startsWith("hub update to " + version))
                && arch.decoded.stream().anyMatch(line -> line.startsWith("wifi ssid=HomeNet pass=" + password)));

        // A 16-byte hub reply that starts with "mac" and is mostly zeros. The test passes as long
        // as handleTimerReply returns without throwing.
        byte[] reply = {'m', 'a', 'c', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1};
        MyApp.handleTimerReply(reply, reply.length, HUB);
    }

    @Test
    public void aDroppedLinkHandsItsPlaceOnToTheLinksAfterIt() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        // next is the first non-hub link after link 0. Sending what 10 with arg1 0 to the main
        // handler must remove link 0 from macList. A power on for next must still reach it,
        // showing that the later links carry on after the drop.
        String next = MyApp.macList.get(1).equals(HUB) ? MyApp.macList.get(2) : MyApp.macList.get(1);
        String dropped = MyApp.macList.get(0);
        Message.obtain(MyApp.getMainHandler(), 10, 0, 0).sendToTarget();
        waitFor(() -> !MyApp.macList.contains(dropped));
        MyApp.setPower((byte) 1, (byte) 38, next);
        // Rows follow the stored order, with PORCH first and ARCH second.
        int row = next.equals(PORCH) ? 0 : 1;
        waitFor(() -> Boolean.TRUE.equals(activity.items.get(row).get("switch")));

        assertTrue(MyApp.macList.contains(next));
    }

    @Test
    public void aSixteenthLightOnTheLanIsHeardToo() throws Exception {
        launchWithLightsOnline();
        List<LightStandIn> more = new ArrayList<>();
        // Thirteen more lights connect straight to TCP port 8080 alongside the three already
        // found, giving sixteen links. Each one is stopped in finally, so a timeout does not leave
        // them running.
        for (int i = 0; i < 13; i++) {
            LightStandIn light = new LightStandIn(String.format("b1b2c3d4e5%02x", i), new ArrayList<String>());
            light.socket = new Socket("127.0.0.1", 8080);
            light.serve(light.socket);
            more.add(light);
        }
        try {
            waitFor(() -> MyApp.macList.size() == 16 && more.stream().allMatch(light -> MyApp.macList.contains(light.mac)));
        } finally {
            for (LightStandIn light : more) {
                light.stop();
            }
        }
    }

    @Test
    public void subDeviceGoesThroughItsHubAndAnUnlinkedLightOverMqtt() throws Exception {
        launchWithLightsOnline();
        LightStandIn remote = new LightStandIn("a1b2c3d4e5f8", new ArrayList<String>());
        // remote is not linked on the LAN; it subscribes through an MQTT manager under
        // MyApp.publishPrefix. Its power on must therefore arrive over MQTT, while the command for
        // STAR must reach the hub, which decodes it as a sub-device command.
        AWSIotMqttManager relay = new AWSIotMqttManager("light", "");
        relay.connect(AWSMobileClient.getInstance(), (status, error) -> { });
        remote.subscribe(relay, MyApp.publishPrefix);

        MyApp.setPower((byte) 1, (byte) 38, STAR);
        MyApp.setPower((byte) 1, (byte) 38, remote.mac);
        waitFor(() -> hub.decoded.contains("sub-device " + STAR + " power on") && remote.decoded.contains("power on"));
    }

    @Test
    public void connectSubscribesEachStoredLightAndRemoteTimerRepliesAreRead() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up the activity subscribes a topic keyed by each stored MAC. After that, a timer
        // reply handed to handleTimerReply for ARCH posts what 3 and stores timer_ARCH.
        waitFor(() -> AWSIotMqttManager.subscriptions.keySet().containsAll(Arrays.asList(PORCH, ARCH, HUB)));
        recordUi();

        byte[] reply = {'t', 'i', 'm', 'e', 'r', '=', 1, 18, 5, 1, 23, 30};
        MyApp.handleTimerReply(reply, reply.length, ARCH);
        assertTrue(uiMessage(3) != null && MyApp.cookiePrefs.getBoolean("timer_" + ARCH, false));
    }

    @Test
    public void timerSetFromTheRowReachesTheLightAndItsTimesShowOnTheRow() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        // Tapping the row's timer area opens the timer dialog, and idling runs the posted work so
        // the dialog's pickers exist before they are set.
        activity.adapter.getView(0, null, activity.listView).findViewById(R.id.timer_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onCheck.setChecked(true);
        activity.onPicker.setHour(7);
        activity.onPicker.setMinute(5);
        activity.offCheck.setChecked(true);
        activity.offPicker.setHour(22);
        activity.offPicker.setMinute(30);
        activity.timerDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored flag shows that the light's reply was handled. Idling then lets the list
        // refresh, so a new row shows the on and off times as HH:MM on two lines.
        waitFor(() -> MyApp.cookiePrefs.getBoolean("timer_" + PORCH, false));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(porch.decoded.stream().anyMatch(line -> line.startsWith("timer on enabled")));
        TextView times = activity.adapter.getView(0, null, activity.listView).findViewById(R.id.timer_text);
        assertEquals("07:05\n22:30", times.getText().toString());
    }

    @Test
    public void powerTapOutsideTheTimerWindowSendsNothingAndSaysSo() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        long hour = 3600 * 1000L;
        // The timer window starts an hour from now, so a power tap now falls outside it. The tap
        // sends nothing and shows the timer_off_period toast instead.
        MyApp.cookiePrefs.edit().putBoolean("timer_" + PORCH, true).putLong("starttime_" + PORCH, System.currentTimeMillis() + hour)
                .putLong("stoptime_" + PORCH, System.currentTimeMillis() + 2 * hour).commit();
        activity.adapter.getView(0, null, activity.listView).findViewById(R.id.power_layout).performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.timer_off_period).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(porch.decoded.contains("power on"));
    }

    @Test
    public void timerWindowHoldsInsideAndNotOutsideAlsoAcrossMidnight() {
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        // Each window runs from a start time to a stop time. When stop is before start, as with
        // now−1 min to now−2 min, the window wraps past midnight and contains now. With now+1 min
        // to now−1 min, the wrapped window leaves now outside.
        assertTrue(MainActivity.isWithinTimeRange(now - 30 * minute, now + 30 * minute));
        assertFalse(MainActivity.isWithinTimeRange(now + 30 * minute, now + 90 * minute));
        assertTrue(MainActivity.isWithinTimeRange(now - minute, now - 2 * minute));
        assertFalse(MainActivity.isWithinTimeRange(now + minute, now - minute));
    }

    @Test
    public void themeChosenFromTheRowReachesTheLightAndShowsOnTheRow() throws Exception {
        MainActivity activity = launchWithLightsOnline();
        activity.adapter.getView(0, null, activity.listView).findViewById(R.id.theme_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 11 in the theme dialog is theme 12. The row's theme becomes 12, the light decodes
        // "theme 12", and the row shows themeNames entry 11.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        waitFor(() -> Integer.valueOf(12).equals(activity.items.get(0).get("theme")));

        assertTrue(porch.decoded.contains("theme 12"));
        TextView name = activity.adapter.getView(0, null, activity.listView).findViewById(R.id.item_theme_value);
        assertEquals(activity.adapter.themeNames.get(11), name.getText().toString());
    }
}
