package com.elvitix.hlkradartool.util.ymodem.Base;

import java.nio.charset.StandardCharsets;

/**
 * YModem packages: SOH (128-byte data) or STX (1024-byte data), block number, its complement, the
 * data, and the CRC-16 (polynomial 0x1021, start 0) of the data, high byte first.
 */
public class YModemUtil {
    public static final byte SOH = 0x01, STX = 0x02;

    /** Block 0: the file's name, NUL, its size in decimal (and " " + md5 when one is given), NUL, padded with NUL. */
    public static byte[] getFileNamePackage(String fileName, int fileSize, String md5) {
        String info = fileSize + (md5 == null || md5.trim().isEmpty() ? "" : " " + md5.trim());
        byte[] name = fileName.getBytes(StandardCharsets.UTF_8);
        byte[] size = info.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[128];
        System.arraycopy(name, 0, data, 0, name.length);
        System.arraycopy(size, 0, data, name.length + 1, size.length);
        return getPackage(SOH, 0, data);
    }

    /** The LD2460 takes the standard block 0. */
    public static byte[] getLD2460FileNamePackage(String fileName, int fileSize, String md5) {
        return getFileNamePackage(fileName, fileSize, md5);
    }

    /** Block blockNumber with file[from, from + length), padded with 0x1A to packageSize (128 or 1024). */
    public static byte[] getDataPackage(byte[] file, int from, int length, int packageSize, int blockNumber) {
        byte[] data = new byte[packageSize];
        System.arraycopy(file, from, data, 0, length);
        for (int i = length; i < packageSize; i++) {
            data[i] = 0x1A;
        }
        return getPackage(packageSize == 1024 ? STX : SOH, blockNumber, data);
    }

    /** The package that closes the session: block 0 of NUL. */
    public static byte[] getEndPackage() {
        return getPackage(SOH, 0, new byte[128]);
    }

    private static byte[] getPackage(byte head, int blockNumber, byte[] data) {
        byte[] pkg = new byte[data.length + 5];
        pkg[0] = head;
        pkg[1] = (byte) blockNumber;
        pkg[2] = (byte) ~blockNumber;
        System.arraycopy(data, 0, pkg, 3, data.length);
        int crc = crc16(data);
        pkg[pkg.length - 2] = (byte) (crc >> 8);
        pkg[pkg.length - 1] = (byte) crc;
        return pkg;
    }

    public static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
