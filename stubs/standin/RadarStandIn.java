/*
 * Stand-in for a device, not part of the app: a millimetre-wave radar module in BLE range, speaking the
 * module protocol of shared/PROJECT.md from its own state. The BluetoothClient stand-in links to it
 * in-process. A run places radars in range, sets what they sense, and may switch them off and on.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RadarStandIn {

    /** The BLE link of one central. */
    public interface Link {
        void onNotify(byte[] value);

        void onLinkLost();
    }

    private static final List<RadarStandIn> IN_RANGE = new CopyOnWriteArrayList<>();

    public static <T extends RadarStandIn> T place(T radar) {
        IN_RANGE.add(radar);
        return radar;
    }

    public static void clear() {
        for (RadarStandIn radar : IN_RANGE) {
            radar.unlink();
        }
        IN_RANGE.clear();
    }

    public static List<RadarStandIn> inRange() {
        return IN_RANGE;
    }

    public static RadarStandIn find(String mac) {
        for (RadarStandIn radar : IN_RANGE) {
            if (radar.mac.equalsIgnoreCase(mac)) {
                return radar;
            }
        }
        return null;
    }

    public final String name;
    public final String mac;
    protected boolean configMode;
    /** Every command frame that reached it, in hex. */
    public final List<String> received = new ArrayList<>();
    private boolean powered = true;
    private Link link;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** About ten data frames a second while linked. */
    private final Runnable emit = new Runnable() {
        @Override
        public void run() {
            if (link != null) {
                link.onNotify(ByteUtils.stringToBytes(dataFrame()));
                handler.postDelayed(this, 100);
            }
        }
    };

    protected RadarStandIn(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public boolean isPowered() {
        return powered;
    }

    /** Switched off, it drops its link and can be neither found nor linked. */
    public void setPowered(boolean on) {
        powered = on;
        if (!on) {
            configMode = false;
            dropLink();
        }
    }

    public boolean link(Link newLink) {
        if (!powered) {
            return false;
        }
        link = newLink;
        handler.removeCallbacks(emit);
        handler.postDelayed(emit, 100);
        return true;
    }

    public void unlink() {
        link = null;
        handler.removeCallbacks(emit);
    }

    /** The module reboots after its reply has gone out: the link drops, config mode ends. */
    protected void rebootSoon() {
        handler.postDelayed(() -> {
            configMode = false;
            dropLink();
        }, 100);
    }

    private void dropLink() {
        Link lost = link;
        unlink();
        if (lost != null) {
            lost.onLinkLost();
        }
    }

    /** One command frame; returns the reply frame, or null where the module stays silent. */
    public byte[] receive(byte[] frame) {
        String hex = ByteUtils.byteToString(frame);
        received.add(hex);
        if (hex.length() < 24 || !hex.startsWith("FDFCFBFA") || !hex.endsWith("04030201")) {
            return null;
        }
        int command = Integer.parseInt(hex.substring(12, 14), 16);
        String value = hex.substring(16, hex.length() - 8);
        if (command == 0xFF) {
            configMode = true;
            return reply(command, "0000", le16(1) + le16(64));
        }
        if (!configMode) {
            return null;
        }
        if (command == 0xFE) {
            configMode = false;
            return reply(command, "0000", "");
        }
        String answer = answer(command, value);
        return answer == null ? reply(command, "0100", "") : reply(command, "0000", answer);
    }

    /** The return value of a command in config mode ("" for none), or null when it fails. */
    protected abstract String answer(int command, String value);

    /** The frame the module sends of itself, now. */
    protected abstract String dataFrame();

    private static byte[] reply(int command, String status, String value) {
        String body = String.format("%02X01", command) + status + value;
        return ByteUtils.stringToBytes("FDFCFBFA" + le16(body.length() / 2) + body + "04030201");
    }

    static String le16(int value) {
        return String.format("%02X%02X", value & 0xFF, (value >> 8) & 0xFF);
    }

    static String le32(long value) {
        return le16((int) (value & 0xFFFF)) + le16((int) ((value >> 16) & 0xFFFF));
    }

    /** The little-endian number of the given bytes, starting at hex character start. */
    static long readLe(String hex, int start, int bytes) {
        long value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(hex.substring(start + 2 * i, start + 2 * i + 2), 16);
        }
        return value;
    }
}
