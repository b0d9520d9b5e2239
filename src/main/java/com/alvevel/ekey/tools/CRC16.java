package com.alvevel.ekey.tools;

/**
 * CRC-16/MODBUS of a frame's bytes, the checksum that the locks append.
 */
public class CRC16 {

    /**
     * @param hex the bytes as hex
     * @return the CRC as 4 upper-case hex digits
     */
    public static String getCRC16(String hex) {
        int crc = 0xFFFF;
        for (byte b : DataUtils.HexStringToArrayBytes(hex)) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return String.format("%04X", crc);
    }
}
