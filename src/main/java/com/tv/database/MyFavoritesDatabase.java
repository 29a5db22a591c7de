/*
 * Stores favorited videos in the my_favorites table and builds a display Block from them. Rows are
 * keyed by videoid and by the account in prepare1, where null or empty means no account, and
 * prepare2 carries the Favorite's state. Most public methods end by calling close(), which
 * releases the shared cursor and the helper. insert(favorite, false) leaves that close to its
 * caller. Errors are printed and swallowed, so callers get false, no change or the rows read so
 * far.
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

public class MyFavoritesDatabase {
	DatabaseHelper openHelper;
	private Cursor cursor;
	private static final int RECORD_LIMIT = 30;

	public MyFavoritesDatabase(Context context) {
		openHelper = new DatabaseHelper(context);
	}

	/**
	 * Writes title, hd image, total_pv under total_fav, duration, account and state; the id column
	 * is not set here.
	 */
	private ContentValues createContentValue(Favorite favorite) {
		ContentValues cv = new ContentValues();
		cv.put("videoid", favorite.videoid);
		cv.put("title", favorite.title);
		cv.put("img", favorite.img_hd);
		cv.put("total_fav", favorite.total_pv);
		cv.put("duration", favorite.duration);
		cv.put("prepare1", favorite.accountLocally);
		cv.put("prepare2", favorite.state);
		return cv;
	}

	public void insert(Favorite favorite) {
		insert(favorite, true);
	}

	/**
	 * 提供外面进行管控：close
	 * 
	 * @param favorite
	 * @param needClose
	 */
	public void insert(Favorite favorite, boolean needClose) {
		// A null favorite is ignored and nothing is closed.
		if (favorite != null) {
			try {
				ContentValues cv = createContentValue(favorite);
				// needClose only governs the close in the finally block; exist closes cursor and
				// helper itself, and the writes below reopen the database.
				if (exist(favorite.videoid, favorite.accountLocally))// 如果存在，则进行更新
				{
					// Updates rows for this video that have no account or this account; prepare1
					// in cv then assigns the account to a formerly account-less row.
					openHelper
							.getWritableDatabase()
							.update("my_favorites",
									cv,
									" videoid=? and (prepare1 IS NULL OR prepare1 = ?)",
									new String[] { String.valueOf(favorite.videoid),favorite.accountLocally });
				} else {
					openHelper.getWritableDatabase().replaceOrThrow(
							"my_favorites",
							null,
							cv);
				}
				cv.clear();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (needClose) {
					close();
				}
			}

		}

	}

	/**
	 * Skips the per-item close and closes once after the loop.
	 */
	public void insert(List<Favorite> favorites) {
		for (Favorite favorite : favorites) {
			insert(favorite, false);
		}
		close();
	}

	/**
	 * Deletes rows with is_native equal to 1 and reports whether any were removed.
	 */
	public boolean deleteAllFromCloud() {
		boolean state = false;
		try {
			int num = openHelper.getReadableDatabase()
					.delete("my_favorites",
							"is_native=?", new String[] { "1" });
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
	 * 判断一个视频是否已经存在~
	 * 
	 * @param videoid
	 * @return
	 */
	public boolean exist(String videoid, String accountLocally) {
		boolean exist = false;
		try {
			// Present when videoid matches and prepare1 is null or equals accountLocally.
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT * FROM my_favorites WHERE videoid=? and (prepare1 IS NULL OR prepare1 = ?)",
							new String[] { String.valueOf(videoid),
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
			// COUNT(*) gives one row, so the decision rests on the count in column 0.
			cursor = openHelper
					.getReadableDatabase()
					.rawQuery(
							"SELECT COUNT(*) FROM my_favorites WHERE prepare1=?",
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
	 * Returns 1 for any videoid.
	 */
	public int isNavite(String videoid) {
		return 1;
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
			int num = openHelper.getReadableDatabase().delete("my_favorites",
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

	public boolean delete(String videoid) {
		boolean state = false;
		try {
			int num = openHelper.getReadableDatabase().delete("my_favorites",
					"videoid=?",
					new String[] { String.valueOf(videoid) });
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
	 * In-memory filter of the whole table: a row is kept when prepare1 equals account, or when
	 * both are empty or null.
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
							"SELECT * FROM my_favorites ORDER BY id DESC",
							null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Favorite favorite = new Favorite();
					favorite.videoid = cursor.getString(cursor
							.getColumnIndex("videoid"));
					favorite.title = cursor.getString(cursor
							.getColumnIndex("title"));
					favorite.total_pv = cursor.getString(cursor
							.getColumnIndex("total_fav"));
					favorite.duration = cursor.getString(cursor
							.getColumnIndex("duration"));
					favorite.img_hd = cursor.getString(cursor
							.getColumnIndex("img"));

					favorite.accountLocally = cursor.getString(cursor
							.getColumnIndex("prepare1"));

					// prepare2 is read as text, and null or empty maps to state 3. A non-numeric
					// value throws NumberFormatException, which the outer catch takes, ending the
					// loop so only rows read before it are returned.
					String state = cursor.getString(cursor
							.getColumnIndex("prepare2"));
					if (state != null && !state.equals("")) {
						favorite.state = Integer.parseInt(state);
					} else {
						favorite.state = 3;
					}

					favorites.add(favorite);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

		return favorites;
	}

	private static void deleteExcessItem(SQLiteDatabase db, int i,
			String account) {
		// Whole DELETE body passed as the table name. For limit 30 and 32 rows under the account,
		// the 2 lowest ids are deleted; at 30 or fewer the count test fails and none are.
		String sql = "my_favorites where  (select count(id) from  my_favorites where prepare1='"
				+ account
				+ "')> "
				+ i
				+ "   and id in (select id from my_favorites where prepare1='"
				+ account
				+ "' order by id asc limit    (select count(id) from my_favorites where prepare1='"
				+ account + "') -" + i + "   )";
		try {
			db.delete(sql, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the shared cursor and the helper; the next database call reopens it.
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

	/**
	 * 从本地数据库收藏记录刷新出一个新的ContentList数据
	 * 
	 * @param prototypeBlock
	 *            ：使用现成的Block。 如果为null，则new一个Block<DisplayItem>.
	 * @return
	 */
	public Block updateBlockFromDB(Block prototypeBlock) {
		// The logged-in user's videos, or the account-less ones when no user name is set.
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
	 * Reuses or creates the block, sets its layout name and replaces its items with one poster
	 * DisplayItem per favorite, pointing at the play URL with id video:<videoid>. Each item also
	 * carries the videoid itself, and its list position goes to UmengStat.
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
		contentListBlock.ui_type.put("name", "block_grid_classich_h");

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

			item.target.url = "tv/v3/play?id=" + favorite.videoid;
			item.target.entity = "detail:video";

			item.ui_type.put("name", "display_item");

			item.title = favorite.title;
			item.videoid = favorite.videoid;

			image = new Image();
			image.url = favorite.img_hd;
			item.images.put("poster", image);

			item.id = "video:" + favorite.videoid;

			UmengStat.setDisplayItemStat(item, i,"个人中心", "收藏视频");
			items.add(item);
		}

		contentListBlock.items = items;
		return contentListBlock;
	}
}
