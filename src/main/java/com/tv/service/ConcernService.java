/*
 * Keeps the user's followed shows in a local database and mirrors each change to the server. When
 * logged in, loadConcerns fetches one page of "show" favorites and stamps every item with
 * TvApplication.userName. It passes the server page plus the account's stored rows to the
 * listener, then stores the page on a background thread; when logged out, it reads rows stored
 * under account "". Adds and removes update the database and queue a cookie-carrying request on
 * the shared request queue. Those callbacks only log, except that a failed single upload calls
 * changeLocalState.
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
import com.tv.database.MyConcernsDatabase;
import com.tv.database.RequestResult;
import com.tv.http.RequestManager;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 节目关注的本地存储与云端同步
 */
public class ConcernService {
	public static final String TAG = ConcernService.class.getSimpleName();
	/**
	 * Read when a reply arrives, so a later loadConcerns call that sets a new listener also
	 * receives the result of an earlier request still in flight. Every callback checks it for
	 * null.
	 */
	private ConcernListener listener;
	private MyConcernsDatabase database;

	public ConcernService(Context context) {
		database = new MyConcernsDatabase(context);
	}

	public void setListener(ConcernListener listener) {
		this.listener = listener;
	}

	/**
	 * 分页获取用户的关注
	 */
	private void fetchConcerns(int page, int size) {

		String url = ServerUrls.getFavoritesUrl("show", page, size);
		ApiRequest request = new ApiRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					Logger.d(TAG, "getAllUserConcern : success");
					// Login is checked again when the reply arrives; if the user logged out
					// meanwhile, the page is dropped and the listener hears nothing.
					if (TvApplication.isLogined) {
						Logger.e(TAG, "concern = " + response.toString());
						FavoriteList cloudConcernList = (FavoriteList) JSON.parseObject(response.toString(), FavoriteList.class);
						Logger.d(TAG, "next = " + cloudConcernList.next);
						// Only a status of exactly "success" is accepted; any other value reports
						// onError(""). A missing status or results list throws inside this try,
						// and the outer catch also reports onError("").
						if (cloudConcernList != null && cloudConcernList.status.equals("success")) {
							String cloudAccount = TvApplication.userName;
							Logger.d(TAG, "add account name to details: " + cloudAccount);
							// Each server item gets the current user name in accountLocally before
							// it is passed on or stored; queryAll and isConcerned look rows up by
							// that same name.
							for (Favorite favorite : cloudConcernList.results) {
								favorite.accountLocally = cloudAccount;
							}

							if (listener != null) {
								// The stored list is queried before the background insert below
								// starts, so it holds what was stored earlier, not this page.
								listener.onLoaded(cloudConcernList, database.queryAll(cloudAccount));
							}

							try {
								if (cloudConcernList.results != null) {

									// stored in reverse order of the server list
									final List<Favorite> cloud = new ArrayList<Favorite>();

									// Copies the page back to front: a server list [A, B, C] gives
									// cloud [C, B, A], the order insert receives.
									for (int i = 0; i < cloudConcernList.results.size(); i++) {
										cloud.add(cloudConcernList.results.get(cloudConcernList.results.size() - 1 - i));
									}
									// The insert runs on its own thread after onLoaded has
									// returned; its failures are only printed and the listener is
									// not told.
									new Thread() {
										public void run() {
											try {
												long start = System.currentTimeMillis();
												database.insert(cloud);
												// Long division by 1000 logs whole seconds, so a run
												// under one second prints 0.
												Logger.e(TAG, "!!==!! add cloud Concern run times: " + (System.currentTimeMillis() - start)
														/ 1000);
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
								listener.onError("");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.d(TAG, "UserConcernService : Exception");
					if (listener != null) {
						listener.onError("");
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d(TAG, "Error");
				if (listener != null) {
					// Network and HTTP failures pass Volley's message, which can be null.
					listener.onError(error.getMessage());
				}

			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	}

	/**
	 * upload list of favorite to server
	 */
	private void uploadBatch(final List<Favorite> favorites) {
		if (favorites.isEmpty()) {
			return;
		}
		String append = "";
		for (Favorite favorite : favorites) {
			append = append + "," + favorite.pk_odshow;
		}

		// Drops the leading comma, so three items give "a,b,c". An empty list has already
		// returned above, so append is never empty here.
		append = append.substring(1);

		// All shows go in one POST as the comma-separated pk_odshows parameter. The outcome is
		// only logged; unlike a single upload, a failed batch leaves the local rows as they are.
		String url = ServerUrls.getBatchAddFavoritesUrl() + ServerUrls.buildCommonParams() + "&pk_odshows=" + append;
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
				Logger.d(TAG, "Error");
				Logger.e(TAG, "upload batched favorite failed cause by newwork : " + error.getMessage());
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	} // uploadBatch ends

	/**
	 * @param favorite
	 */
	private void uploadConcern(final Favorite favorite) {
		// The server gets the show's pk_odshow, while the failure handling below works on its
		// showid.
		String url = ServerUrls.getAddFavoritesUrl() + ServerUrls.buildCommonParams() + "&pk_odshow=" + favorite.pk_odshow;
		ApiRequest request = new ApiRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					RequestResult result = (RequestResult) JSON.parseObject(response.toString(),
							RequestResult.class);
					if (result.status.equals("success")) {
						Logger.e(TAG, "upload concerns success");
					} else if (result.status.equals("failed")) {
						Logger.e(TAG, "upload concerns failed");
						// A "failed" status, an unparsable reply and a network error all call
						// changeLocalState with this show's showid; "success" or any other status
						// leaves the row alone.
						changeLocalState(favorite.showid);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "upload favorite failed cause by :" + e.getMessage());
					changeLocalState(favorite.showid);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "upload favorite failed cause by newwork");
				changeLocalState(favorite.showid);
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);

	}

	/**
	 * use showid
	 */
	private void changeLocalState(String showid) {
		database.changeState(showid);
	}

	/**
	 * use pk_odshow
	 */
	private void deleteRemote(final String pk_odshow) {
		// The value sent under the server parameter showid is the pk_odshow passed in. The reply
		// is only logged.
		String url = ServerUrls.getDelFavoritesUrl() + ServerUrls.buildCommonParams() + "&showid=" + pk_odshow;
		ApiRequest request = new ApiRequest(Method.POST, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.d(TAG, "response=" + response);
				try {
					RequestResult result = (RequestResult) JSON.parseObject(response.toString(),
							RequestResult.class);
					if (result.status.equals("success")) {
						Logger.e(TAG, "delete concerns success");
					} else if (result.status.equals("failed")) {
						Logger.e(TAG, "delete concerns failed");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(TAG, "delete concerns failed cause by :" + e.getMessage());
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.e(TAG, "delete concerns failed cause by newwork");
			}
		});
		request.setCookie(TvApplication.cookie);
		RequestManager.getInstance(TvApplication.getInstance().getApplicationContext()).getQueueHelper().addRequest(request);
	}

	/*=============Base Operation==================*/

	public interface ConcernListener {
		/**
		 * Result is the parsed server page, or null when loaded offline; list holds the rows
		 * stored for the account ("" when logged out).
		 */
		public void onLoaded(FavoriteList result, List<Favorite> list);

		/**
		 * Message is "" for a rejected status or a parse failure, and Volley's message, possibly
		 * null, for a network error.
		 */
		public void onError(String message);
	}

	/**
	 * Stores the listener, then picks a source. Logged in with an empty cookie, it only logs and
	 * the listener is never called. Logged out, it calls the passed listener synchronously on the
	 * caller's thread with a null result.
	 */
	public void loadConcerns(int page, int size, ConcernListener listener) {
		setListener(listener);
		if (TvApplication.isLogined) {
			if (!TextUtils.isEmpty(TvApplication.cookie)) {
				fetchConcerns(page, size);
			} else {
				Logger.e(TAG, "Cookie is empty, can not request data");
			}
		} else {
			// 从本地加载
			listener.onLoaded(null, database.queryAll(""));
		}
	}

	/**
	 * Logged in, the item is stamped and inserted before the upload is queued, so its row already
	 * exists for changeLocalState on failure. Logged out, it is inserted with accountLocally as
	 * given.
	 */
	public void addConcern(final Favorite concern) {
		if (TvApplication.isLogined) {
			concern.accountLocally = TvApplication.userName;
			database.insert(concern);
			uploadConcern(concern);
		} else {
			database.insert(concern);
		}
	}

	/**
	 * Logged out, items are inserted with accountLocally as given and nothing is sent to the
	 * server.
	 */
	public void addConcerns(List<Favorite> concerns) {
		if (TvApplication.isLogined) {
			for (Favorite favorite : concerns) {
				favorite.accountLocally = TvApplication.userName;
			}

			// The account is stamped on every item before insert. uploadBatch does nothing for an
			// empty list.
			database.insert(concerns);
			uploadBatch(concerns);
		} else {
			database.insert(concerns);
		}
	}

	/**
	 * Checks the local database only, with account "" when logged out, the key loadConcerns uses
	 * offline, and the user name when logged in.
	 */
	public boolean isConcerned(String showid) {
		String account = "";
		if (TvApplication.isLogined) {
			account = TvApplication.userName;
		}
		return database.exist(showid, account);
	}

	/**
	 * The server delete uses pk_odshow, while the local row is deleted by showid at once, without
	 * waiting for the server's reply.
	 */
	public void removeConcern(Favorite favorite) {
		if (TvApplication.isLogined) {
			deleteRemote(favorite.pk_odshow);
			database.delete(favorite.showid);
		} else {
			database.delete(favorite.showid);
		}
	}
}
