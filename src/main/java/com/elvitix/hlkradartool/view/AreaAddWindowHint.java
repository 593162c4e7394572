/*
 * Shows a non-cancelable message dialog with a confirm button and an optional cancel button, and
 * reports the choice through PeriodListener. The constructors and setMsgAndShow store the title,
 * button texts and isToast flag in fields, and onCreate copies those fields into the views, so
 * values set before the first show still apply. After onCreate, the setMsgAndShow methods also
 * push changes straight to the views. They detect this by the views being non-null.
 */
package com.elvitix.hlkradartool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

public class AreaAddWindowHint extends Dialog implements
        View.OnClickListener {

	private Context context;
	private TextView titleTv;
	private String title;
	private View view1;
	private Button confirmBtn;
	private Button cancelBtn;
	private PeriodListener listener;
	/**
	 * An empty string means keep the layout's own button text, because onCreate skips setText for
	 * empty values.
	 */
	private String defaultName = "";
	private String strCancel = "";
	private String strConfirm = "";
	/**
	 * true 提示确定 false 确定取消
	 */
	private boolean isToast = false;

	public AreaAddWindowHint(Context context, int theme, PeriodListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	public AreaAddWindowHint(Context context, int theme, PeriodListener listener,
							 boolean isToast, String strCancel, String strConfirm) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.isToast = isToast;
		this.strCancel = strCancel;
		this.strConfirm = strConfirm;
	}

	public AreaAddWindowHint(Context context, int theme, String title,
							 PeriodListener listener, String defaultName,boolean isToast,String strCancel,String strConfirm) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.defaultName = defaultName;
		this.title = title;
		this.isToast = isToast;
		this.strCancel = strCancel;
		this.strConfirm = strConfirm;
	}

	public AreaAddWindowHint(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_area_hint);
		view1 = (View) findViewById(R.id.view1);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		titleTv = (TextView)findViewById(R.id.dialog_title);
		titleTv.setText(title);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// In toast mode both view1 and the cancel button are hidden, which leaves confirm as the
		// only way out.
		if(isToast){
			view1.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
		}else {
			view1.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
		}
		if(!strCancel.equalsIgnoreCase("")){
			cancelBtn.setText(strCancel);
		}
		if(!strConfirm.equalsIgnoreCase("")){
			confirmBtn.setText(strConfirm);
		}
		// The back key and outside touches can't close the dialog, so the user leaves through a
		// button, which fires a callback.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The listener runs before dismiss, so during the callback the dialog still counts as
		// showing.
		if (id == R.id.confirm_btn) {
			if(listener !=null){
				listener.refreshListener();
			}
			dismiss();
		} else if (id == R.id.cancel_btn) {
			if(listener !=null){
				listener.cancelListener();
			}

			dismiss();
		}
	}

	public interface PeriodListener{
		void cancelListener();
		void refreshListener();
	}

	/**
	 * Only the title, the listener and the cancel button's visibility are updated here; view1
	 * keeps whatever state onCreate gave it.
	 */
	public void setMsgAndShow(String msg,PeriodListener listener,boolean isToast){
		this.title = msg;
		this.listener = listener;
		this.isToast = isToast;
		if (titleTv != null) {
			titleTv.setText(msg);
		}
		if(cancelBtn != null){
		    if (isToast){
                cancelBtn.setVisibility(View.GONE);
            }else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
		// The isShowing guard lets this be called again to replace the message on a dialog that is
		// already open.
		if (!isShowing())
			show();
	}

	public void setMsgAndShow(String msg,PeriodListener listener,boolean isToast,String strCancel,String strConfirm){
		this.title = msg;
		this.listener = listener;
		this.isToast = isToast;
		this.strCancel = strCancel;
		this.strConfirm = strConfirm;
		if (titleTv != null) {
			titleTv.setText(msg);
		}
		if(cancelBtn != null){
			// Unlike onCreate, this sets the texts even when they are empty, which blanks the
			// button labels.
			cancelBtn.setText(strCancel);
			confirmBtn.setText(strConfirm);
			if (isToast){
				cancelBtn.setVisibility(View.GONE);
			}else {
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}
		show();
	}
}
