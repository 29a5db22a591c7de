/*
 * A full-screen dialog that shows an app's icon, name and description with confirm and cancel
 * buttons. The setters only store values and listeners in fields. The views receive them once, in
 * bindViews, which onCreate calls when the dialog is first shown. So every setter must be called
 * before the first show().
 */
package com.tv.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tv.config.R;

public class ApkDownloadAlertDialog extends Dialog {

	private String iconUrl;
	private String title;
	private String description;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;

	private ImageView iconView;
	private TextView titleView;
	private TextView descView;
	private Button okButton;
	private Button cancelButton;

	public ApkDownloadAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download_alert);
		// Called after setContentView so the window is stretched to fill the whole screen in both
		// directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bindViews();
	}

	private void bindViews() {
		iconView = (ImageView) findViewById(R.id.apk_icon);
		// The icon is loaded with Glide only when a URL is present; otherwise the view is hidden
		// so no empty icon area is left in the layout.
		if (!TextUtils.isEmpty(iconUrl)) {
			Glide.with(getContext()).load(iconUrl).centerCrop().into(iconView);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		titleView = (TextView) findViewById(R.id.apk_title);
		titleView.setText(title);
		descView = (TextView) findViewById(R.id.apk_desc);
		descView.setText(description);
		okButton = (Button) findViewById(R.id.apk_download_ok);
		okButton.setOnClickListener(okListener);
		cancelButton = (Button) findViewById(R.id.apk_download_cancel);
		cancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * Values set after onCreate has run do not reach the views, because bindViews runs only once.
	 */
	public void setAppName(String appName) {
		title = appName;
	}

	public void setAppDesc(String appDesc) {
		description = appDesc;
	}

	public void setAppIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

}
