/*
 * Shows the loading state of a rotating-channel player: logo title and label, an error tip, the
 * playing, next and channel titles, a progress bar and a network-speed line. Callers fill it from
 * a SubChannel, with or without a RotateVideo, switch it to an error state, or blank it with
 * clearLoadingData. Every setter writes straight into views that init caches once from the
 * inflated layout. The error tip's visibility is changed only by the setLoadingData and
 * setLoadingError methods, so isErrorTipShown reflects whichever of them ran last.
 */
package com.youku.tv.rotate.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.util.log.Logger;
import com.youku.tv.rotate.R;
import com.youku.tv.rotate.module.RotateVideo;
import com.youku.tv.rotate.module.SubChannel;
import com.youku.tv.rotate.utils.ChannelPreference;

import java.text.DecimalFormat;

public class RotateLoadingView extends RelativeLayout {

	private static final String TAG = RotateLoadingView.class.getSimpleName();

	private SeekBar seekBar;

	private TextView txtLogoTitle;
	private TextView tvLogoLabel;
	private TextView txtErrTip;

	private TextView tvTitlePlaying;
	private TextView tvTitleNext;
	private TextView tvChannelTitle;
	private TextView tvNetSpeed;

	public RotateLoadingView(Context context) {
		super(context);
		init();
	}

	public RotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RotateLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflating with this as the root attaches the layout's views as children of this view, so
	 * findViewById can cache them. setNetSpeed("0") runs last and fills the speed line with a zero
	 * reading.
	 */
	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.player_rotate, this);
		txtLogoTitle = (TextView) view.findViewById(R.id.txtLogoTitle);
		tvLogoLabel = (TextView) view.findViewById(R.id.tv_logo_title_label);
		txtErrTip = (TextView) view
				.findViewById(R.id.tv_player_logo_err_channel);
		tvTitlePlaying = (TextView) view
				.findViewById(R.id.tv_playing_name_bottom_bar);
		tvTitleNext = (TextView) view
				.findViewById(R.id.tv_next_name_bottom_bar);
		tvChannelTitle = (TextView) view
				.findViewById(R.id.tv_channel_name_bottom_bar);
		tvNetSpeed = (TextView) view.findViewById(R.id.tv_rotate_net_speed);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar_progress);
		setNetSpeed("0");
	}

	/**
	 * Progress values passed by the setLoadingData and setLoadingError methods are measured
	 * against this max.
	 */
	public void setSeekBarMax(int max) {
		seekBar.setMax(max);
	}

	/**
	 * Both arguments must be non-null, otherwise the call is only logged and the views keep their
	 * old content. The logo title and the playing title come from the video, and progress comes
	 * from its currentPos rather than from the channel.
	 */
	public void setLoadingData(SubChannel subChannel, RotateVideo rotateVideo) {
		if (subChannel != null && rotateVideo != null) {
			Logger.debug("RotateActivity", "setLoadingData name="
					+ subChannel.channel_name + " title=" + subChannel.title
					+ " next=" + subChannel.next_title + " progress="
					+ subChannel.progress);
			txtLogoTitle.setText(rotateVideo.title);
			tvLogoLabel.setText(getResources().getString(
					R.string.rotate_player_to_play_video));
			txtErrTip.setVisibility(GONE);
			tvTitlePlaying.setText(rotateVideo.title);
			tvTitleNext.setText(subChannel.next_title);
			tvChannelTitle.setText(subChannel.channel_name);
			seekBar.setProgress(rotateVideo.currentPos);
		} else {
			Logger.debug(TAG, "setLoadingData with null");
		}
	}

	/**
	 * Channel-only variant: the headline is the channel name, the label uses the plain "to play"
	 * string, and progress comes from subChannel.progress.
	 */
	public void setLoadingData(SubChannel subChannel) {
		if (subChannel == null) {
			Logger.debug(TAG, "setLoadingData with null");
		} else {
			Logger.debug("RotateActivity", "setLoadingData name="
					+ subChannel.channel_name + " title=" + subChannel.title
					+ " next=" + subChannel.next_title + " progress="
					+ subChannel.progress);
			txtLogoTitle.setText(subChannel.channel_name);
			tvLogoLabel.setText(getResources().getString(
					R.string.rotate_player_to_play));
			txtErrTip.setVisibility(GONE);
			tvTitlePlaying.setText(subChannel.title);
			tvTitleNext.setText(subChannel.next_title);
			tvChannelTitle.setText(subChannel.channel_name);
			seekBar.setProgress(subChannel.progress);
		}
	}

	/**
	 * Fills the same fields as the channel-only setLoadingData but makes the tip visible. A
	 * non-null channel id is resolved to a name through ChannelPreference and gets the "offline"
	 * string appended. A null id leaves the tip visible with null text.
	 */
	public void setLoadingError(SubChannel subChannel, String channel) {
		if (subChannel == null) {
			Logger.debug(TAG, "setLoadingError with null");
		} else {
			Logger.debug("RotateActivity", "setLoadingError name="
					+ subChannel.channel_name + " error=" + channel + " title="
					+ subChannel.title + " next=" + subChannel.next_title
					+ " progress=" + subChannel.progress);
			txtLogoTitle.setText(subChannel.channel_name);
			tvLogoLabel.setText(getResources().getString(
					R.string.rotate_player_to_play));
			txtErrTip.setVisibility(VISIBLE);
			txtErrTip.setText(channel == null ? null : ChannelPreference
					.getChannelNameByID(channel)
					+ getResources().getString(R.string.rotate_channel_offline));
			tvTitlePlaying.setText(subChannel.title);
			tvTitleNext.setText(subChannel.next_title);
			tvChannelTitle.setText(subChannel.channel_name);
			seekBar.setProgress(subChannel.progress);
		}
	}

	/**
	 * Null or empty text is ignored. Otherwise every field is blanked first, so only the error tip
	 * carries content.
	 */
	public void setLoadingError(String str) {
		if (!TextUtils.isEmpty(str)) {
			clearLoadingData();
			txtErrTip.setVisibility(VISIBLE);
			txtErrTip.setText(str);
		}
	}

	/**
	 * True only when this view and its error tip are both visible.
	 */
	public boolean isErrorTipShown() {
		return getVisibility() == VISIBLE
				&& txtErrTip.getVisibility() == VISIBLE;
	}

	/**
	 * The string must be a decimal integer taken as KB/s, or parseInt throws
	 * NumberFormatException. For example, 1023 shows "1023KB/S", 1536 becomes 1.5 and shows
	 * "1.5MB/S", and 2048 shows "2MB/S" because "#.#" drops a trailing zero.
	 */
	public void setNetSpeed(String netSpeed) {
		int speed = Integer.parseInt(netSpeed);
		String value;
		if (speed < 1024) {
			value = getResources().getString(R.string.rotate_player_net_speed)
					+ speed + "KB/S";
		} else {
			DecimalFormat df = new DecimalFormat("#.#");
			value = getResources().getString(R.string.rotate_player_net_speed)
					+ df.format(speed / 1024.0) + "MB/S";
		}
		tvNetSpeed.setText(value);
	}

	/**
	 * Blanks every text and resets progress to 0 but leaves the error tip's visibility as it was.
	 */
	public void clearLoadingData() {
		Logger.debug("RotateActivity", "clearLoadingData");
		txtLogoTitle.setText("");
		tvLogoLabel.setText("");
		txtErrTip.setText("");
		tvTitlePlaying.setText("");
		tvTitleNext.setText("");
		tvChannelTitle.setText("");
		seekBar.setProgress(0);
	}

}
