/*
 * Shows a "Processing" progress dialog over a black, full-screen, portrait activity and polls
 * AdManager's loading status once a second on a Handler. When loading completes it passes control
 * to OfferNavigator.onAdListReady; on a network or other error it cancels loading and reports
 * through the matching OfferNavigator callback. The loading flag is shared by the poll task, back
 * handling and onDestroy. onCreate must run first, because it creates the handler and sets that
 * flag. If the activity is destroyed while loading is still true, the whole process is killed.
 */
package com.elderix.sdk.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elderix.sdk.OfferActivityHelper;
import com.elderix.sdk.cache.AdManager;
import com.elderix.sdk.device.OfferNavigator;

public class LoadingDelegate implements OfferActivityHelper.OfferLifecycle {
	// view
	private ProgressDialog progressDialog = null;

	private Handler handler = null;
	private boolean loading = false;

	// activity
	private FragmentActivity activity = null;

	/**
	 * Runs on the handler's thread and creates the dialog only on its first run. It calls show
	 * only when the dialog is not already visible, so repeated posts never open a second dialog.
	 */
	private Runnable showDialogTask = new Runnable() {
		@Override
		public void run() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Processing");
			}

			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	};

	private void showProgressDialog() {
		// Removing any queued copy before posting keeps at most one pending show task.
		handler.removeCallbacks(showDialogTask);
		handler.post(showDialogTask);
	}

	/**
	 * Each run reads the status once. A status string that matches no branch falls through and is
	 * rescheduled, just like the polling states.
	 */
	private Runnable pollStatusTask = new Runnable() {
		@Override
		public void run() {
			// Returning without posting again ends the poll loop, for example after stopLoading
			// has cleared the flag.
			if (!loading) {
				return;
			}

			final String status = AdManager.getInstance((Context) activity).getLoadingStatus();
			// For these states the task posts again, so polling continues while the
			// dialog stays open.
			if (status.equals("NONE") || status.equals("GETTING_ASSETS")) {
				// polling continues in these states
			} else if (status.equals("COMPLETE_ADLIST") || status.equals("COMPLETE_ASSETS")) {
				// Once the ad list or its assets are complete, loading is cleared and the dialog is
				// closed, so onDestroy does not end the process.
				loading = false;
				dismissProgressDialog();
				OfferNavigator.onAdListReady(activity);
				return;
			} else if (status.equals("NETWORK_ERROR")) {
				stopLoading();
				OfferNavigator.onNetworkError(activity);
				return;
			} else if (status.equals("ERROR")) {
				stopLoading();
				OfferNavigator.onLoadError(activity);
				return;
			} else if (status.equals("GETTING_ADLIST")) {

			}

			// With a 1000 ms delay, five seconds spent in GETTING_ADLIST cost about five more
			// status reads.
			handler.postDelayed(pollStatusTask, 1000);
		}

	};

	private void startStatusPolling() {
		// Any queued poll is removed first, so only one poll chain runs at a time.
		handler.removeCallbacks(pollStatusTask);
		handler.post(pollStatusTask);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The flag is cleared first, so a poll that is already queued returns at once instead of
	 * reposting. AdManager is then asked to cancel the load.
	 */
	private void stopLoading() {
		loading = false;
		dismissProgressDialog();
		AdManager.getInstance((Context) activity).cancelLoading();
	}

	public LoadingDelegate(FragmentActivity act) {
		activity = act;
	}

	@Override
	public void onRestoreState(Bundle savedState) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Window win = activity.getWindow();
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// handler stays null until this point, so showProgressDialog and startStatusPolling are
		// only usable after it.
		handler = new Handler();
		loading = true;
		showProgressDialog();
		startStatusPolling();

		final RelativeLayout.LayoutParams relativeLayoutParameters =
						new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		RelativeLayout rootLayout = new RelativeLayout(activity);
		rootLayout.setBackgroundColor(0xff000000);
		rootLayout.setLayoutParams(relativeLayoutParameters);

		activity.setContentView(rootLayout);
	}

	@Override
	public void onStop() {
		// nothing
	}

	@Override
	public void onPause() {
		// nothing
	}

	@Override
	public void onResume() {
		// nothing
	}

	@Override
	public void onError() {
		// nothing
	}

	@Override
	public void onStart() {
		// nothing
	}

	@Override
	public void onBackPressed() {
		// The load is cancelled only if it is still running, so a back press after completion just
		// finishes the activity.
		if (loading) {
			stopLoading();
		}

		activity.finish();
	}

	@Override
	public void onDestroy() {
		activity = null;

		// loading is still true only if the load neither completed nor failed. In that case the
		// process is ended rather than left with a pending load.
		if (loading) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
