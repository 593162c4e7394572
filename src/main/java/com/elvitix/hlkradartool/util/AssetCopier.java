package com.elvitix.hlkradartool.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a file the app carries in its assets to its files folder, where the upgrade reads it. */
public class AssetCopier {
    private static final String TAG = "AssetCopier";

    public static void copyAssets(Context context, String fileName) {
        File outFile = new File(context.getExternalFilesDir(null), fileName);
        try (InputStream in = context.getAssets().open(fileName); OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy asset file: " + fileName, e);
        }
    }
}
