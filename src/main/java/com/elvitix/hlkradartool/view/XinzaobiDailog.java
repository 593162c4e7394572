package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

/**
 * Asks for the LD2451 signal-to-noise threshold (a number): the LeijicishuDailog number dialog under
 * its own title.
 */
public class XinzaobiDailog extends LeijicishuDailog {

    public XinzaobiDailog(Context context, int themeResId, PeriodListener listener) {
        super(context, themeResId, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set after super so this title replaces the one from LeijicishuDailog's layout.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.tracking_snr);
    }

    /**
     * Adds no methods; it gives this dialog a listener type of its own.
     */
    public interface PeriodListener extends LeijicishuDailog.PeriodListener {
    }
}
