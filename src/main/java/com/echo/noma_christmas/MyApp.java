/*
 * Runs the phone side of a networked light system and holds its app-wide state. A UDP thread
 * announces the phone's Wi-Fi address. A server socket on port 8080 accepts device connections
 * into numbered slots, kept as parallel static lists. Each slot's reader thread hands raw replies
 * to handleReply, and MQTT messages go to handleTimerReply; both turn replies into Bundles for
 * uiHandler or notifyHandler and into timer settings in the cookie preferences. Outgoing commands
 * are short frames with a random xor key and a checksum, routed by sendRaw, sendToList or
 * sendBleBatch to a local slot, else to an MQTT topic, with sub-device frames wrapped in a batch
 * for their hub. mainHandler runs a 2-second poll that ages and drops silent slots; sign-in, the
 * device list and colour programs come from an HTTP API through ApiClient.
 */
package com.echo.noma_christmas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.control.core.AppConfig;
import app.hub.ApiCallback;
import app.hub.ApiClient;
import app.control.core.util.Codec;
import app.control.core.util.IpUtil;
import app.control.core.util.Settings;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state here is static and reached through MyApp by other classes. The HTTP sign-in,
 * device-list fetching and most multi-device frame builders are instance methods, called on the
 * object that onCreate stores in instance.
 */
public class MyApp extends Application {
    public static AWSIotMqttManager iotManager;
    public static String clientId;
    public static SharedPreferences appPrefs;
    public static Handler uiHandler;
    public static Handler notifyHandler;
    public static Context appContext;
    public static WifiManager wifiManager;
    public static WifiInfo wifiInfo;
    /**
     * Bound to local port 8088 by BroadcastThread, which replaces it on every retry after an
     * error; stop closes it so a thread blocked in send wakes up.
     */
    public static DatagramSocket udpSocket;
    public static ApiClient httpClient;
    public static MyApp instance;
    public static SharedPreferences cookiePrefs;
    /**
     * Starting buffer for the broadcast packet; BroadcastThread swaps in the address bytes or its
     * framed array with setData before every send, so these 40 bytes are never sent themselves.
     */
    public static byte[] udpBuffer = new byte[40];
    /**
     * Scratch map from a hub mac to the sub-device macs that one call will address through it.
     * sendToList and sendBleBatch both clear and refill this shared map at the start of each call.
     */
    public static HashMap<String, ArrayList<String>> hubSubscriptions = new HashMap<>();
    /**
     * Count of bytes buffered per connection slot, indexed like clientList. Starts with room for
     * 15 slots and grows by 15 when a connection arrives while every slot is in use.
     */
    public static int[] rxLengths = new int[15];
    /**
     * One 618-byte receive buffer per slot, grown together with rxLengths so both arrays always
     * have the same length.
     */
    public static byte[][] rxBuffers = (byte[][]) Array.newInstance(byte.class, 15, 618);
    /**
     * Four-byte query that pollStatus sends to slots not marked as hubs; the bytes are filled in
     * onCreate. Its first three bytes equal the prefix that handleReply's mac branch tests for.
     */
    public static byte[] macPrefix = new byte[4];
    /**
     * Four-byte query sent to hub slots by pollStatus and to gateways by fetchLineList; its first
     * three bytes equal the prefix of handleReply's sub-device list branch.
     */
    public static byte[] blePrefix = new byte[4];
    /**
     * While false, BroadcastThread sends nothing and checks again every 2 s.
     */
    public static boolean broadcastEnabled = true;
    /**
     * Makes BroadcastThread alternate a bare and a framed address packet every 1.5 s. It also
     * stops handleReply from following a plain device's mac reply with sendCommand.
     */
    public static boolean legacyBroadcast = false;
    /**
     * Once stop sets it, the server-socket loop in onCreate and the BroadcastThread loop both
     * exit.
     */
    public static boolean stopped = false;
    /**
     * Poll rounds since each slot last replied. handleReply zeroes the slot's entry on any reply,
     * and message 6 increments it and drops the slot when it reaches 10.
     */
    public static List<Integer> timeoutCounters = new ArrayList<>();
    /**
     * clientSockets, macList, slotList, clientList and timeoutCounters are parallel: position i in
     * each belongs to the same connection. All five are added to together on the main thread, and
     * every drop path removes the same index from all five.
     */
    public static List<Socket> clientSockets = new ArrayList<>();
    /**
     * Mac of the device on each slot. It is an empty string until a mac reply from that device
     * names it.
     */
    public static List<String> macList = new ArrayList<>();
    /**
     * Each entry is added as zero and removed in step with the other slot lists.
     */
    public static List<Byte> slotList = new ArrayList<>();
    public static List<ClientConnection> clientList = new ArrayList<>();
    /**
     * Macs known to be hubs, added from version replies and from new-hub mac replies over MQTT.
     * The sendCommand follow-ups in both reply parsers skip these macs.
     */
    public static List<String> hubList = new ArrayList<>();
    /**
     * Set by the server thread each time it binds port 8080; stop closes it to wake a thread
     * blocked in accept.
     */
    public static ServerSocket serverSocket = null;
    /**
     * HTTP access token. It is loaded from preferences in onCreate and replaced on sign-in; while
     * it is empty, fetchLineList makes no request.
     */
    public static String token = "";
    /**
     * Set true when the MQTT client reports Connected. The send paths fall back to publishing over
     * MQTT only while this is true.
     */
    public static boolean connected = false;
    /**
     * Passed to toUtcDate and toLocalDate with every timer conversion.
     */
    public static String timeZoneId = "";
    /**
     * Frame templates: byte 0 is -43, byte 1 a length value counted in the checksum, and the last
     * byte is 93. Each sender writes a fresh key at byte 2, the xored command and arguments, and a
     * checksum just before the 93. The arrays are shared statics, so every call rewrites the same
     * bytes.
     */
    public static byte[] statusCmd = {-43, 3, 0, 0, 0, 93};
    /**
     * Same bytes as statusCmd at start; requestDeviceInfo writes command -79 into it, while
     * readLightStatus writes -90 into statusCmd.
     */
    public static byte[] heartbeatCmd = {-43, 3, 0, 0, 0, 93};
    /**
     * Seven bytes filled by sendValueFrame: command at 3, one argument at 4, checksum at 5.
     */
    public static byte[] valueFrameCmd = {-43, 4, 0, 0, 0, 0, 93};
    /**
     * Nine bytes filled by sendPowerFrame: command at 3, three argument bytes at 4 to 6, checksum
     * at 7.
     */
    public static byte[] powerFrameCmd = {-43, 6, 0, 0, 0, 0, 0, 0, 93};
    /**
     * Shared by setPower, setPowerAll, setMode and sendHubMode. They differ only in the command
     * byte, -67 for power and -60 for mode, and each call overwrites what the previous one wrote.
     */
    public static byte[] powerCmd = {-43, 4, 0, 0, 0, 0, 93};
    /**
     * Filled by setLightShow with command -51 and one mode byte.
     */
    public static byte[] lightShowCmd = {-43, 4, 0, 0, 0, 0, 93};
    /**
     * Filled by setSpeed with command -50 and one speed byte.
     */
    public static byte[] speedCmd = {-43, 4, 0, 0, 0, 0, 93};
    /**
     * Filled by sendModeFrame with command -49 and three argument bytes.
     */
    public static byte[] modeFrameCmd = {-43, 6, 0, 0, 0, 0, 0, 0, 93};
    /**
     * Filled whole by sendSceneColors: header at 0 to 3, 24 RGB colours at 4 to 75, checksum at 76
     * and 93 at 77.
     */
    public static byte[] sceneColorCmd = new byte[78];
    /**
     * Filled whole by sendColorFrame: header at 0 to 3, scene index and options at 4 to 11, 24 RGB
     * colours at 12 to 83, checksum at 84 and 93 at 85.
     */
    public static byte[] colorFrameCmd = new byte[86];
    /**
     * Filled by setScene and deleteScene: a four-byte scene index at 4 to 7, checksum at 8 and 93
     * at 9.
     */
    public static byte[] sceneCmd = new byte[10];
    /**
     * Mac from the most recent plain-device mac reply over a local connection.
     */
    public static String lastFoundMac = "";
    /**
     * Prepended to a light's mac to form the MQTT topic that the app subscribes to for that
     * light's replies.
     */
    public static String topicPrefix = "";
    /**
     * Prepended to a device or hub mac to form the MQTT topic that frames are published to when no
     * local slot exists.
     */
    public static String publishPrefix = "";
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * initialises the class. Handled codes: 6 poll round, 8 parse a buffered slot, 10 drop a slot
     * whose reader failed, 11 power by lock flag, 12 subscribe MQTT topics, 88 and 89 toasts, 211
     * drop a slot by mac.
     */
    public static Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Poll round: the slots are aged first, and then pollStatus sends the next queries and
            // posts this message again 2 s later. The cycle therefore keeps itself going once
            // onCreate starts it.
            if (msg.what == 6) {
                // Drop connections that have not answered for ten polling rounds.
                if (MyApp.timeoutCounters.size() > 0) {
                    // Walks from the last slot down, so removing slot i shifts only slots already
                    // visited and no counter is skipped. Example: counters 9, 3, 9 become 10, 4,
                    // 10. Slot 2 is removed first, then slot 0, leaving the old slot 1 alone at
                    // position 0 with 4.
                    for (int index = MyApp.timeoutCounters.size() - 1; index >= 0; index--) {
                        MyApp.timeoutCounters.set(index, MyApp.timeoutCounters.get(index) + 1);
                        // Ten rounds of the 2-second poll is about 20 s without a reply. Sends
                        // push each round back, so the real time can be longer.
                        if (MyApp.timeoutCounters.get(index) >= 10) {
                            // Stops the reader loop first, then moves every later connection's
                            // index down by one. Each remaining reader then keeps addressing its
                            // own slot once this entry is removed from the list.
                            if (MyApp.getClientList().size() > index) {
                                ((ClientConnection) MyApp.getClientList().get(index)).setRunning(false);
                                if (index < MyApp.getClientList().size() - 1) {
                                    for (int later = index + 1; later < MyApp.getClientList().size(); later++) {
                                        ((ClientConnection) MyApp.getClientList().get(later)).setIndex(later - 1);
                                    }
                                }
                                MyApp.getClientList().remove(index);
                            }
                            if (MyApp.getClientSockets().size() > index) {
                                Socket socket = (Socket) MyApp.getClientSockets().get(index);
                                try {
                                    // Closing the socket makes that connection's blocked read
                                    // throw. Because running is already false, the reader exits
                                    // without posting message 10 for an index that may now belong
                                    // to another connection.
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                MyApp.getClientSockets().remove(index);
                            }
                            // notifyHandler gets what 4 with key addr before the mac entry is
                            // removed, because the notice reads the mac from that entry. A slot
                            // that was never identified reports an empty string.
                            if (MyApp.macList.size() > index) {
                                if (MyApp.getNotifyHandler() != null) {
                                    Message notice = new Message();
                                    notice.what = 4;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("addr", MyApp.macList.get(index));
                                    notice.setData(bundle);
                                    MyApp.getNotifyHandler().sendMessage(notice);
                                }
                                MyApp.macList.remove(index);
                            }
                            if (MyApp.slotList.size() > index) {
                                MyApp.slotList.remove(index);
                            }
                            if (MyApp.timeoutCounters.size() > index) {
                                MyApp.timeoutCounters.remove(index);
                            }
                        }
                    }
                }
                // Runs even with no slots, which is what keeps the poll cycle alive while nothing
                // is connected.
                MyApp.pollStatus();
            } else if (msg.what == 8) {
                // Parses the bytes buffered for slot arg1 on the main thread, then sets the slot's
                // length to zero so the next data starts at offset 0.
                MyApp.handleReply(MyApp.getRxBuffers()[msg.arg1], MyApp.getRxLengths()[msg.arg1], msg.arg1);
                MyApp.getRxLengths()[msg.arg1] = 0;
            } else if (msg.what == 10) {
                // A reader thread hit a read error on slot arg1. The slot is removed in the same
                // way as a timeout, with each list guarded by its size in case the slot is already
                // gone.
                if (MyApp.getClientList().size() > msg.arg1) {
                    ((ClientConnection) MyApp.getClientList().get(msg.arg1)).setRunning(false);
                    for (int later = msg.arg1 + 1; later < MyApp.getClientList().size(); later++) {
                        ((ClientConnection) MyApp.getClientList().get(later)).setIndex(later - 1);
                    }
                    MyApp.getClientList().remove(msg.arg1);
                }
                if (MyApp.getClientSockets().size() > msg.arg1) {
                    Socket socket = (Socket) MyApp.getClientSockets().get(msg.arg1);
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MyApp.getClientSockets().remove(msg.arg1);
                }
                if (MyApp.slotList.size() > msg.arg1) {
                    MyApp.slotList.remove(msg.arg1);
                }
                if (MyApp.macList.size() > msg.arg1) {
                    if (MyApp.getNotifyHandler() != null) {
                        Message notice = new Message();
                        notice.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", MyApp.macList.get(msg.arg1));
                        notice.setData(bundle);
                        MyApp.getNotifyHandler().sendMessage(notice);
                    }
                    MyApp.macList.remove(msg.arg1);
                }
                if (MyApp.timeoutCounters.size() > msg.arg1) {
                    MyApp.timeoutCounters.remove(msg.arg1);
                }
            } else if (msg.what == 11) {
                // arg1 equal to 1 sends setPower with mode 1 and any other value with mode 0; the
                // target mac is read from the bundle key mac.
                int lock = msg.arg1;
                String mac = msg.getData().getString("mac");
                if (lock == 1) {
                    MyApp.setPower((byte) 1, (byte) 38, mac);
                    return;
                }
                MyApp.setPower((byte) 0, (byte) 38, mac);
            } else if (msg.what == 12) {
                // Waits for MQTT: while not connected, the message posts itself again every
                // second, first removing any pending copy so only one retry is queued.
                if (MyApp.isConnected()) {
                    try {
                        // lightcount and lightmac0 onward are written by fetchDeviceList; with no
                        // stored lights this round does nothing further.
                        int lightCount = MyApp.cookiePrefs.getInt("lightcount", 0);
                        if (lightCount > 0) {
                            for (int i = 0; i < lightCount; i++) {
                                String mac = MyApp.cookiePrefs.getString("lightmac" + i, "");
                                // Topics of 56 or more characters carry the device mac from
                                // character 44 on, so a 56-character topic yields a 12-character
                                // mac. handleTimerReply then treats that mac as the sender.
                                MyApp.getIotManager().subscribeToTopic(MyApp.getTopicPrefix() + mac, AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
                                    @Override
                                    public void onMessageArrived(String topic, byte[] data) {
                                        try {
                                            int len = data.length;
                                            if (topic.length() >= 56) {
                                                String topicMac = topic.substring(44);
                                                MyApp.handleTimerReply(data, len, topicMac);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                            // When there are fewer local slots than stored lights, fetchLineList
                            // is asked to query the devices that have no local connection.
                            if (MyApp.macList.size() < lightCount) {
                                MyApp.fetchLineList();
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                MyApp.getMainHandler().removeMessages(12);
                MyApp.getMainHandler().sendEmptyMessageDelayed(12, 1000L);
            } else if (msg.what == 88) {
                // 88 and 89 show the timer off-period and on-period notices as long toasts.
                Toast.makeText(MyApp.getAppContext(), MyApp.getAppContext().getResources().getString(R.string.timer_off_period), Toast.LENGTH_LONG).show();
            } else if (msg.what == 89) {
                Toast.makeText(MyApp.getAppContext(), MyApp.getAppContext().getResources().getString(R.string.timer_on_period), Toast.LENGTH_LONG).show();
            } else if (msg.what == 211 && MyApp.getClientSockets().size() > 0) {
                String ip = msg.getData().getString("mac");
                if (ip != null && MyApp.macList.contains(ip)) {
                    // indexOf picks the first slot holding this mac; a mac listed twice loses only
                    // that first slot.
                    int index = MyApp.macList.indexOf(ip);
                    if (MyApp.getClientList().size() > index) {
                        ((ClientConnection) MyApp.getClientList().get(index)).setRunning(false);
                        if (index < MyApp.getClientList().size() - 1) {
                            for (int later = index + 1; later < MyApp.getClientList().size(); later++) {
                                ((ClientConnection) MyApp.getClientList().get(later)).setIndex(later - 1);
                            }
                        }
                        MyApp.getClientList().remove(index);
                    }
                    if (MyApp.getClientSockets().size() > index) {
                        Socket s = (Socket) MyApp.getClientSockets().get(index);
                        try {
                            s.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        MyApp.getClientSockets().remove(index);
                    }
                    if (MyApp.macList.size() > index) {
                        if (MyApp.getNotifyHandler() != null) {
                            Message notice = new Message();
                            notice.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putString("addr", MyApp.macList.get(index));
                            notice.setData(bundle);
                            MyApp.getNotifyHandler().sendMessage(notice);
                        }
                        MyApp.macList.remove(index);
                    }
                    if (MyApp.slotList.size() > index) {
                        MyApp.slotList.remove(index);
                    }
                    if (MyApp.timeoutCounters.size() > index) {
                        MyApp.timeoutCounters.remove(index);
                    }
                }
            }
        }
    };
    /**
     * Cached pool that runs each ClientConnection reader. The server thread creates it after
     * binding, so it exists before the first accepted socket is handed to it.
     */
    public ExecutorService threadPool = null;

    public static int[] getRxLengths() {
        return rxLengths;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean setConnected(boolean value) {
        connected = value;
        return value;
    }

    public static String getTopicPrefix() {
        return topicPrefix;
    }

    public static AWSIotMqttManager getIotManager() {
        return iotManager;
    }

    public static void attachHandler(Handler handler) {
    }

    public static AWSIotMqttManager setIotManager(AWSIotMqttManager value) {
        iotManager = value;
        return value;
    }

    public static void sendWifiConfig(String ssid, String password, String mac) {
        // 101-byte frame: a five-byte fixed header, the SSID field from byte 5 and the password
        // field from byte 37. Bytes not written stay zero.
        byte[] data = new byte[101];
        data[0] = 115;
        data[1] = 101;
        data[2] = 116;
        data[3] = 87;
        data[4] = 105;
        // Lengths are in encoded bytes from the default charset, so an SSID with non-ASCII
        // characters can exceed 32 bytes with fewer characters.
        byte[] ssidb = ssid.getBytes();
        byte[] passb = password.getBytes();
        // An empty SSID or one over 32 bytes sends nothing at all. Example: the SSID "home" fills
        // bytes 5 to 8 and a zero goes at 9.
        if (ssidb.length > 0 && ssidb.length <= 32) {
            for (int i = 0; i < ssidb.length; i++) {
                data[i + 5] = ssidb[i];
            }
            data[ssidb.length + 5] = 0;
            if (passb.length <= 0 || passb.length > 64) {
                data[ssidb.length + 37] = 0;
            } else {
                for (int i = 0; i < passb.length; i++) {
                    data[i + 37] = passb[i];
                }
                // A 64-byte password fills bytes 37 to 100, the last byte of the frame, so only
                // shorter passwords get a zero after them.
                if (passb.length < 64) {
                    data[passb.length + 37] = 0;
                }
            }
            // Queues message 211 to drop the device's local slot one second after this frame goes
            // out, replacing any 211 already pending. It is only queued when the device currently
            // has a slot.
            if (clientSockets.size() > 0 && macList.contains(mac)) {
                Message msg = new Message();
                msg.what = 211;
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                msg.setData(bundle);
                mainHandler.removeMessages(211);
                mainHandler.sendMessageDelayed(msg, 1000L);
            }
            sendRaw(data, mac);
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void sendEmptyTo(String mac, byte mode) {
        sendRaw(new byte[]{}, mac);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void sendEmptyTo(String mac) {
        sendRaw(new byte[]{}, mac);
    }

    public static String bytesToHex(byte[] data, int start, int end) {
        StringBuilder builder = new StringBuilder("");
        // Returns null when data is null or empty, start is past the end of data, or start is not
        // below end. Otherwise it returns two lower-case hex digits per byte: bytes 10 and -1 give
        // "0aff".
        if (data != null && data.length > 0 && data.length > start && start < end) {
            for (; start < end; start++) {
                // & 0xff maps a negative byte into 0 to 255, so toHexString gives at most two
                // digits. A leading zero is added for values under 16.
                String hex = Integer.toHexString(data[start] & 0xff);
                if (hex.length() < 2) {
                    builder.append(0);
                }
                builder.append(hex);
            }
            return builder.toString();
        }
        return null;
    }

    public static Date toLocalDate(byte hour, byte minute, String timezone) {
        new SimpleDateFormat(timezone);
        // Today's date in the phone's zone with the given hour and minute; seconds and
        // milliseconds remain those of the current moment.
        Date tset = new Date(System.currentTimeMillis());
        tset.setHours((int) hour);
        tset.setMinutes((int) minute);
        // Shifts by the phone zone's current offset minus the fixed raw offset of Asia/Shanghai.
        // Example: a phone at UTC+1 gives an offset of -25200000 ms, so 08:00 becomes 15:00, which
        // is Shanghai clock time for that instant. The phone side includes daylight saving, the
        // other side does not.
        int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) - TimeZone.getTimeZone("Asia/Shanghai").getRawOffset();
        Date tn = new Date(tset.getTime() - ((long) offset));
        return tn;
    }

    public static byte hexNibble(char c) {
        // Position of c in the upper-case digit string: '0' to '9' give 0 to 9 and 'A' to 'F' give
        // 10 to 15. Lower-case letters and anything else give -1 cast to a byte, which is why
        // hexToBytes upper-cases first.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static Date toUtcDate(byte hour, byte minute, String timezone) {
        new SimpleDateFormat(timezone);
        Date tset = new Date(System.currentTimeMillis());
        tset.setHours((int) hour);
        tset.setMinutes((int) minute);
        // Inverse of toLocalDate, with the offset sign flipped. With the phone at UTC+1, a device
        // time of 15:00 comes back as 08:00 phone time.
        int offset = TimeZone.getTimeZone("Asia/Shanghai").getRawOffset() - TimeZone.getDefault().getOffset(System.currentTimeMillis());
        Date tn = new Date(tset.getTime() - ((long) offset));
        return tn;
    }

    public static void pollStatus() {
        // Each slot gets blePrefix when the preference keyed by its mac is true, which handleReply
        // sets for hubs, and macPrefix otherwise. An unidentified slot reads the key for an empty
        // mac, so it gets macPrefix and is asked to identify itself.
        if (clientList.size() > 0) {
            for (int i = 0; i < clientList.size(); i++) {
                if (cookiePrefs.getBoolean("" + macList.get(i), false)) {
                    clientList.get(i).sendData(blePrefix);
                } else {
                    clientList.get(i).sendData(macPrefix);
                }
            }
        }
        // Posted even with no connections so the message 6 cycle never stops; sendData spreads the
        // actual writes 100 ms apart per slot.
        mainHandler.sendEmptyMessageDelayed(6, 2000L);
    }

    public static void sendHubUpdate(String phoneID, String ver) {
        // 21-byte frame: a nine-byte fixed header, then the version text at bytes 9 to 20.
        byte[] data = new byte[21];
        data[0] = 117;
        data[1] = 112;
        data[2] = 100;
        data[3] = 97;
        data[4] = 116;
        data[5] = 101;
        data[6] = 72;
        data[7] = 85;
        data[8] = 66;
        byte[] verb = ver.getBytes();
        // A version that is empty or over 12 bytes leaves the field all zeros, but the frame is
        // still sent.
        if (verb.length > 0 && verb.length <= 12) {
            for (int i = 0; i < verb.length; i++) {
                data[i + 9] = verb[i];
            }
            if (verb.length < 12) {
                data[verb.length + 9] = 0;
            }
        }
        // Same delayed slot drop as sendWifiConfig: message 211 one second later when the device
        // has a local slot.
        if (clientSockets.size() > 0 && macList.contains(phoneID)) {
            Message msg = new Message();
            msg.what = 211;
            Bundle bundle = new Bundle();
            bundle.putString("mac", phoneID);
            msg.setData(bundle);
            mainHandler.removeMessages(211);
            mainHandler.sendMessageDelayed(msg, 1000L);
        }
        sendRaw(data, phoneID);
    }

    public static void startBroadcast() {
        new BroadcastThread().start();
    }

    public static void sendEmptyFrame(byte mode, String mac) {
        sendToMac(new byte[]{}, mode, mac);
    }

    public static void fetchLineList() {
        if (!token.equals("")) {
            // Asks the server for the account's device list. Only while notifyHandler is set does
            // it report the list as message 5 (count, then addr0 onward) and query the devices
            // that lack a local slot; with notifyHandler null nothing is queried.
            httpClient.fetchWithToken("https://api.vendor.example/thing/linelist", token, new ApiCallback() {
                @Override
                public void onResponse(boolean success, String result) {
                    if (result != null) {
                        try {
                            JSONArray jsDevices = new JSONObject(result).getJSONArray("devices");
                            if (MyApp.getNotifyHandler() != null && jsDevices != null) {
                                Message msg = new Message();
                                msg.what = 5;
                                Bundle bundle = new Bundle();
                                if (jsDevices.length() > 0) {
                                    bundle.putInt("count", jsDevices.length());
                                    for (int i = 0; i < jsDevices.length(); i++) {
                                        String mac = ((JSONObject) jsDevices.get(i)).getString("mac");
                                        bundle.putString("addr" + i, mac);
                                        // For a device with no slot and not in registeredMacs: BLE
                                        // sub devices get nothing, gateways get the mac query, and
                                        // the rest get requestTimer. A gateway in registeredMacs
                                        // without a slot gets the sub-device list query instead.
                                        if (!MyApp.macList.contains(mac) && !MainActivity.registeredMacs.contains(mac)) {
                                            if (!MainActivity.bleMacs.contains(mac)) {
                                                if (MainActivity.gatewayMacs.contains(mac)) {
                                                    // These go through sendRaw, so with no local slot
                                                    // they are published over MQTT when it is connected
                                                    // and otherwise not sent.
                                                    MyApp.sendRaw(MyApp.getMacPrefix(), mac);
                                                } else {
                                                    MyApp.requestTimer(mac);
                                                }
                                            }
                                        } else if (!MyApp.macList.contains(mac) && MainActivity.gatewayMacs.contains(mac)) {
                                            MyApp.sendRaw(MyApp.getBlePrefix(), mac);
                                        }
                                    }
                                } else {
                                    bundle.putInt("count", 0);
                                }
                                msg.setData(bundle);
                                MyApp.getNotifyHandler().sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public static void clearAll() {
        if (clientList.size() > 0) {
            for (int i = 0; i < clientList.size(); i++) {
                // Clients are stopped before their sockets close, so the reader threads exit
                // quietly instead of posting message 10 for indexes that are being cleared.
                clientList.get(i).setRunning(false);
            }
            clientList.clear();
        }
        if (clientSockets.size() > 0) {
            for (int j = 0; j < clientSockets.size(); j++) {
                Socket s2 = clientSockets.get(j);
                try {
                    s2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            clientSockets.clear();
        }
        macList.clear();
        slotList.clear();
        timeoutCounters.clear();
        // Unlike clearClients, this also sends an empty message 0 to notifyHandler when one is
        // set.
        Handler handler = notifyHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public static void enableLight(String mac, String name) {
        // Sets name's enable flag, which sendToList and sendBleBatch check with a default of true,
        // then sends through mac as the hub via sendToSubject.
        cookiePrefs.edit().putBoolean(name, true).commit();
        sendToSubject(new byte[]{}, mac, name);
    }

    public static void clearClients() {
        if (clientList.size() > 0) {
            for (int i = 0; i < clientList.size(); i++) {
                clientList.get(i).setRunning(false);
            }
            clientList.clear();
        }
        if (clientSockets.size() > 0) {
            for (int j = 0; j < clientSockets.size(); j++) {
                Socket s2 = clientSockets.get(j);
                try {
                    s2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            clientSockets.clear();
        }
        macList.clear();
        slotList.clear();
        timeoutCounters.clear();
    }

    public static void stop() {
        // stopped ends the server and broadcast loops. Closing the UDP socket and the server
        // socket wakes threads blocked in send or accept so they can see it.
        stopped = true;
        udpSocket.close();
        clearClients();
        ServerSocket server = serverSocket;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static void sendCommand(byte mode, String phoneID) {
        sendRaw(new byte[]{}, phoneID);
    }

    public static byte[] hexToBytes(String hex) {
        // Null or empty input returns null rather than an empty array.
        if (hex == null || hex.equals("")) {
            return null;
        }
        String upper = hex.toUpperCase();
        // Two characters per byte, high nibble first; an odd length drops the last character.
        // Example: "0a1B" becomes "0A1B" and then bytes 10 and 27.
        int sz = upper.length() / 2;
        char[] chars = upper.toCharArray();
        byte[] bytes = new byte[sz];
        for (int i = 0; i < sz; i++) {
            bytes[i] = (byte) ((hexNibble(chars[i * 2]) << 4) | hexNibble(chars[(i * 2) + 1]));
        }
        return bytes;
    }

    public static void init() {
        new Handler();
    }

    public static byte[] emptyBytes(int val) {
        // Big-endian four bytes of val: 258 gives 0, 0, 1, 2. Used for scene indexes and the time
        // sync.
        return new byte[]{(byte) (val >> 24), (byte) (val >> 16), (byte) (val >> 8), (byte) val};
    }

    public static boolean isNetworkAvailable(Context context) {
        // False for a null context or when there is no active network; otherwise the active
        // network's availability.
        if (context != null) {
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (ni != null) {
                return ni.isAvailable();
            }
        }
        return false;
    }

    public static void readLightStatus(String mac) {
        // Fresh random key in byte 2, command -90 xored with it, and byte 4 chosen so bytes 1 to 4
        // sum to 1 mod 256. Example: key 16 gives byte 3 equal to -74 and byte 4 equal to 56,
        // since 3 + 16 - 74 + 56 = 1.
        statusCmd[2] = (byte) (256.0d * Math.random());
        statusCmd[3] = -90;
        statusCmd[3] = (byte) (statusCmd[3] ^ statusCmd[2]);
        statusCmd[4] = (byte) (1 - (statusCmd[1] + statusCmd[2] + statusCmd[3]));
        // Only BLE sub devices are queried. The frame goes through the first hub whose sub-device
        // list holds the mac, and only when that hub has a local slot.
        if (MainActivity.bleMacs.contains(mac)) {
            String hubMac = "";
            for (int i = 0; i < MainActivity.hubMacs.size(); i++) {
                String hub = "" + i + ":" + MainActivity.hubMacs.get(i);
                if (MainActivity.subDevices.containsKey(MainActivity.hubMacs.get(i)) && MainActivity.subDevices.get(MainActivity.hubMacs.get(i)).contains(mac)) {
                    hubMac = MainActivity.hubMacs.get(i);
                    break;
                }
            }
            if (!hubMac.equals("") && macList.contains(hubMac)) {
                sendToSubject(statusCmd, hubMac, mac);
            }
        }
    }

    public static boolean isWifiAvailable(Context context) {
        // Checks the Wi-Fi network specifically. BroadcastThread needs this and isNetworkAvailable
        // both true before it sends.
        if (context != null) {
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null) {
                return ni.isAvailable();
            }
        }
        return false;
    }

    public static void syncTime(String mac) {
        try {
            // Eight bytes: a four-byte header, then the current Unix time in whole seconds as four
            // big-endian bytes from emptyBytes.
            byte[] payload = new byte[8];
            payload[0] = 115;
            payload[1] = 121;
            payload[2] = 110;
            payload[3] = 84;
            int seconds = (int) (System.currentTimeMillis() / 1000L);
            byte[] secondBytes = emptyBytes(seconds);
            payload[4] = secondBytes[0];
            payload[5] = secondBytes[1];
            payload[6] = secondBytes[2];
            payload[7] = secondBytes[3];
            sendRaw(payload, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List getClientList() {
        return clientList;
    }

    public static List getClientSockets() {
        return clientSockets;
    }

    // Parses a reply received from a device over the local TCP connection at the given slot.
    public static void handleReply(byte[] result, int len, int index) {
        // Branches test fixed byte prefixes in order, and the first match wins. Each uses
        // macList.get(index) for the reporting slot's mac, so index must still name a live slot
        // when this runs.
        if (len > 0) {
            StringBuilder sb = new StringBuilder(len);
            for (byte num : result) {
                sb.append(String.format("", Byte.valueOf(num)));
            }
            // A reply for a slot already dropped is ignored. Any other reply, whatever its
            // content, zeroes the slot's timeout counter, which keeps it from being dropped.
            if (timeoutCounters.size() <= index) {
                return;
            }
            timeoutCounters.set(index, 0);
            // A reply shorter than 3 bytes only counts as a sign of life.
            if (len < 3) {
                return;
            }
            // Version reply over 15 bytes: bytes 6 to 15 become the 10-character wifiver string
            // for uiHandler as what 21. The slot's mac is then recorded as a hub and its timer is
            // requested.
            if (len > 15 && result[0] == 119 && result[1] == 105 && result[2] == 102 && result[3] == 105 && result[4] == 118 && result[5] == 61) {
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    char[] cc = new char[10];
                    for (int i = 0; i < 10; i++) {
                        cc[i] = (char) result[i + 6];
                    }
                    bundle.putString("wifiver", new String(cc));
                    bundle.putString("mac", macList.get(index));
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
                if (!hubList.contains(macList.get(index))) {
                    hubList.add(macList.get(index));
                }
                requestTimer(macList.get(index));
            } else if (len >= 7 && result[0] == 115 && result[1] == 119 && result[2] == 105 && result[3] == 116 && result[4] == 99 && result[5] == 104) {
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 15;
                Bundle bundle = new Bundle();
                if (result[6] == 0) {
                    bundle.putBoolean("switch", false);
                } else {
                    bundle.putBoolean("switch", true);
                }
                bundle.putString("mac", macList.get(index));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (len >= 5 && result[0] == 109 && result[1] == 111 && result[2] == 100 && result[3] == 101) {
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 27;
                Bundle bundle = new Bundle();
                bundle.putInt("theme", result[4]);
                bundle.putString("mac", macList.get(index));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (len >= 13 && result[0] == 66 && result[1] == 116 && result[2] == 104 && result[3] == 101 && result[4] == 109 && result[5] == 101) {
                String bleMac = String.format("", Byte.valueOf(result[6]), Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]));
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 26;
                Bundle bundle = new Bundle();
                bundle.putInt("theme", result[12]);
                bundle.putString("mac", bleMac);
                bundle.putString("", macList.get(index));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (len >= 15 && result[0] == 66 && result[1] == 99 && result[2] == 111 && result[3] == 108 && result[4] == 111 && result[5] == 114) {
                String bleMac = String.format("", Byte.valueOf(result[6]), Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]));
                String str31 = "read ble color:" + bleMac + "" + (result[12] & 255) + "" + (result[13] & 255) + "" + (result[14] & 255);
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 30;
                Bundle bundle = new Bundle();
                bundle.putInt("color", Color.rgb(result[12] & 255, result[13] & 255, result[14] & 255));
                bundle.putString("mac", bleMac);
                bundle.putString("", macList.get(index));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (len >= 14 && result[0] == 66 && result[1] == 115 && result[2] == 119 && result[3] == 105 && result[4] == 116 && result[5] == 99 && result[6] == 104) {
                String bleMac = String.format("", Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]), Byte.valueOf(result[12]));
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 25;
                    Bundle bundle = new Bundle();
                    if (result[13] == 0) {
                        bundle.putBoolean("switch", false);
                    } else {
                        bundle.putBoolean("switch", true);
                    }
                    bundle.putString("mac", bleMac);
                    bundle.putString("", macList.get(index));
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            } else if (len >= 14 && result[0] == 66 && result[1] == 98 && result[2] == 114 && result[3] == 105 && result[4] == 103 && result[5] == 104 && result[6] == 116) {
                String bleMac = String.format("", Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]), Byte.valueOf(result[12]));
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 28;
                    Bundle bundle = new Bundle();
                    bundle.putInt("dimmer", result[13]);
                    bundle.putString("", macList.get(index));
                    bundle.putString("mac", bleMac);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            } else if (len >= 7 && result[0] == 98 && result[1] == 114 && result[2] == 105 && result[3] == 103 && result[4] == 104 && result[5] == 116) {
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 5;
                    Bundle bundle = new Bundle();
                    bundle.putInt("dimmer", result[6]);
                    bundle.putString("mac", macList.get(index));
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            } else if (len >= 4 && result[0] == 76 && result[1] == 111 && result[2] == 103 && result[3] == 58) {
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 23;
                    Bundle bundle = new Bundle();
                    bundle.putString("log", new String(result, 0, len));
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            } else if (len > 11 && result[0] == 116 && result[1] == 105 && result[2] == 109 && result[3] == 101 && result[4] == 114 && result[5] == 61) {
                String str6 = "read Timer:" + String.format("", Byte.valueOf(result[6]), Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]));
                Date start = toUtcDate(result[7], result[8], timeZoneId);
                Date stop = toUtcDate(result[10], result[11], timeZoneId);
                cookiePrefs.edit().putLong("starttime_" + macList.get(index), start.getTime()).commit();
                cookiePrefs.edit().putLong("stoptime_" + macList.get(index), stop.getTime()).commit();
                // The stored timer flag is false only when both enables are zero, so a single
                // enabled edge keeps sendToList checking the light's window.
                if (result[6] == 0 && result[9] == 0) {
                    cookiePrefs.edit().putBoolean("timer_" + macList.get(index), false).commit();
                } else {
                    cookiePrefs.edit().putBoolean("timer_" + macList.get(index), true).commit();
                }
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    if (result[6] == 0) {
                        bundle.putBoolean("on_enable", false);
                    } else {
                        bundle.putBoolean("on_enable", true);
                    }
                    bundle.putString("mac", macList.get(index));
                    bundle.putInt("on_hour", start.getHours());
                    bundle.putInt("on_minute", start.getMinutes());
                    if (result[9] == 0) {
                        bundle.putBoolean("off_enable", false);
                    } else {
                        bundle.putBoolean("off_enable", true);
                    }
                    bundle.putInt("off_hour", stop.getHours());
                    bundle.putInt("off_minute", stop.getMinutes());
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
                // Every local timer reply is answered with the phone's current time.
                syncTime(macList.get(index));
            } else if (result[0] == 98 && result[1] == 108 && result[2] == 101) {
                byte count = result[3];
                if (notifyHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 10;
                Bundle bundle = new Bundle();
                bundle.putString("", macList.get(index));
                bundle.putInt("ble_count", count);
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        bundle.putString("" + i, String.format("", Byte.valueOf(result[(i * 7) + 4]), Byte.valueOf(result[(i * 7) + 5]), Byte.valueOf(result[(i * 7) + 6]), Byte.valueOf(result[(i * 7) + 7]), Byte.valueOf(result[(i * 7) + 8]), Byte.valueOf(result[(i * 7) + 9])));
                        if (result[(i * 7) + 10] == 0) {
                            bundle.putBoolean("online" + i, false);
                        } else {
                            bundle.putBoolean("online" + i, true);
                        }
                    }
                }
                msg.setData(bundle);
                notifyHandler.sendMessage(msg);
            } else if (len >= 8 && result[0] == 72 && result[1] == 116 && result[2] == 105 && result[3] == 109 && result[4] == 101 && result[5] == 114 && result[6] == 61) {
                byte count = result[7];
                // With no entries, or no uiHandler, nothing is stored and no time sync follows.
                if (uiHandler == null || count <= 0) {
                    return;
                }
                Message msg = new Message();
                msg.what = 24;
                Bundle bundle = new Bundle();
                bundle.putString("", macList.get(index));
                bundle.putInt("ble_count", count);
                for (int i = 0; i < count; i++) {
                    String blemac = String.format("", Byte.valueOf(result[(i * 12) + 8]), Byte.valueOf(result[(i * 12) + 9]), Byte.valueOf(result[(i * 12) + 10]), Byte.valueOf(result[(i * 12) + 11]), Byte.valueOf(result[(i * 12) + 12]), Byte.valueOf(result[(i * 12) + 13]));
                    bundle.putString("" + i, blemac);
                    String str26 = "read Timer:" + blemac + " " + String.format("", Byte.valueOf(result[(i * 12) + 14]), Byte.valueOf(result[(i * 12) + 15]), Byte.valueOf(result[(i * 12) + 16]), Byte.valueOf(result[(i * 12) + 17]), Byte.valueOf(result[(i * 12) + 18]), Byte.valueOf(result[(i * 12) + 19]));
                    Date start = toUtcDate(result[(i * 12) + 15], result[(i * 12) + 16], timeZoneId);
                    Date stop = toUtcDate(result[(i * 12) + 18], result[(i * 12) + 19], timeZoneId);
                    cookiePrefs.edit().putLong("starttime_" + blemac, start.getTime()).commit();
                    cookiePrefs.edit().putLong("stoptime_" + blemac, stop.getTime()).commit();
                    if (result[(i * 12) + 14] == 0 && result[(i * 12) + 17] == 0) {
                        cookiePrefs.edit().putBoolean("timer_" + blemac, false).commit();
                    } else {
                        cookiePrefs.edit().putBoolean("timer_" + blemac, true).commit();
                    }
                    if (result[(i * 12) + 14] == 0) {
                        bundle.putBoolean("on_enable" + i, false);
                    } else {
                        bundle.putBoolean("on_enable" + i, true);
                    }
                    bundle.putInt("on_hour" + i, start.getHours());
                    bundle.putInt("on_minute" + i, start.getMinutes());
                    if (result[(i * 12) + 17] == 0) {
                        bundle.putBoolean("off_enable" + i, false);
                    } else {
                        bundle.putBoolean("off_enable" + i, true);
                    }
                    bundle.putInt("off_hour" + i, stop.getHours());
                    bundle.putInt("off_minute" + i, stop.getMinutes());
                }
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
                syncTime(macList.get(index));
            } else if (result[0] == 66 && result[1] == 100 && result[2] == 97 && result[3] == 116 && result[4] == 97) {
                // Sub device data relayed by a hub: 6-byte mac, then an xor-obfuscated frame.
                if (len < 14) {
                    return;
                }
                // Bytes 5 to 10 become a 12-digit lower-case hex mac; byte 11 must be -43 or the
                // reply is dropped.
                String bleMac = bytesToHex(result, 5, 11);
                if (result[11] != -43) {
                    return;
                }
                // Byte 12 is the frame length and byte 13 the key. The reply must hold frameLen +
                // 14 bytes, and bytes 14 up to frameLen + 12 are unmasked in place. Example:
                // frameLen 10 needs 24 bytes and unmasks bytes 14 to 22.
                byte frameLen = result[12];
                if (len < frameLen + 14) {
                    return;
                }
                for (int i = 14; i < frameLen + 13; i++) {
                    result[i] ^= result[13];
                }
                StringBuilder sb2 = new StringBuilder(len - 12);
                for (int i = 11; i < len; i++) {
                    sb2.append(String.format("", Byte.valueOf(result[i])));
                }
                // Only a decoded status frame, with -90 at byte 14, goes further; any other
                // decoded command ends here.
                if (result[14] != -90) {
                    if (result[14] == -79) {
                        String str = "read product id:" + bleMac + "=" + String.format("", Byte.valueOf(result[15]));
                    }
                    return;
                }
                // Decoded fields: 15 on/off, 16 brightness, 19 theme, 21 to 23 colour. They go out
                // as what 29 with both the sub-device and the hub mac.
                boolean on = result[15] != 0;
                byte dimmer = result[16];
                byte theme = result[19];
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 29;
                Bundle bundle = new Bundle();
                bundle.putBoolean("switch", on);
                bundle.putInt("dimmer", dimmer);
                bundle.putInt("theme", theme);
                bundle.putString("mac", bleMac);
                bundle.putInt("color", Color.rgb(result[21] & 255, result[22] & 255, result[23] & 255));
                bundle.putString("", macList.get(index));
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (result[0] == 109 && result[1] == 97 && result[2] == 99) {
                if (len < 16) {
                    return;
                }
                String mac = new String(result).substring(3, 15);
                // Kind 97 is a plain device, and the slot takes its mac. A stored light also sends
                // what 2 to notifyHandler, and sendCommand follows unless the mac is a hub or
                // legacy broadcast is on.
                if (result[15] == 97) {
                    lastFoundMac = mac;
                    macList.set(index, mac);
                    int count = cookiePrefs.getInt("lightcount", 0);
                    boolean exist = false;
                    // Linear search of lightmac0 to lightmac(count-1), as written by
                    // fetchDeviceList.
                    for (int i = 0; i < count; i++) {
                        if (cookiePrefs.getString("lightmac" + i, "").equals(mac)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist && notifyHandler != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", mac);
                        msg.setData(bundle);
                        notifyHandler.sendMessage(msg);
                    }
                    if (exist && !hubList.contains(lastFoundMac) && !legacyBroadcast) {
                        sendCommand((byte) 39, lastFoundMac);
                    }
                } else if (result[15] == -1) {
                    cookiePrefs.edit().putBoolean("" + mac, true).commit();
                    macList.set(index, mac);
                    if (result[16] == 0) {
                        MainActivity.hubStatus.put(mac, Boolean.TRUE);
                    } else {
                        MainActivity.hubStatus.put(mac, Boolean.FALSE);
                    }
                    boolean newhub = len >= 18 && result[17] == 1;
                    // what 1 is sent for every hub, and what 2 only for hubs among the stored
                    // lights.
                    if (notifyHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", mac);
                        msg.setData(bundle);
                        notifyHandler.sendMessage(msg);
                    }
                    int count = cookiePrefs.getInt("lightcount", 0);
                    boolean exist = false;
                    for (int i = 0; i < count; i++) {
                        if (cookiePrefs.getString("lightmac" + i, "").equals(mac)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist && notifyHandler != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("addr", mac);
                        msg.setData(bundle);
                        notifyHandler.sendMessage(msg);
                    }
                    if (!newhub && exist && !hubList.contains(mac)) {
                        sendCommand((byte) 39, mac);
                    }
                }
            } else if (result[0] == -43) {
                // Encrypted frame: [1] length, [2] xor key, payload from index 3.
                byte frameLen = result[1];
                // The reply must hold frameLen + 3 bytes; bytes 3 up to frameLen + 1 are unmasked
                // in place. Example: frameLen 4 unmasks bytes 3 to 5.
                if (len >= frameLen + 3) {
                    for (int i = 3; i < frameLen + 2; i++) {
                        result[i] ^= result[2];
                    }
                    StringBuilder sb2 = new StringBuilder(len);
                    for (byte num2 : result) {
                        sb2.append(String.format("", Byte.valueOf(num2)));
                    }
                    // Command -94 at byte 3 goes to uiHandler as what 22 with the slot's mac.
                    if (result[3] == -94) {
                        String str21 = String.format("", Byte.valueOf(result[5]), Byte.valueOf(result[6]), Byte.valueOf(result[7]));
                        if (uiHandler != null) {
                            Message msg = new Message();
                            msg.what = 22;
                            Bundle bundle = new Bundle();
                            bundle.putString("", str21);
                            bundle.putString("mac", macList.get(index));
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                        }
                    } else if (result[3] == -79) {
                        String str24 = "" + ((int) result[4]) + " mac:" + macList.get(index);
                        if (uiHandler != null && result[4] != 0) {
                            Message msg = new Message();
                            msg.what = 16;
                            Bundle bundle = new Bundle();
                            bundle.putString("", "123");
                            bundle.putString("mac", macList.get(index));
                            byte type = result[4];
                            if (type == 41) {
                                bundle.putInt("type", 4);
                            } else if (type == 38 || type == 42 || type == 43 || type == 44 || type == 45) {
                                bundle.putInt("type", 1);
                            } else if (type == 40) {
                                bundle.putInt("type", 3);
                            } else if (type == 39) {
                                bundle.putInt("type", 2);
                            } else if (type == 48) {
                                bundle.putInt("type", 7);
                            } else if (type == 47) {
                                bundle.putInt("type", 6);
                            } else if (type == 46) {
                                bundle.putInt("type", 5);
                            } else if (type == 49) {
                                bundle.putInt("type", 8);
                            } else if (type == 50) {
                                bundle.putInt("type", 9);
                            } else if (type == 56) {
                                bundle.putInt("type", 10);
                            }
                            msg.setData(bundle);
                            uiHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    }

    public static boolean isStopped() {
        return stopped;
    }

    // Parses a reply that arrived over MQTT from the device with the given mac.
    public static void handleTimerReply(byte[] result, int len, String mac) {
        // MQTT counterpart of handleReply, keyed by the topic's mac instead of a slot, so no
        // timeout counter is touched. Unlike the local path, several branches follow up with
        // sendCommand to macs that are not hubs.
        if (len > 0 && len >= 3) {
            // Same timer layout and stored keys as handleReply. Here the reply is answered with
            // sendCommand to non-hubs instead of a time sync.
            if (len > 11 && result[0] == 116 && result[1] == 105 && result[2] == 109 && result[3] == 101 && result[4] == 114 && result[5] == 61) {
                String str6 = "read Timer:" + String.format("", Byte.valueOf(result[6]), Byte.valueOf(result[7]), Byte.valueOf(result[8]), Byte.valueOf(result[9]), Byte.valueOf(result[10]), Byte.valueOf(result[11]));
                Date start = toUtcDate(result[7], result[8], timeZoneId);
                Date stop = toUtcDate(result[10], result[11], timeZoneId);
                cookiePrefs.edit().putLong("starttime_" + mac, start.getTime()).commit();
                cookiePrefs.edit().putLong("stoptime_" + mac, stop.getTime()).commit();
                if (result[6] == 0 && result[9] == 0) {
                    cookiePrefs.edit().putBoolean("timer_" + mac, false).commit();
                } else {
                    cookiePrefs.edit().putBoolean("timer_" + mac, true).commit();
                }
                if (!hubList.contains(mac)) {
                    sendCommand((byte) 39, mac);
                }
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle bundle = new Bundle();
                    if (result[6] == 0) {
                        bundle.putBoolean("on_enable", false);
                    } else {
                        bundle.putBoolean("on_enable", true);
                    }
                    bundle.putString("mac", mac);
                    bundle.putInt("on_hour", start.getHours());
                    bundle.putInt("on_minute", start.getMinutes());
                    if (result[9] == 0) {
                        bundle.putBoolean("off_enable", false);
                    } else {
                        bundle.putBoolean("off_enable", true);
                    }
                    bundle.putInt("off_hour", stop.getHours());
                    bundle.putInt("off_minute", stop.getMinutes());
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            } else if (len >= 8 && result[0] == 72 && result[1] == 116 && result[2] == 105 && result[3] == 109 && result[4] == 101 && result[5] == 114 && result[6] == 61) {
                byte count = result[7];
                if (uiHandler != null && count > 0) {
                    Message msg = new Message();
                    msg.what = 24;
                    Bundle bundle = new Bundle();
                    bundle.putString("", mac);
                    bundle.putInt("ble_count", count);
                    for (int i = 0; i < count; i++) {
                        String str11 = String.format("", Byte.valueOf(result[(i * 12) + 8]), Byte.valueOf(result[(i * 12) + 9]), Byte.valueOf(result[(i * 12) + 10]), Byte.valueOf(result[(i * 12) + 11]), Byte.valueOf(result[(i * 12) + 12]), Byte.valueOf(result[(i * 12) + 13]));
                        bundle.putString("" + i, str11);
                        String str12 = "read Timer:" + str11 + " " + String.format("", Byte.valueOf(result[(i * 12) + 14]), Byte.valueOf(result[(i * 12) + 15]), Byte.valueOf(result[(i * 12) + 16]), Byte.valueOf(result[(i * 12) + 17]), Byte.valueOf(result[(i * 12) + 18]), Byte.valueOf(result[(i * 12) + 19]));
                        Date start = toUtcDate(result[(i * 12) + 15], result[(i * 12) + 16], timeZoneId);
                        Date stop = toUtcDate(result[(i * 12) + 18], result[(i * 12) + 19], timeZoneId);
                        cookiePrefs.edit().putLong("starttime_" + str11, start.getTime()).commit();
                        cookiePrefs.edit().putLong("stoptime_" + str11, stop.getTime()).commit();
                        if (result[(i * 12) + 14] == 0 && result[(i * 12) + 17] == 0) {
                            cookiePrefs.edit().putBoolean("timer_" + str11, false).commit();
                        } else {
                            cookiePrefs.edit().putBoolean("timer_" + str11, true).commit();
                        }
                        if (result[(i * 12) + 14] == 0) {
                            bundle.putBoolean("on_enable" + i, false);
                        } else {
                            bundle.putBoolean("on_enable" + i, true);
                        }
                        bundle.putInt("on_hour" + i, start.getHours());
                        bundle.putInt("on_minute" + i, start.getMinutes());
                        if (result[(i * 12) + 17] == 0) {
                            bundle.putBoolean("off_enable" + i, false);
                        } else {
                            bundle.putBoolean("off_enable" + i, true);
                        }
                        bundle.putInt("off_hour" + i, stop.getHours());
                        bundle.putInt("off_minute" + i, stop.getMinutes());
                    }
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
                if (!hubList.contains(mac)) {
                    sendCommand((byte) 39, mac);
                }
            } else if (len > 15 && result[0] == 119 && result[1] == 105 && result[2] == 102 && result[3] == 105 && result[4] == 118 && result[5] == 61) {
                if (uiHandler != null) {
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    char[] cc = new char[10];
                    for (int i = 0; i < 10; i++) {
                        cc[i] = (char) result[i + 6];
                    }
                    bundle.putString("wifiver", new String(cc));
                    bundle.putString("mac", mac);
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
                if (!hubList.contains(mac)) {
                    hubList.add(mac);
                }
            } else if (len >= 7 && result[0] == 114 && result[1] == 101 && result[2] == 115 && result[3] == 101 && result[4] == 116 && result[5] == 79 && result[6] == 75) {
                // Reset acknowledgement needs no handling.
                return;
            } else if (len >= 7 && result[0] == 115 && result[1] == 119 && result[2] == 105 && result[3] == 116 && result[4] == 99 && result[5] == 104) {
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                msg.what = 15;
                Bundle bundle = new Bundle();
                // Any nonzero byte 6 counts as on.
                bundle.putBoolean("switch", result[6] != 0);
                bundle.putString("mac", mac);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (len >= 7 && result[0] == 98 && result[1] == 114 && result[2] == 105 && result[3] == 103 && result[4] == 104 && result[5] == 116) {
                if (uiHandler == null) {
                    return;
                }
                Message msg = new Message();
                // Signed brightness byte, as in handleReply.
                msg.what = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("dimmer", result[6]);
                bundle.putString("mac", mac);
                msg.setData(bundle);
                uiHandler.sendMessage(msg);
            } else if (result[0] == 98 && result[1] == 108 && result[2] == 101) {
                byte count = result[3];
                if (notifyHandler != null) {
                    Message msg = new Message();
                    msg.what = 10;
                    Bundle bundle = new Bundle();
                    bundle.putString("", mac);
                    bundle.putInt("ble_count", count);
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            bundle.putString("" + i, String.format("", Byte.valueOf(result[(i * 7) + 4]), Byte.valueOf(result[(i * 7) + 5]), Byte.valueOf(result[(i * 7) + 6]), Byte.valueOf(result[(i * 7) + 7]), Byte.valueOf(result[(i * 7) + 8]), Byte.valueOf(result[(i * 7) + 9])));
                            if (result[(i * 7) + 10] == 0) {
                                bundle.putBoolean("online" + i, false);
                            } else {
                                bundle.putBoolean("online" + i, true);
                            }
                        }
                    }
                    msg.setData(bundle);
                    notifyHandler.sendMessage(msg);
                }
                if (!hubList.contains(mac)) {
                    sendCommand((byte) 39, mac);
                }
            } else if (result[0] == 109 && result[1] == 97 && result[2] == 99 && len >= 17 && result[15] == -1) {
                if (result[16] == 0) {
                    MainActivity.hubStatus.put(mac, Boolean.TRUE);
                } else {
                    MainActivity.hubStatus.put(mac, Boolean.FALSE);
                }
                boolean newhub = len >= 18 && result[17] == 1;
                if (newhub && !hubList.contains(mac)) {
                    hubList.add(mac);
                }
                if (notifyHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("addr", mac);
                    msg.setData(bundle);
                    notifyHandler.sendMessage(msg);
                    Message msg2 = new Message();
                    msg2.setData(bundle);
                    msg2.what = 1;
                    notifyHandler.sendMessageDelayed(msg2, 500L);
                }
                sendRaw(blePrefix, mac);
            }
        }
    }

    public static ServerSocket getServerSocket() {
        return serverSocket;
    }

    public static ServerSocket setServerSocket(ServerSocket value) {
        serverSocket = value;
        return value;
    }

    public static void requestTimer(String mac) {
        try {
            // Errors from sendRaw are printed and swallowed.
            sendRaw(new byte[]{}, mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ExecutorService getThreadPool(MyApp app) {
        return app.threadPool;
    }

    public static ExecutorService setThreadPool(MyApp app, ExecutorService value) {
        app.threadPool = value;
        return value;
    }

    public static void enableDevice(byte mode, String phoneID) {
        // Sets phoneID's enable flag. If the device has a local slot, the same one-second drop as
        // sendWifiConfig is queued before the frame goes out.
        cookiePrefs.edit().putBoolean(phoneID, true).commit();
        byte[] sendData = {};
        if (clientSockets.size() > 0 && macList.contains(phoneID)) {
            Message msg = new Message();
            msg.what = 211;
            Bundle bundle = new Bundle();
            bundle.putString("mac", phoneID);
            msg.setData(bundle);
            mainHandler.removeMessages(211);
            mainHandler.sendMessageDelayed(msg, 1000L);
        }
        sendRaw(sendData, phoneID);
    }

    public static boolean passThrough(boolean b) {
        return b;
    }

    public static void sendToSubject(byte[] data, String subject, String single) {
        // A null or empty single does nothing; otherwise it becomes a one-element batch through
        // sendBleBatch, with subject as the hub.
        if (single != null && !single.equals("")) {
            ArrayList<String> sublist = new ArrayList<>();
            sublist.add(single);
            sendBleBatch(data, subject, sublist);
        }
    }

    public static String getClientId() {
        return clientId;
    }

    public static void sendBleBatch(byte[] mData, String subject, ArrayList<String> phoneIDList) {
        if (phoneIDList != null && phoneIDList.size() > 0) {
            // Pushes the next poll round 2 s out, like sendRaw.
            mainHandler.removeMessages(6);
            mainHandler.sendEmptyMessageDelayed(6, 2000L);
            hubSubscriptions.clear();
            for (int i = 0; i < phoneIDList.size(); i++) {
                String mac = phoneIDList.get(i);
                // A mac is batched only if its enable flag (default true) is set, it is a BLE sub
                // device, and subject is a known hub. Anything else is dropped without notice.
                if (mac != null && !mac.equals("") && cookiePrefs.getBoolean(mac, true) && MainActivity.bleMacs.contains(mac)) {
                    String hub;
                    if (MainActivity.hubMacs.contains(subject)) {
                        hub = subject;
                    } else {
                        hub = "";
                    }
                    if (!hub.equals("")) {
                        if (!hubSubscriptions.containsKey(hub)) {
                            hubSubscriptions.put(hub, new ArrayList<>());
                        }
                        hubSubscriptions.get(hub).add(mac);
                    }
                }
            }

            if (hubSubscriptions.size() > 0) {
                for (String mac : hubSubscriptions.keySet()) {
                    int count = hubSubscriptions.get(mac).size();
                    if (count > 0) {
                        int total = 0;
                        if (MainActivity.subDevices.containsKey(mac)) {
                            total = MainActivity.subDevices.get(mac).size();
                        }
                        byte[] data;
                        // Macs are listed explicitly for a single target or for fewer than all of
                        // the hub's sub devices. Example: 2 of 3 sub devices and a 6-byte frame
                        // give 6 + 12 + 6 = 24 bytes, with macs at 6 to 17 and the frame from 18.
                        if (count <= 1 || count < total) {
                            // Address each sub device by its 6-byte mac.
                            data = new byte[(mData.length + 6 + (count * 6))];
                            data[0] = 115;
                            data[1] = 101;
                            data[2] = 110;
                            data[3] = 100;
                            data[4] = 66;
                            data[5] = (byte) count;
                            for (int i = 0; i < count; i++) {
                                // Each mac must decode to at least 6 bytes (12 hex digits), since
                                // bytes 0 to 5 of the decoding are copied.
                                byte[] macb = hexToBytes(hubSubscriptions.get(mac).get(i));
                                data[(i * 6) + 6] = macb[0];
                                data[(i * 6) + 7] = macb[1];
                                data[(i * 6) + 8] = macb[2];
                                data[(i * 6) + 9] = macb[3];
                                data[(i * 6) + 10] = macb[4];
                                data[(i * 6) + 11] = macb[5];
                            }
                            for (int i = 0; i < mData.length; i++) {
                                data[(count * 6) + 6 + i] = mData[i];
                            }
                        } else {
                            // All sub devices of the hub are addressed: 0xFF means every one.
                            data = new byte[(mData.length + 6)];
                            data[0] = 115;
                            data[1] = 101;
                            data[2] = 110;
                            data[3] = 100;
                            data[4] = 66;
                            data[5] = -1;
                            for (int i = 0; i < mData.length; i++) {
                                data[i + 6] = mData[i];
                            }
                        }
                        // Delivered to the hub's local slot when it has one, otherwise published
                        // to publishPrefix plus the hub mac while MQTT is connected. If neither
                        // applies, the batch is dropped silently.
                        if (macList.size() > 0 && macList.contains(mac)) {
                            int lastIndex = macList.indexOf(mac);
                            if (clientList.size() > lastIndex) {
                                clientList.get(lastIndex).sendPacket(data);
                            }
                        } else if (connected) {
                            try {
                                iotManager.publishData(data, publishPrefix + mac, AWSIotMqttQos.QOS0);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    public static String setClientId(String value) {
        clientId = value;
        return value;
    }

    public static void sendToMac(byte[] mBytes, byte status, String phoneID) {
        // Wraps one id in a list for sendToList; a null or empty id does nothing.
        if (phoneID != null && !phoneID.equals("")) {
            ArrayList<String> phoneIDList = new ArrayList<>();
            phoneIDList.add(phoneID);
            sendToList(mBytes, phoneIDList);
        }
    }

    public static String getToken() {
        return token;
    }

    public static void sendToList(byte[] data, ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            mainHandler.removeMessages(6);
            mainHandler.sendEmptyMessageDelayed(6, 2000L);
            hubSubscriptions.clear();
            for (int m = 0; m < list.size(); m++) {
                String mac = list.get(m);
                // Ids whose enable flag is false are skipped; the flag defaults to true for ids
                // never set.
                if (mac != null && !mac.equals("") && cookiePrefs.getBoolean(mac, true)) {
                    // With a stored timer, a light outside its start-stop window, as
                    // MainActivity.isWithinTimeRange decides, is skipped. uiHandler gets message
                    // 88 after 300 ms, with any pending one replaced so several skips give one
                    // notice.
                    if (cookiePrefs.getBoolean("timer_" + list.get(m), false)) {
                        long start = cookiePrefs.getLong("starttime_" + list.get(m), 0L);
                        long stop = cookiePrefs.getLong("stoptime_" + list.get(m), 0L);
                        if (start > 0L && stop > 0L && !MainActivity.isWithinTimeRange(start, stop)) {
                            if (uiHandler != null) {
                                uiHandler.removeMessages(88);
                                uiHandler.sendEmptyMessageDelayed(88, 300L);
                            }
                            continue;
                        }
                    }
                    // Routing: a BLE sub device joins the batch of the first hub that lists it. A
                    // gateway expands into its enabled sub devices that pass their own timer
                    // check. Anything else goes straight to its local slot or over MQTT.
                    if (MainActivity.bleMacs.contains(mac)) {
                        String hub = "";
                        for (int i = 0; i < MainActivity.hubMacs.size(); i++) {
                            String str2 = "" + i + ":" + MainActivity.hubMacs.get(i);
                            if (MainActivity.subDevices.containsKey(MainActivity.hubMacs.get(i)) && MainActivity.subDevices.get(MainActivity.hubMacs.get(i)).contains(mac)) {
                                hub = MainActivity.hubMacs.get(i);
                                break;
                            }
                        }
                        // A sub device that no hub lists is dropped.
                        if (!hub.equals("")) {
                            if (!hubSubscriptions.containsKey(hub)) {
                                hubSubscriptions.put(hub, new ArrayList<>());
                            }
                            hubSubscriptions.get(hub).add(mac);
                        }
                    } else if (MainActivity.gatewayMacs.contains(mac)) {
                        // The gateway receives no frame of its own here; it only gets its sub
                        // devices' batch, and its own enable and timer checks above still apply
                        // first.
                        if (MainActivity.subDevices.containsKey(mac) && MainActivity.subDevices.get(mac).size() > 0) {
                            for (int d = 0; d < MainActivity.subDevices.get(mac).size(); d++) {
                                String devID = MainActivity.subDevices.get(mac).get(d);
                                if (cookiePrefs.getBoolean(devID, true)) {
                                    if (cookiePrefs.getBoolean("timer_" + devID, false)) {
                                        long start = cookiePrefs.getLong("starttime_" + devID, 0L);
                                        long stop = cookiePrefs.getLong("stoptime_" + devID, 0L);
                                        if (start > 0L && stop > 0L && !MainActivity.isWithinTimeRange(start, stop)) {
                                            if (uiHandler != null) {
                                                uiHandler.removeMessages(88);
                                                uiHandler.sendEmptyMessageDelayed(88, 500L);
                                            }
                                            continue;
                                        }
                                    }
                                    if (!hubSubscriptions.containsKey(mac)) {
                                        hubSubscriptions.put(mac, new ArrayList<>());
                                    }
                                    hubSubscriptions.get(mac).add(devID);
                                }
                            }
                        }
                    } else if (macList.size() > 0 && macList.contains(mac)) {
                        int lastIndex = macList.indexOf(mac);
                        if (clientList.size() > lastIndex) {
                            clientList.get(lastIndex).sendPacket(data);
                        }
                    } else if (connected) {
                        try {
                            iotManager.publishData(data, publishPrefix + mac, AWSIotMqttQos.QOS0);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Same batch layout and delivery as sendBleBatch, built after every id has been
            // sorted.
            if (hubSubscriptions.size() > 0) {
                for (String hubMac : hubSubscriptions.keySet()) {
                    int count = hubSubscriptions.get(hubMac).size();
                    if (count > 0) {
                        int total = 0;
                        if (MainActivity.subDevices.containsKey(hubMac)) {
                            total = MainActivity.subDevices.get(hubMac).size();
                        }
                        byte[] batch;
                        if (count <= 1 || count < total) {
                            batch = new byte[(data.length + 6 + (count * 6))];
                            batch[0] = 115;
                            batch[1] = 101;
                            batch[2] = 110;
                            batch[3] = 100;
                            batch[4] = 66;
                            batch[5] = (byte) count;
                            for (int i = 0; i < count; i++) {
                                byte[] macb = hexToBytes(hubSubscriptions.get(hubMac).get(i));
                                batch[(i * 6) + 6] = macb[0];
                                batch[(i * 6) + 7] = macb[1];
                                batch[(i * 6) + 8] = macb[2];
                                batch[(i * 6) + 9] = macb[3];
                                batch[(i * 6) + 10] = macb[4];
                                batch[(i * 6) + 11] = macb[5];
                            }
                            for (int i = 0; i < data.length; i++) {
                                batch[(count * 6) + 6 + i] = data[i];
                            }
                        } else {
                            batch = new byte[(data.length + 6)];
                            batch[0] = 115;
                            batch[1] = 101;
                            batch[2] = 110;
                            batch[3] = 100;
                            batch[4] = 66;
                            batch[5] = -1;
                            for (int i = 0; i < data.length; i++) {
                                batch[i + 6] = data[i];
                            }
                        }
                        if (macList.size() > 0 && macList.contains(hubMac)) {
                            int lastIndex = macList.indexOf(hubMac);
                            if (clientList.size() > lastIndex) {
                                clientList.get(lastIndex).sendPacket(batch);
                            }
                        } else if (connected) {
                            try {
                                iotManager.publishData(batch, publishPrefix + hubMac, AWSIotMqttQos.QOS0);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    public static String setToken(String value) {
        token = value;
        return value;
    }

    // Sends over the local TCP connection when the device is connected, otherwise over MQTT.
    public static boolean sendRaw(byte[] mData, String mac) {
        // Returns false only for a null or empty mac. It returns true otherwise, even when the
        // device has no slot, MQTT is down and nothing goes out.
        if (mac == null || mac.equals("")) {
            return false;
        }
        // Each send moves the next poll round 2 s out. Slots age only in that round, so steady
        // traffic also holds back timeouts.
        mainHandler.removeMessages(6);
        mainHandler.sendEmptyMessageDelayed(6, 2000L);
        // The first slot holding the mac gets the frame. A failing write drops that slot inside
        // sendPacket.
        if (macList.size() > 0 && macList.contains(mac)) {
            int lastIndex = macList.indexOf(mac);
            if (clientList.size() > lastIndex) {
                clientList.get(lastIndex).sendPacket(mData);
            }
            return true;
        }
        if (!connected) {
            return true;
        }
        try {
            iotManager.publishData(mData, publishPrefix + mac, AWSIotMqttQos.QOS0);
        } catch (Exception e) {
        }
        return true;
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public static ApiClient getHttpClient() {
        return httpClient;
    }

    public static Handler getNotifyHandler() {
        return notifyHandler;
    }

    public static void setNotifyHandler(Handler handler) {
        notifyHandler = handler;
    }

    public static byte[] getUdpBuffer() {
        return udpBuffer;
    }

    public static DatagramSocket getUdpSocket() {
        return udpSocket;
    }

    public static DatagramSocket setUdpSocket(DatagramSocket value) {
        udpSocket = value;
        return value;
    }

    public static void setEthernetMode(String phoneID) {
        byte[] payload = {};
        String cmd = "setEthernetMode" + phoneID;
        // Same one-second slot drop as sendWifiConfig, queued before the frame goes out.
        if (clientSockets.size() > 0 && macList.contains(phoneID)) {
            Message msg = new Message();
            msg.what = 211;
            Bundle bundle = new Bundle();
            bundle.putString("mac", phoneID);
            msg.setData(bundle);
            mainHandler.removeMessages(211);
            mainHandler.sendMessageDelayed(msg, 1000L);
        }
        sendRaw(payload, phoneID);
    }

    public static WifiManager getWifiManager() {
        return wifiManager;
    }

    public static void setUiHandler(Handler handler) {
        uiHandler = handler;
    }

    public static WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public static WifiInfo setWifiInfo(WifiInfo value) {
        wifiInfo = value;
        return value;
    }

    public static byte[] getMacPrefix() {
        return macPrefix;
    }

    public static void setPower(byte mode, byte status, String phoneID) {
        try {
            // Key in byte 2, with command -67 and mode xored with it; byte 5 makes bytes 1 to 5
            // sum to 1 mod 256. Example: key 0 and mode 1 give -67, 1 and checksum 63, since 4 + 0
            // - 67 + 1 + 63 = 1.
            powerCmd[2] = (byte) (256.0d * Math.random());
            powerCmd[3] = -67;
            powerCmd[4] = mode;
            powerCmd[3] = (byte) (powerCmd[3] ^ powerCmd[2]);
            powerCmd[4] = (byte) (powerCmd[4] ^ powerCmd[2]);
            powerCmd[5] = (byte) (1 - (powerCmd[1] + powerCmd[2] + powerCmd[3] + powerCmd[4]));
            sendToMac(powerCmd, status, phoneID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[] getBlePrefix() {
        return blePrefix;
    }

    public static void setPowerAll(byte mode, byte status, ArrayList<String> phoneIDList) {
        try {
            // Same frame as setPower, sent to a list through sendToList with its enable, timer and
            // sub-device routing.
            powerCmd[2] = (byte) (256.0d * Math.random());
            powerCmd[3] = -67;
            powerCmd[4] = mode;
            powerCmd[3] = (byte) (powerCmd[3] ^ powerCmd[2]);
            powerCmd[4] = (byte) (powerCmd[4] ^ powerCmd[2]);
            powerCmd[5] = (byte) (1 - (powerCmd[1] + powerCmd[2] + powerCmd[3] + powerCmd[4]));
            sendToList(powerCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static byte[][] getRxBuffers() {
        return rxBuffers;
    }

    public void sendColorFrame(int scene, ArrayList<String> phoneIDList, byte option1, byte option2, byte option3, byte option4, int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8, int c9, int c10, int c11, int c12, int c13, int c14, int c15, int c16, int c17, int c18, int c19, int c20, int c21, int c22, int c23, int c24) {
        try {
            // 86 bytes: -43, length 83, key, command -93, the big-endian scene index at 4 to 7,
            // four options at 8 to 11, 24 colours as red, green, blue at 12 to 83, checksum at 84
            // and 93 at 85.
            byte[] index = emptyBytes(scene);
            byte total = 0;
            colorFrameCmd[0] = -43;
            colorFrameCmd[1] = 83;
            colorFrameCmd[2] = (byte) (256.0d * Math.random());
            colorFrameCmd[3] = -93;
            colorFrameCmd[4] = index[0];
            colorFrameCmd[5] = index[1];
            colorFrameCmd[6] = index[2];
            colorFrameCmd[7] = index[3];
            colorFrameCmd[8] = option1;
            colorFrameCmd[9] = option2;
            colorFrameCmd[10] = option3;
            colorFrameCmd[11] = option4;
            // Color.red, green and blue yield 0 to 255, and the byte cast wraps values over 127;
            // red 255 is stored as -1.
            colorFrameCmd[12] = (byte) Color.red(c1);
            colorFrameCmd[13] = (byte) Color.green(c1);
            colorFrameCmd[14] = (byte) Color.blue(c1);
            colorFrameCmd[15] = (byte) Color.red(c2);
            colorFrameCmd[16] = (byte) Color.green(c2);
            colorFrameCmd[17] = (byte) Color.blue(c2);
            colorFrameCmd[18] = (byte) Color.red(c3);
            colorFrameCmd[19] = (byte) Color.green(c3);
            colorFrameCmd[20] = (byte) Color.blue(c3);
            colorFrameCmd[21] = (byte) Color.red(c4);
            colorFrameCmd[22] = (byte) Color.green(c4);
            colorFrameCmd[23] = (byte) Color.blue(c4);
            colorFrameCmd[24] = (byte) Color.red(c5);
            colorFrameCmd[25] = (byte) Color.green(c5);
            colorFrameCmd[26] = (byte) Color.blue(c5);
            colorFrameCmd[27] = (byte) Color.red(c6);
            colorFrameCmd[28] = (byte) Color.green(c6);
            colorFrameCmd[29] = (byte) Color.blue(c6);
            colorFrameCmd[30] = (byte) Color.red(c7);
            colorFrameCmd[31] = (byte) Color.green(c7);
            colorFrameCmd[32] = (byte) Color.blue(c7);
            colorFrameCmd[33] = (byte) Color.red(c8);
            colorFrameCmd[34] = (byte) Color.green(c8);
            colorFrameCmd[35] = (byte) Color.blue(c8);
            colorFrameCmd[36] = (byte) Color.red(c9);
            colorFrameCmd[37] = (byte) Color.green(c9);
            colorFrameCmd[38] = (byte) Color.blue(c9);
            colorFrameCmd[39] = (byte) Color.red(c10);
            colorFrameCmd[40] = (byte) Color.green(c10);
            colorFrameCmd[41] = (byte) Color.blue(c10);
            colorFrameCmd[42] = (byte) Color.red(c11);
            colorFrameCmd[43] = (byte) Color.green(c11);
            colorFrameCmd[44] = (byte) Color.blue(c11);
            colorFrameCmd[45] = (byte) Color.red(c12);
            colorFrameCmd[46] = (byte) Color.green(c12);
            colorFrameCmd[47] = (byte) Color.blue(c12);
            colorFrameCmd[48] = (byte) Color.red(c13);
            colorFrameCmd[49] = (byte) Color.green(c13);
            colorFrameCmd[50] = (byte) Color.blue(c13);
            colorFrameCmd[51] = (byte) Color.red(c14);
            colorFrameCmd[52] = (byte) Color.green(c14);
            colorFrameCmd[53] = (byte) Color.blue(c14);
            colorFrameCmd[54] = (byte) Color.red(c15);
            colorFrameCmd[55] = (byte) Color.green(c15);
            colorFrameCmd[56] = (byte) Color.blue(c15);
            colorFrameCmd[57] = (byte) Color.red(c16);
            colorFrameCmd[58] = (byte) Color.green(c16);
            colorFrameCmd[59] = (byte) Color.blue(c16);
            colorFrameCmd[60] = (byte) Color.red(c17);
            colorFrameCmd[61] = (byte) Color.green(c17);
            colorFrameCmd[62] = (byte) Color.blue(c17);
            colorFrameCmd[63] = (byte) Color.red(c18);
            colorFrameCmd[64] = (byte) Color.green(c18);
            colorFrameCmd[65] = (byte) Color.blue(c18);
            colorFrameCmd[66] = (byte) Color.red(c19);
            colorFrameCmd[67] = (byte) Color.green(c19);
            colorFrameCmd[68] = (byte) Color.blue(c19);
            colorFrameCmd[69] = (byte) Color.red(c20);
            colorFrameCmd[70] = (byte) Color.green(c20);
            colorFrameCmd[71] = (byte) Color.blue(c20);
            colorFrameCmd[72] = (byte) Color.red(c21);
            colorFrameCmd[73] = (byte) Color.green(c21);
            colorFrameCmd[74] = (byte) Color.blue(c21);
            colorFrameCmd[75] = (byte) Color.red(c22);
            colorFrameCmd[76] = (byte) Color.green(c22);
            colorFrameCmd[77] = (byte) Color.blue(c22);
            colorFrameCmd[78] = (byte) Color.red(c23);
            colorFrameCmd[79] = (byte) Color.green(c23);
            colorFrameCmd[80] = (byte) Color.blue(c23);
            colorFrameCmd[81] = (byte) Color.red(c24);
            colorFrameCmd[82] = (byte) Color.green(c24);
            colorFrameCmd[83] = (byte) Color.blue(c24);
            // Masks bytes 3 to 83 with the key; byte 2 stays clear because it holds the key
            // itself.
            for (int i = 3; i < 84; i++) {
                colorFrameCmd[i] = (byte) (colorFrameCmd[i] ^ colorFrameCmd[2]);
            }
            colorFrameCmd[85] = 93;
            // total is a byte, so the sum wraps mod 256, which is all the checksum needs. Byte 84
            // then makes bytes 1 to 84 sum to 1 mod 256.
            for (int j = 1; j < 84; j++) {
                total += colorFrameCmd[j];
            }
            colorFrameCmd[84] = (byte) (1 - total);
            sendToList(colorFrameCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(byte speed, byte mode, ArrayList<String> phoneIDList) {
        try {
            // Same four-byte layout as setPower, with command -50 and speed.
            speedCmd[2] = (byte) (256.0d * Math.random());
            speedCmd[3] = -50;
            speedCmd[4] = speed;
            speedCmd[3] = (byte) (speedCmd[3] ^ speedCmd[2]);
            speedCmd[4] = (byte) (speedCmd[4] ^ speedCmd[2]);
            speedCmd[5] = (byte) (1 - (speedCmd[1] + speedCmd[2] + speedCmd[3] + speedCmd[4]));
            sendToList(speedCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(byte mode, byte mode2, ArrayList<String> phoneIDList) {
        try {
            // Uses the shared powerCmd with command -60 in place of -67.
            powerCmd[2] = (byte) (256.0d * Math.random());
            powerCmd[3] = -60;
            powerCmd[4] = mode;
            powerCmd[3] = (byte) (powerCmd[3] ^ powerCmd[2]);
            powerCmd[4] = (byte) (powerCmd[4] ^ powerCmd[2]);
            powerCmd[5] = (byte) (1 - (powerCmd[1] + powerCmd[2] + powerCmd[3] + powerCmd[4]));
            sendToList(powerCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendHubMode(byte mode, String phoneID) {
        try {
            // Same frame as setMode, but sent to one id through sendRaw, so sendToList's enable,
            // timer and sub-device routing are skipped.
            powerCmd[2] = (byte) (256.0d * Math.random());
            powerCmd[3] = -60;
            powerCmd[4] = mode;
            powerCmd[3] = (byte) (powerCmd[3] ^ powerCmd[2]);
            powerCmd[4] = (byte) (powerCmd[4] ^ powerCmd[2]);
            powerCmd[5] = (byte) (1 - (powerCmd[1] + powerCmd[2] + powerCmd[3] + powerCmd[4]));
            sendRaw(powerCmd, phoneID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteScene(int scene, ArrayList<String> phoneIDList) {
        try {
            // 10 bytes: -43, length 7, key, command -91, the scene index at 4 to 7; bytes 3 to 7
            // are masked, the checksum is at 8 and 93 is at 9.
            byte[] index = emptyBytes(scene);
            sceneCmd[0] = -43;
            sceneCmd[1] = 7;
            sceneCmd[2] = (byte) (256.0d * Math.random());
            sceneCmd[3] = -91;
            sceneCmd[4] = index[0];
            sceneCmd[5] = index[1];
            sceneCmd[6] = index[2];
            sceneCmd[7] = index[3];
            String str = "delete scene:" + String.format("", Byte.valueOf(index[0]), Byte.valueOf(index[1]), Byte.valueOf(index[2]), Byte.valueOf(index[3]));
            sceneCmd[3] = (byte) (sceneCmd[3] ^ sceneCmd[2]);
            sceneCmd[4] = (byte) (sceneCmd[4] ^ sceneCmd[2]);
            sceneCmd[5] = (byte) (sceneCmd[5] ^ sceneCmd[2]);
            sceneCmd[6] = (byte) (sceneCmd[6] ^ sceneCmd[2]);
            sceneCmd[7] = (byte) (sceneCmd[7] ^ sceneCmd[2]);
            sceneCmd[8] = (byte) (1 - (sceneCmd[1] + sceneCmd[2] + sceneCmd[3] + sceneCmd[4] + sceneCmd[5] + sceneCmd[6] + sceneCmd[7]));
            sceneCmd[9] = 93;
            sendToList(sceneCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchDeviceList() {
        httpClient.fetchWithToken("https://api.vendor.example/device/searchlist", token, new ApiCallback() {
            @Override
            public void onResponse(boolean success, String result) {
                // Any failure or null body clears token_time and calls loginIfNeeded, which then
                // signs in with the stored password.
                if (success && result != null) {
                    try {
                        JSONArray jsonArray = new JSONObject(result).getJSONArray("devices");
                        if (jsonArray == null) {
                            return;
                        }
                        // lightcount becomes the device count; lightmac, lighttype and the per-mac
                        // keys below are rewritten for indexes 0 to count-1.
                        MyApp.cookiePrefs.edit().putInt("lightcount", jsonArray.length()).commit();
                        if (jsonArray.length() == 0) {
                            if (MyApp.getNotifyHandler() != null) {
                                MyApp.getNotifyHandler().removeMessages(1);
                                MyApp.getNotifyHandler().sendEmptyMessageDelayed(1, 100L);
                            }
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String mac = object.getString("mac");
                            String name = object.getString("");
                            object.getInt("online");
                            int brightness = object.getInt("brightness");
                            int mode = object.getInt("mode");
                            // Forces full alpha: 0x00FF00 becomes 0xFF00FF00.
                            int color = object.getInt("color") | 0xff000000;
                            String type = object.getString("");
                            MyApp.cookiePrefs.edit().putString("lighttype" + i, type).commit();
                            MyApp.cookiePrefs.edit().putString("lightmac" + i, mac).commit();
                            MyApp.cookiePrefs.edit().putString("lightname" + mac, name).commit();
                            // Types "0" and "00" carry a sub array. It is stored as subcount,
                            // subtype and submac keyed by the parent mac plus position; a missing
                            // or empty array, like any other type, gives subcount 0.
                            if (!type.equals("0") && !type.equals("00")) {
                                MyApp.cookiePrefs.edit().putInt("subcount" + mac, 0).commit();
                            } else {
                                JSONArray subArray = null;
                                try {
                                    subArray = object.getJSONArray("sub");
                                } catch (Exception e) {
                                }
                                if (subArray != null && subArray.length() > 0) {
                                    MyApp.cookiePrefs.edit().putInt("subcount" + mac, subArray.length()).commit();
                                    for (int j = 0; j < subArray.length(); j++) {
                                        JSONObject subObject = (JSONObject) subArray.get(j);
                                        String subMac = subObject.getString("mac");
                                        String subName = subObject.getString("");
                                        subObject.getInt("online");
                                        int subBrightness = subObject.getInt("brightness");
                                        int subMode = subObject.getInt("mode");
                                        int subColor = subObject.getInt("color") | 0xff000000;
                                        int found = -1;
                                        // brightnessMaps, modeMaps and colorMaps are lists of
                                        // maps. The first map holding the mac is updated; if none
                                        // holds it, a new one-entry map is appended.
                                        for (int k = 0; k < MainActivity.brightnessMaps.size(); k++) {
                                            if (MainActivity.brightnessMaps.get(k).containsKey(subMac)) {
                                                MainActivity.brightnessMaps.get(k).put(subMac, subBrightness);
                                                found = k;
                                                break;
                                            }
                                        }
                                        if (found < 0) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put(subMac, subBrightness);
                                            MainActivity.brightnessMaps.add(map);
                                        }
                                        found = -1;
                                        for (int k = 0; k < MainActivity.modeMaps.size(); k++) {
                                            if (MainActivity.modeMaps.get(k).containsKey(subMac)) {
                                                MainActivity.modeMaps.get(k).put(subMac, subMode);
                                                found = k;
                                                break;
                                            }
                                        }
                                        if (found < 0) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put(subMac, subMode);
                                            MainActivity.modeMaps.add(map);
                                        }
                                        found = -1;
                                        for (int k = 0; k < MainActivity.colorMaps.size(); k++) {
                                            if (MainActivity.colorMaps.get(k).containsKey(subMac)) {
                                                MainActivity.colorMaps.get(k).put(subMac, subColor);
                                                found = k;
                                                break;
                                            }
                                        }
                                        if (found < 0) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put(subMac, subColor);
                                            MainActivity.colorMaps.add(map);
                                        }
                                        MyApp.cookiePrefs.edit().putString("lightname" + subMac, subName).commit();
                                        String subType = subObject.getString("");
                                        MyApp.cookiePrefs.edit().putString("subtype" + mac + String.valueOf(j), subType).commit();
                                        MyApp.cookiePrefs.edit().putString("submac" + mac + String.valueOf(j), subMac).commit();
                                    }
                                } else {
                                    MyApp.cookiePrefs.edit().putInt("subcount" + mac, 0).commit();
                                }
                            }
                            int found = -1;
                            for (int k = 0; k < MainActivity.brightnessMaps.size(); k++) {
                                if (MainActivity.brightnessMaps.get(k).containsKey(mac)) {
                                    MainActivity.brightnessMaps.get(k).put(mac, brightness);
                                    found = k;
                                    break;
                                }
                            }
                            if (found < 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put(mac, brightness);
                                MainActivity.brightnessMaps.add(map);
                            }
                            found = -1;
                            for (int k = 0; k < MainActivity.modeMaps.size(); k++) {
                                if (MainActivity.modeMaps.get(k).containsKey(mac)) {
                                    MainActivity.modeMaps.get(k).put(mac, mode);
                                    found = k;
                                    break;
                                }
                            }
                            if (found < 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put(mac, mode);
                                MainActivity.modeMaps.add(map);
                            }
                            found = -1;
                            for (int k = 0; k < MainActivity.colorMaps.size(); k++) {
                                if (MainActivity.colorMaps.get(k).containsKey(mac)) {
                                    MainActivity.colorMaps.get(k).put(mac, color);
                                    found = k;
                                    break;
                                }
                            }
                            if (found < 0) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put(mac, color);
                                MainActivity.colorMaps.add(map);
                            }
                            // Subscribes to the light's topic now when MQTT is up. Otherwise
                            // message 12 retries every second and later subscribes all stored
                            // lights at once.
                            if (MyApp.isConnected()) {
                                try {
                                    MyApp.getIotManager().subscribeToTopic(MyApp.getTopicPrefix() + mac, AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
                                        @Override
                                        public void onMessageArrived(String topic, byte[] data) {
                                            try {
                                                new String(data, "UTF-8");
                                                int len = data.length;
                                                if (topic.length() >= 56) {
                                                    String topicMac = topic.substring(44);
                                                    MyApp.handleTimerReply(data, len, topicMac);
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            } else {
                                MyApp.getMainHandler().removeMessages(12);
                                MyApp.getMainHandler().sendEmptyMessageDelayed(12, 1000L);
                            }
                        }
                        // Message 1 goes out 100 ms later, replacing a pending one. The empty-list
                        // path above sends the same signal.
                        if (MyApp.getNotifyHandler() != null) {
                            MyApp.getNotifyHandler().removeMessages(1);
                            MyApp.getNotifyHandler().sendEmptyMessageDelayed(1, 100L);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyApp.cookiePrefs.edit().putLong("token_time", 0L).commit();
                    MyApp.this.loginIfNeeded();
                }
            }
        });
        // Programs are requested right away, in parallel with the device list, not after it
        // returns.
        fetchDiyColors();
    }

    public void fetchDiyColors() {
        httpClient.fetchWithToken("https://api.vendor.example/diycolor/get", token, new ApiCallback() {
            @Override
            public void onResponse(boolean success, String result) {
                if (result != null) {
                    // -1 marks that the top-level array was never read, so a parse failure there
                    // leaves the stored count alone.
                    int total = -1;
                    try {
                        JSONArray colorArray = new JSONArray(result);
                        total = colorArray.length();
                        MainActivity.diyIds.clear();
                        // count, then the keys i, effect i, speed i, name i and color k_i (k from
                        // 1 to 24) describe program i.
                        MyApp.cookiePrefs.edit().putInt("count", total).commit();
                        if (total > 0) {
                            for (int i = 0; i < total; i++) {
                                JSONObject colorObject = (JSONObject) colorArray.get(i);
                                String name = colorObject.getString("");
                                int id = colorObject.getInt("");
                                int diyEffect = colorObject.getInt("diy_effect");
                                int diySpeed = colorObject.getInt("diy_speed");
                                String diyColor = colorObject.getString("diy_color");
                                MainActivity.diyIds.add(id);
                                MyApp.cookiePrefs.edit().putInt("" + i, id).commit();
                                MyApp.cookiePrefs.edit().putInt("effect" + i, diyEffect).commit();
                                MyApp.cookiePrefs.edit().putInt("speed" + i, diySpeed).commit();
                                MyApp.cookiePrefs.edit().putString("name" + i, name).commit();
                                // Colours are stored only when the string splits into exactly 24
                                // parts; a non-numeric part throws and ends the loop in the catch
                                // below.
                                if (diyColor.contains(",")) {
                                    String[] ca = diyColor.split(",");
                                    if (ca.length == 24) {
                                        for (int k = 1; k <= 24; k++) {
                                            MyApp.cookiePrefs.edit().putInt("color" + k + "_" + i, Integer.parseInt(ca[k - 1])).commit();
                                        }
                                    }
                                }
                            }
                        }
                        if (MyApp.getNotifyHandler() != null) {
                            MyApp.getNotifyHandler().sendEmptyMessage(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A list that stops at a bad entry counts only the programs whose ids
                        // were read.
                        if (total >= 0) {
                            MyApp.cookiePrefs.edit().putInt("count", MainActivity.diyIds.size()).commit();
                            if (MyApp.getNotifyHandler() != null) {
                                MyApp.getNotifyHandler().sendEmptyMessage(100);
                            }
                        }
                    }
                }
            }
        });
    }

    public void loginIfNeeded() {
        // Without a network, uiHandler gets what 17 with the connection notice and no request is
        // made.
        if (!isNetworkAvailable(appContext)) {
            if (uiHandler != null) {
                Message message = new Message();
                message.what = 17;
                Bundle b = new Bundle();
                b.putString("msg", appContext.getResources().getString(R.string.check_connection));
                message.setData(b);
                uiHandler.sendMessage(message);
            }
            return;
        }
        // Migrate credentials stored by older versions under "userid".
        if (!cookiePrefs.getString("userid", "").equals("") && cookiePrefs.getString("userid", "").contains("@")) {
            cookiePrefs.edit().putLong("token_time", 0L).commit();
            cookiePrefs.edit().putString("username", Codec.encode(cookiePrefs.getString("userid", ""))).commit();
            cookiePrefs.edit().putString("password", Codec.encode(cookiePrefs.getString("password", ""))).commit();
            cookiePrefs.edit().putString("userid", "").commit();
        }
        // A stored token is reused when its age is positive and under 561600000 ms. A zero stamp,
        // an older one, or a clock set back forces a password login.
        long timeToken = cookiePrefs.getLong("token_time", 0L);
        if (timeToken > 0L) {
            long dx = System.currentTimeMillis() - timeToken;
            if (dx > 0L && dx < 561600000L) {
                token = cookiePrefs.getString("token", "");
                if (uiHandler != null) {
                    Message msg = new Message();
                    // what 20 with arg1 2 marks an automatic sign-in; the manual path in
                    // LoginCallback sends arg1 0.
                    msg.what = 20;
                    msg.arg1 = 2;
                    uiHandler.sendMessage(msg);
                }
                fetchDeviceList();
                return;
            }
        }
        // Stored credentials are decoded with Codec before they are sent.
        httpClient.passwordLogin("https://api.vendor.example/oauth/access_token", Codec.decode(cookiePrefs.getString("username", "")), Codec.decode(cookiePrefs.getString("password", "")), new ApiCallback() {
            @Override
            public void onResponse(boolean success, String content) {
                // A failure with no body reports nothing. Known texts map to fixed messages, other
                // bodies show their JSON message, and a body that is not JSON shows the connection
                // notice.
                if (!success || content == null) {
                    if (content == null) {
                        return;
                    }
                    if (content.contains("Certificate pinning failure")) {
                        // The pin is kept: a new one fetched over the connection that failed it
                        // could come from whoever is in the way, so sign-in stops and says so.
                        if (MyApp.getUiHandler() != null) {
                            Message message1 = new Message();
                            message1.what = 17;
                            Bundle b1 = new Bundle();
                            b1.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                            message1.setData(b1);
                            MyApp.getUiHandler().sendMessage(message1);
                        }
                        return;
                    }
                    if (content.contains("many password retries")) {
                        if (MyApp.getUiHandler() == null) {
                            return;
                        }
                        Message message2 = new Message();
                        message2.what = 17;
                        Bundle b2 = new Bundle();
                        b2.putString("msg", MyApp.getAppContext().getResources().getString(R.string.account_locked));
                        message2.setData(b2);
                        MyApp.getUiHandler().sendMessage(message2);
                        return;
                    }
                    if (content.contains("User name or password is not correct")) {
                        if (MyApp.getUiHandler() == null) {
                            return;
                        }
                        Message message3 = new Message();
                        message3.what = 17;
                        Bundle b3 = new Bundle();
                        b3.putString("msg", MyApp.getAppContext().getResources().getString(R.string.incorrect_account));
                        message3.setData(b3);
                        MyApp.getUiHandler().sendMessage(message3);
                        return;
                    }
                    try {
                        JSONObject pbj = new JSONObject(content);
                        String msg = pbj.getString("message");
                        if (msg != null) {
                            if (MyApp.getUiHandler() != null) {
                                Message message4 = new Message();
                                message4.what = 17;
                                Bundle b4 = new Bundle();
                                b4.putString("msg", msg);
                                message4.setData(b4);
                                MyApp.getUiHandler().sendMessage(message4);
                            }
                        } else if (MyApp.getUiHandler() != null) {
                            Message message5 = new Message();
                            message5.what = 17;
                            Bundle b5 = new Bundle();
                            b5.putString("msg", pbj.toString());
                            message5.setData(b5);
                            MyApp.getUiHandler().sendMessage(message5);
                        }
                    } catch (JSONException e) {
                        if (MyApp.getUiHandler() != null) {
                            Message message6 = new Message();
                            message6.what = 17;
                            Bundle b6 = new Bundle();
                            b6.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                            message6.setData(b6);
                            MyApp.getUiHandler().sendMessage(message6);
                        }
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject loginObject = new JSONObject(content);
                        // Stamps token_time first, so the next loginIfNeeded reuses this token
                        // instead of signing in again.
                        MyApp.cookiePrefs.edit().putLong("token_time", System.currentTimeMillis()).commit();
                        MyApp.setToken(loginObject.getString("access_token"));
                        MyApp.cookiePrefs.edit().putString("token", MyApp.getToken()).commit();
                        MyApp.cookiePrefs.edit().putString("refresh_token", loginObject.getString("refresh_token")).commit();
                        if (MyApp.getUiHandler() != null) {
                            Message message = new Message();
                            message.what = 20;
                            message.arg1 = 2;
                            MyApp.getUiHandler().sendMessage(message);
                        }
                        MyApp.this.fetchDeviceList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A success body without the expected fields clears the stamp, so the next
                        // attempt signs in again.
                        MyApp.cookiePrefs.edit().putLong("token_time", 0L).commit();
                        if (MyApp.getUiHandler() != null) {
                            Message message7 = new Message();
                            message7.what = 17;
                            Bundle b7 = new Bundle();
                            b7.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                            message7.setData(b7);
                            MyApp.getUiHandler().sendMessage(message7);
                        }
                    }
                }
            }
        }, Boolean.TRUE, Boolean.FALSE);
    }

    public void login(String user, String password) {
        if (!isNetworkAvailable(appContext)) {
            if (uiHandler != null) {
                Message message = new Message();
                message.what = 17;
                Bundle b = new Bundle();
                b.putString("msg", appContext.getResources().getString(R.string.check_connection));
                message.setData(b);
                uiHandler.sendMessage(message);
            }
            return;
        }
        // The credentials are saved, Codec-encoded, only after the server accepts them, in
        // LoginCallback.
        httpClient.passwordLogin("https://api.vendor.example/oauth/access_token", user, password, new com.echo.noma_christmas.LoginCallback(this, user, password), Boolean.TRUE, Boolean.FALSE);
    }

    public void requestDeviceInfo(String mac) {
        if (mac != null && !mac.equals("")) {
            // Reschedules the poll for 1 s for gateways and 2 s otherwise. Only plain devices are
            // sent the -79 query, keyed and checksummed like readLightStatus.
            mainHandler.removeMessages(6);
            try {
                if (MainActivity.gatewayMacs.contains(mac)) {
                    mainHandler.sendEmptyMessageDelayed(6, 1000L);
                } else if (MainActivity.bleMacs.contains(mac)) {
                    mainHandler.sendEmptyMessageDelayed(6, 2000L);
                } else {
                    mainHandler.sendEmptyMessageDelayed(6, 2000L);
                    heartbeatCmd[2] = (byte) (256.0d * Math.random());
                    heartbeatCmd[3] = -79;
                    heartbeatCmd[3] = (byte) (heartbeatCmd[3] ^ heartbeatCmd[2]);
                    heartbeatCmd[4] = (byte) (1 - (heartbeatCmd[1] + heartbeatCmd[2] + heartbeatCmd[3]));
                    sendRaw(heartbeatCmd, mac);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void register(String email, String emailpass) {
        // Without a network, uiHandler gets what 19, the code used for registration results.
        if (!isNetworkAvailable(appContext)) {
            if (uiHandler != null) {
                Message message = new Message();
                message.what = 19;
                Bundle b = new Bundle();
                b.putString("msg", appContext.getResources().getString(R.string.check_connection));
                message.setData(b);
                uiHandler.sendMessage(message);
            }
            return;
        }
        // On success RegisterCallback signs in with the same credentials; failures are reported as
        // what 19.
        httpClient.passwordLoginLegacy("https://api.vendor.example/auth/register", email, emailpass, new com.echo.noma_christmas.RegisterCallback(this, email, emailpass), Boolean.TRUE, Boolean.FALSE);
    }

    public void sendPowerFrame(byte status1, byte time2, byte time1, byte option, ArrayList<String> phoneIDList) {
        try {
            // 9 bytes: command -66, then time2, time1 and option at 4 to 6, all masked; checksum
            // at 7 and 93 at 8.
            powerFrameCmd[2] = (byte) (256.0d * Math.random());
            powerFrameCmd[3] = -66;
            powerFrameCmd[4] = time2;
            powerFrameCmd[5] = time1;
            powerFrameCmd[6] = option;
            powerFrameCmd[3] = (byte) (powerFrameCmd[3] ^ powerFrameCmd[2]);
            powerFrameCmd[4] = (byte) (powerFrameCmd[4] ^ powerFrameCmd[2]);
            powerFrameCmd[5] = (byte) (powerFrameCmd[5] ^ powerFrameCmd[2]);
            powerFrameCmd[6] = (byte) (powerFrameCmd[6] ^ powerFrameCmd[2]);
            powerFrameCmd[7] = (byte) (1 - (powerFrameCmd[1] + powerFrameCmd[2] + powerFrameCmd[3] + powerFrameCmd[4] + powerFrameCmd[5] + powerFrameCmd[6]));
            sendToList(powerFrameCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores the app object for getInstance and the context that static helpers such as the
        // toasts and network checks use.
        instance = this;
        appContext = getApplicationContext();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The poll queries. Their first three bytes match the mac-reply and sub-device-list
        // branches of handleReply.
        macPrefix[0] = 109;
        macPrefix[1] = 97;
        macPrefix[2] = 99;
        macPrefix[3] = 63;
        blePrefix[0] = 98;
        blePrefix[1] = 108;
        blePrefix[2] = 101;
        blePrefix[3] = 63;
        appPrefs = getSharedPreferences("XlinkOfficiaDemo", Context.MODE_PRIVATE);
        Settings.getInt("appId").intValue();
        Settings.putString("authKey", "");
        String pid = Settings.getString("pid");
        Settings.getString("access_id");
        Settings.getString("access_key");
        Settings.getString("COMPANY_ID");
        // The cookie preferences hold tokens, credentials, light lists, timers and enable flags.
        cookiePrefs = getSharedPreferences("cookie", Context.MODE_PRIVATE);
        httpClient = new ApiClient(this);
        // AppConfig.productId gets pid with spaces removed, but only when a pid is set.
        if (!TextUtils.isEmpty(pid)) {
            AppConfig.productId = pid.replace(" ", "");
        }
        init();
        // Accept local TCP connections from devices on port 8080.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Binds a fresh server socket each pass. Any failure, including the close in stop,
                // closes it and retries after 2 s until stopped.
                while (!MyApp.isStopped()) {
                    try {
                        MyApp.setServerSocket(new ServerSocket());
                        // Reuse lets a rebind on 8080 succeed while a previous socket on that port
                        // is still closing.
                        MyApp.getServerSocket().setReuseAddress(true);
                        MyApp.getServerSocket().bind(new InetSocketAddress(8080));
                        MyApp.setThreadPool(MyApp.this, Executors.newCachedThreadPool());
                        while (!MyApp.isStopped()) {
                            final Socket sock = MyApp.getServerSocket().accept();
                            // The lists are added to on the main thread, where they are also
                            // removed from, so that their indexes stay in step.
                            MyApp.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each link reads into its own slot; 15 more are made when
                                    // all are taken.
                                    if (MyApp.getClientSockets().size() >= rxLengths.length) {
                                        rxLengths = Arrays.copyOf(rxLengths, rxLengths.length + 15);
                                        rxBuffers = Arrays.copyOf(rxBuffers, rxLengths.length);
                                        for (int i = rxLengths.length - 15; i < rxLengths.length; i++) {
                                            rxBuffers[i] = new byte[618];
                                        }
                                    }
                                    // The new client's index is the current list size, so it takes
                                    // the next position at the end of all five lists.
                                    ClientConnection client = new ClientConnection(sock, MyApp.getClientSockets().size());
                                    MyApp.getClientSockets().add(sock);
                                    MyApp.macList.add("");
                                    MyApp.slotList.add(Byte.valueOf((byte) 0));
                                    MyApp.getClientList().add(client);
                                    MyApp.timeoutCounters.add(0);
                                    MyApp.getThreadPool(MyApp.this).execute(client);
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("S2: Error");
                        e.printStackTrace();
                        try {
                            MyApp.getServerSocket().close();
                        } catch (IOException e3) {
                        }
                        try {
                            Thread.sleep(2000L);
                        } catch (Exception e2) {
                        }
                    }
                }
            }
        }).start();
        cookiePrefs.getBoolean("hashub", false);
        // A token from an earlier run is loaded before any request; loginIfNeeded decides whether
        // it is still recent enough to reuse.
        token = cookiePrefs.getString("token", "");
        // Starts the poll cycle 3 s after launch.
        mainHandler.sendEmptyMessageDelayed(6, 3000L);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Initialises the AWS mobile client off the main thread. On success it creates
                    // an MQTT manager with a random client id and connects; a Connected status
                    // sets connected and posts message 12 to subscribe the stored lights.
                    AWSMobileClient.getInstance().initialize(MyApp.getAppContext(), new com.amazonaws.mobile.client.Callback<UserStateDetails>() {
                        @Override
                        public void onResult(UserStateDetails result) {
                            MyApp.passThrough(true);
                            MyApp.setClientId(UUID.randomUUID().toString());
                            MyApp.setIotManager(new AWSIotMqttManager(MyApp.getClientId(), ""));
                            try {
                                MyApp.getIotManager().connect(AWSMobileClient.getInstance(), new AWSIotMqttClientStatusCallback() {
                                    @Override
                                    public void onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
                                        if (status.name().equals("Connected")) {
                                            MyApp.setConnected(true);
                                            MyApp.getMainHandler().sendEmptyMessage(12);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }).start();
        // Starts announcing the phone's address over UDP.
        new BroadcastThread().start();
    }

    public void sendModeFrame(byte time2, byte time1, byte brightness, byte mode, ArrayList<String> phoneIDList) {
        try {
            // Same nine-byte layout as sendPowerFrame, with command -49 and time2, time1 and
            // brightness at 4 to 6.
            modeFrameCmd[2] = (byte) (256.0d * Math.random());
            modeFrameCmd[3] = -49;
            modeFrameCmd[4] = time2;
            modeFrameCmd[5] = time1;
            modeFrameCmd[6] = brightness;
            modeFrameCmd[3] = (byte) (modeFrameCmd[3] ^ modeFrameCmd[2]);
            modeFrameCmd[4] = (byte) (modeFrameCmd[4] ^ modeFrameCmd[2]);
            modeFrameCmd[5] = (byte) (modeFrameCmd[5] ^ modeFrameCmd[2]);
            modeFrameCmd[6] = (byte) (modeFrameCmd[6] ^ modeFrameCmd[2]);
            modeFrameCmd[7] = (byte) (1 - (modeFrameCmd[1] + modeFrameCmd[2] + modeFrameCmd[3] + modeFrameCmd[4] + modeFrameCmd[5] + modeFrameCmd[6]));
            sendToList(modeFrameCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendValueFrame(byte status1, byte status2, ArrayList<String> phoneIDList) {
        try {
            // Seven bytes with command -65 and status1, both masked; checksum at 5.
            valueFrameCmd[2] = (byte) (256.0d * Math.random());
            valueFrameCmd[3] = -65;
            valueFrameCmd[4] = status1;
            valueFrameCmd[3] = (byte) (valueFrameCmd[3] ^ valueFrameCmd[2]);
            valueFrameCmd[4] = (byte) (valueFrameCmd[4] ^ valueFrameCmd[2]);
            valueFrameCmd[5] = (byte) (1 - (valueFrameCmd[1] + valueFrameCmd[2] + valueFrameCmd[3] + valueFrameCmd[4]));
            sendToList(valueFrameCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSceneColors(byte mode, ArrayList<String> phoneIDList, int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8, int c9, int c10, int c11, int c12, int c13, int c14, int c15, int c16, int c17, int c18, int c19, int c20, int c21, int c22, int c23, int c24) {
        try {
            byte total = 0;
            // 78 bytes: -43, length 75, key, command -96, 24 RGB colours at 4 to 75. Bytes 3 to 75
            // are masked, the checksum at 76 makes bytes 1 to 76 sum to 1 mod 256, and 93 is at
            // 77.
            sceneColorCmd[0] = -43;
            sceneColorCmd[1] = 75;
            sceneColorCmd[2] = (byte) (256.0d * Math.random());
            sceneColorCmd[3] = -96;
            sceneColorCmd[4] = (byte) Color.red(c1);
            sceneColorCmd[5] = (byte) Color.green(c1);
            sceneColorCmd[6] = (byte) Color.blue(c1);
            sceneColorCmd[7] = (byte) Color.red(c2);
            sceneColorCmd[8] = (byte) Color.green(c2);
            sceneColorCmd[9] = (byte) Color.blue(c2);
            sceneColorCmd[10] = (byte) Color.red(c3);
            sceneColorCmd[11] = (byte) Color.green(c3);
            sceneColorCmd[12] = (byte) Color.blue(c3);
            sceneColorCmd[13] = (byte) Color.red(c4);
            sceneColorCmd[14] = (byte) Color.green(c4);
            sceneColorCmd[15] = (byte) Color.blue(c4);
            sceneColorCmd[16] = (byte) Color.red(c5);
            sceneColorCmd[17] = (byte) Color.green(c5);
            sceneColorCmd[18] = (byte) Color.blue(c5);
            sceneColorCmd[19] = (byte) Color.red(c6);
            sceneColorCmd[20] = (byte) Color.green(c6);
            sceneColorCmd[21] = (byte) Color.blue(c6);
            sceneColorCmd[22] = (byte) Color.red(c7);
            sceneColorCmd[23] = (byte) Color.green(c7);
            sceneColorCmd[24] = (byte) Color.blue(c7);
            sceneColorCmd[25] = (byte) Color.red(c8);
            sceneColorCmd[26] = (byte) Color.green(c8);
            sceneColorCmd[27] = (byte) Color.blue(c8);
            sceneColorCmd[28] = (byte) Color.red(c9);
            sceneColorCmd[29] = (byte) Color.green(c9);
            sceneColorCmd[30] = (byte) Color.blue(c9);
            sceneColorCmd[31] = (byte) Color.red(c10);
            sceneColorCmd[32] = (byte) Color.green(c10);
            sceneColorCmd[33] = (byte) Color.blue(c10);
            sceneColorCmd[34] = (byte) Color.red(c11);
            sceneColorCmd[35] = (byte) Color.green(c11);
            sceneColorCmd[36] = (byte) Color.blue(c11);
            sceneColorCmd[37] = (byte) Color.red(c12);
            sceneColorCmd[38] = (byte) Color.green(c12);
            sceneColorCmd[39] = (byte) Color.blue(c12);
            sceneColorCmd[40] = (byte) Color.red(c13);
            sceneColorCmd[41] = (byte) Color.green(c13);
            sceneColorCmd[42] = (byte) Color.blue(c13);
            sceneColorCmd[43] = (byte) Color.red(c14);
            sceneColorCmd[44] = (byte) Color.green(c14);
            sceneColorCmd[45] = (byte) Color.blue(c14);
            sceneColorCmd[46] = (byte) Color.red(c15);
            sceneColorCmd[47] = (byte) Color.green(c15);
            sceneColorCmd[48] = (byte) Color.blue(c15);
            sceneColorCmd[49] = (byte) Color.red(c16);
            sceneColorCmd[50] = (byte) Color.green(c16);
            sceneColorCmd[51] = (byte) Color.blue(c16);
            sceneColorCmd[52] = (byte) Color.red(c17);
            sceneColorCmd[53] = (byte) Color.green(c17);
            sceneColorCmd[54] = (byte) Color.blue(c17);
            sceneColorCmd[55] = (byte) Color.red(c18);
            sceneColorCmd[56] = (byte) Color.green(c18);
            sceneColorCmd[57] = (byte) Color.blue(c18);
            sceneColorCmd[58] = (byte) Color.red(c19);
            sceneColorCmd[59] = (byte) Color.green(c19);
            sceneColorCmd[60] = (byte) Color.blue(c19);
            sceneColorCmd[61] = (byte) Color.red(c20);
            sceneColorCmd[62] = (byte) Color.green(c20);
            sceneColorCmd[63] = (byte) Color.blue(c20);
            sceneColorCmd[64] = (byte) Color.red(c21);
            sceneColorCmd[65] = (byte) Color.green(c21);
            sceneColorCmd[66] = (byte) Color.blue(c21);
            sceneColorCmd[67] = (byte) Color.red(c22);
            sceneColorCmd[68] = (byte) Color.green(c22);
            sceneColorCmd[69] = (byte) Color.blue(c22);
            sceneColorCmd[70] = (byte) Color.red(c23);
            sceneColorCmd[71] = (byte) Color.green(c23);
            sceneColorCmd[72] = (byte) Color.blue(c23);
            sceneColorCmd[73] = (byte) Color.red(c24);
            sceneColorCmd[74] = (byte) Color.green(c24);
            sceneColorCmd[75] = (byte) Color.blue(c24);
            for (int i = 3; i < 76; i++) {
                sceneColorCmd[i] = (byte) (sceneColorCmd[i] ^ sceneColorCmd[2]);
            }
            sceneColorCmd[77] = 93;
            for (int j = 1; j < 76; j++) {
                total += sceneColorCmd[j];
            }
            sceneColorCmd[76] = (byte) (1 - total);
            sendToList(sceneColorCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLightShow(byte mode, byte mode2, ArrayList<String> phoneIDList) {
        try {
            // Command -51 with mode, in the same four-byte layout as setSpeed.
            lightShowCmd[2] = (byte) (256.0d * Math.random());
            lightShowCmd[3] = -51;
            lightShowCmd[4] = mode;
            lightShowCmd[3] = (byte) (lightShowCmd[3] ^ lightShowCmd[2]);
            lightShowCmd[4] = (byte) (lightShowCmd[4] ^ lightShowCmd[2]);
            lightShowCmd[5] = (byte) (1 - (lightShowCmd[1] + lightShowCmd[2] + lightShowCmd[3] + lightShowCmd[4]));
            sendToList(lightShowCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimer(byte mac, ArrayList<String> phoneIDList, boolean onEnable, byte onHour, byte onMinute, boolean offEnable, byte offHour, byte offMinute) {
        // Phone-local times are shifted with toLocalDate; toUtcDate undoes the shift when timer
        // replies come back.
        Date start = toLocalDate(onHour, onMinute, timeZoneId);
        Date end = toLocalDate(offHour, offMinute, timeZoneId);
        // 17 bytes: a four-byte header, the on flag at 4, on hour and minute at 5 and 6, the off
        // flag at 7, off hour and minute at 8 and 9; bytes 10 to 16 stay zero.
        byte[] data = new byte[17];
        data[0] = 115;
        data[1] = 101;
        data[2] = 116;
        data[3] = 84;
        if (onEnable) {
            data[4] = 1;
        } else {
            data[4] = 0;
        }
        data[5] = (byte) start.getHours();
        data[6] = (byte) start.getMinutes();
        if (offEnable) {
            data[7] = 1;
        } else {
            data[7] = 0;
        }
        data[8] = (byte) end.getHours();
        data[9] = (byte) end.getMinutes();
        sendToList(data, phoneIDList);
        String str = "setTimer:" + String.format("", Byte.valueOf(data[4]), Byte.valueOf(data[5]), Byte.valueOf(data[6]), Byte.valueOf(data[8]), Byte.valueOf(data[9]));
    }

    public void setScene(int scene, ArrayList<String> phoneIDList) {
        try {
            String str = "set scene index=" + String.format("", Integer.valueOf(scene));
            // Same frame as deleteScene, with command -92.
            byte[] index = emptyBytes(scene);
            sceneCmd[0] = -43;
            sceneCmd[1] = 7;
            sceneCmd[2] = (byte) (256.0d * Math.random());
            sceneCmd[3] = -92;
            sceneCmd[4] = index[0];
            sceneCmd[5] = index[1];
            sceneCmd[6] = index[2];
            sceneCmd[7] = index[3];
            sceneCmd[3] = (byte) (sceneCmd[3] ^ sceneCmd[2]);
            sceneCmd[4] = (byte) (sceneCmd[4] ^ sceneCmd[2]);
            sceneCmd[5] = (byte) (sceneCmd[5] ^ sceneCmd[2]);
            sceneCmd[6] = (byte) (sceneCmd[6] ^ sceneCmd[2]);
            sceneCmd[7] = (byte) (sceneCmd[7] ^ sceneCmd[2]);
            sceneCmd[8] = (byte) (1 - (sceneCmd[1] + sceneCmd[2] + sceneCmd[3] + sceneCmd[4] + sceneCmd[5] + sceneCmd[6] + sceneCmd[7]));
            sceneCmd[9] = 93;
            sendToList(sceneCmd, phoneIDList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Announces the phone's IP address over UDP so devices can connect back.
    public static class BroadcastThread extends Thread {

        /**
         * In legacy mode, true means the bare address goes out next and false the framed one; it
         * flips on each send.
         */
        public boolean sendToggle = true;

        @Override
        public void run() {
            // Framed announcement: -91, a random byte, the four address bytes, then 90.
            byte[] data = new byte[7];
            data[0] = -91;
            data[6] = 90;
            while (!MyApp.isStopped()) {
                try {
                    DatagramPacket packet = new DatagramPacket(MyApp.getUdpBuffer(), 40);
                    packet.setAddress(InetAddress.getByName(""));
                    // Binds local port 8088. A bind failure lands in the catch, which closes any
                    // socket, waits 3 s and tries again.
                    MyApp.setUdpSocket(new DatagramSocket(8088));
                    while (!MyApp.isStopped()) {
                        // Sends only with broadcasting enabled, Wi-Fi on and both network checks
                        // true; otherwise it waits 2 s and checks again.
                        if (MyApp.broadcastEnabled && MyApp.getWifiManager().isWifiEnabled() && MyApp.isNetworkAvailable(MyApp.getAppContext()) && MyApp.isWifiAvailable(MyApp.getAppContext())) {
                            MyApp.setWifiInfo(MyApp.getWifiManager().getConnectionInfo());
                            if (MyApp.getWifiInfo() != null) {
                                byte[] ip_arr = IpUtil.ipToBytes(MyApp.getWifiInfo().getIpAddress());
                                // Legacy mode alternates bare and framed packets 1.5 s apart,
                                // while normal mode sends the bare four address bytes every 3 s.
                                // Both go to port 5987.
                                if (MyApp.legacyBroadcast) {
                                    if (this.sendToggle) {
                                        this.sendToggle = false;
                                        packet.setData(ip_arr);
                                        packet.setLength(ip_arr.length);
                                    } else {
                                        this.sendToggle = true;
                                        data[1] = (byte) (256.0d * Math.random());
                                        data[2] = ip_arr[0];
                                        data[3] = ip_arr[1];
                                        data[4] = ip_arr[2];
                                        data[5] = ip_arr[3];
                                        packet.setData(data);
                                        packet.setLength(7);
                                    }
                                    packet.setPort(5987);
                                    Thread.sleep(1500L);
                                } else {
                                    packet.setData(ip_arr);
                                    packet.setLength(ip_arr.length);
                                    packet.setPort(5987);
                                    Thread.sleep(3000L);
                                }
                                // The sleep comes before the send, so each packet leaves 1.5 or 3
                                // s after the checks that allowed it.
                                MyApp.getUdpSocket().send(packet);
                                continue;
                            }
                        }
                        Thread.sleep(2000L);
                    }
                } catch (Exception e) {
                    try {
                        if (MyApp.getUdpSocket() != null) {
                            MyApp.getUdpSocket().close();
                        }
                        Thread.sleep(3000L);
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }

    // One local TCP connection to a device; index is its slot in the shared connection lists.
    public class ClientConnection implements Runnable {
        /**
         * Frame for sendData's delayed write. Each call overwrites it, so a write still queued
         * sends the newest frame.
         */
        public byte[] pendingWrite;
        /**
         * Last frame sent by sendPacket; writeHandler's message 2 writes it again.
         */
        public byte[] lastSent;
        /**
         * Cleared to end the reader loop. It is volatile because the main thread clears it while a
         * pool thread reads it.
         */
        public volatile boolean running = true;
        /**
         * Runs on the main looper: what 1 writes pendingWrite and what 2 writes lastSent. A failed
         * write removes this connection's index from all five lists, like the other drop paths.
         */
        public Handler writeHandler = new Handler(MyApp.getAppContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (ClientConnection.this.output != null) {
                    try {
                        if (msg.what == 1) {
                            ClientConnection.this.output.write(ClientConnection.this.pendingWrite);
                        } else if (msg.what == 2) {
                            ClientConnection.this.output.write(ClientConnection.this.lastSent);
                        }
                        ClientConnection.this.output.flush();
                    } catch (IOException e) {
                        if (MyApp.getClientList().size() > ClientConnection.this.index) {
                            ((ClientConnection) MyApp.getClientList().get(ClientConnection.this.index)).setRunning(false);
                            if (ClientConnection.this.index < MyApp.getClientList().size() - 1) {
                                for (int i = ClientConnection.this.index + 1; i < MyApp.getClientList().size(); i++) {
                                    ((ClientConnection) MyApp.getClientList().get(i)).setIndex(i - 1);
                                }
                            }
                            MyApp.getClientList().remove(ClientConnection.this.index);
                        }
                        if (MyApp.getClientSockets().size() > ClientConnection.this.index) {
                            try {
                                ClientConnection.this.socket.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                            MyApp.getClientSockets().remove(ClientConnection.this.index);
                        }
                        if (MyApp.macList.size() > ClientConnection.this.index) {
                            if (MyApp.getNotifyHandler() != null) {
                                Message msg2 = new Message();
                                msg2.what = 4;
                                Bundle bundle = new Bundle();
                                bundle.putString("addr", MyApp.macList.get(ClientConnection.this.index));
                                msg2.setData(bundle);
                                MyApp.getNotifyHandler().sendMessage(msg2);
                            }
                            MyApp.macList.remove(ClientConnection.this.index);
                        }
                        if (MyApp.slotList.size() > ClientConnection.this.index) {
                            MyApp.slotList.remove(ClientConnection.this.index);
                        }
                        if (MyApp.timeoutCounters.size() > ClientConnection.this.index) {
                            MyApp.timeoutCounters.remove(ClientConnection.this.index);
                        }
                    }
                }
            }
        };
        public Socket socket;
        /**
         * This connection's position in the shared lists. setIndex moves it down as earlier slots
         * are removed.
         */
        public int index;
        public InputStream input;
        public OutputStream output;

        public ClientConnection(Socket sock, int idx) {
            this.socket = sock;
            // Stream errors are printed and leave input or output null. A null output turns writes
            // into no-ops, and a null input makes the first read throw, which drops the slot
            // through message 10.
            try {
                this.index = idx;
                this.input = sock.getInputStream();
                this.output = sock.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void sendPacket(byte[] data) {
            // Writes at once on the caller's thread, unlike sendData. On failure it removes this
            // connection's index from all five lists.
            this.lastSent = data;
            OutputStream outputStream = this.output;
            if (outputStream != null) {
                try {
                    outputStream.write(data);
                    this.output.flush();
                } catch (IOException e) {
                    if (MyApp.getClientList().size() > this.index) {
                        ((ClientConnection) MyApp.getClientList().get(this.index)).setRunning(false);
                        if (this.index < MyApp.getClientList().size() - 1) {
                            for (int i = this.index + 1; i < MyApp.getClientList().size(); i++) {
                                ((ClientConnection) MyApp.getClientList().get(i)).setIndex(i - 1);
                            }
                        }
                        MyApp.getClientList().remove(this.index);
                    }
                    if (MyApp.getClientSockets().size() > this.index) {
                        try {
                            this.socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        MyApp.getClientSockets().remove(this.index);
                    }
                    if (MyApp.macList.size() > this.index) {
                        if (MyApp.getNotifyHandler() != null) {
                            Message msg = new Message();
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putString("addr", MyApp.macList.get(this.index));
                            msg.setData(bundle);
                            MyApp.getNotifyHandler().sendMessage(msg);
                        }
                        MyApp.macList.remove(this.index);
                    }
                    if (MyApp.slotList.size() > this.index) {
                        MyApp.slotList.remove(this.index);
                    }
                    if (MyApp.timeoutCounters.size() > this.index) {
                        MyApp.timeoutCounters.remove(this.index);
                    }
                }
            }
        }

        public void sendData(byte[] data) {
            this.pendingWrite = data;
            // Stagger writes so that connections are polled one after another.
            if (this.index > 0) {
                // Slot n writes n × 100 ms later: slot 3 after 300 ms, while slot 0 writes at once
                // on the caller's thread.
                this.writeHandler.sendEmptyMessageDelayed(1, this.index * 100);
                return;
            }
            OutputStream outputStream = this.output;
            if (outputStream != null) {
                try {
                    outputStream.write(data);
                    this.output.flush();
                } catch (IOException e) {
                    if (MyApp.getClientList().size() > this.index) {
                        ((ClientConnection) MyApp.getClientList().get(this.index)).setRunning(false);
                        if (this.index < MyApp.getClientList().size() - 1) {
                            for (int i = this.index + 1; i < MyApp.getClientList().size(); i++) {
                                ((ClientConnection) MyApp.getClientList().get(i)).setIndex(i - 1);
                            }
                        }
                        MyApp.getClientList().remove(this.index);
                    }
                    if (MyApp.getClientSockets().size() > this.index) {
                        try {
                            this.socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        MyApp.getClientSockets().remove(this.index);
                    }
                    if (MyApp.macList.size() > this.index) {
                        if (MyApp.getNotifyHandler() != null) {
                            Message msg = new Message();
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putString("addr", MyApp.macList.get(this.index));
                            msg.setData(bundle);
                            MyApp.getNotifyHandler().sendMessage(msg);
                        }
                        MyApp.macList.remove(this.index);
                    }
                    if (MyApp.slotList.size() > this.index) {
                        MyApp.slotList.remove(this.index);
                    }
                    if (MyApp.timeoutCounters.size() > this.index) {
                        MyApp.timeoutCounters.remove(this.index);
                    }
                }
            }
        }

        public void setRunning(boolean run) {
            this.running = run;
        }

        public void setIndex(int index2) {
            this.index = index2;
        }

        @Override
        public void run() {
            try {
                // Each read of up to 618 bytes is treated as one whole reply. It is appended to
                // the slot's buffer, parsed by handleReply on this pool thread, and the buffer
                // length is reset.
                byte[] tmp = new byte[618];
                while (this.running) {
                    try {
                        int read = this.input.read(tmp);
                        if (read > 0) {
                            StringBuilder sb = new StringBuilder(read);
                            if (MyApp.getRxLengths()[this.index] + read < 1024) {
                                for (int j = 0; j < read; j++) {
                                    sb.append(String.format("", Byte.valueOf(tmp[j])));
                                    MyApp.getRxBuffers()[this.index][MyApp.getRxLengths()[this.index]++] = tmp[j];
                                }
                                String str = "" + this.index + " count=" + read;
                                MyApp.handleReply(MyApp.getRxBuffers()[this.index], MyApp.getRxLengths()[this.index], this.index);
                                MyApp.getRxLengths()[this.index] = 0;
                            }
                        }
                    } catch (Exception exception) {
                        // A connection that was already dropped (and its index given to the next
                        // one) has nothing left to drop.
                        if (!this.running) {
                            break;
                        }
                        // Marks itself stopped and asks the main thread, with message 10 carrying
                        // its index, to remove its slot there.
                        this.running = false;
                        Message msg = new Message();
                        msg.what = 10;
                        msg.arg1 = this.index;
                        MyApp.getMainHandler().sendMessage(msg);
                        exception.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class LoginCallback implements ApiCallback {
        public String user;
        public String pass;
        /**
         * Held weakly, so a response that arrives after the app object is gone is dropped.
         */
        public WeakReference<MyApp> ref;

        public LoginCallback(MyApp app, String userid, String password) {
            this.ref = new WeakReference<>(app);
            this.user = userid;
            this.pass = password;
        }

        @Override
        public void onResponse(boolean success, String content) {
            MyApp app = this.ref.get();
            if (app == null) {
                return;
            }
            // Success saves token_time, the token, the refresh token and the Codec-encoded
            // credentials, reports what 20 with arg1 0, then loads the device list.
            if (success && content != null) {
                try {
                    JSONObject loginObject = new JSONObject(content);
                    MyApp.cookiePrefs.edit().putLong("token_time", System.currentTimeMillis()).commit();
                    MyApp.setToken(loginObject.getString("access_token"));
                    MyApp.cookiePrefs.edit().putString("token", MyApp.getToken()).commit();
                    MyApp.cookiePrefs.edit().putString("refresh_token", loginObject.getString("refresh_token")).commit();
                    MyApp.cookiePrefs.edit().putString("username", Codec.encode(this.user)).commit();
                    MyApp.cookiePrefs.edit().putString("password", Codec.encode(this.pass)).commit();
                    if (MyApp.getUiHandler() != null) {
                        Message msg = new Message();
                        msg.what = 20;
                        msg.arg1 = 0;
                        MyApp.getUiHandler().sendMessage(msg);
                    }
                    app.fetchDeviceList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (MyApp.getUiHandler() != null) {
                        Message message = new Message();
                        message.what = 17;
                        Bundle b = new Bundle();
                        b.putString("msg", app.getResources().getString(R.string.check_connection));
                        message.setData(b);
                        MyApp.getUiHandler().sendMessage(message);
                    }
                }
            } else if (content != null) {
                // Failures map to messages as in loginIfNeeded, except that there is no pinning
                // case.
                if (content.contains("many password retries")) {
                    if (MyApp.getUiHandler() != null) {
                        Message message2 = new Message();
                        message2.what = 17;
                        Bundle b2 = new Bundle();
                        b2.putString("msg", MyApp.getAppContext().getResources().getString(R.string.account_locked));
                        message2.setData(b2);
                        MyApp.getUiHandler().sendMessage(message2);
                    }
                } else if (content.contains("User name or password is not correct")) {
                    if (MyApp.getUiHandler() != null) {
                        Message message3 = new Message();
                        message3.what = 17;
                        Bundle b3 = new Bundle();
                        b3.putString("msg", MyApp.getAppContext().getResources().getString(R.string.incorrect_account));
                        message3.setData(b3);
                        MyApp.getUiHandler().sendMessage(message3);
                    }
                } else {
                    try {
                        JSONObject pbj = new JSONObject(content);
                        String msg = pbj.getString("message");
                        if (MyApp.getUiHandler() != null) {
                            Message message4 = new Message();
                            message4.what = 17;
                            Bundle b4 = new Bundle();
                            b4.putString("msg", msg != null ? msg : pbj.toString());
                            message4.setData(b4);
                            MyApp.getUiHandler().sendMessage(message4);
                        }
                    } catch (JSONException e) {
                        if (MyApp.getUiHandler() != null) {
                            Message message6 = new Message();
                            message6.what = 17;
                            Bundle b6 = new Bundle();
                            b6.putString("msg", MyApp.getAppContext().getResources().getString(R.string.check_connection));
                            message6.setData(b6);
                            MyApp.getUiHandler().sendMessage(message6);
                        }
                    }
                }
            }
        }
    }

    public static class RegisterCallback implements ApiCallback {
        public String user;
        public String pass;
        public WeakReference<MyApp> ref;

        public RegisterCallback(MyApp app, String userid, String password) {
            this.ref = new WeakReference<>(app);
            this.user = userid;
            this.pass = password;
        }

        @Override
        public void onResponse(boolean success, String content) {
            MyApp app = this.ref.get();
            if (app == null) {
                return;
            }
            // Only a body containing the exact success JSON counts, and then it signs in with the
            // same credentials.
            if (success && content != null && content.contains("{\"message\":\"success\"}")) {
                app.login(this.user, this.pass);
                return;
            }
            String msg = null;
            if (content != null) {
                try {
                    msg = new JSONObject(content).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Otherwise uiHandler gets what 19 with the server's message. If there is no body or
            // it cannot be parsed, it shows the connection notice.
            if (MyApp.getUiHandler() != null) {
                Message message = new Message();
                message.what = 19;
                Bundle b = new Bundle();
                b.putString("msg", msg != null ? msg : app.getResources().getString(R.string.check_connection));
                message.setData(b);
                MyApp.getUiHandler().sendMessage(message);
            }
        }
    }
}
