package com.elvitix.hlkradartool.util.ymodem.Base;

/** What a YModem transfer tells its caller, on the thread that feeds it the receiver's answers. */
public interface YModemListener {
    /** A package to write to the receiver. */
    void onDataReady(byte[] data);

    /** Bytes of the file the receiver has taken, of total. */
    void onProgress(int currentSent, int total);

    void onSuccess();

    void onFailed(String reason);
}
