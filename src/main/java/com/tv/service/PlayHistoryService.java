/*
 * Saves and loads play history in the local PlayHistoryDatabase. While TvApplication.isLogined is
 * true, it also syncs with the server through ApiRequest calls that carry TvApplication.cookie and
 * run on the RequestManager queue. Saves write locally at once and upload without waiting. Loads
 * read a local page when logged out and the server otherwise. The callback field is shared state:
 * loadHistory and loadCloudHistory replace it, and the cloud response reads it only when it
 * arrives, so a newer load takes over an older pending result.
 */
package com.tv.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.database.CloudPlayHistory;
import com.tv.database.PlayHistory;
import com.tv.database.PlayHistoryDatabase;
import com.tv.database.RequestResult;
import com.tv.http.RequestManager;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlayHistoryService {

	public static final String TAG = PlayHistoryService.class.getSimpleName();

	private PlayHistoryDatabase database;

	private PlayHistoryCallback callback ;


	public PlayHistoryService( Context context ) {
		this.database = new PlayHistoryDatabase( context );
	}


	public void setCallback(PlayHistoryCallback callback){

		this.callback = callback ;
	}


	public PlayHistory getPlayHistory( final String account ){

		PlayHistory resultHistory = database.queryByAccount( account );

		return resultHistory ;
	}

	/**
	 * 上传单个playhistory
	 */
	private void uploadHistory( final PlayHistory history){

		// The record itself shapes the URL; the request is a POST with a null body, and its
		// outcome is only logged.
		String url = ServerUrls.getAddHistoryUrl( history );

		ApiRequest request = new ApiRequest( Request.Method.POST , url , null , new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject responseJO) {
				Logger.d( TAG, "response=" + responseJO );
				try {
					String strResult = responseJO.toString() ;
					RequestResult result = JSON.parseObject( strResult , RequestResult.class );
					// Any status other than success or failed is ignored; a null status throws and
					// lands in the catch below.
					if( result.status.equals( "success" )) {
						Logger.e( TAG,"upload history success" );
					} else if( result.status.equals( "failed" )) {
						Logger.e( TAG,"upload history failed" );
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e( TAG,"upload history failed cause by :"+ e.getMessage() );
				}
			}

		} , new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger.e( TAG, "Error " + arg0.getMessage() );
			}

		});

		// Every server call here carries the login cookie held on TvApplication.
		request.setCookie( TvApplication.cookie );

		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest( request );
	}

	/**
	 * 批量上传playhistory
	 */
	private void uploadHistoryBatch( final List<PlayHistory> playHistoryList ){

		// The encoded list is joined to the submit URL with '&', so the whole batch travels in the
		// URL rather than in a body.
		String url = ServerUrls.getSubmitHistoryUrl() + "&"+ ServerUrls.buildHistoryPayload( playHistoryList );


		ApiRequest request = new ApiRequest( Request.Method.POST , url , null , new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject responseJO) {
				Logger.d( TAG, "response=" + responseJO );
				try {
					String strResult = responseJO.toString() ;
					RequestResult result = JSON.parseObject( strResult , RequestResult.class );
					if( result.status.equals( "success" )) {
						Logger.e( TAG,"upload batch history success" );
					} else if( result.status.equals( "failed" )) {
						Logger.e( TAG,"upload batch history failed" );
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e( TAG,"upload batch history failed cause by :"+ e.getMessage() );
				}
			}

		} , new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger.e( TAG, "Error " + arg0.getMessage() );
				Logger.e( TAG,"upload batch history failed cause by newwork" );

			}

		});

		request.setCookie( TvApplication.cookie );

		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest( request );
	}




	/**
	 * 加载播放历史，已登录时加载云端历史，否则加载本地历史。
	 * @param pageNo
	 * @param pageSize
	 */
	public void loadHistory( PlayHistoryCallback callback , int pageNo , int pageSize ) {

		setCallback( callback );

		// Logged in, results come later from the server. Logged out, a local page is read with
		// account "" and onSuccess fires before this method returns.
		if( TvApplication.isLogined ) {
			Logger.d( TAG , "user is login,so try to get cloud history..." );
			loadCloudHistory( callback , pageNo , pageSize );
		} else {
			Logger.d( TAG , "user not login,so try to get local history..." );
			CloudPlayHistory results = database.queryHistoryByPage( "" , pageNo , pageSize );
			callback.onSuccess( results );
		}
	}


	/**
	 * 加载后台播放历史。
	 * @param pageNo
	 * @param pageSize
	 */
	public void loadCloudHistory( PlayHistoryCallback callback , int pageNo , int pageSize ) {

		setCallback( callback );

		//					get from network
		if( TvApplication.isLogined ) {
			// When logged out or the cookie is empty, no request is sent and no callback follows.
			if( !TextUtils.isEmpty( TvApplication.cookie ) ) {
				fetchCloudHistory( pageNo, pageSize );

			} else {
				Logger.e( TAG , "Cookie is empty, can not request data" );
			}

		}
	}




	/**
	 *
	 * 获取播放历史的流程
	 */
	private void fetchCloudHistory( final int pageNo , final int pageSize ) {

		Logger.d( TAG , "excuteGetPlayHistoryTask..." );
		String url = ServerUrls.getHistoryListUrl( pageNo , pageSize );

		ApiRequest request = new ApiRequest( Request.Method.GET , url , null , new Response.Listener<JSONObject>() {
			@Override
			public void onResponse( final JSONObject responseJO ) {
				Logger.d( TAG , "response=" + responseJO );
				try {
					Logger.d( TAG , "getAllPlayHistory : success" );
					// A logout between request and response drops the result without any callback.
					if( TvApplication.isLogined ) {

						Logger.e( TAG , "history = " + responseJO.toString() );
						CloudPlayHistory history = JSON.parseObject( responseJO.toString() , CloudPlayHistory.class );
						// A null mapping or a non-success status gives onFailure; a null status
						// throws and also ends in onFailure through the catch.
						if( history != null && history.status.equals( "success" ) ) {
							final String userName = TvApplication.userName ;
							if( TvApplication.isLogined ) {
								for( PlayHistory temp : history.results ) {
									// Records are stamped with the user name read from
									// TvApplication when the response arrives, not when the
									// request was sent.
									temp.accountLocally =userName ;
								}
							}
							callback.onSuccess( history );
							Logger.d( TAG , "PlayHistoryService>> total : " + history.total );
						} else {
							callback.onFailure();
						}
					}

				} catch( Exception e ) {
					e.printStackTrace();
					Logger.d( TAG , "Search4ShowService : Exception" );
					// Any exception, such as a null results list, ends in onFailure.
					callback.onFailure();
				}
			}

		} , new Response.ErrorListener() {

			@Override
			public void onErrorResponse( VolleyError arg0 ) {
				Logger.e( TAG , "Error " + arg0.getMessage() );
				callback.onFailure();
			}

		} );

		request.setCookie( TvApplication.cookie );

		RequestManager.getInstance( TvApplication.getInstance().getApplicationContext() ).getQueueHelper().addRequest( request );
	}


	public void saveCloudHistory( final PlayHistory[] playHistories ) {
		try {
			final List<PlayHistory> list = new ArrayList<PlayHistory>() ;
			/**
			 * 这里将 playHistories 列表反转后再插入。
			 */
			for (int i = 0; i < playHistories.length; i++) {
				// Reverses the order: [a, b, c] is inserted as c, b, a.
				list.add(playHistories[playHistories.length - 1 - i]);
			}

			// Insertion runs on a new thread, so this method returns before rows are written, and
			// errors are only logged.
			new Thread() {
				@Override
				public void run() {
					try {
						final long start = System.currentTimeMillis();
						database.insert( list.toArray(new PlayHistory[] {}));
						long end = System.currentTimeMillis();
						// Integer division of the milliseconds by 1000, so any run under one
						// second logs 0.
						Logger.e( TAG, "!!==!! add cloud History run times: " + (end - start) / 1000);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e("", "insert cloud history error.");
					}

				}
			}.start();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}



	/**
	 * 保存播放历史
	 * @param playHistory
	 */
	public void saveHistory( PlayHistory playHistory ) {

		if( TvApplication.isLogined ) {
			// The account is stamped before both steps, and the local insert does not wait for the
			// upload, whose result is only logged.
			playHistory.accountLocally =TvApplication.userName ;
			// 1. 上传历史记录到服务器
			uploadHistory(playHistory);
			// 2. 插入数据到本地
			database.insert(playHistory);

		} else {
			database.insert(playHistory);
		}
	}


	/**
	 * 保存播放历史列表
	 * @param list
	 */
	public void saveHistoryList( final List<PlayHistory> list ){
		if( TvApplication.isLogined ) {
			for( PlayHistory history : list ){
				history.accountLocally =TvApplication.userName ;
				// Each item is stamped and inserted locally first; one batch request then uploads
				// the whole list.
				database.insert(history);
			}
			uploadHistoryBatch(list);

		} else {
			// This runs only when logged out, so each item is inserted once.
			for( PlayHistory history : list ){
				database.insert(history);
			}
		}
	}


	public PlayHistory getVideoHistory( String videoId ) {

		// The lookup passes the login user name from TvApplication together with the video id.
		String accountLocally = TvApplication.getLoginUserName();
		return database.queryByVideoid( videoId, accountLocally );
	}


	public PlayHistory getHistoryByShowId(String showId) {
		// A null or empty showId returns null without touching the database.
		if (TextUtils.isEmpty(showId)) { return null; }
		String accountLocally = TvApplication.getLoginUserName();
		return database.queryByShowId(showId, accountLocally);
	}



	public void clearHistory( PlayHistoryCallback callback ) {
		if( TvApplication.isLogined ) {

			// The local clear runs right away whatever the server answers; the callback is driven
			// only by the server response.
			syncHistory(callback);	//	网络清除
			database.clear();	//	本地清除

		} else {
			database.clear();	// 本地清除
			// Logged out, success is reported at once with a null result.
			callback.onSuccess( null );
		}
	}



	/**
	 * 同步到服务器并清除缓存
	 */
	private static void syncHistory( final PlayHistoryCallback callback ){

		String url = ServerUrls.getFlushHistoryUrl();

		// 清除缓存
		ApiRequest request = new ApiRequest( Request.Method.POST , url , null , new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject responseJO) {
				Logger.d( TAG, "response=" + responseJO );
				try {
					String strResult = responseJO.toString() ;
					RequestResult result = JSON.parseObject( strResult , RequestResult.class );
					// Status success gives onSuccess(null). Failed, an exception or a network
					// error gives onFailure. Any other status gives no callback.
					if( result.status.equals( "success" )) {
						Logger.e( TAG,"upload history success" );
						callback.onSuccess( null );
					} else if( result.status.equals( "failed" )) {
						Logger.e( TAG,"upload history failed" );
						callback.onFailure();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e( TAG,"upload history failed cause by :"+ e.getMessage() );
					callback.onFailure();
				}
			}

		} , new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				Logger.e( TAG, "Error " + arg0.getMessage() );
				callback.onFailure();
			}

		});

		request.setCookie( TvApplication.cookie );

		RequestManager.getInstance( TvApplication.getInstance().getApplicationContext() ).getQueueHelper().addRequest( request );

	}



	/**
	 * onSuccess receives null from the clear paths and a page of history from the load paths.
	 */
	public interface PlayHistoryCallback {

		void onFailure() ;

		void onSuccess( CloudPlayHistory cloudPlayHistory ) ;
	}

}
