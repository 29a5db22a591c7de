/*
 * Shows the current date, time and weekday in text views and refreshes them at each minute
 * boundary while the view is attached to a window. The constructor inflates the layout named by
 * getContentRes and looks up six views by id. A missing id leaves its field null, and the other
 * methods then skip that view. Attaching draws the time at once and starts the tick handler;
 * detaching stops it.
 */
package com.tv.ui.widget;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tv.R;

import java.util.Calendar;
import java.util.Date;

public class BaseTimeView extends FrameLayout {
	private static final String TAG = BaseTimeView.class.getSimpleName();
	private TextView yearView;
	private TextView monthView;
	private TextView dayView;
	private TextView hourView;
	private TextView minuteView;
	private TextView weekView;
	private String[] weekNames;
	private TimeTickHandler tickHandler;
	{
		// Ordered Sunday first, so Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) indexes
		// it as week - 1.
		weekNames = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	}

	public BaseTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The constructor calls getContentRes, so an override runs before the subclass's own
		// fields are initialised and must not depend on them.
		inflater.inflate(getContentRes(), this);
		yearView = (TextView) findViewById(R.id.system_year);
		monthView = (TextView) findViewById(R.id.system_month);
		dayView = (TextView) findViewById(R.id.system_day);
		hourView = (TextView) findViewById(R.id.system_hour);
		minuteView = (TextView) findViewById(R.id.system_minute);
		weekView = (TextView) findViewById(R.id.system_week);
		tickHandler = new TimeTickHandler(this);
	}

	protected int getContentRes() {
		return R.layout.time;
	}

	void refreshTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so July gives 6, which becomes 7 and is shown as "07/".
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int week = calendar.get(Calendar.DAY_OF_WEEK);

		if (yearView != null) {
			yearView.setText(String.format("%4d/", year));
		}

		if (monthView != null) {
			if (month < 10) {
				monthView.setText(String.format("0%d/", month));
			} else {
				monthView.setText(String.format("%2d/", month));
			}
		}

		if (dayView != null) {
			if (day < 10) {
				dayView.setText(String.format("0%d", day));
			} else {
				dayView.setText(String.format("%2d", day));
			}
		}

		if (hourView != null) {
			hourView.setText(String.format("%2d:", hour));
		}

		if (minuteView != null) {
			if (minute < 10) {
				minuteView.setText(String.format("0%d", minute));
			} else {
				minuteView.setText(String.format("%2d", minute));
			}
		}

		if (weekView != null) {
			weekView.setText(weekNames[week - 1]);
		}

		invalidate();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the pending tick here means refreshTime stops running once the view leaves the
		// window.
		tickHandler.stop();
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Drawing first means the text is filled in at once instead of up to a minute later at the
		// first tick.
		refreshTime();
		tickHandler.start();
	}

	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

	}

	public void setTimeTextColor(int color) {
		if (yearView != null) {
			yearView.setTextColor(color);
		}

		if (monthView != null) {
			monthView.setTextColor(color);
		}

		if (dayView != null) {
			dayView.setTextColor(color);
		}

		if (hourView != null) {
			hourView.setTextColor(color);
		}

		if (minuteView != null) {
			minuteView.setTextColor(color);
		}

		if (weekView != null) {
			weekView.setTextColor(color);
		}
	}

	private static class TimeTickHandler extends WeakHandler<BaseTimeView> {
		private final int what = 0;
		private boolean stopped;

		public TimeTickHandler(BaseTimeView timeView) {
			super(timeView);
		}

		public void start() {
			stopped = false;
			scheduleNextTick();
		}

		public void stop() {
			stopped = true;
			// Message code 0 matches what, the only code this handler posts.
			removeMessages(0);
		}

		// Fires at the start of the next minute.
		private void scheduleNextTick() {
			// Counts the whole seconds left in the minute: at 12:30:45 the delay is 15000 ms, so
			// the tick lands at 12:31:00.
			int delay = (60 - Calendar.getInstance().get(Calendar.SECOND)) * 1000;
			this.sendMessageDelayed(obtainMessage(what), delay);
		}

		@Override
		public void handleMessage(BaseTimeView timeView, Message msg) {
			if (!stopped) {
				timeView.refreshTime();
				scheduleNextTick();
			}
		}
	}
}
