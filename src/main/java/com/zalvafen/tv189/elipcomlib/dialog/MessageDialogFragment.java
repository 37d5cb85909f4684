/*
 * Dialog that lists messages, opens each one in a second dialog, and records opened message ids as
 * read in a per-user SharedPreferences file. setMessages must be called before the dialog is
 * created, because setupAdapter hands that list to a fresh MessageAdapter during onCreateDialog.
 * The list dialog and each content dialog store themselves as the tag of their close icon, so one
 * shared listener can dismiss whichever dialog was tapped. After a close, the list is refreshed so
 * the title colours reflect the stored read state.
 */
package com.zalvafen.tv189.elipcomlib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.MainMessageBean;
import com.zalvafen.tv189.elipcomlib.beans.MainMessageBean.MessageData;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部消息提示
 */
public class MessageDialogFragment extends DialogFragment {

	private ListView messageListView;
	private View.OnClickListener closeListener;
	private List<MainMessageBean.MessageData> messages;
	/**
	 * The file is named "session_table" plus the user id. Its keys are message ids as strings, and
	 * each opened message gets the value true.
	 */
	private SharedPreferences readPrefs;
	MessageAdapter adapter;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_message, null);
		
		String userId = UserInfoManager.getInstance(getActivity()).getUserInfo().getUserId();
		
		readPrefs = getActivity().getSharedPreferences(
				"session_table" + userId, Context.MODE_PRIVATE);
		
		ImageView ivClose = (ImageView)view.findViewById(R.id.iv_close);
		messageListView = (ListView)view.findViewById(R.id.lv_message);
		setupAdapter();
		setupListeners();
		
		// closeListener is assigned only inside setupListeners, so this call has to come after it.
		ivClose.setOnClickListener(closeListener);
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		// The shared close listener finds the dialog to dismiss through this tag.
		ivClose.setTag(dialog);

		dialog.setContentView(view);
		if (!getActivity().isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Refreshes the rows so read colours match the preferences after the dialog closes.
		adapter.notifyDataSetChanged();
	}
	
	public void setupListeners(){
		closeListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Dialog dialog = (Dialog) view.getTag();
				dialog.dismiss();
				// Redraws the list after a content dialog closes, so the message just opened is
				// coloured from its stored value.
				adapter.notifyDataSetChanged();
			}
		};
		
		messageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The position indexes the fragment's own list, which is the same list given to
				// the adapter whenever setMessages received a non-null value.
				MessageData message = messages.get(position);
				View view = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_message_content, null);
				TextView titleText = (TextView)view.findViewById(R.id.tv_message_title);
				TextView contentText = (TextView)view.findViewById(R.id.tv_message_content);
				ImageView ivClose = (ImageView)view.findViewById(R.id.iv_close);
				// commit writes synchronously, so the read flag is stored before the list is
				// redrawn.
				readPrefs.edit().putBoolean(String.valueOf(message.getId()), true).commit();
				titleText.setText(message.getTitle());
				contentText.setText(message.getContent());
				titleText.setTypeface(ElipApp.getInstance().getTypeface());
				
				ivClose.setOnClickListener(closeListener);
				Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				ivClose.setTag(dialog);

				dialog.setContentView(view);
				// Not cancelable, so back presses and outside taps do not close it; only the close
				// icon does.
				dialog.setCancelable(false);
				if (!getActivity().isFinishing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * The field ends up holding exactly the list passed in, which may be null.
	 */
	public void setMessages(List<MessageData> messages) {
		if(this.messages == null){
			this.messages = new ArrayList<MessageData>();
		}
		this.messages = messages;
	}

	public void setupAdapter() {
		
		// A new adapter starts with a null list, so the first branch runs and attaches the adapter
		// to the ListView.
		adapter = new MessageAdapter();
		if (adapter.getMessages() == null) {

			adapter.setMessages(messages);
			messageListView.setAdapter(adapter);
		}else{
			adapter.setMessages(messages);
			adapter.notifyDataSetChanged();
		}
	}

	class MessageAdapter extends BaseAdapter{

		private List<MessageData> messages;
		
		public List<MessageData> getMessages() {
			return messages;
		}

		/**
		 * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		 */
		public void setMessages(List<MessageData> messages) {
			if(messages == null){
				this.messages = new ArrayList<MainMessageBean.MessageData>();
			} else {
				this.messages = messages;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.message_listview_item, null);
			}

			TextView messageItem = (TextView) convertView
					.findViewById(R.id.tv_messageData);
			messageItem.setText(toHalfWidth(messages.get(position).getTitle()));
			messageItem.setTypeface(ElipApp.getInstance().getTypeface());
			
			// Missing keys default to true. The first colour is used only when false is stored for
			// the id; every other case gets the grey colour.
			if(!readPrefs.getBoolean(String.valueOf(messages.get(position).getId()).trim(), true)){
				
				messageItem.setTextColor(Color.argb(100, 113, 75, 59));
			}else{
				messageItem.setTextColor(Color.argb(100, 153, 153, 153));
			}
			
			return convertView;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, because rows come from an in-memory list with no stable
			// ids.
			return position;
		}

	}
	/**
	 * Converts the ideographic space U+3000 to an ASCII space, and shifts full-width forms U+FF01
	 * to U+FF5E down by 0xFEE0 into ASCII 0x21 to 0x7E. For example, full-width 'Ａ' (0xFF21)
	 * becomes 'A' (0x41).
	 */
	private String toHalfWidth(String src) {
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == (char) 0x3000) {
				c[i] = (char) 0x0020;
			} else if (c[i] > 0xFF00 && c[i] < 0xFF5F) {
				c[i] -= 0xfee0;
			}
		}
		return new String(c);

	}
}
