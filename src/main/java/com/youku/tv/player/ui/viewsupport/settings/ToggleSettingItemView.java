/*
 * Shows a two-state setting, picking its starting option by matching the item's default value
 * against each option's value. When special resource ids exist the state is shown as the box
 * background, otherwise as the option title. Each click flips between index 0 and 1, refreshes the
 * display and reports the new option to the listener. Gaining focus notifies closeSettingListener.
 */
package com.youku.tv.player.ui.viewsupport.settings;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.tv.player.R;
import com.youku.tv.player.mode.settings.Settings;
import com.youku.tv.player.mode.settings.SettingOptionItem;

public class ToggleSettingItemView extends RelativeLayout implements OnClickListener, OnFocusChangeListener {

	protected RelativeLayout focusLayout;
	private TextView itemTitle;
	protected TextView valueView;
	protected SettingOptionItem settingItem;
	protected int selectedIndex;
	private String currentValue;

	protected OnSingleOptionClickListener singleOptionClickListener;
	private BottomSettingItemView.OnMenuExpandListener closeSettingListener;

	/**
	 * For subclasses that inflate their own layout; no fields are set here.
	 */
	public ToggleSettingItemView(Context context) {
		super(context);
	}

	public ToggleSettingItemView(Context context, SettingOptionItem si) {
		super(context);
		if(si != null){
			settingItem = si;
			loadSelectedIndex();
			initView(context);
		}
	}

	/**
	 * Takes the first option whose value equals the default; for values a and b with default b the
	 * index is 1. If none matches, selectedIndex keeps 0. equals is called on each option value,
	 * so those values must be non-null.
	 */
	private void loadSelectedIndex() {
		currentValue = settingItem.getDefaultValue();
		if (settingItem.getOptions() != null) {
			for (int i = 0; i < settingItem.getOptions().length; i++) {
				if (settingItem.getOptions()[i].getValue().equals(currentValue)) {
					selectedIndex = i;
					break;
				}
			}
		}
	}

	private void initView(Context context) {
		inflate(context, R.layout.video_bottom_setting_item_layout, this);

		itemTitle = (TextView) findViewById(R.id.item_title);
		valueView = (TextView) findViewById(R.id.first_display_focus_view);
		focusLayout = (RelativeLayout) findViewById(R.id.first_display_focus_view_layout);
		findViewById(R.id.first_display_tip).setVisibility(View.GONE);

		itemTitle.setText(settingItem.getOptionName());
		// Image ids take precedence over text and are indexed by selectedIndex like the options
		// array.
		if (settingItem.getSpecialResIds() != null && settingItem.getSpecialResIds().length > 0) {
			focusLayout.setBackgroundResource(settingItem.getSpecialResIds()[selectedIndex]);
		} else {
			valueView.setText(settingItem.getOptions()[selectedIndex].getTitle());
		}

		focusLayout.setOnClickListener(this);
		focusLayout.setOnFocusChangeListener(this);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		if (itemTitle != null) {
			itemTitle.setSelected(hasFocus);
		}
		
		// Fires only on gaining focus, not on losing it.
		if (hasFocus && closeSettingListener != null) {
			closeSettingListener.onCloseSetting();
		}

	}

	@Override
	public void onClick(View v) {
		try {
			// Only indexes 0 and 1 are ever reached; a third option is never selected.
			selectedIndex = selectedIndex == 0 ? 1 : 0;
			refreshValue();
			if (singleOptionClickListener != null) {
				singleOptionClickListener.onSingleOptionClick(settingItem.getOptionName(), settingItem.getOptions()[selectedIndex]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshValue() {
		if (settingItem.getSpecialResIds() != null && settingItem.getSpecialResIds().length > 0) {
			focusLayout.setBackgroundResource(settingItem.getSpecialResIds()[selectedIndex]);
		} else {
			valueView.setText(settingItem.getOptions()[selectedIndex].getTitle());
		}
	}

	public void setCloseSettingListener(BottomSettingItemView.OnMenuExpandListener closeSettingListener) {
		this.closeSettingListener = closeSettingListener;
	}

	public void setOnSingleOptionClickListener(OnSingleOptionClickListener listener) {
		this.singleOptionClickListener = listener;
	}

	public static interface OnSingleOptionClickListener {
		/**
		 * Receives the item's option name and the newly chosen option; FixedSettingItemView passes
		 * null for the option.
		 */
		public void onSingleOptionClick(String name, Settings.SettingOption so);
	}

}
