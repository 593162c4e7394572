package com.elvitix.hlkradartool.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes on a screen, from the change of the window's visible
 * height (a change of more than 200 px counts as the keyboard).
 */
public class SoftKeyBoardListener {
    private int visibleHeight;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener watcher = new SoftKeyBoardListener();
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            if (watcher.visibleHeight == 0) {
                watcher.visibleHeight = height;
            } else if (watcher.visibleHeight - height > 200) {
                listener.keyBoardShow(watcher.visibleHeight - height);
                watcher.visibleHeight = height;
            } else if (height - watcher.visibleHeight > 200) {
                listener.keyBoardHide(height - watcher.visibleHeight);
                watcher.visibleHeight = height;
            }
        });
    }
}
