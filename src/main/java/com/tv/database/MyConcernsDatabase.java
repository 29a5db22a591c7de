/*
 * Stores followed shows in the my_concerns table of the DatabaseHelper database and turns them
 * into a display Block. Favorite objects are mapped to and from columns by createContentValue and
 * readContentValue. Rows are split by account through the prepare1 column, where null or empty
 * means no account. Every public query or write opens the database through openHelper and, in its
 * finally block, calls close(), which closes both the shared cursor field and the helper, so each
 * call reopens the database. Errors are printed and swallowed, so callers see false, zero or an
 * empty list instead.
 */
package com.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tv.TvApplication;
import com.tv.util.UmengStat;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.Image;

import java.util.ArrayList;
import java.util.List;

public class MyConcernsDatabase {
	DatabaseHelper openHelper;
	/**
	 * Last cursor opened by any query method; each query replaces the reference and close()
	 * releases it.
	 */
	private Cursor cursor;
	private static final int RECORD_LIMIT = 30;

	public MyConcernsDatabase(Context context) {
		openHelper = new DatabaseHelper(context);
	}

	/**
	 * Maps a Favorite to my_concerns columns. The img column takes show_vthumburl_hd when it is
	 * non-null and non-empty, otherwise show_vthumburl; the account goes to prepare1 and pk_odshow
	 * to prepare2.
	 */
	private ContentValues createContentValue(Favorite favorite) {
		ContentValues cv = new ContentValues();

		cv.put("showid", favorite.showid);
		cv.put("title", favorite.showname);
		cv.put("completed", favorite.completed);
		cv.put("stripe_bottom", favorite.middle_stripe);

		if (favorite.show_vthumburl_hd != null
				&& !favorite.show_vthumburl_hd.equals("")) {
			cv.put("img", favorite.show_vthumburl_hd);
		} else {

			cv.put("img", favorite.show_vthumburl);
		}
		cv.put("cats", favorite.category);
		cv.put("total_vv", favorite.total_vv);
		cv.put("prepare1", favorite.accountLocally);
		cv.put("prepare2", favorite.pk_odshow);
		cv.put("img_horizontal", favorite.show_thumburl_hd);

		return cv;
	}

	/**
	 * Reverse of createContentValue for the row under the cursor. The img column is read back into
	 * show_vthumburl_hd, so after a round trip that field holds whichever thumbnail was stored and
	 * show_vthumburl is not filled.
	 */
	private Favorite readContentValue(Cursor cursor) {
		Favorite favorite = new Favorite();

		favorite.showid = cursor.getString(cursor.getColumnIndex("showid"));
		favorite.showname = cursor.getString(cursor.getColumnIndex("title"));
		favorite.completed = cursor.getInt(cursor.getColumnIndex("completed"));
		favorite.middle_stripe = cursor.getString(cursor
				.getColumnIndex("stripe_bottom"));
		favorite.show_vthumburl_hd = cursor.getString(cursor
				.getColumnIndex("img"));
		favorite.category = cursor.getString(cursor.getColumnIndex("cats"));

		favorite.total_vv = cursor
				.getString(cursor.getColumnIndex("total_vv"));
		favorite.accountLocally = cursor.getString(cursor
				.getColumnIndex("prepare1"));

		favorite.pk_odshow = cursor.getString(cursor.getColumnIndex("prepare2"));

		favorite.show_thumburl_hd = cursor.getString(cursor.getColumnIndex("img_horizontal"));

		return favorite;
	}

	public void insert(Favorite favorite) {
		try {
			ContentValues cv = createContentValue(favorite);

			// exist closes the helper in its own finally block; the getWritableDatabase calls
			// below reopen it.
			if (exist(favorite.showid, favorite.accountLocally))// 如果存在，则进行更新
			{
				// Same match as exist: rows for this showid that have no account or belong to this
				// account. Because cv carries prepare1, a row with prepare1 null that is saved
				// again under account u1 is updated and now belongs to u1.
				openHelper.getWritableDatabase().update(
						"my_concerns",
						cv,
						" showid=? and (prepare1 IS null OR prepare1 = ?)",
						new String[] {
								String.valueOf(favorite.showid),
								favorite.accountLocally });
			} else {
				// No matching row, so a new one is inserted, replacing any row it collides with on
				// a unique constraint; a failure throws and is printed by the catch.
				openHelper.getWritableDatabase().replaceOrThrow(
						"my_concerns",
						null,
						cv);
			}
			cv.clear();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 更新
	 * 
	 * @param showid
	 * @param table
	 * @param cv
	 * @return
	 */
	public int updateConcernsByShowid(String showid, String table,
			ContentValues cv) {

		// Returns the number of rows in the given table updated by showid, or 0 if the update
		// throws. The caller's ContentValues is emptied after a successful update.
		int i = 0;
		try {
			i = openHelper.getWritableDatabase().update(table, cv, "showid=?",
					new String[] { showid });

			cv.clear();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			close();
		}

		return i;
	}

	/**
	 * Each single insert closes the helper, so the batch reopens the database once per favorite.
	 */
	public void insert(List<Favorite> favorites) {
		for (Favorite favorite : favorites) {
			insert(favorite);
		}
	}

	/**
	 * Returns 1 whatever showid is given.
	 */
	public int isNavite(String showid) {
		return 1;
	}

	/**
	 * 判断某个节目是否已经被收藏过~
	 * 
	 * @param showid
	 * @return
	 */
	public boolean exist(String showid, String accountLocally) {
		boolean exist = false;
		try {
			// A row counts when showid matches and prepare1 is null or equals accountLocally, so
			// account-less entries are reported as present for every account.
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT * FROM my_concerns WHERE showid=? and (prepare1 IS null OR prepare1 = ?)",
							new String[] { String.valueOf(showid),
									accountLocally });
			if (cursor == null) {
				return exist;
			}
			if (cursor.getCount() <= 0) {
				return exist;
			}
			exist = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return exist;
	}

	/**
	 * 判断一个帐号是否已经存在
	 * 
	 * @param accountLocally
	 * @return
	 */
	public boolean existAccount(String accountLocally) {
		boolean exist = false;
		try {
			// COUNT(*) yields one row, so the answer rests on its first column being above zero.
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT COUNT(*) FROM my_concerns WHERE prepare1=?",
							new String[] { accountLocally });
			if (cursor == null) {
				return exist;
			}
			if (cursor.getCount() <= 0) {
				return exist;
			}
			cursor.moveToFirst();
			if (cursor.getInt(0) <= 0)// 第0个
			{
				return exist;
			}
			exist = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return exist;
	}

	/**
	 * 根据account删除
	 * 
	 * @param account
	 * @return
	 */
	public boolean deleteByAccount(String account) {
		boolean state = false;
		try {
			// Removes the rows stored under this account; rows whose prepare1 is null don't match
			// prepare1=? and stay.
			int num = openHelper.getReadableDatabase().delete("my_concerns",
					"prepare1=?",
					new String[] { String.valueOf(account) });
			if (num > 0) {
				state = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return state;
	}

	public boolean delete(String showid) {
		boolean state = false;
		try {
			int num = openHelper.getReadableDatabase().delete("my_concerns",
					"showid=?",
					new String[] { String.valueOf(showid) });
			if (num > 0) {
				state = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return state;
	}

	/**
	 * Sets is_native to 0 on the rows whose showid equals the argument.
	 */
	public void changeState(String account) {
		try {
			// 将字段is_native置为0
			openHelper.getReadableDatabase().execSQL(
					"UPDATE my_concerns SET is_native=0 WHERE showid=?",
					new String[] { (account) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Filters the whole table in memory. A row is kept when its prepare1 equals account, or when
	 * both are empty or null; for account "" a row with prepare1 null is kept, while for account
	 * u1 it is not.
	 */
	public List<Favorite> queryAll(String account) {
		List<Favorite> favorites = queryAll();
		List<Favorite> favoritesByAccount = new ArrayList<Favorite>();
		for (Favorite favorite : favorites) {
			if (account.equals(favorite.accountLocally)
					|| (TextUtils.isEmpty(account) && TextUtils
							.isEmpty(favorite.accountLocally))) {
				favoritesByAccount.add(favorite);
			}

		}
		return favoritesByAccount;

	}

	public List<Favorite> queryAll() {
		List<Favorite> favorites = new ArrayList<Favorite>();
		try {
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT * FROM my_concerns ORDER BY id DESC",
							null);
			// Rows come newest first by id.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					favorites.add(readContentValue(cursor));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return favorites;
	}

	private static void deleteExcessItem(SQLiteDatabase db, int limit, String account) {
		// Passed to delete as the table name with no where clause; SQLiteDatabase.delete puts it
		// after DELETE FROM, so this string forms the whole statement. With 35 rows for the
		// account and limit 30, the count test holds and the subquery picks the 5 lowest ids,
		// leaving the 30 newest; at 30 or fewer nothing is deleted.
		String sql = "my_concerns where  (select count(id) from my_concerns where prepare1='"+account+"')> "
				+ limit
				+ "   and id in (select id from my_concerns where prepare1='"+account+"' order by id asc limit    (select count(id) from my_concerns where prepare1='"+account+"') -"
				+ limit + "   )";
		try {
			db.delete(sql, null, null);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public boolean deleteAllFromCloud() {
		boolean state = false;
		try {
			// Removes rows whose is_native is 1 and returns true when at least one was deleted.
			int num = openHelper.getReadableDatabase().delete("my_concerns",
					"is_native=?",
					new String[] { "1" });
			if (num > 0) {
				state = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return state;
	}

	/**
	 * Ends every public call; since the helper is closed, later calls rely on getReadableDatabase
	 * or getWritableDatabase to reopen it.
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

	public List<Favorite> queryByLimit(int limitNum,String accountLocally) {
		List<Favorite> list = new ArrayList<Favorite>();

		try {
			// LIMIT 0,n returns the n newest rows whose prepare1 equals accountLocally exactly, so
			// account-less rows are left out.
			String sql = "SELECT * FROM my_concerns WHERE prepare1=? ORDER BY id DESC LIMIT 0,"
					+ limitNum;
			cursor = openHelper.getReadableDatabase().rawQuery(sql,
					new String[]{accountLocally});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(readContentValue(cursor));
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
	 * 从本地数据库收藏记录刷新出一个新的ContentList数据
	 * 
	 * @param prototypeBlock
	 *            ：使用现成的Block。 如果为null，则new一个Block<DisplayItem>.
	 * @return
	 */
	public Block updateBlockFromDB(Block prototypeBlock) {
		// Logged in with a user name: that account's rows. Otherwise queryAll("") yields the rows
		// with no account.
		if (TvApplication.isLogined
				&& !TextUtils.isEmpty(TvApplication.userName)) {
			return updateBlockFromDB(
					queryAll(TvApplication.userName), prototypeBlock);
		} else {
			return updateBlockFromDB(
					queryAll(""), prototypeBlock);
		}
	}

	/**
	 * Fills the given block or a new one: its layout name is set and its items list is replaced,
	 * not appended to, with one poster DisplayItem per favorite in query order. Each item links to
	 * the show detail URL and gets the id show:<showid>, and its position i is handed to UmengStat
	 * with the section labels.
	 */
	private Block updateBlockFromDB(List<Favorite> favorites,
			Block prototypeBlock) {

		Block contentListBlock = prototypeBlock;
		if (prototypeBlock == null) {
			contentListBlock = new Block<DisplayItem>();
		}
		if (contentListBlock.ui_type == null) {
			contentListBlock.ui_type = new DisplayItem.UI();
		}
		contentListBlock.ui_type.put("name", "block_grid_classic_h");

		ArrayList<DisplayItem> items = new ArrayList<DisplayItem>();
		Favorite favorite = null;
		DisplayItem item = null;
		Image image = null;
		for (int i = 0; i < favorites.size(); i++) {
			favorite = favorites.get(i);
			item = new DisplayItem();
			if (item.ui_type == null) {
				item.ui_type = new DisplayItem.UI();
			}

			item.target.url = "tv/v3/show/detail?id=" + favorite.showid;
			item.target.entity = "detail:show";

			item.ui_type.put("name", "display_item");

			item.title = favorite.showname;

			image = new Image();
			image.url = favorite.show_vthumburl_hd;
			item.images.put("poster", image);

			item.id = "show:" + favorite.showid;

			UmengStat.setDisplayItemStat(item, i, "个人中心","收藏节目");
			items.add(item);
		}

		contentListBlock.items = items;
		return contentListBlock;
	}

}
