/*
 * A dialog with an optional title, message and up to three buttons, built from a layout id passed
 * to the constructor. The setters only record text, string resource ids and listeners. onCreate
 * reads them once: it shows the title and message views when their text is non-null, and it binds
 * each button whose text id is non-zero to the view button1, button2 or button3. The button fields
 * stay null until onCreate binds them. Subclasses such as ThreeButtonDialog reuse the protected
 * fields and the public button fields.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tv.R;

public class MessageDialog extends Dialog {
	protected Context context;
	private String title;
	protected String message;
	/**
	 * dialog中间的三个按钮
	 */
	public Button positiveButton, negativeButton, neutralButton;
	/**
	 * dialog中间的三个按钮文案的id
	 */
	public int positiveButtonTextId, negativeButtonTextId, neutralButtonTextId;
	
	private  View.OnClickListener positiveListener =null;
	private  View.OnClickListener negativeListener =null;
	private  View.OnClickListener neutralListener =null;
	
	/**
	 * Starts at -1 until a caller changes it through setResultCode.
	 */
	public int resultCode = -1;

	public void setResultCode(int result){
		this.resultCode = result;
	}
	/**
	 * Set once in the constructor and inflated in onCreate. The layout must contain the ids title,
	 * message, button1, button2 and button3 for each part that is used.
	 */
	protected int layoutId;

	public boolean cancelled = false;

	public MessageDialog(Context context, int theme, int layId) {
		super(context, theme);
		layoutId = layId;
		this.context = context;
	}
	/**
	 * The empty body replaces Dialog's onStop, so the base implementation is not called.
	 */
	@Override
	protected void onStop() {
	}
	public void setMessage(String msg) {
		message = msg;
	}

	public void setMessageResource(int msgId) {
		// The resource is resolved at once with the constructor's context, so the text is fixed
		// when this method is called.
		message = context.getString(msgId);
	}

	@Override
	public void setTitle(int titleRes) {
		// The resource is resolved at once and stored, and onCreate puts it into the layout's
		// title view rather than the window title.
		title = context.getString(titleRes);
	}

	public void setPositiveButton(int btnTxtRes, View.OnClickListener listener) {
		setPositiveButtonData(btnTxtRes, listener);
	}

	public void setNegativeButton(int btnTxtRes, View.OnClickListener listener) {
		setNegativeButtonData(btnTxtRes, listener);
	}

	public void setNeutralButton(int btnTxtRes, View.OnClickListener listener) {
		setNeutralButtonData(btnTxtRes, listener);
	}

	public void setPositiveButtonData(int btnTxtRes,
									  View.OnClickListener listener) {
		// A text id of 0 leaves the button hidden in onCreate, because 0 is also the value an
		// unset int field holds.
		positiveButtonTextId = btnTxtRes;
		positiveListener = listener;
	}

	public void setNegativeButtonData(int btnTxtRes,
									  View.OnClickListener listener) {
		negativeButtonTextId = btnTxtRes;
		negativeListener = listener;
	}

	public void setNeutralButtonData(int btnTxtRes, View.OnClickListener listener) {
		neutralButtonTextId = btnTxtRes;
		neutralListener = listener;
	}
	
	public interface ButtonCallback {
		/**
		 * 点击中间的某个按钮时操作。
		 *
		 * @param btnCode 为DialogInterface.BUTTON_*之一。
		 */
		void onButtonClick(int btnCode);
	}
	
	/**
	 * 定位到某个按钮上面
	 *
	 * @param btnId 为DialogInterface.BUTTON_*之一。
	 */
	public void focusButton(int btnId) {
		// Each button is made focusable before it requests focus. An id other than the three
		// BUTTON_* constants, or a call before onCreate, does nothing.
		switch (btnId) {
			case DialogInterface.BUTTON_POSITIVE: {
				if (positiveButton != null) {
					positiveButton.setFocusable(true);
					positiveButton.requestFocus();
				}
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE: {
				if (negativeButton != null) {
					negativeButton.setFocusable(true);
					negativeButton.requestFocus();
				}
				break;
			}
			case DialogInterface.BUTTON_NEUTRAL: {
				if (neutralButton != null) {
					neutralButton.setFocusable(true);
					neutralButton.requestFocus();
				}
				break;
			}
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		
		// 标题
		if (title != null) {
			TextView title_textView = (TextView)findViewById(R.id.title);
			title_textView.setText(title);
			title_textView.setVisibility(View.VISIBLE);
		}
		// 消息内容文字区域
		if (message != null) {
			TextView message_textView = (TextView)findViewById(R.id.message);
			message_textView.setText(message);
			message_textView.setVisibility(View.VISIBLE);
		}
		// 三个按钮中任意一个的开启和初始控制
		if (positiveButtonTextId != 0) {
			positiveButton = (Button)findViewById(R.id.button1);
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(context.getString(positiveButtonTextId));
			// A button with text but no listener is still shown, and clicking it does nothing in
			// this class.
			if (positiveListener !=null){
				positiveButton.setOnClickListener(positiveListener);
			}

		}
		if (negativeButtonTextId != 0) {
			negativeButton = (Button)findViewById(R.id.button2);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(context.getString(negativeButtonTextId));
			if (negativeListener !=null){
				negativeButton.setOnClickListener(negativeListener);
			}
		}

		if (neutralButtonTextId != 0) {
			neutralButton = (Button)findViewById(R.id.button3);
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(context.getString(neutralButtonTextId));
			if (neutralListener !=null){
				neutralButton.setOnClickListener(neutralListener);
			}
		}
	}

}
