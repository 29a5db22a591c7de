/*
 * Displays a buffering indicator whose inflated layout shows a network speed given as whole
 * kilobytes per second, written after a localized label with KB/S or MB/S units.
 */
package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.tv.rotate.R;

import java.text.DecimalFormat;

public class RotateBufferingView extends LinearLayout {

	private TextView tvNetSpeed;

	public RotateBufferingView(Context context) {
		super(context);
		init();
	}

	public RotateBufferingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotateBufferingView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Every constructor calls this, so tvNetSpeed is bound before setNetSpeed runs.
	 */
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.rotate_buffering_view, this);
		tvNetSpeed = (TextView) view
				.findViewById(R.id.tv_buffering_net_speed);
	}

	public void setNetSpeed(String netSpeed) {

		// Text that is not an integer throws NumberFormatException.
		int intSpeed = Integer.parseInt(netSpeed);
		String netSpeedValue = "";
		if (intSpeed < 1024) {
			netSpeedValue = getResources().getString(R.string.rotate_player_net_speed)
					+ intSpeed + "KB/S";
		} else {
			// Speeds of 1024 and up switch to MB with at most one decimal: 1536 gives 1.5MB/S,
			// 1024 gives 1MB/S.
			DecimalFormat df = new DecimalFormat("#.#");
			double speed = intSpeed / 1024.0;
			netSpeedValue = getResources().getString(R.string.rotate_player_net_speed)
					+ df.format(speed) + "MB/S";
		}
		tvNetSpeed.setText(netSpeedValue);
	}
}
