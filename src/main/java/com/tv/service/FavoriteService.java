/*
 * Keeps the user's favorite videos in a local database and mirrors each change to the server,
 * keyed by videoid on both sides. When logged in, loadFavorites fetches one page of "video"
 * favorites and stamps each with TvApplication.userName. It hands that page to the listener, then
 * stores it back to front on a background thread; logged out, it reads rows stored under account
 * "". Adds and removes update the database and queue a cookie-carrying request. Every one of these
 * request callbacks only logs, so a failed upload or delete never rolls back the local change.
 */
package com.tv.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tv.TvApplication;
import com.tv.api.ApiRequest;
import com.tv.api.ServerUrls;
import com.tv.database.Favorite;
import com.tv.database.FavoriteList;
import com.tv.database.MyFavoritesDatabase;
import com.tv.database.RequestResult;
import com.tv.http.RequestManager;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 视频收藏的本地存储与云端同步
 */
public class FavoriteService {
	public static final String TAG = FavoriteService.class.getSimpleName();
	/**
	 * Read when a fetch reply arrives, so a later loadFavorites call also receives an earlier
	 * request's result; callbacks check it for null.
	 */
	private FavoriteListener listener;
	private MyFavoritesDatabase database;

	public FavoriteService(Context context) {
		database = new MyFavoritesDatabase(context);
	}

	public void setListener(FavoriteListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取收藏
	 */
	private void fetchFavorites(int page, int size) {

		String url = ServerUrls.getFavoritesUrl("video", page, size);
		ApiRequest request = new ApiRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					Logger.d(TAG, "getAllUserFavorite : success");
					// Login is checked again on arrival; a page that arrives after logout is
					// dropped and the listener hears nothing.
					if (TvApplication.isLogined) {
						Logger.e(TAG, "favorite = " + response.toString());
						FavoriteList result = (FavoriteList) JSON.parseObject(response.toString(),
								FavoriteList.class);

						// Only a status of exactly "success" is accepted; any other status, and
						// any exception such as a null status or results list, ends in onError().
						if (result != null && result.status.equals("success")) {
							String cloudAccount = TvApplication.userName;
							for (Favorite favorite : result.results) {
								favorite.accountLocally = cloudAccount;
							}

							if (listener != null) {
								// Both arguments come from the server page; the database is not
								// queried here, and the page is only stored afterwards.
								listener.onLoaded(result, result.results);
							}

							try {
								if (result.results != null) {

									// stored in reverse order of the server list
									final List<Favorite> cloud = new ArrayList<Favorite>();

									// Reverses the page, so a server list [A, B, C] is inserted as
									// [C, B, A].
									for (int i = 0; i < result.results.size(); i++) {
										cloud.add(result.results.get(result.results.size() - 1 - i));
									}
									// Stores on a separate thread after onLoaded returns; failures
									// are printed only and the listener is not told.
									new Thread() {
										public void run() {
											try {
												long start = System.currentTimeMillis();
												database.insert(cloud);
												Logger.e(TAG, "!!==!! add cloud Favorite run times: "
														+ (System.currentTimeMillis() - start) / 1000);
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}
									}.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							if (listener != null) {
								listener.onError();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG, "UserfavoriteService : Exception");
					if (listener != null) {
						listener.onError();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "Error " + error.getMessage());
				if (listener != null) {
					listener.onError();
				}

			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	}

	/**
	 * upload one favorite to server
	 * 
	 * @param videoid
	 */
	private void uploadFavorite(String videoid) {
		// One video is sent by videoid; the reply is only logged and never touches the local row.
		String url = ServerUrls.getFavoriteAddUrl() + ServerUrls.buildCommonParams() + "&vid=" + videoid;
		ApiRequest request = new ApiRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					RequestResult result = JSON.parseObject(response.toString(), RequestResult.class);
					if (result.status.equals("success")) {
						Logger.e(TAG, "upload favorite success");
					} else if (result.status.equals("failed")) {
						Logger.e(TAG, "upload favorite failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "upload favorite failed cause by :" + e.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "Error " + error.getMessage());
				Logger.e(TAG, "upload favorite failed cause by newwork");
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);

	}// uploadFavorite end

	/**
	 * upload list of favorite to server
	 * 
	 * @param favorites
	 */
	private void uploadBatch(final List<Favorite> favorites) {
		if (favorites.isEmpty()) {
			return;
		}
		String append = "";
		for (Favorite favorite : favorites) {
			append = append + "," + favorite.videoid;
		}

		// Drops the leading comma. An empty list has already returned above.
		append = append.substring(1);

		// Every videoid goes in a single POST as the comma-separated vids parameter; the outcome
		// is only logged.
		String url = ServerUrls.getBatchAddFavoritesUrl() + ServerUrls.buildCommonParams() + "&vids=" + append;
		ApiRequest request = new ApiRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					RequestResult result = (RequestResult) JSON.parseObject(response.toString(),
							RequestResult.class);
					if (result.status.equals("success")) {
						Logger.e(TAG, "upload batched concerns success");
					} else if (result.status.equals("failed")) {
						Logger.e(TAG, "upload batched concerns failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "upload batched concern failed cause by :" + e.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "Error " + error.getMessage());
				Logger.e(TAG, "upload batched favorite failed cause by newwork ");
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	} // uploadBatch ends

	/**
	 * use videoid
	 */
	private void deleteRemote(final String videoid) {
		// Deletes on the server by the same videoid used locally; the reply is only logged.
		String url = ServerUrls.getFavoriteDelUrl() + ServerUrls.buildCommonParams() + "&vid=" + videoid;
		ApiRequest request = new ApiRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					RequestResult result = (RequestResult) JSON.parseObject(response.toString(),
							RequestResult.class);
					if (result.status.equals("success")) {
						Logger.e(TAG, "delete favorite success");
					} else if (result.status.equals("failed")) {
						Logger.e(TAG, "delete favorite failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "delete favorite failed cause by :" + e.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "Error " + error.getMessage());
				Logger.e(TAG, "delete favorite failed cause by newwork");
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	}

	/*=================Base Operation================= */
	public interface FavoriteListener {
		/**
		 * Result is the parsed server page with list as its results, or null when loaded offline,
		 * with list holding rows stored under "".
		 */
		public void onLoaded(FavoriteList result, List<Favorite> list);

		/**
		 * Carries no detail: network errors, rejected statuses and parse failures all arrive the
		 * same way.
		 */
		public void onError();
	}

	/**
	 * Logged in with an empty cookie, it only logs and never calls the listener. Logged out, it
	 * calls the passed listener synchronously with a null result and the rows for account "".
	 */
	public void loadFavorites(int page, int size, FavoriteListener listener) {
		setListener(listener);
		if (TvApplication.isLogined) {
			if (!TextUtils.isEmpty(TvApplication.cookie)) {
				fetchFavorites(page, size);
			} else {
				Logger.e(TAG, "Cookie is empty, can not request data");
			}
		} else {
			// 从本地加载
			listener.onLoaded(null, database.queryAll(""));
		}
	}

	/**
	 * Logged in, the item gets the user name and the upload is queued before the local insert;
	 * nothing reacts to the upload's outcome. Logged out, it is only inserted, with accountLocally
	 * as given.
	 */
	public void addFavorite(final Favorite favorite) {
		if (TvApplication.isLogined) {
			favorite.accountLocally = TvApplication.userName;
			uploadFavorite(favorite.videoid);
			database.insert(favorite);
		} else {
			database.insert(favorite);
		}
	}

	/**
	 * Logged out, items are inserted with accountLocally as given and nothing is sent.
	 */
	public void addFavorites(List<Favorite> favorites) {
		if (TvApplication.isLogined) {
			for (Favorite favorite : favorites) {
				favorite.accountLocally = TvApplication.userName;
			}

			// Called before the insert; an empty list uploads nothing.
			uploadBatch(favorites);
			database.insert(favorites);
		} else {
			database.insert(favorites);
		}
	}

	/**
	 * Local lookup only, with account "" when logged out and the user name when logged in.
	 */
	public boolean isFavorite(String videoid) {
		String account = "";
		if (TvApplication.isLogined) {
			account = TvApplication.userName;
		}
		return database.exist(videoid, account);
	}

	/**
	 * Deletes the local row right after queuing the server delete, without waiting for its reply.
	 */
	public void removeFavorite(String videoid) {
		if (TvApplication.isLogined) {
			deleteRemote(videoid);
			database.delete(videoid);
		} else {
			database.delete(videoid);
		}
	}

}
