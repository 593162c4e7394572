/*
 * Receives a decoded ZXing Result together with a barcode Bitmap and a float scale factor.
 */
package com.elvitix.hlkradartool.util.zxing;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * <pre>
 *     desc   : 解析二维码回调
 * </pre>
 */
public interface OnCaptureListener {
    void onHandleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
