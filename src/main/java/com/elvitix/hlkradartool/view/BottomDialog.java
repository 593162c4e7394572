/*
 * Shows a list of strings in a RecyclerView inside a dialog docked at the bottom of the screen,
 * optionally with a title, and reports the tapped entry. onCreate inflates the layout, moves the
 * window to the bottom and calls initView. initView shows the title only when one was given and
 * attaches a BottomDialogAdapter only when a list was given. A tap in the adapter dismisses the
 * dialog and then passes the entry's text and position to PeriodListener, while the cancel view
 * just dismisses without any callback.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitix.hlkradartool.R;
import com.elvitix.hlkradartool.adapter.BottomDialogAdapter;

import java.util.List;

public class BottomDialog extends Dialog {
    private final String TAG = "BottomDialog";
    Context mContext;
    PeriodListener listener;
    String title;
    List<String> dataList;
    private TextView tvTitle;
    private TextView tvCancel;
    private BottomDialogAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Without title or dataList, the title stays as the layout defines it and the list gets no
     * adapter, so nothing can be picked.
     */
    public BottomDialog(Context mContext, PeriodListener listener) {
        super(mContext, R.style.dialog_style);
        this.mContext = mContext;
        this.listener = listener;
    }

    public BottomDialog(Context mContext, String title, List<String> dataList, PeriodListener listener) {
        super(mContext, R.style.dialog_style);
        this.mContext = mContext;
        this.listener = listener;
        this.title = title;
        this.dataList = dataList;
    }

    public BottomDialog(Context mContext, List<String> dataList, PeriodListener listener) {
        super(mContext, R.style.dialog_style);
        this.mContext = mContext;
        this.listener = listener;
        this.dataList = dataList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom);
        // Cancelable, so the back key closes this dialog, and no listener call is made in that
        // case.
        setCancelable(true);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        initView();
    }

    void initView() {
        tvTitle = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        tvCancel = findViewById(R.id.cancel);

        // A null title leaves the title view with the visibility and text the layout gives it.
        if (title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }


        if (dataList != null) {
            adapter = new BottomDialogAdapter(mContext, dataList, new BottomDialogAdapter.ClickListener() {
                @Override
                public void onClick(String str, int position) {
                    // Dismiss runs before the callback. The listener is not null-checked, so it
                    // must be set whenever dataList is given; for example, tapping the third entry
                    // passes its string and position 2.
                    dismiss();
                    listener.refreshListener(str, position);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(adapter);
        }


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Receives the tapped entry's text and its zero-based position in dataList.
     */
    public interface PeriodListener {
        void refreshListener(String str, int position);
    }
}
