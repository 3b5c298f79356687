/*
 * Robolectric tests that build adapter rows straight from getView, tap or press them, and check
 * both the views and the messages each adapter posts. Rows report to a main-looper handler that
 * records each message as "what:arg1:arg2". delivered() advances the looper past the adapters' 100
 * ms delays before the lists are compared. State reaches the adapters through MyApp.cookiePrefs
 * and MainActivity's static lists, which each test sets before building rows.
 */
package com.echo.noma_christmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.adapter.ArrayWheelAdapter;
import app.adapter.DeviceAdapter;
import app.adapter.DeviceListAdapter;
import app.adapter.DiyAdapter;
import app.adapter.ExistAdapter;
import app.adapter.GroupAdapter;
import app.adapter.HubAdapter;
import app.adapter.NumberRangeAdapter;
import app.adapter.ProgramAdapter;
import app.adapter.SceneAdapter;

import com.echo.noma_christmas.view.MusicColorView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest extends AppTest {
    Context context;
    ListView parent;
    /**
     * Recorded in delivery order, which is the order the assertions expect.
     */
    List<String> sent = new ArrayList<>();
    /**
     * Bound to the main looper, so delayed messages run only when delivered() or longClick() idles
     * it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            sent.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        parent = new ListView(context);
    }

    SharedPreferences.Editor prefs() {
        // The tests write with commit(), so values are stored before the adapters read them.
        return MyApp.cookiePrefs.edit();
    }

    List<String> delivered() {
        // 600 ms of virtual time outlasts every 100 ms delay. Messages that a removeMessages call
        // cancelled never arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return sent;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int image(View row, int id) {
        // Gives the resource id the drawable was built from, so rows can be compared against
        // R.drawable constants.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A long press as a finger gives it, on a row shown in a window: down, held, and up. */
    void longClick(View row) {
        // The row needs a window for the long-press timer to run. Holding 50 ms past the timeout
        // lets the long press fire before the release.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(row);
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static HashMap<String, Object> item(Object... pairs) {
        HashMap<String, Object> item = new HashMap<>();
        // Arguments alternate key and value; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            item.put((String) pairs[i], pairs[i + 1]);
        }
        return item;
    }

    @Test
    public void groupRowShowsItsFirstReachableMemberAndReportsEachAction() {
        // Member 1 is not reachable; member 2 is reachable, switched on, at theme 12 and at 60%.
        // The row is expected to show member 2's state, with theme 12 shown as themeNames index
        // 11.
        prefs().putInt("group_count0", 2).putString("group0_mac0", "aa0000000001").putString("group0_mac1", "aa0000000002").commit();
        MainActivity.multiMaps.add("aa0000000002");
        MainActivity.multiLights.add("aa0000000002");
        MainActivity.putState(MainActivity.modeMaps, "aa0000000002", 12);
        MainActivity.putState(MainActivity.brightnessMaps, "aa0000000002", 60);
        GroupAdapter adapter = new GroupAdapter(context, new ArrayList<>(Arrays.asList("Front yard")));
        adapter.setHandler(handler);
        View row = adapter.getView(0, null, parent);

        assertEquals("Front yard", text(row, R.id.item_name));
        assertEquals("60%", text(row, R.id.item_dim_value));
        assertEquals(adapter.themeNames.get(11), text(row, R.id.item_theme_value));
        assertEquals(R.drawable.power_on, image(row, R.id.power_img));
        row.findViewById(R.id.power_layout).performClick();
        row.findViewById(R.id.theme_btn).performClick();
        row.findViewById(R.id.timer_layout).performClick();
        SeekBar bar = row.findViewById(R.id.brightness_seekbar);
        // Calls the listener as a user drag would; 35 is expected in arg2 of code 6.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 35, true);
        longClick(row);
        // Codes in tap order: power 1, theme 8, timer 7, brightness 6 and long press 4, each for
        // row 0.
        assertEquals(Arrays.asList("1:0:0", "8:0:0", "7:0:0", "6:0:35", "4:0:0"), delivered());
    }

    @Test
    public void deviceRowShowsThemeEffectAndSpeedAndAHubItsLink() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        // Theme 3 is expected to show as names index 2, effect 1 as the glimmer text, and speed 4
        // as 5.
        items.add(item("name", "Porch", "type", "38", "mac", "m1", "theme", 3, "effect", 1, "speed", 4, "switch", true, "dimmer", 70, "online", true, "check", true));
        items.add(item("name", "", "type", "0", "mac", "hub1", "theme", 0, "switch", false, "online", true, "check", false));
        // Marks the hub as linked, which the hub row shows as its Ethernet text.
        MainActivity.hubStateMap.put("hub1", true);
        DeviceAdapter adapter = new DeviceAdapter(context, items);
        adapter.setHandler(handler);
        View light = adapter.getView(0, null, parent);
        View hub = adapter.getView(1, null, parent);

        assertEquals("- " + adapter.names.get(2) + "-" + context.getString(R.string.glimmer) + "-5", text(light, R.id.item_theme_value));
        assertEquals("70%", text(light, R.id.item_dim_value));
        assertEquals(R.drawable.item_checked, image(light, R.id.power_img));
        assertEquals("  Connected by Ethernet", text(hub, R.id.item_theme_value));
        light.findViewById(R.id.power_img).performClick();
        light.findViewById(R.id.theme_btn).performClick();
        // The power image sends code 3 and the theme button code 2.
        assertEquals(Arrays.asList("3:0:0", "2:0:0"), delivered());
    }

    @Test
    public void themeTenShowsItsOwnNameOnGroupAndLightRowsAndALightRowTakesALongPressAlone() {
        String themeTen = context.getString(R.string.theme08);
        prefs().putInt("group_count0", 1).putString("group0_mac0", "aa0000000001").commit();
        MainActivity.multiMaps.add("aa0000000001");
        // Theme 10 is expected to show the theme08 string on group, device and light rows alike.
        MainActivity.putState(MainActivity.modeMaps, "aa0000000001", 10);
        View group = new GroupAdapter(context, new ArrayList<>(Arrays.asList("Front yard"))).getView(0, null, parent);
        assertEquals(themeTen, text(group, R.id.item_theme_value));

        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(item("name", "Porch", "ItemText", "Porch", "type", "38", "mac", "m1", "theme", 10, "effect", 1, "speed", 4, "switch", true, "dimmer", 70, "online", true, "check", true));
        assertTrue(text(new DeviceAdapter(context, items).getView(0, null, parent), R.id.item_theme_value).contains(themeTen));
        DeviceListAdapter lights = new DeviceListAdapter(context, items);
        lights.setHandler(handler);
        View light = lights.getView(0, null, parent);
        assertEquals(themeTen, text(light, R.id.item_theme_value));
        longClick(light);
        // Only code 5 arrives, so a long press on a light row sends no click message after it.
        assertEquals(Arrays.asList("5:0:0"), delivered());
    }

    @Test
    public void checkListsToggleTheTappedRowAndHubListMarksTheChosenHub() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(item("ItemText", "Porch", "check", false, "online", true));
        ExistAdapter exist = new ExistAdapter(context, items);
        exist.setHandler(handler);
        View row = exist.getView(0, null, parent);
        assertEquals(R.drawable.item_uncheck, image(row, R.id.check_img));
        // A tap flips the item's own "check" flag, so the next getView shows it checked.
        row.performClick();
        assertEquals(true, items.get(0).get("check"));
        assertEquals(R.drawable.item_checked, image(exist.getView(0, null, parent), R.id.check_img));
        assertEquals(Arrays.asList("1:0:0"), delivered());

        HubAdapter hubs = new HubAdapter(context, new ArrayList<>(Arrays.asList("Garage", "Porch")));
        // Hub names are expected behind a fixed prefix.
        assertEquals("Example Hub-Porch", text(hubs.getView(1, null, parent), R.id.item_name));
        // Checking row 1 leaves row 0 unchecked, so only one hub is chosen at a time.
        hubs.getView(1, null, parent).findViewById(R.id.check_img).performClick();
        assertEquals(1, hubs.getChecked());
        assertEquals(R.drawable.item_checked, image(hubs.getView(1, null, parent), R.id.check_img));
        assertEquals(R.drawable.item_uncheck, image(hubs.getView(0, null, parent), R.id.check_img));
    }

    @Test
    public void diyListsReadTheStoredProgramsAndScenesAndReportEachTap() {
        // Two programs with only name1 stored, so program 0 takes its default "diy-001". One scene
        // with no stored name becomes "scene-001".
        prefs().putInt("count", 2).putString("name1", "Candy cane").putInt("scene_count", 1).commit();
        DiyAdapter diy = new DiyAdapter(context);
        diy.reload(0);
        diy.setHandler(handler);
        assertEquals(2, diy.getCount());
        View program = diy.getView(1, null, parent);
        assertEquals("Candy cane", text(program, R.id.item_name));
        assertEquals("diy-001", text(diy.getView(0, null, parent), R.id.item_name));
        program.findViewById(R.id.item_copy).performClick();
        longClick(program);
        program.findViewById(R.id.item_edit).performClick();
        // Every message carries the program row index 1 in arg1.
        assertEquals(Arrays.asList("3:1:0", "4:1:0", "1:1:0"), delivered());

        // Cleared so the scene list is checked against its own messages only.
        sent.clear();
        SceneAdapter scenes = new SceneAdapter(context);
        scenes.refresh(0);
        scenes.setHandler(handler);
        View scene = scenes.getView(0, null, parent);
        assertEquals("scene-001", text(scene, R.id.item_name));
        assertEquals(View.GONE, scene.findViewById(R.id.item_edit).getVisibility());
        scene.performClick();
        scene.findViewById(R.id.item_copy).performClick();
        longClick(scene);
        // Row click 2, copy 3 and long press 4, all for scene 0; the edit button is hidden, so it
        // is not pressed.
        assertEquals(Arrays.asList("2:0:0", "3:0:0", "4:0:0"), delivered());
    }

    @Test
    public void programRowsPreviewTheirModesIndexAndRepeatedTapsSendOneMessage() {
        ProgramAdapter programs = new ProgramAdapter(context, Arrays.asList("Steady", "Twinkle", "Chase"));
        // Mode 1 and row 2 are expected to give a preview index of 175.
        programs.setMode(1);
        programs.setHandler(handler);
        View row = programs.getView(2, null, parent);
        assertEquals(175, ((MusicColorView) row.findViewById(R.id.item_preview)).index);
        assertEquals("Chase", text(row, R.id.item_name));
        row.performClick();
        row.performClick();
        // Two taps inside the 100 ms delay collapse to one message, since each send removes the
        // pending one.
        assertEquals(Arrays.asList("2:2:0"), delivered());
    }

    @Test
    public void wheelAdaptersGiveTheirItemsText() {
        ArrayWheelAdapter<Integer> array = new ArrayWheelAdapter<>(context, new Integer[]{5, 10, 15});
        assertEquals("10", array.getItemText(1));
        assertEquals("15", ((TextView) array.getView(2, null, parent)).getText().toString());
        // A position past the last item gives a null view.
        assertNull(array.getView(3, null, parent));
        NumberRangeAdapter minutes = new NumberRangeAdapter(context, 0, 59, "%02d");
        // The range 0 to 59 counts both ends, giving 60 items; "%02d" pads 5 to "05".
        assertEquals(60, minutes.getCount());
        assertEquals("05", minutes.getItemText(5));
    }
}
