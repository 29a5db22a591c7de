/*
 * Stores the subjects a user saves in the my_subjects SQLite table and turns them back into
 * display items. insert adds or updates a row keyed by subjectid, stamped with the current user
 * and time, then cuts the table back to RECORD_LIMIT rows. The query methods rebuild DisplayItems
 * newest first, and updateBlockFromDB puts them into a grid Block with playable targets. Every
 * public database call opens the helper on demand and releases the shared cursor and the helper in
 * its finally block.
 */
package com.tv.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tv.TvApplication;
import com.tv.util.CommonUtil;
import com.tv.ui.model.Block;
import com.tv.ui.model.DisplayItem;
import com.tv.ui.model.Image;
import com.youku.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MySubjectDatabase {

    /**
     * Holds the cursor of the latest query so close() can release it; each query method overwrites
     * it.
     */
    private Cursor cursor;
    private Context mContext;
    private DatabaseHelper helper;
    private static String TAG = MySubjectDatabase.class.getSimpleName();
    /**
     * Upper bound on rows kept in my_subjects, counted over all accounts and applied after each
     * insert.
     */
    private static final int RECORD_LIMIT = 100;
    private static final String TYPE_SUBJECT = "subject";
    /**
     * Used when an item has no target, an empty entity, or a changeable or fixed layout.
     */
    private static final String DEFAULT_SUBJECT_TYPE = "subject:poster";
    private static final String BASE_SUBJECT_URL = "tv/v3/subject/detail?id=";

    public MySubjectDatabase(Context context) {
        helper = new DatabaseHelper(context);
        mContext = context;
    }

    public void insert(DisplayItem displayItem) {
        String account = TvApplication.userName;
        if (displayItem != null) {
            try {
                ContentValues contentValues = createContentValue(displayItem);
                // The lookup matches subjectid across all accounts, so saving a subject already
                // stored for another user rewrites that row, account included, instead of adding a
                // second one. isExistById closes the helper, and getWritableDatabase reopens it.
                if (isExistById(displayItem.id)) {
                    String id = "";
                    // A null bind argument makes SQLite throw, so a null id is matched as the
                    // empty string.
                    if (displayItem.id != null) {
                        id = displayItem.id;
                    }
                    String[] id_arg = new String[] { id };
                    helper.getWritableDatabase().update("my_subjects",
                                    contentValues, "subjectid = ?", id_arg);
                } else {
                    helper.getWritableDatabase().insert("my_subjects", null, contentValues);
                }
                contentValues.clear();
                String di = TextUtils.isEmpty(account) ? "" : account;
                // Trimming runs after both the update and the insert path.
                deleteExcessItem(helper.getWritableDatabase(), RECORD_LIMIT, di);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * savetime is the current date-time, which drives both ordering and trimming; account is the
     * current user name as it stands.
     */
    private ContentValues createContentValue(DisplayItem displayItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", CommonUtil.nullToEmpty(displayItem.title));
        contentValues.put("subjectid", CommonUtil.nullToEmpty(displayItem.id));
        contentValues.put("image", CommonUtil.nullToEmpty(displayItem.img_h));
        contentValues.put("savetime", CommonUtil.currentDateTime());
        contentValues.put("account", TvApplication.userName);
        String type = DEFAULT_SUBJECT_TYPE;
        // If target is null, the exception is swallowed and the default type is kept; a target
        // with a null entity replaces the default with null.
        try {
            type = displayItem.target.entity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        contentValues.put("layout_type", CommonUtil.nullToEmpty(type));
        return contentValues;
    }

    /**
     * True when a row of any account has this subjectid; a query error returns false.
     */
    public boolean isExistById(String Id) {
        boolean isExist = false;
        String account = TvApplication.userName;
        try {
            String id = "";
            if (Id != null) {
                id = Id;
            }
            String[] id_arg = new String[] { id };
            cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM my_subjects WHERE subjectid=?", id_arg);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return isExist;
    }

    /**
     * The whole statement is packed into the table argument: SQLiteDatabase.delete prepends DELETE
     * FROM and adds nothing for a null where clause. This deletes the oldest count minus limit
     * rows, ordered by savetime and then id, only while the count exceeds limit. With 103 rows and
     * limit 100, the three oldest go; with 100 or fewer, nothing does.
     */
    private static void deleteExcessItem(SQLiteDatabase database, int limit, String account) {
        StringBuilder builder = new StringBuilder();
        builder.append("my_subjects where ");
        builder.append(" (select count(id) from my_subjects)>" + " " + limit);
        builder.append("   and id in (select id from my_subjects ");
        builder.append(" order by  savetime asc ,id asc limit ");
        builder.append("   (select count(id) from my_subjects) -" + limit + "   )");
        try {
            Logger.debug(TAG, "delete excessItem : " + builder.toString());
            database.delete(builder.toString(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if at least one row was deleted; no match and an exception both give
     * false.
     */
    public boolean deleteByAccount(String account) {
        boolean result = false;
        try {
            String account_str = CommonUtil.nullToEmpty(account);
            String[] account_arg = new String[] { account_str };
            int number = helper.getReadableDatabase().delete("my_subjects", "account=?", account_arg);
            if (number > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * Clears rows of every account; true means at least one row was removed.
     */
    public boolean deleteAll() {
        boolean result = false;
        try {
            int number = helper.getReadableDatabase().delete("my_subjects", null, null);
            if (number > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return result;
    }

    /**
     * Returns the number of rows removed for this subjectid across all accounts. A null id makes
     * the bind throw, which is caught, so it yields 0, as does any other failure.
     */
    public int deleteSubjectById(String subjectId) {
        int deleted = 0;
        try {
            deleted = helper.getWritableDatabase().delete("my_subjects", "subjectid=?", new String[] {
                subjectId
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return deleted;
    }

    /**
     * A null user name is queried as the empty string. Rows come newest savetime first, with ties
     * broken by higher row id. An error returns the items read so far.
     */
    public List<DisplayItem> queryByAccount() {
        String account = TvApplication.userName;
        List<DisplayItem> displayItems = new ArrayList<DisplayItem>();
        try {
            String accountName = "";
            if (account != null) {
                accountName = account;
            }
            String[] id_arg = new String[] { accountName };
            cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM my_subjects WHERE account=?"
                + " order by  savetime desc ,id desc", id_arg);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DisplayItem displayItem = new DisplayItem();
                        writerContentValue(cursor, displayItem);
                        displayItem.type = TYPE_SUBJECT;
                        displayItems.add(displayItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return displayItems;
    }

    public List<DisplayItem> queryAll() {
        List<DisplayItem> displayItems = new ArrayList<DisplayItem>();
        try {
            cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM my_subjects"
                + " order by  savetime desc ,id desc", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        DisplayItem displayItem = new DisplayItem();
                        writerContentValue(cursor, displayItem);
                        displayItem.type = TYPE_SUBJECT;
                        displayItems.add(displayItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
        return displayItems;
    }

    /**
     * Writes into target, so the item's target must already exist.
     */
    private void writerContentValue(Cursor cursor, DisplayItem subjectItem) {
        subjectItem.title = cursor.getString(cursor.getColumnIndex("title"));
        subjectItem.img_h = cursor.getString(cursor.getColumnIndex("image"));
        subjectItem.target.entity = cursor.getString(cursor.getColumnIndex("layout_type"));
        subjectItem.id = cursor.getString(cursor.getColumnIndex("subjectid"));
    }

    /**
     * Closing the helper closes its database; the next getReadableDatabase or getWritableDatabase
     * call opens it again.
     */
    public void close() {
        try {
            if (cursor != null) {
                cursor.close();
            }
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses rows of every account, not just the current user's.
     */
    public Block updateBlockFromDB(Block inputBlock) {
        List<DisplayItem> list = queryAll();
        Block block = updateBlockFromDB(list, inputBlock);
        return block;
    }

    /**
     * A null block or ui_type is created, and any existing items are replaced.
     */
    private Block updateBlockFromDB(List<DisplayItem> list, Block inputBlock) {
        Block block = inputBlock;
        if (block == null) {
            block = new Block<DisplayItem>();
        }
        if (block.ui_type == null) {
            block.ui_type = new DisplayItem.UI();
        }
        block.ui_type.put("name", "block_grid_classich_h");
        block.items = new ArrayList<DisplayItem>();

        for (int i = 0; i < list.size(); i++) {
            DisplayItem displayItem = list.get(i);
            if (displayItem.ui_type == null) {
                displayItem.ui_type = new DisplayItem.UI();
            }
            // 历史收藏的节目是用subject id来播放的
            displayItem.target.url = BASE_SUBJECT_URL + displayItem.id;
            // Empty, changeable and fixed become subject:poster, play becomes subject:play, and
            // any other entity is kept as stored.
            if (TextUtils.isEmpty(displayItem.target.entity)) {
                displayItem.target.entity = DEFAULT_SUBJECT_TYPE;
            }
            if (displayItem.target.entity.equals("changeable") || displayItem.target.entity.equals("fixed")) {
                displayItem.target.entity = DEFAULT_SUBJECT_TYPE;
            } else if (displayItem.target.entity.equals("play")) {
                displayItem.target.entity = "subject:play";
            }

            displayItem.ui_type.put("name", "display_item");
            Image img = new Image();
            img.url = displayItem.img_h;
            displayItem.images.put("poster", img);
            // The prefix is added after the URL is built, so id 123 gives url
            // tv/v3/subject/detail?id=123 and id subject:123.
            displayItem.id = "subject:" + displayItem.id;
            block.items.add(displayItem);
        }
        return block;
    }
}
