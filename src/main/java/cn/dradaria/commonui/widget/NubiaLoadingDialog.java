/*
 * Shows a loading dialog with a single message in its own layout and a transparent, content-sized
 * window, which can't be dismissed by the user. The message can be set before or after the dialog
 * is shown. It is kept in mLoadingMessage and reaches the TextView only once onCreate has inflated
 * the layout and found that view. If no message was set by then, a default string resource is
 * used.
 */
package cn.dradaria.commonui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dradaria.commonui.R;

public class NubiaLoadingDialog extends ProgressDialog {
	private CharSequence mLoadingMessage;
	private Context mContext;
	private TextView mMessageTextView;

	public NubiaLoadingDialog(Context context) {
		// A theme of 0 is passed on to the ProgressDialog constructor unchanged.
		this(context, 0);
	}
	
	public NubiaLoadingDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only after super.onCreate, so the content view installed by init replaces the
		// ProgressDialog layout.
		init(mContext);
	}
	
	private void init(Context context) {
		// Neither the back key nor a touch outside closes the dialog, so the caller must dismiss
		// it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.nubia_loading_dialog);
		mMessageTextView = (TextView)findViewById(R.id.loading_message);
		// Before onCreate a message is only stored; a null message at this point falls back to the
		// default text.
		if (mLoadingMessage == null) {
			mLoadingMessage = mContext.getString(R.string.nubia_loading_dialog_please_waiting);
		}
		mMessageTextView.setText(mLoadingMessage);
		// The window wraps its content instead of using the theme's dialog width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  
		getWindow().setAttributes(lp); 
		getWindow().setBackgroundDrawableResource(R.drawable.nubia_dialog_background_transparent);
	}
	
	public CharSequence getLoadingMessage() {
		return mLoadingMessage;
	}

	public void setLoadingMessage(CharSequence loadingMessage) {
		this.mLoadingMessage = loadingMessage;
		// Before onCreate the view is still null, so the text is only stored and applied later by
		// init.
		if (mMessageTextView != null) {
			mMessageTextView.setText(loadingMessage);
		}
	}
	
	public void setLoadingMessage(int resId) {
		// resId must name a string resource; getString throws Resources.NotFoundException
		// otherwise.
		mLoadingMessage = mContext.getString(resId);
		if (mMessageTextView != null) {
			mMessageTextView.setText(mLoadingMessage);
		}
	}
}
