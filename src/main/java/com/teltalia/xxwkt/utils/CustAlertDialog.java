/*
 * Wraps an app-styled Dialog holding a message and up to two buttons. The builder methods return
 * this so calls can be chained, and each button wraps its listener so the dialog closes after the
 * listener runs.
 */
package com.teltalia.xxwkt.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalia.xxwkt.R;

/**
 * 一个或两个按钮的提示框，链式调用：new CustAlertDialog(context).builder().setMsg(..)
 * .setPositiveButton(..).show()。按钮先执行自己的监听再关闭对话框；取消按钮设置了才显示。
 */
public class CustAlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView tv_alert_msg;
	private Button btn_alert_pos;
	private Button btn_alert_neg;

	public CustAlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Must come first, because every other method uses the dialog or views created here; calling
	 * it again builds a new dialog and new views, dropping earlier settings.
	 */
	public CustAlertDialog builder() {
		View view = View.inflate(context, R.layout.dialog_alert, null);
		tv_alert_msg = (TextView) view.findViewById(R.id.tv_alert_msg);
		btn_alert_pos = (Button) view.findViewById(R.id.btn_alert_pos);
		btn_alert_neg = (Button) view.findViewById(R.id.btn_alert_neg);
		// The negative button starts hidden and only setNegativeButton makes it visible.
		btn_alert_neg.setVisibility(View.GONE);
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		return this;
	}

	public CustAlertDialog setMsg(String msg) {
		tv_alert_msg.setText(msg);
		return this;
	}

	public CustAlertDialog setCancelable(boolean cancel) {
		// Passes the flag to Dialog.setCancelable, which decides whether the back key can close
		// the dialog.
		dialog.setCancelable(cancel);
		return this;
	}

	public CustAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_alert_pos.setText(text);
		btn_alert_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must be non-null; if it throws, dismiss is never reached and the dialog
				// stays open.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public CustAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_alert_neg.setText(text);
		btn_alert_neg.setVisibility(View.VISIBLE);
		btn_alert_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the positive button: the caller's listener runs first, then the
				// dialog closes.
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
