package com.elvitix.hlkradartool.view;

import android.content.Context;

/** A message with a confirm button only: the AreaAddWindowHint dialog in its confirm-only form. */
public class AreaConfirmWindowHint extends AreaAddWindowHint {
    /**
     * Kept so the shorter setMsgAndShow overloads can reuse the listener given at construction.
     */
    private final PeriodListener listener;

    public AreaConfirmWindowHint(Context context, int theme, String msg, PeriodListener listener) {
        // Always passes isToast true and empty cancel and confirm texts.
        super(context, theme, msg, listener, "", true, "", "");
        this.listener = listener;
    }

    public void setMsgAndShow(String msg) {
        setMsgAndShow(msg, listener, true);
    }

    public void setMsgAndShow(String msg, String confirmText) {
        setMsgAndShow(msg, listener, true, "", confirmText);
    }

    public interface PeriodListener extends AreaAddWindowHint.PeriodListener {
    }
}
