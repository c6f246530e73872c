/*
 * Creates the single shopping table on first open. It has an autoincrement _id, required list and
 * recipe_name text, and optional check_bool and url columns.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The shopping list database: one row per ingredient, with its recipe and its struck flag. */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "shopping.db";
	private static final int DATABASE_VERSION = 1;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table shopping (_id integer primary key autoincrement, "
				+ "list text not null, recipe_name text not null, check_bool text, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows, so raising DATABASE_VERSION
		// empties every saved shopping list.
		db.execSQL("drop table if exists shopping");
		onCreate(db);
	}
}
