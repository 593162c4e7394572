package com.elvitix.hlkradartool.view;

import android.content.Context;

import java.util.List;

/** A menu of items under a title: the BottomDialog list, reporting the index of the item tapped. */
public class AddMenuWindowDialog extends BottomDialog {
    private PeriodListener menuListener;

    public AddMenuWindowDialog(Context context, int theme, List<String> items, String title) {
        super(context, title, items, null);
        listener = (str, position) -> {
            if (menuListener != null) {
                menuListener.refreshListener(position);
            }
        };
    }

    public void setListener(PeriodListener listener) {
        menuListener = listener;
    }

    public interface PeriodListener {
        void refreshListener(int index);
    }
}
