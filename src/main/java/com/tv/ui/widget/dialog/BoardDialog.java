/*
 * A full-screen dialog that fetches an announcement from the server when it is created and shows
 * the announcement's image and HTML text. onCreate builds the views, switches to the loading state
 * and starts a Volley GET through loadBoardInfo. The success listener parses the JSON with
 * fastjson into BoardInfo, fills in whichever of image and content are non-empty, then leaves the
 * loading state. The error listener leaves loading and shows a fixed placeholder text. setLoading
 * swaps the loading view and the content layout, so the view fields must be bound before either
 * listener runs.
 */
package com.tv.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.tv.R;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.data.BoardInfo;
import com.tv.http.RequestManager;
import com.tv.util.AppContext;
import com.youku.util.log.Logger;

import org.json.JSONObject;

public class BoardDialog extends Dialog {
	private static final String TAG = BoardDialog.class.getSimpleName();
	private ImageView boardImage;
	private TextView boardDescription;
	private View contentLayout;//非loading状态下的布局
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
	}

	private void initViews(){
		ViewGroup viewGroup = (ViewGroup)View.inflate(getContext(), R.layout.dialog_board, null);
		boardImage = (ImageView)viewGroup.findViewById(R.id.board_img);
		boardDescription = (TextView)viewGroup.findViewById(R.id.board_desc);
		contentLayout = viewGroup.findViewById(R.id.board_lt);
		loadingView = viewGroup.findViewById(R.id.board_loading_view);
		// LinkMovementMethod makes links inside the server's HTML text clickable, and selecting
		// the view lets it scroll as a marquee if the layout enables that.
		boardDescription.setMovementMethod(LinkMovementMethod.getInstance());
		boardDescription.setSelected(true);
		setContentView(viewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Loading is shown before the request starts, so the still-empty content layout stays
		// hidden until a listener calls setLoading(false).
		setLoading(true);
		loadBoardInfo();
	}

	public BoardDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 拉取公告内容信息
	 */
	public void loadBoardInfo() {
		String url = ServerUrls.getVipAnnouncementUrl();
		Logger.log(TAG, "url:" + url);

		ApiRequest request = new ApiRequest(Request.Method.GET, url, null,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						JSONObject resMsg = (JSONObject) response;
						handleResponse(resMsg);
					}

					public void handleResponse(JSONObject response) {
						// parseObject maps the response's JSON fields onto BoardInfo; a field
						// absent from the JSON stays null, and the isEmpty checks below skip it.
						BoardInfo vipBoardInfo = JSON.parseObject(response.toString(),
								BoardInfo.class);
						if (vipBoardInfo != null) {
							if (!TextUtils.isEmpty(vipBoardInfo.image)) {
								Glide.with(getContext().getApplicationContext())
										.load(vipBoardInfo.image).centerCrop()
										.into(boardImage);
							}

							if (!TextUtils.isEmpty(vipBoardInfo.content)) {
								boardDescription.setText(Html.fromHtml(vipBoardInfo.content));
							}
						}

						// This also runs when parsing yields null, so a successful response always
						// hides the loading view; the content then shows whatever the views
						// already hold.
						setLoading(false);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(TAG, "error:" + error.getMessage());
				setLoading(false);
				showNoAnnouncement();
			}
		});

		// The request runs asynchronously on the shared queue, so this method returns at once and
		// the listeners above update the views later.
		RequestManager.getInstance(AppContext.getAppContext()).getQueueHelper().addRequest(request);
	}

	/**
	 * 无公告展示
	 */
	private void showNoAnnouncement() {
		if(boardDescription != null){
			boardDescription.setGravity(Gravity.CENTER);
			boardDescription.setText("暂无公告");
		}
	}

	/**
	 * 切换加载显示
	 */
	private void setLoading(boolean isLoading) {

		if (isLoading) {
			loadingView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loadingView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
		}
	}
}
