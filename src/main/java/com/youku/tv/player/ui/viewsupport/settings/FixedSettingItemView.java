/*
 * Shows a setting as a fixed image with no title text or value: the background is the first
 * special resource. A click only reports the option name with a null option and never changes its
 * own state. Focus behavior comes from the parent class.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.youku.tv.player.R;
import com.youku.tv.player.mode.settings.SettingOptionItem;

public class FixedSettingItemView extends ToggleSettingItemView  {

	public FixedSettingItemView(Context context, SettingOptionItem si) {
		// Uses the parent's plain constructor so the parent inflates nothing; with a null item
		// this view stays empty.
		super(context);
		if(si != null){
			settingItem = si;
			selectedIndex = 0;
			initView(context);
		}
	}

	private void initView(Context context) {
		inflate(context, R.layout.video_bottom_setting_item_layout, this);

		findViewById(R.id.first_display_tip).setVisibility(View.GONE);
		
		focusLayout = (RelativeLayout) findViewById(R.id.first_display_focus_view_layout);
		// Requires getSpecialResIds to be non-null with at least one entry.
		focusLayout.setBackgroundResource(settingItem.getSpecialResIds()[selectedIndex]);

		focusLayout.setOnFocusChangeListener(this);
		focusLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(singleOptionClickListener != null) {
			singleOptionClickListener.onSingleOptionClick(settingItem.getOptionName(), null);
		}
	}

}
