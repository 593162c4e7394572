package com.elvitix.hlkradartool.util.ymodem.Base;

import android.content.Context;

import java.io.IOException;

/**
 * Sends one file with YModem (CRC mode). The caller writes each package the listener gets to the
 * receiver and feeds every answer of the receiver to onReceiveData. Steps: wait for the receiver's
 * 'C', block 0 (name and size), wait for ACK and 'C', the data blocks (each answered by ACK, NAK for
 * resending), EOT (until ACKed), the closing empty block 0, and its ACK: success. CAN, or too many
 * NAKs in a row, fail the transfer.
 */
public class YModem {
    protected static final byte EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18, ST = 0x43;
    protected static final int STEP_HELLO = 0, STEP_FILENAME = 1, STEP_FILE_BODY = 2, STEP_EOT = 3, STEP_END = 4;
    private static final int MAX_PACKAGE_ERRORS = 10;

    protected Context mContext;
    protected String filePath;
    protected String fileNameString;
    protected String fileMd5String;
    protected int CURR_STEP;
    protected int packageErrorTimes;
    protected FileStreamThread streamThread;
    private int sendSize = 1024;
    private YModemListener listener;
    private byte[] currSending;
    private byte[] fileData;
    private int sentBytes;
    private int blockNumber;
    private boolean fileNameAcked;
    private boolean stopped;

    protected YModem() {
    }

    protected void initData(Context context, String filePath, String fileName, String fileMd5, Integer sendSize, YModemListener listener) {
        this.mContext = context;
        this.filePath = filePath;
        this.fileNameString = fileName;
        this.fileMd5String = fileMd5;
        if (sendSize != null) {
            this.sendSize = sendSize;
        }
        this.listener = listener;
    }

    public void start() {
        sendData();
    }

    public void stop() {
        stopped = true;
    }

    /** Step 0: the receiver asks for the file with 'C'; nothing is sent before. */
    protected void sendData() {
        streamThread = new FileStreamThread(mContext, filePath, this);
        CURR_STEP = STEP_HELLO;
    }

    protected void sendFileName() {
        CURR_STEP = STEP_FILENAME;
        fileNameAcked = false;
        try {
            sendPackageData(YModemUtil.getFileNamePackage(fileNameString, streamThread.getFileByteSize(), fileMd5String));
        } catch (IOException e) {
            fail("file unreadable: " + filePath);
        }
    }

    protected void startSendFileData() {
        CURR_STEP = STEP_FILE_BODY;
        try {
            fileData = streamThread.getFileBytes();
        } catch (IOException e) {
            fail("file unreadable: " + filePath);
            return;
        }
        sentBytes = 0;
        blockNumber = 1;
        sendFileBlock();
    }

    private int blockLength() {
        return Math.min(sendSize, fileData.length - sentBytes);
    }

    private void sendFileBlock() {
        if (sentBytes >= fileData.length) {
            CURR_STEP = STEP_EOT;
            sendPackageData(new byte[]{EOT});
        } else {
            sendPackageData(YModemUtil.getDataPackage(fileData, sentBytes, blockLength(), sendSize, blockNumber));
        }
    }

    protected void sendPackageData(byte[] data) {
        if (stopped) {
            return;
        }
        currSending = data;
        listener.onDataReady(data);
    }

    /** One answer of the receiver. */
    public void onReceiveData(byte[] data) {
        if (stopped || data == null || data.length == 0) {
            return;
        }
        switch (CURR_STEP) {
            case STEP_HELLO:
                if (data[data.length - 1] == ST) {
                    sendFileName();
                } else {
                    handleOthers(data[0]);
                }
                break;
            case STEP_FILENAME:
                handleFileName(data);
                break;
            case STEP_FILE_BODY:
                if (data[0] == ACK) {
                    packageErrorTimes = 0;
                    sentBytes += blockLength();
                    blockNumber++;
                    listener.onProgress(sentBytes, fileData.length);
                    sendFileBlock();
                } else {
                    handleOthers(data[0]);
                }
                break;
            case STEP_EOT:
                if (data[0] == ACK) {
                    CURR_STEP = STEP_END;
                    sendPackageData(YModemUtil.getEndPackage());
                } else if (data[0] == NAK) {
                    sendPackageData(new byte[]{EOT});
                } else {
                    handleOthers(data[0]);
                }
                break;
            case STEP_END:
                if (data[0] == ACK) {
                    stopped = true;
                    listener.onSuccess();
                } else if (data[0] != ST) {
                    handleOthers(data[0]);
                }
                break;
        }
    }

    /** After block 0: ACK and 'C', in one answer or two. */
    protected void handleFileName(byte[] receiveData) {
        if (receiveData[0] == ACK) {
            packageErrorTimes = 0;
            fileNameAcked = true;
        }
        if (fileNameAcked && receiveData[receiveData.length - 1] == ST) {
            startSendFileData();
        } else if (receiveData[0] != ACK) {
            handleOthers(receiveData[0]);
        }
    }

    /** NAK: the last package again; CAN: the receiver gave up. */
    protected void handleOthers(int b) {
        if (b == NAK) {
            if (++packageErrorTimes > MAX_PACKAGE_ERRORS) {
                fail("too many errors");
            } else {
                sendPackageData(currSending);
            }
        } else if (b == CAN) {
            fail("cancelled by the receiver");
        } else {
            L.f("ignored answer " + b);
        }
    }

    private void fail(String reason) {
        stopped = true;
        listener.onFailed(reason);
    }

    public static class Builder {
        private Context context;
        private String filePath;
        private String fileName;
        private Integer sendSize;
        private String fileMd5;
        private YModemListener listener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder sendSize(int sendSize) {
            this.sendSize = sendSize;
            return this;
        }

        public Builder checkMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }

        public Builder callback(YModemListener listener) {
            this.listener = listener;
            return this;
        }

        public YModem build() {
            YModem yModem = new YModem();
            yModem.initData(context, filePath, fileName, fileMd5, sendSize, listener);
            return yModem;
        }
    }
}
