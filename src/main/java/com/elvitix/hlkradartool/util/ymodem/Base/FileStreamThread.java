package com.elvitix.hlkradartool.util.ymodem.Base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the file a YModem transfer sends: "file://" + a path, or "assets://" + a name in the app's assets. */
public class FileStreamThread {
    private static final String FILE = "file://", ASSETS = "assets://";
    private final Context context;
    private final String filePath;
    private byte[] bytes;

    public FileStreamThread(Context context, String filePath, YModem yModem) {
        this.context = context;
        this.filePath = filePath;
    }

    public byte[] getFileBytes() throws IOException {
        if (bytes == null) {
            InputStream in;
            if (filePath.startsWith(ASSETS)) {
                in = context.getAssets().open(filePath.substring(ASSETS.length()));
            } else if (filePath.startsWith(FILE)) {
                in = new FileInputStream(filePath.substring(FILE.length()));
            } else {
                throw new IOException("unknown file path " + filePath);
            }
            try (InputStream input = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = input.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                bytes = out.toByteArray();
            }
        }
        return bytes;
    }

    public int getFileByteSize() throws IOException {
        return getFileBytes().length;
    }
}
