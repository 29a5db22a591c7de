/*
 * Builds and migrates the app's SQLite database of play history, search history, concern,
 * favourite, upload, subject and area tables. A new file goes through onCreate, which drops and
 * recreates each table at its newest layout. An existing file goes through onUpgrade. That method
 * first runs onUpgradeLegacy for versions below 5, then calls advanceOneVersion once for each step
 * up to DATABASE_VERSION. Several steps rebuild a table by renaming it to a name ending in bak,
 * recreating it and copying rows back with select *. That copy matches columns by position, so the
 * column count and order of the layouts built here must agree. A downgrade discards the data by
 * rerunning onCreate.
 */
package com.tv.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.tv.TvApplication;
import com.youku.util.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, and
     * advanceOneVersion then runs once per step. Each step from 5 upward needs its own case there,
     * and onCreate must build the same layouts that the last step ends with.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "youku_tv_11.db";
    public static final String TABLE_PLAY_HISTORY = "play_history"; // local play histories
    public static final String TABLE_SEARCH_HISTORY = "search_history"; // search histories
    public static final String TABLE_MY_AREA_IDS = "my_area_ids"; // area ids
    public static final String TABLE_MY_CONCERNS = "my_concerns"; // concerns video list
    public static final String TABLE_MY_FAVORITES = "my_favorites"; // favorites video list
    public static final String TABLE_MY_UPLOADS = "my_uploads"; // upload video list
    public static final String TABLE_MY_SUBJECTS = "my_subjects"; // subject video list
    
    /**
     * Passes a null cursor factory, so the default cursors are used; SQLiteOpenHelper opens or
     * creates the file only on the first database access.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Builds every table at the layout the upgrade chain ends with: version 8 for subjects and
     * concerns, version 7 for history and version 6 for the rest. A new install and an upgraded
     * one then hold the same columns in the same order. Each helper drops its table first, which
     * is why onDowngrade can reuse this method as a full reset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	onCreateLocalSubjectTablesV8(db);
    	
    	onCreateLocalHistoryTablesV7(db);// 播放历史
    	onCreateSearchHistoryTablesV6(db);// 搜索历史
    	
    	onCreateMyConcernTablesV8(db);// 关注
    	onCreateMyFavoritesTablesV6(db);// 收藏
    	onCreateMyUploadTablesV6(db);// 上传 
    	onCreateMyAreaIdsTablesV6(db);
    }

    /**
     * create local subject table: always delete & create.
     * @param db
     */
    private void onCreateLocalSubjectTablesV8(SQLiteDatabase db) {
        Logger.info(TAG, "createTables[" + TABLE_MY_SUBJECTS + "]");
        String sql = null;
        // The 7-to-8 step also calls this method, so there too any existing subject rows are
        // discarded and the table starts empty.
        db.execSQL("drop table if exists " + TABLE_MY_SUBJECTS);
        
        // With NOT NULL ON CONFLICT REPLACE, SQLite stores the column default when NULL is
        // written. For example, inserting title = null stores '' and a null savetime stores the
        // current UTC time from datetime('now'). When the table-level replace on subjectid fires,
        // the older row is deleted, so the surviving row gets a fresh id.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_MY_SUBJECTS + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "image\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "layout_type\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "account \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT ''," // account
                + "savetime \t\tTIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now')),"
                
                + "subjectid\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "prepare1\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "prepare2\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "prepare3\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "prepare4\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "prepare5\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "UNIQUE (subjectid) ON CONFLICT REPLACE " // 同一subjectid只保留最新一条
                + ")";
        Logger.error(TAG, "sql: " + sql);
        db.execSQL(sql);
    }
    
    /**
     * create local play history table: always delete & create.
     * @param db
     */
    private void onCreateLocalHistoryTablesV7(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_PLAY_HISTORY + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_PLAY_HISTORY);
        
        // This 23-column order is exactly what transferDataFrom627 produces: it copies into the
        // 16-column version 6 layout, then appends hwclass, state and prepare3 to prepare7. Keep
        // both in step so later select * copies line up. Because the key columns are NOT NULL with
        // replace, a null showid is stored as '' and still collides with other rows for the same
        // videoid and account.
        sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_HISTORY + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"// 视频标题 
                + "videoid \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '' ,"// 视频id
                + " showid \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"// 专辑id
                + " img \t\t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                + " point \t\t\tINTEGER NOT NULL ON CONFLICT REPLACE   DEFAULT 0,"
                + "stage \t\t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "videoinfo \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT ''," 
                + " duration \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0," // 视频时长 
                + " playtime \t\tTIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now')),"
                + "videoseq \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"// 视频序号
                + "cats \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT ''," // 视频的类型、所属分类
                + "is_native \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "episode_total \tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "is_free \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '0',"
                + "account \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT ''," // account
              	+ "hwclass\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 1,"
                + "state\t\t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 3,"
    			+ "prepare3\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
    			+ "prepare4\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
    			+ "prepare5\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
    			+ "prepare6\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
    			+ "prepare7\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                
                + " UNIQUE (videoid, showid, account) ON CONFLICT REPLACE " // 同一视频只保留最新一条
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * Version 6 layout of play_history: always delete & create.
     */
    private void onCreateLocalHistoryTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_PLAY_HISTORY + "]");
        db.execSQL("drop table if exists " + TABLE_PLAY_HISTORY);
        // Holds the same first 16 columns as the version 7 layout, without hwclass, state and
        // prepare3 to prepare7. The 5-to-6 and 6-to-7 steps both copy rows into it by position,
        // and the legacy default case creates it empty.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_HISTORY + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + "videoid \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '' ,"
                + " showid \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE DEFAULT '',"
                + " img \t\t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                + " point \t\t\tINTEGER NOT NULL ON CONFLICT REPLACE   DEFAULT 0,"
                + "stage \t\t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "videoinfo \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                + " duration \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + " playtime \t\tTIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now')),"
                + "videoseq \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "cats \t\t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                + "is_native \t\tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "episode_total \tINTEGER NOT NULL ON CONFLICT REPLACE  DEFAULT 0,"
                + "is_free \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '0',"
                + "account \t\tVARCHAR NOT NULL ON CONFLICT REPLACE  DEFAULT '',"
                + " UNIQUE (videoid, showid, account) ON CONFLICT REPLACE "
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * create local search history
     * @param db
     */
    private void onCreateSearchHistoryTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_SEARCH_HISTORY + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_SEARCH_HISTORY);
        
        // keyword is UNIQUE with no conflict clause, so the default ABORT applies. A plain insert
        // of a keyword already stored fails, and callers must use replace or update to refresh its
        // time.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_SEARCH_HISTORY + "]" 
                + " (" 
                + "[keyword] CHAR UNIQUE, " 
                + " [time]  TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now')))";
        db.execSQL(sql);
    }
    
    /**
     * create local my concern
     * @param db
     */
    private void onCreateMyConcernTablesV8(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_MY_CONCERNS + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_MY_CONCERNS);
        
        // This is the version 6 concern layout with img_horizontal and prepare3 to prepare5
        // appended, giving 18 columns in the order transferDataFrom728 adds them. prepare1 holds
        // the account, as the 5-to-6 step shows by writing the user name there. SQLite treats
        // NULLs as distinct in UNIQUE, so two rows with the same showid and a null prepare1 are
        // both kept.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_MY_CONCERNS + "]" 
                + " (" 
                + "[id] INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "[showid] VARCHAR NOT NULL ," 
                + "[title] VARCHAR," 
                + "[episode_total] INTEGER," 
                + "[completed] INTEGER," 
                + "[stripe_bottom] VARCHAR," 
                + "[img] VARCHAR," 
                + "[cats] VARCHAR," 
                + "[total_vv] VARCHAR," 
                + "[total_fav] VARCHAR," 
                + "[is_native] INTEGER DEFAULT 0,"
                + "[record_time] TIMESTAMP DEFAULT (datetime('now'))," 
                + "[prepare1] VARCHAR,"
                + "[prepare2] VARCHAR, "
                + "[img_horizontal] VARCHAR,"
                + "[prepare3] VARCHAR, "
                + "[prepare4] VARCHAR, "
                + "[prepare5] VARCHAR, "
                
                + " UNIQUE (showid, prepare1) ON CONFLICT REPLACE " // 同一专辑id只保留最新一条
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * Version 6 layout of my_concerns, used by the 5-to-6 step.
     */
    private void onCreateMyConcernTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_MY_CONCERNS + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_MY_CONCERNS);
        
        // This 14-column layout is also created by the legacy default case when the table is
        // missing. transferDataFrom728 later widens it to the version 8 shape.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_MY_CONCERNS + "]" 
                + " (" 
                + "[id] INTEGER PRIMARY KEY AUTOINCREMENT," 
                + "[showid] VARCHAR NOT NULL ," 
                + "[title] VARCHAR," 
                + "[episode_total] INTEGER," 
                + "[completed] INTEGER," 
                + "[stripe_bottom] VARCHAR," 
                + "[img] VARCHAR," 
                + "[cats] VARCHAR," 
                + "[total_vv] VARCHAR," 
                + "[total_fav] VARCHAR," 
                + "[is_native] INTEGER DEFAULT 0,"
                + "[record_time] TIMESTAMP DEFAULT (datetime('now'))," 
                + "[prepare1] VARCHAR," 
                + "[prepare2] VARCHAR, " 
                + " UNIQUE (showid, prepare1) ON CONFLICT REPLACE " // 同一专辑id只保留最新一条
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * create local my favorites
     * @param db
     */
    private void onCreateMyFavoritesTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_MY_FAVORITES + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_MY_FAVORITES);
        
        // record_time is CHAR with a datetime default, so it holds text such as 'YYYY-MM-DD
        // HH:MM:SS' in UTC. prepare1 is the account half of the (videoid, prepare1) key. Null
        // accounts do not collide with each other, so the same video can appear more than once
        // with prepare1 null.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_MY_FAVORITES + "]" 
                + " (" 
                + "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "[videoid] VARCHAR NOT NULL ,"
                + "[title] VARCHAR,"
                + "[img] VARCHAR,"
                + "[cats] VARCHAR,"
                + "[total_fav] VARCHAR,"
                + "[duration] INTEGER,"
                + "[is_native] INTEGER DEFAULT 0,"
                + "[record_time] CHAR DEFAULT (datetime('now')),"
                + "[prepare1] VARCHAR," // account
                + "[prepare2] VARCHAR," 
                + " UNIQUE (videoid, prepare1) ON CONFLICT REPLACE " // 同一视频id只保留最新一条
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * create local my uploads
     * @param db
     */
    private void onCreateMyUploadTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_MY_UPLOADS + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_MY_UPLOADS);
        
        // No unique key is declared here, unlike the legacy layout where videoid is UNIQUE, so the
        // same videoid can be stored in several rows. The 5-to-6 step rebuilds uploads with this
        // 14-column layout.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_MY_UPLOADS + "]" 
                + " (" 
                + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "[videoid] VARCHAR ,"
                + "[desc] VARCHAR,"
                + "[cats] VARCHAR,"
                + "[img] VARCHAR," 
                + "[pubdate] VARCHAR,"
                + "[title] VARCHAR,"
                + "[total_pv] VARCHAR,"
                + "[total_comment] VARCHAR,"
                + "[total_up] VARCHAR,"
                + "[total_down] VARCHAR,"
                + "[duration] INTEGER,"
                + "[prepare1] VARCHAR," 
                + "[prepare2] VARCHAR" 
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * create local my area ids
     * @param db
     */
    private void onCreateMyAreaIdsTablesV6(SQLiteDatabase db) {
        Logger.info(TAG, "createTable[" + TABLE_MY_AREA_IDS + "]");
        String sql = null;
        db.execSQL("drop table if exists " + TABLE_MY_AREA_IDS);
        
        // Apart from id, no column is unique or NOT NULL, so every insert adds a new row.
        sql = "CREATE TABLE IF NOT EXISTS " 
                + "[" + TABLE_MY_AREA_IDS + "]" 
                + " (" 
                + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "[areaid] VARCHAR ,"
                + "[province] VARCHAR,"
                + "[city] VARCHAR," 
                + "[district] VARCHAR," 
                + "[num] VARCHAR" 
                + ")";
        db.execSQL(sql);
    }
    
    
    /**
     * Example: upgrading from 3 to 8 first runs onUpgradeLegacy case 3. It then calls
     * advanceOneVersion for 3 and 4, which both return at once, and for 5, 6 and 7, which run the
     * 5-to-6, 6-to-7 and 7-to-8 steps.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An older target version resets every table through onDowngrade instead of migrating.
        if(oldVersion > newVersion) {
            onDowngrade(db, oldVersion, newVersion);
        }else {
            dump(db, TABLE_PLAY_HISTORY, oldVersion);
            
            Logger.info(TAG, "onUpgrade. oldVersion: " + oldVersion + " newVersion: " + newVersion);
            // The legacy handling takes the file to the version 5 shape in a single call; its
            // switch reads only oldVersion, so passing 5 only affects the log.
            if(oldVersion < 5) {
                onUpgradeLegacy(db, oldVersion, 5);
                dump(db, TABLE_PLAY_HISTORY, 5);
            }
            
            // This test is the same as oldVersion < newVersion, so when the versions are equal
            // nothing runs.
            if(oldVersion + 1 <= newVersion) {
                for(int version = oldVersion; version < newVersion; version++) {
                   advanceOneVersion(db, version);
                }
            }
        } 
    }
    
    /**
     * advance only one version.
     * @param db
     * @param oldVersion upgrade to oldVersion + 1 
     */
    private void advanceOneVersion(SQLiteDatabase db, int oldVersion){
        Logger.info(TAG, "advanceOneVersion(). oldVersion: " + oldVersion);
        // versions below 5 are already handled by onUpgradeLegacy()
        if(oldVersion < 5){
            Logger.debug(TAG, "ignore this verion which has been upgrade in onUpgradeLegacy().");
            return;
        }
        switch (oldVersion) {          
        case 5:
            Logger.info(TAG, "transfer all data from 5 to 6.");
            String sql = null;                                   
            // ALTER TABLE RENAME fails when the target name already exists, so any tables already
            // holding the backup names are removed first.
            db.execSQL("drop table if exists " + "concernbak");
            db.execSQL("drop table if exists " + "favoritesbak");
            db.execSQL("drop table if exists " + "uploadbak");
            db.execSQL("drop table if exists " + "playhistorybak");
            // Renaming keeps the rows under backup names and frees the original names. The create
            // calls that follow therefore drop nothing and build fresh version 6 tables.
            sql = "alter table " + TABLE_MY_CONCERNS + " RENAME TO "  + "concernbak";
            db.execSQL(sql);
            sql = "alter table " + TABLE_MY_FAVORITES + " RENAME TO "  + "favoritesbak";
            db.execSQL(sql);
            sql = "alter table " + TABLE_MY_UPLOADS + " RENAME TO "  + "uploadbak";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " RENAME TO "  + "playhistorybak";
            db.execSQL(sql);
            // Recreates the renamed tables at the version 6 layout. The copies below then move data
            // back from the renamed tables by column position.
            onCreateMyConcernTablesV6(db);
            onCreateMyFavoritesTablesV6(db);
            onCreateMyUploadTablesV6(db);
            onCreateLocalHistoryTablesV6(db);
            // Search and area tables are kept when present and created only when missing. For
            // example, the legacy default case drops both, and this step then creates them empty.
            if(!hasTable(db, TABLE_SEARCH_HISTORY)) {
                onCreateSearchHistoryTablesV6(db);
            }
            if(!hasTable(db, TABLE_MY_AREA_IDS)) {
                onCreateMyAreaIdsTablesV6(db);
            }
            
            // Each copy throws if its backup table's column count differs from the new layout: 14
            // for concerns, 11 for favourites, 14 for uploads and 16 for history. Nothing in this
            // case catches the exception, so it leaves onUpgrade before the backups are dropped.
            sql = "insert "
                    + " into " + TABLE_MY_CONCERNS + " select * from " + "concernbak";
            db.execSQL(sql);
            sql = "insert "
                    + " into " + TABLE_MY_FAVORITES + " select * from " + "favoritesbak";
            db.execSQL(sql);
            sql = "insert "
                    + " into " + TABLE_MY_UPLOADS + " select * from " + "uploadbak";
            db.execSQL(sql);
            sql = "insert "
                    + " into " + TABLE_PLAY_HISTORY + " select * from " + "playhistorybak";
            db.execSQL(sql);
            // These are read from TvApplication's static fields at upgrade time. When nobody is
            // logged in or the name is empty, the account columns keep whatever the copy put in
            // them.
            String userName = TvApplication.userName;            
            if(TvApplication.isLogined && !TextUtils.isEmpty(userName)) {
                // assign all existing records to the logged-in account
                Logger.info(TAG, "update all data to account: " + userName);
                // Uploads are not tagged. The updates have no WHERE clause, so every row is given
                // this name, including rows that held another account. On concerns and favourites
                // this can trigger the replace on the unique key. For example, two concern rows
                // with showid 'a' and accounts 'x' and null both become the user name, and one of
                // them is deleted.
                sql = "update " + TABLE_MY_CONCERNS + " SET prepare1 = ?" ;
                db.execSQL(sql, new Object[] {userName});
                sql = "update " + TABLE_MY_FAVORITES + " SET prepare1 = ?" ;
                db.execSQL(sql, new Object[] {userName});
                sql = "update " + TABLE_PLAY_HISTORY + " SET account = ?" ;
                db.execSQL(sql, new Object[] {userName});                
            }             
            // The backups are dropped only after every copy and update has succeeded; if an
            // earlier statement threw, the drops at the top of this case remove them on the next
            // run.
            db.execSQL("drop table if exists " + "concernbak");
            db.execSQL("drop table if exists " + "favoritesbak");
            db.execSQL("drop table if exists " + "uploadbak");
            db.execSQL("drop table if exists " + "playhistorybak");
            break;
            
        case 6:
            transferDataFrom627(db);
            break;
            
        // The subject table is created only here and in onCreate. This case then falls through to
        // default, which only breaks.
        case 7:            
            transferDataFrom728(db);     
            onCreateLocalSubjectTablesV8(db);
        default:
            break;      
        }       
        dump(db, TABLE_PLAY_HISTORY, oldVersion + 1);
    }
    
    /**
     * upgrade database from 6 to 7
     * @param db
     */
    private void transferDataFrom627(SQLiteDatabase db){
        Logger.info(TAG, "transfer all data from 6 to 7.");
        String sql = null;
        try {
            // The table is rebuilt through the version 6 layout, not only widened. That reapplies
            // the NOT NULL replace and the UNIQUE(videoid, showid, account) replace to the copied
            // rows. The copy requires the old table to have exactly 16 columns.
            db.execSQL("drop table if exists " + "playhistorybak");
            sql = "alter table " + TABLE_PLAY_HISTORY + " RENAME TO "  + "playhistorybak";
            db.execSQL(sql);
            
            onCreateLocalHistoryTablesV6(db);
            
            sql = "insert "
                    + " into " + TABLE_PLAY_HISTORY + " select * from " + "playhistorybak";
            db.execSQL(sql);
            
            // SQLite's ADD COLUMN takes one column per statement. Appending them in this order
            // gives the 23 columns of onCreateLocalHistoryTablesV7. Existing rows get hwclass 1,
            // state 3 and '' in each prepare column.
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column hwclass INTEGER DEFAULT 1";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column state INTEGER DEFAULT 3";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare3 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare4 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare5 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare6 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare7 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            
            db.execSQL("drop table if exists " + "playhistorybak");        
        } catch (Exception e) {
            Logger.error(TAG, "upgrade database from 6 to 7 occured error...");
            // Any failure, including one after the rename, ends with an empty version 7 table. The
            // create drops play_history first, so copied history rows are lost.
            onCreateLocalHistoryTablesV7(db);
            e.printStackTrace();
        }
    }
    
    /**
     * upgrade database from 7 to 8, add 4 columns into my_concerns.
     * @param db
     */
    private void transferDataFrom728(SQLiteDatabase db){
        Logger.info(TAG, "transfer all data from 7 to 8.");
        String sql = null;
        try {
            // The four columns are appended in the order of onCreateMyConcernTablesV8, giving 18
            // columns, and existing rows get '' in each.
            sql = "alter table " + TABLE_MY_CONCERNS + " add column img_horizontal VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_MY_CONCERNS + " add column prepare3 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_MY_CONCERNS + " add column prepare4 VARCHAR DEFAULT ''";
            db.execSQL(sql);
            sql = "alter table " + TABLE_MY_CONCERNS + " add column prepare5 VARCHAR DEFAULT ''";
            db.execSQL(sql);
        } catch (Exception e) {
            Logger.error(TAG, "upgrade database from 7 to 8 occured error...");
            // If any add fails, for example because a column of that name already exists, the
            // concern table is recreated empty at version 8 and all its rows are lost.
            onCreateMyConcernTablesV8(db);
            e.printStackTrace();
        }
    }
    
    /**
     * upgrade databases older than version 5.
     * @param db
     */
    public void onUpgradeLegacy(SQLiteDatabase db, int oldVersion, int newVersion) {  
        String sql = null;
        Logger.info(TAG, "onUpgradeLegacy. oldVersion: " + oldVersion + " newVersion: " + newVersion);
        // Only oldVersion picks the branch. Since onUpgrade calls this method only below 5, the
        // default branch covers versions below 3.
        switch(oldVersion) {
        case 4:
            try {
                // Version 4 is handled by adding only an uploads table, and IF NOT EXISTS leaves
                // an existing one alone. Its videoid UNIQUE has no conflict clause, so inserting a
                // duplicate fails under ABORT until the 5-to-6 step rebuilds the table.
                sql = "CREATE TABLE IF NOT EXISTS " 
                    + "[" + TABLE_MY_UPLOADS + "]" 
                    + " (" 
                    + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "[videoid] VARCHAR UNIQUE,"
                    + "[desc] VARCHAR,"
                    + "[cats] VARCHAR,"
                    + "[img] VARCHAR," 
                    + "[pubdate] VARCHAR,"
                    + "[title] VARCHAR,"
                    + "[total_pv] VARCHAR,"
                    + "[total_comment] VARCHAR,"
                    + "[total_up] VARCHAR,"
                    + "[total_down] VARCHAR,"
                    + "[duration] INTEGER,"
                    + "[prepare1] VARCHAR," 
                    + "[prepare2] VARCHAR" 
                    + ")";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case 3:
            // The catch swallows every error. If one statement fails, for example because
            // play_history is missing or a column already exists, each statement after it is
            // skipped, including the creates below.
            try {
                sql = "drop table if exists cloud_play_history";                
                db.execSQL(sql);
                
                // one column per statement
                sql = "alter table " + TABLE_PLAY_HISTORY + " add column cats VARCHAR";
                db.execSQL(sql);
                sql = "alter table " + TABLE_PLAY_HISTORY + " add column is_native INTEGER DEFAULT 0";
                db.execSQL(sql);
                sql = "alter table " + TABLE_PLAY_HISTORY + " add column episode_total INTEGER DEFAULT 0";
                db.execSQL(sql);
                sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare1 VARCHAR";
                db.execSQL(sql);
                sql = "alter table " + TABLE_PLAY_HISTORY + " add column prepare2 VARCHAR";
                db.execSQL(sql);
                
                // The ALTERs above only succeed when play_history exists, and in that case IF NOT
                // EXISTS makes this create do nothing. This layout has the 16 columns the 5-to-6
                // copy expects.
                sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAY_HISTORY + " ("
                        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title VARCHAR,"
                        + " videoid VARCHAR UNIQUE,"
                        + " showid VARCHAR,"
                        + " img VARCHAR,"
                        + " point INTEGER," 
                        + "stage INTEGER," 
                        + "videoinfo VARCHAR," 
                        + " duration INTEGER," 
                        + " playtime TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now'))," 
                        + "videoseq INTEGER,"
                        + "cats VARCHAR,"
                        + "is_native INTEGER DEFAULT 0,"
                        + "episode_total INTEGER DEFAULT 0,"
                        + "prepare1 VARCHAR,"
                        + "prepare2 VARCHAR" // account
                        + ")";
                db.execSQL(sql);
                
                // These creates only fill in tables missing from a version 3 file; tables that
                // already exist keep their own columns.
                sql = "CREATE TABLE IF NOT EXISTS " 
                    + "[" + TABLE_SEARCH_HISTORY + "]" 
                    + " (" 
                    + "[keyword] CHAR UNIQUE, " 
                    + " [time]  TIMESTAMP NOT NULL ON CONFLICT REPLACE DEFAULT (datetime('now')))";
                db.execSQL(sql);
                
                sql = "CREATE TABLE IF NOT EXISTS " 
                    + "[" + TABLE_MY_CONCERNS + "]" 
                    + " (" 
                    + "[id] INTEGER PRIMARY KEY AUTOINCREMENT," 
                    + "[showid] VARCHAR NOT NULL ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE," 
                    + "[title] VARCHAR," 
                    + "[episode_total] INTEGER," 
                    + "[completed] INTEGER," 
                    + "[stripe_bottom] VARCHAR," 
                    + "[img] VARCHAR," 
                    + "[cats] VARCHAR," 
                    + "[total_vv] VARCHAR," 
                    + "[total_fav] VARCHAR," 
                    + "[is_native] INTEGER DEFAULT 0,"
                    + "[record_time] TIMESTAMP DEFAULT (datetime('now'))," 
                    + "[prepare1] VARCHAR," 
                    + "[prepare2] VARCHAR" 
                    + ")";
                db.execSQL(sql);
                
                sql = "CREATE TABLE IF NOT EXISTS " 
                    + "[" + TABLE_MY_FAVORITES + "]" 
                    + " (" 
                    + "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "[videoid] VARCHAR NOT NULL ON CONFLICT REPLACE UNIQUE ON CONFLICT REPLACE,"
                    + "[title] VARCHAR,"
                    + "[img] VARCHAR,"
                    + "[cats] VARCHAR,"
                    + "[total_fav] VARCHAR,"
                    + "[duration] INTEGER,"
                    + "[is_native] INTEGER DEFAULT 0,"
                    + "[record_time] CHAR DEFAULT (datetime('now')),"
                    + "[prepare1] VARCHAR," 
                    + "[prepare2] VARCHAR" 
                    + ")";
                db.execSQL(sql);
                
                sql = "CREATE TABLE IF NOT EXISTS " 
                    + "[" + TABLE_MY_UPLOADS + "]" 
                    + " (" 
                    + "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                    + "[videoid] VARCHAR UNIQUE,"
                    + "[desc] VARCHAR,"
                    + "[cats] VARCHAR,"
                    + "[img] VARCHAR," 
                    + "[pubdate] VARCHAR,"
                    + "[title] VARCHAR,"
                    + "[total_pv] VARCHAR,"
                    + "[total_comment] VARCHAR,"
                    + "[total_up] VARCHAR,"
                    + "[total_down] VARCHAR,"
                    + "[duration] INTEGER,"
                    + "[prepare1] VARCHAR," 
                    + "[prepare2] VARCHAR" 
                    + ")";
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            try {
                // Any other old version loses play, search and area data. Play history, and the
                // concern, favourite and upload tables if missing, are recreated empty here; the
                // 5-to-6 step creates the other two if missing.
                db.execSQL("drop table if exists " + TABLE_PLAY_HISTORY);
                db.execSQL("drop table if exists " + TABLE_SEARCH_HISTORY);
                db.execSQL("drop table if exists " + TABLE_MY_AREA_IDS);
                onCreateLocalHistoryTablesV6(db);
                if(!hasTable(db, TABLE_MY_CONCERNS)) {
                    onCreateMyConcernTablesV6(db);
                }
                if(!hasTable(db, TABLE_MY_FAVORITES)) {
                    onCreateMyFavoritesTablesV6(db);
                }
                if(!hasTable(db, TABLE_MY_UPLOADS)) {
                    onCreateMyUploadTablesV6(db);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
    
    
    /**
     * Resets rather than migrates: onCreate drops and recreates its seven tables, so all their
     * rows are lost, while other tables in the file, such as leftover backups, stay.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info(TAG, "onDowngrade. oldVersion: " + oldVersion + " newVersion: " + newVersion);
        onCreate(db);
    }
    
    /**
     * Counts sqlite_master rows of type 'table' whose name matches the bound parameter, returning
     * true for one or more. Views and indexes with that name do not count.
     */
    private boolean hasTable(SQLiteDatabase db, String table) {
        return DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?",
                new String[] {table}) > 0;
    }
    
    private void dump(SQLiteDatabase db, String table, int version) {
    }
}
