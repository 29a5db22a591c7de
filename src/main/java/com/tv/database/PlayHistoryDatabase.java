/*
 * Keeps a per-account play history in the SQLite table play_history and turns its rows into UI
 * blocks and items. Writes go through insert: createContentValue fills in missing stage and
 * episode text, existByShowId chooses between an update and a new row, and deleteExcessItem then
 * trims that account to RECORD_LIMIT rows. Every read maps rows back to PlayHistory objects
 * through writerContentValue, newest playtime first. Queries keep their cursor in one shared
 * field. close() releases that cursor together with the helper, and most public methods call it
 * when they finish, so each call reopens the database.
 */
package com.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tv.R;
import com.tv.TvApplication;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.Image;
import com.tv.util.CommonUtil;
import com.tv.util.UmengStat;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDatabase {
	String TAG = PlayHistoryDatabase.class.getSimpleName();
	DatabaseHelper openHelper;
	private Cursor cursor;
	/**
	 * Static but assigned in every constructor, so each new instance replaces it with the same
	 * resource array.
	 */
	private static String arrayVideoCats[] = null;
	/**
	 * Used to read the localized strings that createContentValue puts into videoinfo.
	 */
	private Context mContext;

	public PlayHistoryDatabase(Context context) {
		openHelper = new DatabaseHelper(context);//创建一个DatabaseHelper对象
		mContext = context;
		arrayVideoCats = context.getResources().getStringArray(R.array.lib_video_category);
	}

	/**
	 * Builds the row for one record and also changes the passed object: its stage fields are
	 * synced and an empty videoinfo is replaced.
	 */
	private ContentValues createContentValue(PlayHistory object) {
		ContentValues values = new ContentValues();
		values.put("title", object.getTitle());
		values.put("videoid", object.getVideoid());
		values.put("showid", object.getShowid());
		// The big vertical image is preferred; img is stored only when that one is empty.
		if (!TextUtils.isEmpty(object.getBig_vertical_image())) {
			values.put("img", object.getBig_vertical_image());
		} else {
			values.put("img", object.getImg());
		}

		// playtime is stored as formatted text, so the "order by playtime" queries sort by that
		// text.
		values.put("playtime", CommonUtil.formatTimestamp(object.getLastupdate()));

		// Whichever stage field is positive is copied into the other. Example: show_videostage 0
		// and stage 5 leave both at 5, so the stage column stores 5.
		if (object.getShow_videostage() > 0) {
			if (object.getStage() <= 0) {
				object.setStage(object.getShow_videostage());
			}
		} else {
			if (object.getStage() > 0) {
				object.setShow_videostage(object.getStage());
			}
		}

		if (object.getVideoinfo() == null || object.getVideoinfo().equals("")) {
			object.setVideoinfo("");
			// An episode label is built only when there is a positive stage, a showid and a
			// category. Variety and entertainment categories get the stage suffix instead of the
			// set suffix, and movies get an empty label.
			if (object.getShow_videostage() > 0 && !TextUtils.isEmpty(object.getShowid()) && !TextUtils.isEmpty(object.getCats())) {
				object.setVideoinfo(mContext.getString(R.string.lib_the) + object.getShow_videostage() + mContext.getString(R.string.lib_set));
				if (object.getCats().equals(mContext.getString(R.string.lib_menu_variety)) || object.getCats().equals(mContext.getString(R.string.lib_entertainment))) {
					object.setVideoinfo(mContext.getString(R.string.lib_the) + object.getShow_videostage() + mContext.getString(R.string.lib_stage));
				} else if (object.getCats().equals(mContext.getString(R.string.lib_menu_movie))) {
					object.setVideoinfo("");
				}
			}
		}
		values.put("videoinfo", object.getVideoinfo());
		values.put("point", object.getPoint());
		values.put("stage", object.getShow_videostage());
		values.put("duration", object.getDuration());
		values.put("videoseq", object.getShow_videoseq());
		values.put("cats", object.getCats());
		values.put("is_free", object.getPaid());
		values.put("episode_total", object.getEpisode_total());
		values.put("account", object.accountLocally);
		values.put("hwclass", object.getHWClass());
		values.put("state", object.getState());
		return values;
	}

	public void insert(PlayHistory playHistory) {
		if(playHistory == null) return;
		playHistory = CommonUtil.sanitizePlayHistory(playHistory);
		try {
			ContentValues values = createContentValue(playHistory);
			// existByShowId returns false for an empty showid, so records without a showid always
			// add a new row instead of updating one.
			if (existByShowId(playHistory.getShowid(), playHistory.accountLocally)) {
				// existByShowId has already closed the helper in its finally block, so
				// getWritableDatabase below opens the database again.
				String videoidExists = playHistory.getShowid();
				String accountFilter = playHistory.accountLocally;
				// Null keys become "" to match how the other methods bind account and showid.
				String[] args = {videoidExists != null ? videoidExists : "",
						 accountFilter != null ? accountFilter :""
						};
				openHelper.getWritableDatabase().update("play_history", values, "showid = ?  and account = ?", args);
			} else {
				openHelper.getWritableDatabase().insert("play_history", null, values);
			}
			values.clear();
			// Runs after every write so that each account keeps at most RECORD_LIMIT rows.
			deleteExcessItem(openHelper.getWritableDatabase(), PlayHistoryDatabase.RECORD_LIMIT, TextUtils.isEmpty(playHistory.accountLocally) ? "" : playHistory.accountLocally);//自动清除较早的纪录
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();

		}
	}

	/**
	 * A row is removed only when videoid, showid and account all match; the result is only logged.
	 */
	private void delete(PlayHistory playHistory){
		String showid = playHistory.getShowid();
		String account = playHistory.accountLocally;
		String[] args = {playHistory.getVideoid(),
				TextUtils.isEmpty(showid) ? null : showid,
				account};
		int deleteTotalCount = openHelper
				.getWritableDatabase()
				.delete("play_history", "videoid = ? AND showid IS ? AND account = ?",
						args);
		Logger.debug(TAG, "affected row: " + deleteTotalCount);
	}

	/**
	 * Returns true only when at least one row was removed; a null account deletes the rows stored
	 * with "", and any exception gives false.
	 */
	public boolean deleteByAccount(String account) {
		try {
			String[] args = {CommonUtil.nullToEmpty(account)};
			int deleteTotalCount = openHelper.getReadableDatabase().delete("play_history", "account=?", args);
			if (deleteTotalCount > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();

		}

	}

	/**
	 * Deletes by showid alone, so matching rows of every account are removed.
	 */
	public void deleteHistoryByShowid(String showid) {
		try {
			openHelper.getWritableDatabase().delete("play_history", "showid=?", new String[]{showid});
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			close();
		}
	}

	/**
	 * Each element goes through the single-record insert, which closes the helper after every
	 * item.
	 */
	public void insert(PlayHistory playhistory[]) {
		for (PlayHistory playHistory : playhistory) {
			insert(playHistory);
		}
	}

	/**
	 * When several rows share the videoid, the newest playtime wins, and on a tie the higher id
	 * wins.
	 */
	public PlayHistory queryByVideoid(String videoid,String account) {
		PlayHistory playHistory = null;
		try {

			String[] args = {CommonUtil.nullToEmpty(videoid),CommonUtil.nullToEmpty(account)};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history WHERE videoid=? and account = ?  order by  playtime desc ,id desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				playHistory = new PlayHistory();
				writerContentValue(cursor, playHistory);

			} else {
				playHistory = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return playHistory;
	}

	public boolean existByVideoId(String videoid,String account) {
		try {
			String time = videoid == null ? "" : videoid;
			String accountFilter = account == null ? "" :account;

			String[] args = {time,accountFilter};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history WHERE videoid=? and account = ?", args);
			if (cursor == null) {
				return false;
			}
			return cursor.getCount() > 0;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return false;
	}

	/**
	 * COUNT(*) always yields one row, so the result depends on the counted value and not on
	 * getCount.
	 */
	public boolean existAccount(String account) {
		try {

			String[] args = {account};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM play_history WHERE account=?", args);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return cursor.getInt(0) > 0;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return false;
	}

	public boolean existByShowId(String showid,String account) {
		// An empty or null showid returns false without running a query.
		if (!TextUtils.isEmpty(showid)) {
			try {
				String time = showid == null ? "" : showid;
				String accountFilter = account == null ? "" : account;

				String[] args = {time ,accountFilter};
				cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history WHERE showid=? and account=?", args);
				if (cursor == null) {
					return false;
				}
				return cursor.getCount() > 0;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
		return false;
	}

	public PlayHistory queryByShowId(String showidOri,String accountOri) {
		PlayHistory playHistory = null;
		try {
				String showid = CommonUtil.nullToEmpty(showidOri);
			String account = CommonUtil.nullToEmpty(accountOri);

			String[] args = {showid,account};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history WHERE showid=? and account = ?  order by  playtime desc ,id desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				playHistory = new PlayHistory();
				writerContentValue(cursor, playHistory);
			} else {
				playHistory = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return playHistory;
	}

	/**
	 * Returns the newest row of the account that has a real showid; empty showids and the literal
	 * text 'null' are skipped.
	 */
	public PlayHistory queryByAccount(String account) {
		PlayHistory playHistory = null;
		try {

			String[] args = {CommonUtil.nullToEmpty(account)};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history where  showid is not null and showid <>''  and showid <> 'null' and account=?  order by  playtime desc ,id desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				playHistory = new PlayHistory();
				writerContentValue(cursor, playHistory);
			} else {
				playHistory = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return playHistory;
	}

	/**
	 * Deletes the rows of every account; returns true when any row was removed.
	 */
	public boolean clear() {
		try {
			int deleteTotalCount = openHelper.getReadableDatabase().delete("play_history", null, null);
			if (deleteTotalCount > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();

		}
	}

	/**
	 * Deletes the oldest rows of one account until only requestCout remain. Example: with a limit
	 * of 100 and 103 rows, the count test is true and the subquery picks the 3 oldest ids by
	 * playtime, then id. With 100 rows or fewer, nothing is deleted.
	 */
	private static void deleteExcessItem(SQLiteDatabase db, int requestCout, String accountOri) {

		// quotes are doubled because the account is embedded in a SQL literal
		String account = accountOri == null ? null : accountOri.replace("'", "''");


		// the whole condition is passed in the table argument so that DELETE FROM is followed by it
		String sql = "play_history where  (select count(id) from play_history where account='" + account + "')> " + requestCout + "   and id in (select id from play_history where account='" + account + "'  order by  playtime asc ,id asc limit    (select count(id) from play_history where account='" + account + "') -" + requestCout + "   )";
		try {
			db.delete(sql, null, null);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Filters all rows in memory, keeping the newest-first order. A record is kept when its
	 * account equals fuzzyAccount, or when both are null or empty.
	 */
	public List<PlayHistory> queryAll(String fuzzyAccount) {
		List<PlayHistory> allPlayHistory = queryAll();
		List<PlayHistory> resultList = new ArrayList<>();
		for (PlayHistory object : allPlayHistory) {
			if (object == null) {
				continue;
			}
			if (object.accountLocally != null && fuzzyAccount != null && fuzzyAccount.equals(object.accountLocally) || TextUtils.isEmpty(fuzzyAccount) && TextUtils.isEmpty(object.accountLocally)) {
				resultList.add(object);
			}
		}
		return resultList;
	}

	/**
	 * Uses the same account rule as queryAll(String); total comes from a separate COUNT query on
	 * the same account.
	 */
	public CloudPlayHistory queryAllHistory(String fuzzyAccount) {
		CloudPlayHistory cloudPlayHistory = new CloudPlayHistory();
		List<PlayHistory> allPlayHistory = queryAll();
		List<PlayHistory> resultList = new ArrayList<>();
		for (PlayHistory object : allPlayHistory) {
			if (fuzzyAccount.equals(object.accountLocally)) {
				resultList.add(object);
			} else if (TextUtils.isEmpty(fuzzyAccount)&& TextUtils.isEmpty(object.accountLocally)) {
				resultList.add(object);
			}
		}
		cloudPlayHistory.total = queryHistoryCount(fuzzyAccount);
		cloudPlayHistory.results = resultList.toArray(new PlayHistory[]{});

		return cloudPlayHistory;
	}

	/**
	 * close() is called in both branches instead of in a finally block. A missing row gives 0.
	 */
	public int queryHistoryCount(String account) {
		int count = 0;
		try {
			cursor = openHelper.getReadableDatabase().rawQuery("select count(*) from play_history where account = ?", new String[]{CommonUtil.nullToEmpty(account)});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				count = (int) cursor.getLong(0);
				close();
				return count;
			} else {
				close();
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * pageIndex starts at 1; total is the account's full row count, not the size of the page.
	 */
	public CloudPlayHistory queryHistoryByPage(String account, int pageIndex, int pageSize) {
		CloudPlayHistory cloudPlayHistory = new CloudPlayHistory();
		List<PlayHistory> allPlayHistory = queryByPage(account, pageIndex, pageSize);
		cloudPlayHistory.total = queryHistoryCount(account);
		cloudPlayHistory.results = allPlayHistory.toArray(new PlayHistory[]{});


		return cloudPlayHistory;
	}

	private List<PlayHistory> queryAll() {
		List<PlayHistory> list = new ArrayList<PlayHistory>();
		try {
			// Reads every account's rows; the callers filter by account afterwards.
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history order by  playtime desc ,id desc", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PlayHistory playHistory = new PlayHistory();
					writerContentValue(cursor, playHistory);
					list.add(playHistory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();

		}
		return list;
	}

	private List<PlayHistory> queryByPage(String account, int startPage, int count) {
		List<PlayHistory> list = new ArrayList<PlayHistory>();
		try {
			// The offset skips the earlier pages. Example: startPage 2 and count 20 give limit 20
			// offset 20, which returns rows 21 to 40.
			String sql = "SELECT * FROM play_history WHERE account=? order by  playtime desc ,id desc limit " + count + " offset " + (startPage - 1) * count;
			String[] args = {CommonUtil.nullToEmpty(account)};
			cursor = openHelper.getReadableDatabase().rawQuery(sql, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PlayHistory playHistory = new PlayHistory();
					writerContentValue(cursor, playHistory);
					list.add(playHistory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();

		}
		return list;
	}

	/**
	 * Copies one cursor row into the record. The stage column fills both stage fields, is_free
	 * fills paid, and playtime is parsed back from its stored text.
	 */
	private void writerContentValue(Cursor cursor, PlayHistory playHistory) {
		playHistory.setCats(cursor.getString(cursor.getColumnIndex("cats")));
		playHistory.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		playHistory.setImg(cursor.getString(cursor.getColumnIndex("img")));
		playHistory.setLastupdate(CommonUtil.parseTimestamp(cursor.getString(cursor.getColumnIndex("playtime"))));
		playHistory.setPoint(cursor.getInt(cursor.getColumnIndex("point")));
		playHistory.setShow_videoseq(cursor.getInt(cursor.getColumnIndex("videoseq")));
		playHistory.setShow_videostage(cursor.getInt(cursor.getColumnIndex("stage")));
		playHistory.setShowid(cursor.getString(cursor.getColumnIndex("showid")));
		playHistory.setStage(cursor.getInt(cursor.getColumnIndex("stage")));
		playHistory.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		playHistory.setVideoid(cursor.getString(cursor.getColumnIndex("videoid")));
		playHistory.setVideoinfo(cursor.getString(cursor.getColumnIndex("videoinfo")));
		playHistory.setEpisode_total(cursor.getInt(cursor.getColumnIndex("episode_total")));
		playHistory.setPaid(cursor.getInt(cursor.getColumnIndex("is_free")));
		playHistory.accountLocally = cursor.getString(cursor.getColumnIndex("account"));
		playHistory.setHWClass(cursor.getInt(cursor.getColumnIndex("hwclass")));
		playHistory.setState(cursor.getInt(cursor.getColumnIndex("state")));
	}


	/**
	 * Removes the rows whose is_native column equals "1"; returns true when any were removed.
	 */
	public boolean deleteAllFromCloud() {
		try {
			String[] args = {"1"};
			int deleteTotalCount = openHelper.getReadableDatabase().delete("play_history", "is_native=?", args);
			if (deleteTotalCount > 0) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close();

		}
	}

	/**
	 * Most rows kept per account; deleteExcessItem applies it after every insert.
	 */
	static private final int RECORD_LIMIT = 100;

	/**
	 * Exceptions while closing are only printed, so close() can be called repeatedly from finally
	 * blocks.
	 */
	public void close() {
		try {
			if (cursor != null) {
				cursor.close();
			}
			openHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Block updateBlockFromDB(Block block) {
		List<PlayHistory> allPlayHistory = null;
		// A logged-in user with a name sees their own account's rows; otherwise only rows with an
		// empty account are shown.
		if (TvApplication.isLogined && !TextUtils.isEmpty(TvApplication.userName)) {
			allPlayHistory = queryAll(TvApplication.userName);
			return updateBlockFromDB(allPlayHistory, block);
		} else {
			allPlayHistory = queryAll("");
			return updateBlockFromDB(allPlayHistory, block);
		}
	}

	/**
	 * Replaces block.items with one history tile per record, in newest-first order. A record with
	 * a showid links to the show detail; otherwise the same detail path is used with its videoid.
	 */
	private Block updateBlockFromDB(List<PlayHistory> allPlayHistory, Block block) {
		if (block == null) {
			block = new Block<DisplayItem>();
		}


		if (block.ui_type == null) {
			block.ui_type = new DisplayItem.UI();
		}
		block.ui_type.put("name", "block_grid_classic_h");
		block.items = new ArrayList<DisplayItem>();

		for (int i = 0; i < allPlayHistory.size(); i++) {
			PlayHistory object = allPlayHistory.get(i);
			DisplayItem item = new DisplayItem();
			if (item.ui_type == null) {
				item.ui_type = new DisplayItem.UI();
			}
			if (!TextUtils.isEmpty(object.getShowid())) {
				item.target.entity = "detail:show";
				item.target.url = "tv/v3/show/detail?id=" + object.getShowid();
			} else {
				item.target.entity = "detail:video";
				item.target.url = "tv/v3/show/detail?id=" + object.getVideoid();
			}
			item.ui_type.put("name", "display_item_history");
			Image image = new Image();
			image.url = object.getImg();
			item.images.put("poster", image);
			item.id = "video:" + object.getVideoid();
			item.videoid = object.getVideoid();
			item.title = object.getTitle();
			item.playpercent = object.getPlayPercent();
			// The index i is passed as the item's position for the statistics.
			UmengStat.setDisplayItemStat(item, i, "个人中心", "历史记录");

			block.items.add(item);
		}

		return block;
	}

	/**
	 * Returns null when the account has no history with a showid. Otherwise the item is set up to
	 * play the most recent such video in full screen.
	 */
	public DisplayItem getRecentHistoryFromDB(DisplayItem item, String account) {
		CloudPlayHistory historyGet = queryRecentHistoryFromDB(account);
		if (historyGet.results.length == 0) {
			return null;
		}

		PlayHistory result = historyGet.results[0];
		if (item == null) {
			item = new DisplayItem();
		}
		if (item.ui_type == null) {
			item.ui_type = new DisplayItem.UI();
		}
		item.target.url = "tv/v3/play?id=" + result.getVideoid();
		item.target.entity = "play:full";

		item.ui_type.put("name", "display_item");
		// A "poster" image is added when the item does not already hold one.
		Image image = item.images
				.get("poster");
		if (image == null) {
			image = new Image();
			item.images.put("poster", image);
		}
		image.url = result.getImg();
		item.id = "video:" + result.getVideoid();
		item.title = result.getTitle();
		return item;
	}

	/**
	 * Same filter as queryByAccount but returns every matching row, newest first.
	 */
	public List<PlayHistory> queryShowHistory(String account) {
		List<PlayHistory> list = new ArrayList<PlayHistory>();
		try {

			String[] args = {account};
			cursor = openHelper.getReadableDatabase().rawQuery("SELECT * FROM play_history where  showid is not null and showid <>''  and showid <> 'null' and account=?  order by  playtime desc ,id desc", args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PlayHistory playHistory = new PlayHistory();
					writerContentValue(cursor, playHistory);
					list.add(playHistory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();

		}
		return list;
	}


	/**
	 * The loop stops at the first match, so results holds at most the newest record. total counts
	 * every row of the account, including those without a showid.
	 */
	public CloudPlayHistory queryRecentHistoryFromDB(String fuzzyAccount) {
		CloudPlayHistory cloudPlayHistory = new CloudPlayHistory();
		List<PlayHistory> allPlayHistory = queryShowHistory(fuzzyAccount);
		List<PlayHistory> resultList = new ArrayList<>();
		for (PlayHistory object : allPlayHistory) {
			if (fuzzyAccount.equals(object.accountLocally) || TextUtils.isEmpty(fuzzyAccount)&& TextUtils.isEmpty(object.accountLocally)) {
				resultList.add(object);
				break;
			}
		}
		cloudPlayHistory.total = queryHistoryCount(fuzzyAccount);
		cloudPlayHistory.results = resultList.toArray(new PlayHistory[]{});

		return cloudPlayHistory;
	}
}
