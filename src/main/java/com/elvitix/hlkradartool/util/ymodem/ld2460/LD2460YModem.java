/*
 * Runs an LD2460 firmware upgrade on top of the YModem base class. start sends a hex-encoded
 * upgrade command as stage 0. sendFileName then sends, as stage 1, a header that holds the file
 * name, its byte size and its MD5. handleFileName starts the file data only when the device
 * answers ACK followed by 'C'. Builder collects the settings, and build passes them to the private
 * constructor, which is the only way to create an instance.
 */
package com.elvitix.hlkradartool.util.ymodem.ld2460;

import android.content.Context;
import android.util.Log;

import com.elvitix.hlkradartool.util.Utils;
import com.elvitix.hlkradartool.util.ymodem.Base.FileStreamThread;
import com.elvitix.hlkradartool.util.ymodem.Base.L;
import com.elvitix.hlkradartool.util.ymodem.Base.YModem;
import com.elvitix.hlkradartool.util.ymodem.Base.YModemListener;
import com.elvitix.hlkradartool.util.ymodem.Base.YModemUtil;
import com.inuker.bluetooth.library.utils.ByteUtils;

import java.io.IOException;

public class LD2460YModem extends YModem {
    private final String TAG = "LD2460YModem";
    String startUpgradeCmd;
    /**
     * startUpgradeCmd is set here, and every other value goes to initData. Any Builder setter that
     * was never called arrives as null.
     */
    private LD2460YModem(Context context, String filePath, String fileName, String fileMd5, Integer sendSize, String startUpgradeCmd, YModemListener listener) {
        this.startUpgradeCmd = startUpgradeCmd;
        initData(context, filePath, fileName, fileMd5, sendSize, listener);
    }


    @Override
    public void start() {
        sendData();

        Log.e(TAG, "start: YModel开始升级");
    }

    @Override
    protected void sendData() {
        streamThread = new FileStreamThread(mContext, filePath, this);
        CURR_STEP = 0;

        L.f("StartData!!!");

        // startUpgradeCmd must be a hex string: "0A0B", for example, is sent as the two bytes 0x0A
        // and 0x0B.
        sendPackageData(ByteUtils.hexStringToByteArray(startUpgradeCmd));
    }
    @Override
    protected void sendFileName() {
        CURR_STEP = 1;
        // A new FileStreamThread is made here as well, so the size below is read from the file at
        // filePath at this moment, not from the thread built in sendData.
        streamThread = new FileStreamThread(mContext, filePath, this);
        try {
            L.f("sendFileName:" + streamThread.getFileByteSize());
            int fileSize = streamThread.getFileByteSize();
            byte[] fileNamePackage = YModemUtil.getLD2460FileNamePackage(fileNameString, fileSize, fileMd5String);
            Log.e("TAG", "sendFileName字节转16进制: "+Utils.bytesToHexString(fileNamePackage));
            sendPackageData(fileNamePackage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void handleFileName(byte[] receiveData) {
        // 6 = ACK, 67 = 'C'
        if (receiveData.length == 2 && receiveData[0] == 6 && receiveData[1] == 67) {
            L.f("Received 'ACK C'");
            // Resetting the error count means failures from the header stage are not counted
            // against the data stage.
            packageErrorTimes = 0;
            startSendFileData();
        } else if (receiveData[0] == 67) {
            L.f("Received 'C'");
        } else {
            // Any other first byte goes to the base class handler.
            handleOthers(receiveData[0]);
        }
    }

    /**
     * Each setter stores one value and returns the same builder. build runs no checks.
     */
    public static class Builder {
        private Context context;
        private String filePath;
        private String fileName;
        private Integer size;
        private String fileMd5;
        private String startUpgradeCmd;
        private YModemListener listener;
        public LD2460YModem.Builder with(Context context) {
            this.context = context;
            return this;
        }
        public LD2460YModem.Builder filePath(String path) {
            this.filePath = path;
            return this;
        }
        public LD2460YModem.Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }
        /**
         * Stored as size and passed to the constructor as sendSize.
         */
        public LD2460YModem.Builder sendSize(Integer sendSize) {
            this.size = sendSize;
            return this;
        }
        public LD2460YModem.Builder checkMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
            return this;
        }
        public LD2460YModem.Builder startUpgradeCmd(String startUpgradeCmd) {
            this.startUpgradeCmd = startUpgradeCmd;
            return this;
        }
        public LD2460YModem.Builder callback(YModemListener listener) {
            this.listener = listener;
            return this;
        }

        public LD2460YModem build() {
            return new LD2460YModem(context, filePath, fileName, fileMd5,size, startUpgradeCmd, listener);
        }

    }
}
