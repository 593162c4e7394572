package com.elvitix.hlkradartool.util;

/** Byte conversions for the values the modules send. */
public class ByteUtil {

    /** Hex text ("0A1B") to its bytes. */
    public static byte[] hex2byte(String hex) {
        return Utils.hexStringToBytes(hex);
    }

    /** The signed 16-bit value of two bytes; bigEndian false: b0 is the low byte. */
    public static int bytesToInt16(byte b0, byte b1, boolean bigEndian) {
        return bigEndian ? (short) (((b0 & 0xFF) << 8) | (b1 & 0xFF)) : (short) (((b1 & 0xFF) << 8) | (b0 & 0xFF));
    }
}
