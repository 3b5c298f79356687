/*
 * Displays one row per light stored in MyApp's preferences and routes messages between the rows,
 * MyApp and the static device state. MyApp posts status to uiHandler and reachability to
 * notifyHandler. Both handlers update the static lists and maps and then call rebuild(), which
 * turns the preferences plus that state into the row maps the adapter reads. Row taps come back to
 * rowHandler, which turns them into MyApp commands or opens the timer and theme dialogs. Several
 * static fields are second names for one object, so a change made through any of them is seen
 * through all.
 */
package com.echo.noma_christmas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * The light list, and the device state that MyApp and the adapters share.
 */
public class MainActivity extends BaseActivity {
    public static List<String> hubMacs = new ArrayList<>();
    /**
     * hubDevices and strMacs point to the hubMacs list itself, not to a copy.
     */
    public static List<String> hubDevices = hubMacs;
    public static List<String> strMacs = hubMacs;
    public static HashMap<String, ArrayList<String>> subDevices = new HashMap<>();
    /**
     * bleMaps and hubMaps are the same map as subDevices, keyed by hub MAC and holding that hub's
     * sub-device MACs.
     */
    public static HashMap<String, ArrayList<String>> bleMaps = subDevices;
    public static HashMap<String, ArrayList<String>> hubMaps = subDevices;
    public static List<String> bleMacs = new ArrayList<>();
    /**
     * Same list as bleMacs; rebuild() adds each hub's sub-devices here, without duplicates.
     */
    public static List<String> bleDevices = bleMacs;
    public static List<String> gatewayMacs = new ArrayList<>();
    public static List<String> registeredMacs = new ArrayList<>();
    /** Lights that answer, on the LAN or through the cloud. */
    public static List<String> multiMaps = new ArrayList<>();
    /** Lights that are switched on. */
    public static List<String> multiLights = new ArrayList<>();
    public static HashMap<String, Boolean> hubStatus = new HashMap<>();
    /**
     * hubStateMap and hubEthernetStates share the one hubStatus map.
     */
    public static HashMap<String, Boolean> hubStateMap = hubStatus;
    public static HashMap<String, Boolean> hubEthernetStates = hubStatus;
    public static ArrayList<Integer> diyIds = new ArrayList<>();
    /**
     * usedIds and customThemeIds are the same list as diyIds.
     */
    public static ArrayList<Integer> usedIds = diyIds;
    public static ArrayList<Integer> customThemeIds = diyIds;
    public static ArrayList<HashMap<String, Object>> modeMaps = new ArrayList<>();
    /**
     * The raw cast views modeMaps as Integer-valued without copying it. Reading through this view
     * works only while every stored value is an Integer, as the theme ints from uiHandler are.
     */
    public static List<HashMap<String, Integer>> gtlThemes = (List) modeMaps;
    public static ArrayList<HashMap<String, Object>> colorMaps = new ArrayList<>();
    /**
     * The same single list as colorMaps, viewed with Integer values.
     */
    public static List<HashMap<String, Integer>> rgbColors = (List) colorMaps;
    public static ArrayList<HashMap<String, Object>> brightnessMaps = new ArrayList<>();
    /**
     * The same list as brightnessMaps; dimmer levels are stored into it as ints.
     */
    public static List<HashMap<String, Integer>> dimLevels = (List) brightnessMaps;

    public ListView listView;
    public DeviceListAdapter adapter;
    /**
     * Owned here and handed to the adapter. rebuild() clears and refills this same list, so the
     * adapter sees the change.
     */
    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Non-null only while the sign-in dialog is open. uiHandler shows sign-in messages in the
     * dialog then, and as a toast otherwise.
     */
    public AlertDialog signInDialog;
    public TextView signInMessage;
    public AlertDialog timerDialog;
    public CheckBox onCheck;
    public CheckBox offCheck;
    public TimePicker onPicker;
    public TimePicker offPicker;

    /**
     * Whether the time of day now lies in the window from start to stop (epoch milliseconds, read
     * as times of day); a window whose stop comes before its start passes midnight.
     */
    public static boolean isWithinTimeRange(long start, long stop) {
        int from = minuteOfDay(start);
        int to = minuteOfDay(stop);
        int now = minuteOfDay(System.currentTimeMillis());
        // Example: a window from 22:00 (1320) to 06:00 (360) crosses midnight, so 23:00 (1380) is
        // inside and 12:00 (720) is not. Equal start and stop give an empty window.
        if (from <= to) {
            return now >= from && now < to;
        }
        return now >= from || now < to;
    }

    /**
     * Minutes since local midnight, from 0 to 1439; 13:45 gives 13*60+45 = 825.
     */
    public static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Each list holds one-key maps from MAC to value. The first map that has the MAC wins, and
     * fallback covers a MAC that was never stored.
     */
    public static Object getState(ArrayList<HashMap<String, Object>> maps, String mac, Object fallback) {
        for (HashMap<String, Object> map : maps) {
            if (map.containsKey(mac)) {
                return map.get(mac);
            }
        }
        return fallback;
    }

    /**
     * Overwrites the value in the map that already has the MAC, otherwise appends a new one-key
     * map. A MAC stored only through here therefore sits in exactly one map.
     */
    public static void putState(ArrayList<HashMap<String, Object>> maps, String mac, Object value) {
        for (HashMap<String, Object> map : maps) {
            if (map.containsKey(mac)) {
                map.put(mac, value);
                return;
            }
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put(mac, value);
        maps.add(map);
    }

    /**
     * Codes 17 and 19 carry text in "msg". Codes 18 and 20 close the sign-in dialog, and 18 also
     * starts login. Code 3 redraws. Codes 5, 15 and 27 store the dimmer, switch and theme for
     * "mac", then redraw. Codes 88 and 89 show timer toasts. Other codes are ignored.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String mac = data.getString("mac");
            if (msg.what == 17 || msg.what == 19) {
                if (signInDialog != null) {
                    // signInMessage is set together with signInDialog in showSignIn, so it exists
                    // whenever the dialog does.
                    signInMessage.setText(data.getString("msg"));
                } else {
                    Toast.makeText(MainActivity.this, data.getString("msg"), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 18 || msg.what == 20) {
                if (signInDialog != null) {
                    signInDialog.dismiss();
                    // Cleared so that later sign-in messages fall back to toasts.
                    signInDialog = null;
                }
                if (msg.what == 18) {
                    MyApp.getInstance().loginIfNeeded();
                }
            } else if (msg.what == 3) {
                rebuild();
            } else if (msg.what == 5) {
                putState(brightnessMaps, mac, data.getInt("dimmer"));
                rebuild();
            } else if (msg.what == 15) {
                // Removing first keeps the MAC in the list at most once, and leaves it out when
                // the light reports off.
                multiLights.remove(mac);
                if (data.getBoolean("switch")) {
                    multiLights.add(mac);
                }
                rebuild();
            } else if (msg.what == 27) {
                putState(modeMaps, mac, data.getInt("theme"));
                rebuild();
            } else if (msg.what == 88) {
                Toast.makeText(MainActivity.this, R.string.timer_off_period, Toast.LENGTH_LONG).show();
            } else if (msg.what == 89) {
                Toast.makeText(MainActivity.this, R.string.timer_on_period, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Code 2 adds "addr" and code 4 removes it. Code 5 adds "addr0" up to "addr{count-1}", so
     * count 2 reads addr0 and addr1; duplicates are skipped. Every message, whatever its code,
     * ends in rebuild().
     */
    public Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (msg.what == 2) {
                if (!multiMaps.contains(data.getString("addr"))) {
                    multiMaps.add(data.getString("addr"));
                }
            } else if (msg.what == 4) {
                multiMaps.remove(data.getString("addr"));
            } else if (msg.what == 5) {
                for (int i = 0; i < data.getInt("count"); i++) {
                    if (!multiMaps.contains(data.getString("addr" + i))) {
                        multiMaps.add(data.getString("addr" + i));
                    }
                }
            }
            rebuild();
        }
    };

    /**
     * arg1 is the row index into items and arg2 the value the row chose. An index at or past the
     * end, such as one left by a rebuild that shrank the list, is dropped.
     */
    public Handler rowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 >= items.size()) {
                return;
            }
            String mac = (String) items.get(msg.arg1).get("mac");
            ArrayList<String> macs = new ArrayList<>();
            macs.add(mac);
            if (msg.what == 1) {
                // Code 1 switches the row's light using arg2. Code 6 sends arg2 as a value frame,
                // such as a brightness set on the row's slider.
                MyApp.setPower((byte) msg.arg2, (byte) 38, mac);
            } else if (msg.what == 6) {
                MyApp.getInstance().sendValueFrame((byte) msg.arg2, (byte) 0, macs);
            } else if (msg.what == 7) {
                // Codes 7 and 8 open dialogs that act on this one MAC.
                showTimer(macs);
            } else if (msg.what == 8) {
                showThemes(macs);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        // The adapter and the handlers are set up before rebuild(), which calls
        // adapter.notifyDataSetChanged and would fail on a null adapter.
        adapter = new DeviceListAdapter(this, items);
        adapter.setHandler(rowHandler);
        listView.setAdapter(adapter);
        MyApp.setUiHandler(uiHandler);
        MyApp.setNotifyHandler(notifyHandler);
        rebuild();
        // Sign-in is asked for only when both the stored username and the stored user id are
        // empty; otherwise MyApp logs in from what it stored.
        if (MyApp.cookiePrefs.getString("username", "").equals("") && MyApp.cookiePrefs.getString("userid", "").equals("")) {
            showSignIn();
        } else {
            MyApp.getInstance().loginIfNeeded();
        }
    }

    /**
     * The help pages, the user guide, the app tutorial, the four walkthroughs and the video.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1-5 are help pages, 6-7 guides, 8-11 walkthroughs and 12 the video;
        // onOptionsItemSelected relies on these ranges.
        int[] help = {R.string.general_setup, R.string.gen1_setup, R.string.gen2_setup, R.string.google_setup, R.string.amazon_setup};
        for (int i = 0; i < help.length; i++) {
            menu.add(0, i + 1, i + 1, help[i]);
        }
        menu.add(0, 6, 6, R.string.user_guide);
        menu.add(0, 7, 7, R.string.app_tutorial);
        for (int type = 1; type <= 4; type++) {
            menu.add(0, 7 + type, 7 + type, "Walkthrough " + type);
        }
        menu.add(0, 12, 12, "Video tutorial");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The checks run in rising order, so each branch maps its range to a 1-based extra: id 7
        // opens the user guide with type 2, and id 9 opens the splash walkthrough with type 2.
        if (id <= 5) {
            startActivity(new Intent(this, HelpActivity.class).putExtra("index", id));
        } else if (id <= 7) {
            startActivity(new Intent(this, UserGuideActivity.class).putExtra("type", id - 5));
        } else if (id <= 11) {
            startActivity(new Intent(this, SplashActivity.class).putExtra("type", id - 7));
        } else {
            startActivity(new Intent(this, VideoTutorialsActivity.class));
        }
        return true;
    }

    /**
     * Rows for the lights and hubs MyApp stored from the cloud; a hub also records its sub-devices.
     */
    public void rebuild() {
        items.clear();
        // Rows come from "lightcount", with "lightmac", "lighttype" and "lightname" keys for each
        // entry; a count of 0 leaves the list empty.
        int count = MyApp.cookiePrefs.getInt("lightcount", 0);
        for (int i = 0; i < count; i++) {
            String mac = MyApp.cookiePrefs.getString("lightmac" + i, "");
            String type = MyApp.cookiePrefs.getString("lighttype" + i, "");
            // Type "0" or "00" marks a hub. Its MAC is kept in hubMacs once. Its sub-devices, read
            // from "subcount"+mac and "submac"+mac+index, replace its entry in subDevices and each
            // join bleMacs once.
            if (type.equals("0") || type.equals("00")) {
                if (!hubMacs.contains(mac)) {
                    hubMacs.add(mac);
                }
                ArrayList<String> subs = new ArrayList<>();
                for (int j = 0; j < MyApp.cookiePrefs.getInt("subcount" + mac, 0); j++) {
                    String sub = MyApp.cookiePrefs.getString("submac" + mac + j, "");
                    subs.add(sub);
                    if (!bleMacs.contains(sub)) {
                        bleMacs.add(sub);
                    }
                }
                subDevices.put(mac, subs);
            }
            // Every stored entry, hub or not, gets a row.
            HashMap<String, Object> item = new HashMap<>();
            item.put("mac", mac);
            item.put("type", type);
            item.put("ItemText", MyApp.cookiePrefs.getString("lightname" + mac, mac));
            // Online when either multiMaps or MyApp.macList holds the MAC.
            item.put("online", multiMaps.contains(mac) || MyApp.macList.contains(mac));
            item.put("switch", multiLights.contains(mac));
            // Lights with no stored state show dimmer 100, theme 0 and colour 0.
            item.put("dimmer", getState(brightnessMaps, mac, 100));
            item.put("theme", getState(modeMaps, mac, 0));
            item.put("color", getState(colorMaps, mac, 0));
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The light's on and off times, each with whether it is on; Set sends them to the light.
     */
    public void showTimer(final ArrayList<String> macs) {
        // The dialog's views go into fields, so the Set listener reads their values as they stand
        // at the tap; opening a second dialog replaces them.
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        onCheck = new CheckBox(this);
        onCheck.setText("On at");
        onPicker = new TimePicker(this);
        offCheck = new CheckBox(this);
        offCheck.setText("Off at");
        offPicker = new TimePicker(this);
        for (View view : new View[]{onCheck, onPicker, offCheck, offPicker}) {
            form.addView(view);
        }
        timerDialog = new AlertDialog.Builder(this)
                .setView(form)
                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hours 0-23 and minutes 0-59 fit in a byte unchanged.
                        MyApp.getInstance().setTimer((byte) 0, macs, onCheck.isChecked(), (byte) onPicker.getHour(), (byte) onPicker.getMinute(),
                                offCheck.isChecked(), (byte) offPicker.getHour(), (byte) offPicker.getMinute());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The theme names the rows show; the chosen one is sent to the light.
     */
    public void showThemes(final ArrayList<String> macs) {
        new AlertDialog.Builder(this)
                .setItems(adapter.themeNames.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so the first listed name is sent as mode 1.
                        MyApp.getInstance().setMode((byte) (which + 1), (byte) 0, macs);
                    }
                })
                .show();
    }

    /**
     * Sign-in and registration share one non-cancelable dialog. Its buttons get their listeners
     * after show(), which replaces the builder's default of closing on tap. The dialog therefore
     * stays open until uiHandler gets code 18 or 20.
     */
    public void showSignIn() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        signInMessage = new TextView(this);
        form.addView(email);
        form.addView(password);
        form.addView(signInMessage);
        signInDialog = new AlertDialog.Builder(this)
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("Sign in", null)
                .setNeutralButton("Register", null)
                .show();
        signInDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the last message before each attempt, so any text shown comes from this
                // attempt.
                signInMessage.setText("");
                MyApp.getInstance().login(email.getText().toString(), password.getText().toString());
            }
        });
        signInDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInMessage.setText("");
                MyApp.getInstance().register(email.getText().toString(), password.getText().toString());
            }
        });
    }
}
