/*
 * Runs a 60-second countdown on a button through Handler messages. Each tick shows the remaining
 * seconds, keeps the button disabled and posts the next tick one second later. The zero tick
 * restores the original label and enables the button again.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.zalvafen.tv189.pearson.R;

@SuppressLint("HandlerLeak")
public class SendCodeTimer {

	private Context context;
	private Button button;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The count shows as two digits through the sendValidCodeTime string, e.g. 5
				// becomes 05.
				if (msg.arg1 > 0) {
					button.setText(context.getString(R.string.sendValidCodeTime,
							String.format("%02d", msg.arg1)));
					button.setEnabled(false);
					scheduleTick(msg.arg1 - 1, 1000);
				}
				else if (msg.arg1 == 0) {
					button.setText(context.getString(R.string.sendValidCode));
					button.setEnabled(true);
					// clear queue.
					handler.removeMessages(1);
				}
				break;
			}
		}
	};

	public SendCodeTimer(Context context) {
		this.context = context;
	}

	public void startCountdown(Button button) {
		this.button = button;
		scheduleTick(60, 0);
	}

	private void scheduleTick(int count, long delay) {
		Message msg = handler.obtainMessage(1);
		msg.arg1 = count;
		handler.sendMessageDelayed(msg, delay);
	}
}
