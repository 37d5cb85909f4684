/*
 * Builds a confirm-delete dialog from the dialog_delete layout and applies the app-wide typeface
 * to its message. The Builder collects an optional sure listener. create() then inflates the
 * layout, makes the cancel button and the close icon dismiss the dialog, and forwards taps on the
 * sure button to the listener with BUTTON_POSITIVE. setSureListener must be called before
 * create(), because the listener is read only there.
 */
package com.zalvafen.tv189.elipcomlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

public class DeleteDialog extends Dialog {
	public DeleteDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private OnClickListener sureListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setSureListener(OnClickListener listener) {
			this.sureListener = listener;
			return this;
		}

		public DeleteDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is created before any click handler, so each anonymous listener can
			// capture this final reference.
			final DeleteDialog dialog = new DeleteDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_delete, null);
			Typeface typeface = ElipApp.getInstance().getTypeface();
			TextView textMessage = (TextView) layout
					.findViewById(R.id.text_message);
			textMessage.setTypeface(typeface);
			Button cancelBtn = (Button) layout.findViewById(R.id.btn_cancel);
			ImageView imageClose = (ImageView) layout.findViewById(R.id.close);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			imageClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// With no listener set, the sure button gets no handler and tapping it does nothing.
			// This handler never dismisses the dialog, so the listener must call dismiss itself if
			// the dialog should close.
			if (sureListener != null) {
				((Button) layout.findViewById(R.id.btn_sure))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								sureListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
