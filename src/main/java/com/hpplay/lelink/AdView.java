/*
 * Builds a translucent horizontal banner inside this vertical layout, holding a countdown number,
 * a bold separator bar and a notice text. Its padding and text sizes are scaled from the screen
 * width. The countdown and notice TextViews are package-visible fields, so other code can change
 * their text after construction.
 */
package com.hpplay.lelink;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdView extends LinearLayout{
	private WindowManager windowManager;
	TextView adText;
	TextView countdownText;
	
	public AdView(Context context){
		super(context);
	    windowManager = (WindowManager) context.getSystemService("window");
		// Every size below is scaled against a 1920-pixel-wide reference and truncated to int. On
		// a 1280-wide screen the side padding is 1280*20/1920 = 13 pixels and the countdown text
		// is 1280*30/1920 = 20 pixels.
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager.getDefaultDisplay().getHeight();
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setBackgroundColor(Color.BLACK);
		contentLayout.setAlpha(0.6F);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setPadding((int) ((screenWidth * 20) / 1920.0F), (int) ((screenWidth * 10) / 1920.0F), (int) ((screenWidth * 20) / 1920.0F), (int) ((screenWidth * 10) / 1920.0F));
		int strokeColor = Color.parseColor("#FFFFFF");
		int fillColor = Color.parseColor("#2E3135");
		GradientDrawable background = new GradientDrawable();
		background.setColor(fillColor);
		background.setCornerRadius(15.0F);
		background.setStroke(2, strokeColor);
		// This drawable replaces the plain black background set above, so the visible fill is dark
		// grey with a 2-pixel white border and 15-pixel corners. The 0.6 view alpha still fades
		// the whole strip, including its text.
		contentLayout.setBackgroundDrawable(background);
		this.countdownText = new TextView(context);
		this.countdownText.setText("30");
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these sizes are raw pixels, not sp, and do not
		// follow the user's font scale.
		this.countdownText.setTextSize(0, (int) ((screenWidth * 30) / 1920.0F));
		this.countdownText.setTextColor(Color.WHITE);
		contentLayout.addView(this.countdownText);
		TextView separatorText = new TextView(context);
		separatorText.setText("|");
		separatorText.setTextSize(0, (int) ((screenWidth * 30) / 1920.0F));
		separatorText.setTextColor(Color.BLACK);
		separatorText.setAlpha(0.6F);
		// -2 is LayoutParams.WRAP_CONTENT; unlike the padding, these separator margins are fixed
		// pixels and are not scaled with the screen.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(-2, -2);
		separatorParams.setMargins(10, 3, 10, 3);
		separatorText.setLayoutParams(separatorParams);
		separatorText.setGravity(Gravity.CENTER);
		separatorText.getPaint().setFakeBoldText(true);
		contentLayout.addView(separatorText);
		this.adText = new TextView(context);
		this.adText.setText("正在播放广告");
		this.adText.setTextSize(0, (int) ((screenWidth * 34) / 1920.0F));
		// -1 is the ARGB int of Color.WHITE, so the notice matches the countdown colour.
		this.adText.setTextColor(-1);
		contentLayout.addView(this.adText);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-2, -2);
		// Only a fixed 20-pixel right margin separates the banner from the right edge of this
		// layout.
		contentParams.setMargins(0, 0, 20, 0);
		addView(contentLayout, contentParams);
	}

	public final void applyLayoutParams(WindowManager.LayoutParams layoutParams){}

}
