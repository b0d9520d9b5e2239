package com.alvevel.ekey.tools;

import javax.crypto.Cipher;

/**
 * The two layers of a lock's frame. The command layer wraps the whole packet: type "00" is plain,
 * "01" is AES/ECB with the shared command key. The private layer inside it: enctyp "00" is plain,
 * "01" is AES/CBC with the lock's key (32 hex digits) and an IV made from the lock's MAC. Data
 * that does not decrypt, or an unknown type, gives null.
 */
public class AesHandle {

    private static final byte[] COMMAND_KEY = DataUtils.HexStringToArrayBytes(DataUtils.GetMD5Code("ekey-command"));

    public static String decryptCommandAes(String type, String hex) {
        return command(Cipher.DECRYPT_MODE, type, hex);
    }

    public static String encryptCommandAes(String type, String hex) {
        return command(Cipher.ENCRYPT_MODE, type, hex);
    }

    public static String decryptAes(String enctyp, String hex, String mac, String key) {
        return lock(Cipher.DECRYPT_MODE, enctyp, hex, mac, key);
    }

    public static String encryptAes(String enctyp, String hex, String mac, String key) {
        return lock(Cipher.ENCRYPT_MODE, enctyp, hex, mac, key);
    }

    private static String command(int mode, String type, String hex) {
        if ("00".equals(type)) {
            return hex;
        }
        return "01".equals(type) ? hex(Aes.crypt(mode, COMMAND_KEY, null, DataUtils.HexStringToArrayBytes(hex))) : null;
    }

    private static String lock(int mode, String enctyp, String hex, String mac, String key) {
        if ("00".equals(enctyp)) {
            return hex;
        }
        if (!"01".equals(enctyp) || key == null || !key.matches("[0-9A-Fa-f]{32}")) {
            return null;
        }
        byte[] iv = DataUtils.HexStringToArrayBytes(DataUtils.GetMD5Code(mac.toUpperCase()));
        return hex(Aes.crypt(mode, DataUtils.HexStringToArrayBytes(key), iv, DataUtils.HexStringToArrayBytes(hex)));
    }

    private static String hex(byte[] bytes) {
        return bytes == null ? null : DataUtils.byteToHexString(bytes);
    }
}
