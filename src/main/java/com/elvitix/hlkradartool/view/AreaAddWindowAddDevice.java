package com.elvitix.hlkradartool.view;

import android.content.Context;

/** A question with confirm and cancel: the AreaAddWindowHint dialog, built with its message. */
public class AreaAddWindowAddDevice extends AreaAddWindowHint {

    public AreaAddWindowAddDevice(Context context, int theme, String msg, PeriodListener listener,
                                  boolean isToast, String strCancel, String strConfirm) {
        // The fifth argument is always empty for this dialog; everything else comes from the
        // caller.
        super(context, theme, msg, listener, "", isToast, strCancel, strConfirm);
    }

    /**
     * An interface of its own that adds no methods, so callers can name this dialog's listener
     * type.
     */
    public interface PeriodListener extends AreaAddWindowHint.PeriodListener {
    }
}
