// Stand-in for a Wi-Fi light or hub (see README): the device end of the app's LAN link. It hears
// the app's UDP announce on port 5987, connects back to the announced address on port 8080, answers
// the polls, decodes each command (frames: key, command, values, checksum; and the text commands),
// keeps the state they set, reports changes the way the app reads them and prints what it decoded.
// A hub also relays "sendB" frames to its sub-devices. For the remote path it subscribes to its
// topic on the in-process MQTT stand-in instead, so it then runs in the app's process.
package standin;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LightStandIn {
    public static final int TYPE = 38;

    public final String mac;
    public final List<String> subs;
    public final List<String> decoded = new ArrayList<>();
    public boolean on;
    public int brightness = 100;
    public int theme = 1;
    public byte[] timer = new byte[6];
    public volatile boolean running = true;
    public Socket socket;

    /**
     * A light, or with sub-device macs a hub.
     */
    public LightStandIn(String mac, List<String> subs) {
        this.mac = mac;
        this.subs = subs;
    }

    public boolean isHub() {
        return !subs.isEmpty();
    }

    /**
     * Waits for the app's announce and keeps each device connected to it until stop.
     */
    public static DatagramSocket listen(int announcePort, final List<LightStandIn> devices) throws IOException {
        final DatagramSocket udp = new DatagramSocket(announcePort);
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[40];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    for (LightStandIn device : devices) {
                        if (packet.getLength() == 4 && device.running && (device.socket == null || device.socket.isClosed())) {
                            InetAddress app = InetAddress.getByAddress(Arrays.copyOf(buffer, 4));
                            device.socket = new Socket();
                            device.socket.connect(new InetSocketAddress(app, 8080), 2000);
                            device.say("connected to " + app.getHostAddress() + ":8080");
                            device.serve(device.socket);
                        }
                    }
                } catch (IOException e) {
                    if (!udp.isClosed()) {
                        System.out.println("announce: " + e.getMessage());
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return udp;
    }

    public void serve(final Socket link) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                InputStream in = link.getInputStream();
                OutputStream out = link.getOutputStream();
                int read;
                while (running && (read = in.read(buffer)) > 0) {
                    for (byte[] reply : handle(Arrays.copyOf(buffer, read))) {
                        out.write(reply);
                        out.flush();
                        Thread.sleep(100);
                    }
                }
            } catch (IOException | InterruptedException e) {
                say("link closed: " + e.getMessage());
            }
            try {
                link.close();
            } catch (IOException e) {
                say("link: " + e.getMessage());
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Takes the commands published to this device's topic and publishes its reports there.
     */
    public void subscribe(final AWSIotMqttManager manager, String topicPrefix) {
        final String topic = topicPrefix + mac;
        final Set<String> published = Collections.synchronizedSet(new HashSet<String>());
        manager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(String from, byte[] data) {
                // The topic also carries this device's own reports back to it.
                if (published.remove(Arrays.toString(data))) {
                    return;
                }
                for (byte[] reply : handle(data)) {
                    published.add(Arrays.toString(reply));
                    manager.publishData(reply, topic, AWSIotMqttQos.QOS0);
                }
            }
        });
    }

    public void stop() throws IOException {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }

    public synchronized void say(String line) {
        decoded.add(line);
        System.out.println("light " + mac + ": " + line);
    }

    /**
     * Decodes every command in data, one after another, and gives the replies.
     */
    public synchronized List<byte[]> handle(byte[] data) {
        List<byte[]> replies = new ArrayList<>();
        int at = 0;
        while (at < data.length) {
            int used = command(data, at, replies);
            if (used <= 0) {
                break;
            }
            at += used;
        }
        return replies;
    }

    public int command(byte[] data, int at, List<byte[]> replies) {
        String text = new String(data, at, Math.min(9, data.length - at), StandardCharsets.ISO_8859_1);
        if (data[at] == -43) {
            int length = data[at + 1] + 3;
            if (at + length > data.length) {
                return -1;
            }
            frame(Arrays.copyOfRange(data, at, at + length), mac, replies);
            return length;
        } else if (text.startsWith("mac?")) {
            replies.add(isHub() ? concat(bytes("mac" + mac), new byte[]{-1, 0, 0}) : concat(bytes("mac" + mac), new byte[]{'a'}));
            return 4;
        } else if (text.startsWith("ble?") && isHub()) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            list.writeBytes(bytes("ble"));
            list.write(subs.size());
            for (String sub : subs) {
                list.writeBytes(hex(sub));
                list.write(1);
            }
            replies.add(list.toByteArray());
            return 4;
        } else if (text.startsWith("setT") && data.length - at >= 10) {
            timer = Arrays.copyOfRange(data, at + 4, at + 10);
            say(String.format("timer on %s %02d:%02d, off %s %02d:%02d", timer[0] != 0 ? "enabled" : "disabled", timer[1], timer[2], timer[3] != 0 ? "enabled" : "disabled", timer[4], timer[5]));
            replies.add(concat(bytes("timer="), timer));
            return Math.min(17, data.length - at);
        } else if (text.startsWith("synT") && data.length - at >= 8) {
            long seconds = ((data[at + 4] & 0xffL) << 24) | ((data[at + 5] & 0xff) << 16) | ((data[at + 6] & 0xff) << 8) | (data[at + 7] & 0xff);
            say("time sync " + new java.util.Date(seconds * 1000L));
            return 8;
        } else if (text.startsWith("setWi") && data.length - at >= 101) {
            say("wifi ssid=" + cString(data, at + 5) + " pass=" + cString(data, at + 37));
            return 101;
        } else if (text.startsWith("updateHUB") && data.length - at >= 21) {
            say("hub update to " + cString(data, at + 9));
            return 21;
        } else if (text.startsWith("sendB") && isHub() && data.length - at > 6) {
            return relay(data, at, replies);
        }
        return -1;
    }

    /**
     * "sendB", a count (-1: every sub-device), that many 6-byte macs, then one frame for each.
     */
    public int relay(byte[] data, int at, List<byte[]> replies) {
        int count = data[at + 5];
        List<String> targets = new ArrayList<>();
        int frameAt = at + 6;
        if (count == -1) {
            targets.addAll(subs);
        } else {
            for (int i = 0; i < count; i++) {
                targets.add(hexString(data, at + 6 + i * 6));
            }
            frameAt += count * 6;
        }
        if (frameAt + 2 > data.length || data[frameAt] != -43) {
            return -1;
        }
        int length = data[frameAt + 1] + 3;
        byte[] frame = Arrays.copyOfRange(data, frameAt, frameAt + length);
        for (String target : targets) {
            frame(frame, target, replies);
        }
        return frameAt + length - at;
    }

    /**
     * One frame: -43, length - 3, key, command ^ key, values ^ key, checksum, 93.
     */
    public void frame(byte[] frame, String target, List<byte[]> replies) {
        int n = frame.length;
        byte sum = 0;
        for (int i = 1; i < n - 2; i++) {
            sum += frame[i];
        }
        if (n < 5 || frame[n - 1] != 93 || frame[n - 2] != (byte) (1 - sum)) {
            say("bad frame " + Arrays.toString(frame));
            return;
        }
        byte key = frame[2];
        int command = (frame[3] ^ key) & 0xff;
        byte[] values = new byte[n - 6];
        for (int i = 0; i < values.length; i++) {
            values[i] = (byte) (frame[i + 4] ^ key);
        }
        boolean sub = !target.equals(mac);
        String who = sub ? "sub-device " + target + " " : "";
        switch (command) {
            case 0xBD:
                on = values[0] != 0;
                say(who + "power " + (on ? "on" : "off"));
                replies.add(sub ? concat(bytes("Bswitch"), hex(target), new byte[]{values[0]}) : concat(bytes("switch"), new byte[]{values[0]}));
                break;
            case 0xBF:
                brightness = values[0];
                say(who + "brightness " + brightness);
                replies.add(sub ? concat(bytes("Bbright"), hex(target), new byte[]{values[0]}) : concat(bytes("bright"), new byte[]{values[0]}));
                break;
            case 0xC4:
                theme = values[0];
                say(who + "theme " + theme);
                replies.add(sub ? concat(bytes("Btheme"), hex(target), new byte[]{values[0]}) : concat(bytes("mode"), new byte[]{values[0]}));
                break;
            case 0xCE:
                say(who + "speed " + values[0]);
                break;
            case 0xCD:
                say(who + "light show " + values[0]);
                break;
            case 0xBE:
                say(who + "power frame " + Arrays.toString(values));
                break;
            case 0xCF:
                say(who + "mode frame " + Arrays.toString(values));
                break;
            case 0xA6:
                say(who + "status request");
                byte[] status = {-43, 12, 0, -90, (byte) (on ? 1 : 0), (byte) brightness, 0, 0, (byte) theme, 0, 0, 0, 0, 0, 93};
                replies.add(concat(bytes("Bdata"), hex(target), seal(status)));
                break;
            case 0xB1:
                say(who + "device info request");
                replies.add(seal(new byte[]{-43, 4, 0, (byte) 0xB1, TYPE, 0, 93}));
                break;
            case 0xA0:
                say(who + "scene colours " + colours(values, 0));
                break;
            case 0xA3:
                say(who + "colour frame scene " + toInt(values, 0) + " options " + Arrays.toString(Arrays.copyOfRange(values, 4, 8)) + " colours " + colours(values, 8));
                break;
            case 0xA4:
                say(who + "scene " + toInt(values, 0));
                break;
            case 0xA5:
                say(who + "delete scene " + toInt(values, 0));
                break;
            default:
                say(who + "command " + command + " " + Arrays.toString(values));
        }
    }

    /**
     * Puts a key on a frame laid out as plain values and sets its checksum.
     */
    public static byte[] seal(byte[] frame) {
        int n = frame.length;
        byte key = (byte) (Math.random() * 256);
        frame[2] = key;
        byte sum = 0;
        for (int i = 1; i < n - 2; i++) {
            if (i >= 3) {
                frame[i] ^= key;
            }
            sum += frame[i];
        }
        frame[n - 2] = (byte) (1 - sum);
        return frame;
    }

    public static String colours(byte[] values, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i + 2 < values.length; i += 3) {
            text.append(String.format("%02x%02x%02x ", values[i], values[i + 1], values[i + 2]));
        }
        return text.toString().trim();
    }

    public static int toInt(byte[] values, int at) {
        return ((values[at] & 0xff) << 24) | ((values[at + 1] & 0xff) << 16) | ((values[at + 2] & 0xff) << 8) | (values[at + 3] & 0xff);
    }

    public static String cString(byte[] data, int from) {
        int end = from;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    public static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] hex(String mac) {
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(mac.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static String hexString(byte[] data, int from) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + 6; i++) {
            text.append(String.format("%02x", data[i]));
        }
        return text.toString();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    /**
     * Runs devices on the LAN, one argument each: a light's mac, or a hub's mac=sub;sub.
     */
    public static void main(String[] args) throws Exception {
        List<LightStandIn> devices = new ArrayList<>();
        for (String arg : args) {
            String[] parts = arg.split("=");
            devices.add(new LightStandIn(parts[0], parts.length > 1 ? Arrays.asList(parts[1].split(";")) : new ArrayList<String>()));
            System.out.println((parts.length > 1 ? "hub " : "light ") + parts[0] + " waits for the app's announce on UDP 5987");
        }
        listen(5987, devices);
        Thread.currentThread().join();
    }
}
