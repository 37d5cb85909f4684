/*
 * Dialog that asks for a card number and formats it into groups of four while it is typed. On
 * confirm it sends the number, together with the user and goods values read from the fragment
 * arguments, to GoodsService.loadFreeGoodsAuthority. A reply with code "0" and message "成功" shows
 * a loading dialog and, when book ids were supplied, opens BookManagerActivity2 and finishes the
 * host activity; other results are shown in a toast. The close, cancel and sure buttons each carry
 * the dialog as their tag, so onClick can dismiss it.
 */
package com.zalvafen.tv189.elipcomlib.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.activity.BookManagerActivity2;
import com.zalvafen.tv189.elipcomlib.beans.FreeGoodsAuthorityBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.goods.GoodsService;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

/**
 * 试读跳转教材输入考试卡号
 */
public class TryBookDialogFragment extends DialogFragment implements View.OnClickListener{

	private EditText cardNumberInput;
	private TextView title;
	private Button cancelButton,sureButton;
	private ImageView closeButton;
	private GoodsService freeGoodsService;
	private String bookIds;
	private String goodId;
	private String userId;
	private String accountNo;
	private String goodsName;
	private LoadingDialog loadingDialog;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog;
		// 隐藏软键盘
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view=getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_trybook, null);
		// Needs an arguments bundle set before the dialog is built, with the keys booksId, goodId,
		// userId, accountNo and goodsName.
		readArguments();
		initViews(view);
		dialog = new Dialog(getActivity(), R.style.dialog);

		dialog.setContentView(view);
		
		
		// onClick gets the dialog back from these tags, because this method keeps it only in a
		// local variable.
		closeButton.setTag(dialog);
		cancelButton.setTag(dialog);
		sureButton.setTag(dialog);
		
		if (!getActivity().isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	private void readArguments(){
		Bundle bundle = getArguments();
		bookIds = bundle.getString("booksId");
		goodId = bundle.getString("goodId");
		userId = bundle.getString("userId");
		accountNo = bundle.getString("accountNo");
		goodsName = bundle.getString("goodsName");
	}
	private void initViews(View view){
		closeButton = (ImageView)view.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		title = (TextView)view.findViewById(R.id.tv_tip);
		cardNumberInput = (EditText)view.findViewById(R.id.et_card_num);
		addCardNumberFormatter(cardNumberInput);
		cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		sureButton = (Button)view.findViewById(R.id.btn_sure);
		sureButton.setOnClickListener(this);
		
		title.setTypeface(ElipApp.getInstance().getTypeface());
	}

	@Override
	public void onClick(View v) {
		Dialog dialog;
		switch (v.getId()) {
		case R.id.iv_close://点击右上角的close
			dialog = (Dialog) v.getTag();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		case R.id.btn_cancel:
			
			dialog = (Dialog) v.getTag();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		case R.id.btn_sure:
			final Dialog sureDialog = (Dialog) v.getTag();
			// Removes the spaces inserted by the formatter, so "1234 5678" is sent as "12345678".
			String cardNum = cardNumberInput.getText().toString().replace(" ", "").trim();
			if(!TextUtils.isEmpty(cardNum)){//非空
				
				// The service is created on the first non-empty submit and reused after that.
				if(freeGoodsService ==null){
					freeGoodsService = new GoodsService();
				}
			}else{//空
				// Empty input shows a toast and returns without sending a request.
				Toast.makeText(getActivity(), getResources().getString(R.string.book_card_null), Toast.LENGTH_SHORT).show();
				return;
			}
			
			freeGoodsService.loadFreeGoodsAuthority(userId,accountNo,goodId,goodsName,cardNum,new ResponseCallback<FreeGoodsAuthorityBean>() {

				@Override
				public void onSuccess(FreeGoodsAuthorityBean responseData) {

					// A null response, or one without a code or message, produces no feedback at
					// all.
					if(responseData!=null &&  responseData.getCode()!=null && responseData.getMsg()!=null){
						
						if("0".equals(responseData.getCode()) && "成功".equals(responseData.getMsg())){//成功
							// The loading dialog appears first, and openBookManager closes it once
							// navigation starts.
							showLoading(R.string.load_book);
							openBookManager(sureDialog);
						}else{//不成功
							Toast.makeText(getActivity(), "error msg:"+responseData.getMsg(), Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onError(Response error) {
					if(error != null && error.getMsg() !=null){
						Toast.makeText(getActivity(),"authority free goods failed"+error.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 授权成功进入下一步（书架）
	 */
	private void openBookManager(Dialog dialog){
		

		// Empty book ids show a toast instead of opening the book manager.
		if(!TextUtils.isEmpty(bookIds)){
			Intent intent = new Intent(ElipApp.getInstance(), BookManagerActivity2.class);
			intent.putExtra("bookIds", bookIds);
			intent.putExtra("showPosition", "left");
			startActivity(intent);
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			dismissLoading();
			// The host activity is finished after the new activity starts, so returning does not
			// land back on it.
			getActivity().finish();
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.book_bought),Toast.LENGTH_SHORT).show();
		}
	
	}
	
	private void showLoading(int resStr){
		
		// Closes any earlier loading dialog first, so at most one is held in loadingDialog.
		dismissLoading();
		loadingDialog = LoadingDialog.show(getActivity(), "", getString(resStr), true);
		loadingDialog.show();
	}
	
	private void dismissLoading(){
		
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	
	/**
	 * beforeTextChanged records the old length and space count and clears the buffer.
	 * onTextChanged copies the new text into the buffer and decides whether to format.
	 * afterTextChanged removes all spaces, inserts one before each fourth digit, writes the text
	 * back and puts the cursor at the end. For example, typing the fifth digit of "12345" produces
	 * "1234 5".
	 */
	public void addCardNumberFormatter(final EditText cardNumber){
		cardNumber.addTextChangedListener(new TextWatcher() {
			
			
			int lengthBefore = 0 ;
			int lengthAfter = 0;
			boolean isChanged = false;
			int locationInt = 0;//光标位置
			private char[] tempChar;//保存输入框内的内容
			private StringBuffer str = new StringBuffer();
			
			
			int originLetter = 0;//原始内容的空格数

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				lengthAfter = s.length();
				str.append(s.toString());
				// The !isChanged check stops re-entry. Each setText in afterTextChanged runs these
				// callbacks again while isChanged is still true, so the nested pass sets it false
				// and skips formatting. Text of 3 characters or fewer is never formatted.
				if(lengthAfter!=lengthBefore && lengthAfter >3 && !isChanged){
					isChanged = true;
				}
				else{
					isChanged = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lengthBefore = s.length();
				if(str.length() >0){
					str.delete(0, str.length());
				}
				// Counts the spaces in the old text so the cursor shift can be worked out after
				// spaces are re-inserted.
				originLetter = 0;
				for (int i = 0; i < s.length(); i++) {
					if(s.charAt(i) == ' '){
						originLetter++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isChanged){
					// Caps the text at 19 characters, which is 16 digits plus 3 spaces. The nested
					// callbacks from this setText refill the buffer with the shortened text.
					if(cardNumber.getText().toString().length() >19){
						String cardNum = cardNumber.getText().toString().substring(0, 19);
						cardNumber.setText(cardNum);
					}
					
					locationInt = cardNumber.getSelectionEnd();
					
					
					int index = 0;
					// The index advances only when nothing was deleted, so runs of spaces are
					// removed completely.
					while (index < str.length()) {
						if(str.charAt(index) == ' '){
							str.deleteCharAt(index);
						}else{
							index++;
						}
					}
					
					int interEditLetter = 0;
					for (int i = 0; i < str.length(); i++) {
						// Each insert pushes later digits right, so the checks at 4, 9 and 14 land
						// after every four digits: "1234567890" becomes "1234 5678 90".
						if(i == 4 || i == 9 || i == 14 || i==19){
							str.insert(i,  ' ');
							interEditLetter++;
						}
					}
					
					// Moves the cursor right by the number of spaces added compared with the old
					// text.
					if(interEditLetter > originLetter){
						locationInt += (interEditLetter-originLetter);
					}
					
					//复制格式化后的内容
					tempChar = new char[str.length()]; 
					// Keeps a character copy of the formatted buffer in tempChar before the text
					// is written back.
					str.getChars(0, str.length(), tempChar, 0);
					String strTest = str.toString();
					//避免出现角标越界异常
					if(locationInt > strTest.length()){
						locationInt = strTest.length();
					}else if(locationInt<0){
						locationInt=0;
					}
					//重设内容
					cardNumber.setText(strTest);
					
					//获取输入框内的所有内容
					Editable etext = cardNumber.getText();
					//将光标始终放到最后
					Selection.setSelection(etext, etext.length()); 
					// Reset so the next edit starts from a clean state even if no nested callback
					// changed the flag.
					isChanged = false;
				}
			}
		});
	}
}
