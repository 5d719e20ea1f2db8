package com.teltalia.xxwkt.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalia.xxwkt.R;

/**
 * 带标题的两按钮确认框，用Builder创建。按钮把点击交给监听（BUTTON_POSITIVE/BUTTON_NEGATIVE），
 * 监听自己关闭对话框。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.Dialog);
			View view = View.inflate(context, R.layout.dialog_confirm, null);
			((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
			((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);
			Button btn_dialog_pos = (Button) view.findViewById(R.id.btn_dialog_pos);
			Button btn_dialog_neg = (Button) view.findViewById(R.id.btn_dialog_neg);
			btn_dialog_pos.setText(positiveText);
			btn_dialog_neg.setText(negativeText);
			btn_dialog_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			btn_dialog_neg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(view);
			return dialog;
		}
	}
}
