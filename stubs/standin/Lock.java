package standin;

import com.alvevel.ekey.tools.AesHandle;
import com.alvevel.ekey.tools.CRC16;
import com.alvevel.ekey.tools.DataUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a room's Bluetooth LE lock, a device that can't be had here. It advertises its name
 * and MAC to the FastBle stand-in while it is in IN_RANGE, checks the keydata written to it (issued
 * by the server for its MAC, now within the authorization's window) and answers through the
 * notification with a frame: length, command-encrypted packet, CRC16, type, 3 trailing bytes. The
 * packet carries function 04 with status 01 (opened) or 02 (refused), encrypted with its key.
 */
public class Lock {

    public static final List<Lock> IN_RANGE = new CopyOnWriteArrayList<>();

    public final String mac;
    public final String name;
    public final String key;
    public volatile boolean refuseConnect;
    public volatile boolean failWrite;
    public volatile boolean opened;

    public Lock(String mac, String name, String key) {
        this.mac = mac;
        this.name = name;
        this.key = key;
    }

    public static Lock inRange(String mac) {
        for (Lock lock : IN_RANGE) {
            if (lock.mac.equals(mac)) {
                return lock;
            }
        }
        return null;
    }

    /** What the server issues for this lock: its MAC and the window in epoch seconds, encrypted with its key. */
    public static String keydata(String mac, String key, long beginSeconds, long endSeconds) {
        String id = mac.replace(":", "");
        return AesHandle.encryptAes("01", id + String.format("%08X%08X", beginSeconds, endSeconds), id, key);
    }

    public byte[] answer(byte[] keydata) {
        String id = mac.replace(":", "");
        String plain = AesHandle.decryptAes("01", DataUtils.byteToHexString(keydata), id, key);
        long now = System.currentTimeMillis() / 1000;
        opened = plain != null && plain.length() == 28 && plain.startsWith(id)
                && Long.parseLong(plain.substring(12, 20), 16) <= now && now <= Long.parseLong(plain.substring(20), 16);
        String packet = "03" + "000000000001" + id + "01" + "00000000000000"
                + AesHandle.encryptAes("01", opened ? "0401" : "0402", id, key);
        String payload = AesHandle.encryptCommandAes("01", packet);
        return DataUtils.HexStringToArrayBytes(String.format("%02X", payload.length() / 2 + 3)
                + payload + CRC16.getCRC16(payload) + "01" + "000000");
    }

    /** The function and status in a frame from the lock with this MAC and key, or null when the frame is not one. */
    public static String read(String frame, String mac, String key) {
        String id = mac.replace(":", "");
        if (frame.length() < 14 || Integer.parseInt(frame.substring(0, 2), 16) * 2 + 8 != frame.length()) {
            return null;
        }
        String payload = frame.substring(2, frame.length() - 12);
        if (!CRC16.getCRC16(payload).equals(frame.substring(frame.length() - 12, frame.length() - 8))) {
            return null;
        }
        String packet = AesHandle.decryptCommandAes(frame.substring(frame.length() - 8, frame.length() - 6), payload);
        if (packet == null || packet.length() < 66 || !packet.startsWith("03") || !packet.substring(14, 26).equals(id)) {
            return null;
        }
        return AesHandle.decryptAes(packet.substring(26, 28), packet.substring(42), id, key);
    }
}
