package com.alvevel.ekey.tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with PKCS5 padding: ECB without an IV, CBC with one. The server's deviceKey is encrypted
 * with one of nine variant keys, chosen by the lock's last MAC byte modulo 9.
 */
public class Aes {

    /**
     * @return the result, or null when the data does not decrypt or the key is not 16 bytes
     */
    static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(iv == null ? "AES/ECB/PKCS5Padding" : "AES/CBC/PKCS5Padding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (iv == null) {
                cipher.init(mode, spec);
            } else {
                cipher.init(mode, spec, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] variantKey(int variant) {
        return DataUtils.HexStringToArrayBytes(DataUtils.GetMD5Code("ekey-variant-" + variant));
    }

    /**
     * @param hex     the encrypted text as hex
     * @param variant 0 to 8
     * @return the text, or null when it does not decrypt
     */
    public static String decryptStr(String hex, int variant) {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, variantKey(variant), null, DataUtils.HexStringToArrayBytes(hex));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    public static String encryptStr(String text, int variant) {
        return DataUtils.byteToHexString(crypt(Cipher.ENCRYPT_MODE, variantKey(variant), null, text.getBytes(StandardCharsets.UTF_8)));
    }
}
