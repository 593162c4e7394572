package com.elvitix.hlkradartool.util.zxing;

/**
 * <pre>
 *     desc   : 解析二维码图片结果返回
 * </pre>
 */
public interface OnCaptureCallback {
    /**
     * Receives the decoded text; the boolean result goes back to the caller.
     */
    boolean onResultCallback(String result);
}
