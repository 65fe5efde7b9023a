/*
 * Stores mod records in one SQLite table and answers the save, favourite and list queries declared
 * by KHLJ_ModsHelperInterface. One shared instance, built lazily from the application context by
 * getInstance, serves every caller. Each method opens the database, does its work and closes it
 * again, leaving its handle in the db field. Favourite state is an integer column set to 1 or 0 by
 * title. The two read methods fill title, file, image and desc but not favs, so models read back
 * keep favs at 0. Any exception is printed and swallowed, so reads then return whatever was
 * gathered, possibly an empty list.
 */
package mer.maid.takentakens.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import mer.maid.takentakens.other.KHLJ_ModModel;

public class KHLJ_ModsDbHelper extends SQLiteOpenHelper implements KHLJ_ModsHelperInterface {

	static final int DB_VRS = 1;
	static final String DB_NAME = "mods.db";
	/**
	 * Column names for the single table; the autoincrement key in SQL_ID is never read back into a
	 * model.
	 */
	private String TABLE_MODS = "table_mods",SQL_ID = "_sql_id",
			_MOD_TITLE = "title",_MOD_FILE="file",_MOD_IMAGE="image",
			_MOD_DESC = "desc",_MOD_FAVS="favs";
	/**
	 * Shared by all methods and overwritten by each call, so it only ever holds the handle of the
	 * latest operation.
	 */
	SQLiteDatabase db;
	private static KHLJ_ModsDbHelper mInstance;
	public KHLJ_ModsDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VRS);
	}

	/**
	 * Uses the application context, so the one instance does not keep an activity alive; the first
	 * caller's context decides which database file is opened.
	 */
	public static KHLJ_ModsDbHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new KHLJ_ModsDbHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_TABLE_MODS = "CREATE TABLE "
				+ TABLE_MODS + "( " + SQL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ _MOD_TITLE + " TEXT, " + _MOD_FILE + " TEXT, "
				+ _MOD_IMAGE + " TEXT, "+ _MOD_DESC + " TEXT, "
				+ _MOD_FAVS + " INTEGER"+ ");";
		db.execSQL(CREATE_TABLE_MODS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version bump drops every saved mod and favourite flag, and onCreate then builds an
		// empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MODS);
		onCreate(db);
	}

	@Override
	public void khlj_saveListMods(ArrayList<KHLJ_ModModel> mods) {
		try{
			db = this.getWritableDatabase();
			db.beginTransaction();
			for(KHLJ_ModModel mod:mods){
				ContentValues values = new ContentValues();
				values.put(_MOD_TITLE, mod.getKhlj_mTitle());
				values.put(_MOD_FILE, mod.getKhlj_mFile());
				values.put(_MOD_IMAGE, mod.getKhlj_mImage());
				values.put(_MOD_DESC, mod.getKhlj_mDesc());
				values.put(_MOD_FAVS, mod.getKhlj_mFavs());
				db.insert(TABLE_MODS,null, values);
			}
			// Marks the transaction as committed; without it, endTransaction would roll back every
			// insert made in the loop.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}catch(Exception e) {e.printStackTrace();}
	}

	@Override
	public void khlj_addModToFavs(String title) {
		try{
			db = this.getWritableDatabase();
			String updateQuery = "UPDATE "+TABLE_MODS+" SET "
					+_MOD_FAVS +" = 1 "+" WHERE "
					+ _MOD_TITLE + "=?";
			db.execSQL(updateQuery, new Object[]{title});
			db.close();
		}catch(Exception e) {e.printStackTrace();}
	}

	@Override
	public void khlj_remModFromFavs(String title) {
		try{
			db = this.getWritableDatabase();
			String updateQuery = "UPDATE "+TABLE_MODS+" SET "
					+_MOD_FAVS +" = 0 "+" WHERE "
					+ _MOD_TITLE + " = ?;";
			db.execSQL(updateQuery, new Object[]{title});
			db.close();
		}catch(Exception e) {e.printStackTrace();}
	}

	@Override
	public ArrayList<KHLJ_ModModel> khlj_getListFavs() {
		ArrayList<KHLJ_ModModel> listMods = new ArrayList<KHLJ_ModModel>();
		try{
			db = this.getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_MODS+
					" WHERE " + _MOD_FAVS + " = 1";
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					KHLJ_ModModel mod = new KHLJ_ModModel();
					mod.setKhlj_mTitle(c.getString(c.getColumnIndex(_MOD_TITLE)));
					mod.setKhlj_mFile(c.getString(c.getColumnIndex(_MOD_FILE)));
					mod.setKhlj_mImage(c.getString(c.getColumnIndex(_MOD_IMAGE)));
					mod.setKhlj_mDesc(c.getString(c.getColumnIndex(_MOD_DESC)));
					listMods.add(mod);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}catch(Exception e) {e.printStackTrace();}
		return listMods;
	}

	@Override
	public ArrayList<KHLJ_ModModel> khlj_getListAll() {
		ArrayList<KHLJ_ModModel> listMods = new ArrayList<KHLJ_ModModel>();
		try{
			db = this.getReadableDatabase();
			String selectQuery = "SELECT  * FROM " + TABLE_MODS;
			Cursor c = db.rawQuery(selectQuery, null);
			if (c.moveToFirst()) {
				do {
					KHLJ_ModModel mod = new KHLJ_ModModel();
					mod.setKhlj_mTitle(c.getString(c.getColumnIndex(_MOD_TITLE)));
					mod.setKhlj_mFile(c.getString(c.getColumnIndex(_MOD_FILE)));
					mod.setKhlj_mImage(c.getString(c.getColumnIndex(_MOD_IMAGE)));
					mod.setKhlj_mDesc(c.getString(c.getColumnIndex(_MOD_DESC)));
					listMods.add(mod);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}catch(Exception e) {e.printStackTrace();}
		return listMods;
	}
}
