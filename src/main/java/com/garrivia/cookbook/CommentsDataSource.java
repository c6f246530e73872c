/*
 * Stores shopping-list lines in the "shopping" table through a MySQLiteHelper, one row per
 * ingredient line tied to a recipe name, with a check flag and a url. open() must run before any
 * other method, since it is what sets database, and close() releases the helper. Most methods
 * strip single quotes from the text before it reaches SQL, so stored values and later lookups
 * compare equal. getAllComments folds the rows into one Comment per recipe, and cursorToComment
 * maps the five column positions onto a Comment.
 */
package com.garrivia.cookbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CommentsDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * The order matters: cursorToComment reads these columns by position, 0 to 4.
	 */
	private String[] allColumns = { "_id",
			"list","recipe_name","check_bool","url"};

	public CommentsDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The comment argument goes to the "list" column and cat to "recipe_name". Every new row
	 * starts unchecked, with check_bool "0".
	 */
	public Comment createComment(String comment,String cat,String url) {
		ContentValues values = new ContentValues();
		String list_clean=comment.replace("'", "");
		String recipe_clean=cat.replace("'", "");
		values.put("list", list_clean);
		values.put("recipe_name", recipe_clean);
		values.put("check_bool", "0");
		values.put("url", url);
		
		// The row id returned by insert is used to read the stored row back, so the returned
		// Comment carries its id and the quote-stripped text.
		long insertId = database.insert("shopping", null,
				values);
		Cursor cursor = database.query("shopping",
				allColumns, "_id" + " = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		Comment newComment = cursorToComment(cursor);
		cursor.close();
		return newComment;
	}

	/**
	 * cat_val is matched against recipe_name and recp_val against list. Only rows matching both
	 * are removed.
	 */
	public void deleteComment(String cat_val,String recp_val) {
			
		String recp_clean=recp_val.replace("'", "");
		String cat_clean=cat_val.replace("'", "");
		
		database.delete("shopping", "recipe_name"
						+ " = '" + cat_clean + "' and "+ "list" + " = '" + recp_clean +"'", null);
		
	}
	
	public void deleteAllComments(String cat_val) {
		
		// The recipe name is passed as a bound argument rather than quote-stripped, and every row
		// with that name is removed.
		database.delete("shopping", "recipe_name"
				+ " = ?", new String[] { String.valueOf(cat_val) });
		
	}

	
	public void UpdateComment(String cat_val,String recp_val,String check) {
			
		String recp_clean=recp_val.replace("'", "");
		String cat_clean=cat_val.replace("'", "");
		
		ContentValues values = new ContentValues();
		values.put("check_bool", check);
		
		// Only check_bool changes, on the rows matching both the recipe name and the line text.
		database.update("shopping",values, "recipe_name"
				+ " = '" + cat_clean + "' and "+ "list" + " = '" + recp_clean +"'", null);
		
	}
	
	
	
	/**
	 * Returns true when at least one row has this recipe name. The cursor is closed on both
	 * branches.
	 */
	public boolean checkRecipeInShoppingList(String recp_val){
		
		boolean result;
		
		String recp_clean=recp_val.replace("'", "");
		
		Cursor c = database.rawQuery("Select "+ "recipe_name" +" from "+ "shopping" +" where "+ "recipe_name" +"='"+recp_clean+"'",null);
		c.moveToFirst();
		
	    if(!c.isAfterLast()){
	         
            result=true;
            c.close();
	    }
	    else{
	            result=false;
	            c.close();
	   }
		
		
		return result;
	}
	
	public boolean checkDuplicate(String cat_val,String recp_val){
		
		boolean result;
		
		
		
		String recp_clean=recp_val.replace("'", "");
		String cat_clean=cat_val.replace("'", "");
		
		
		
		
		// Here recp_val is compared with recipe_name and cat_val with list, the reverse of the
		// order deleteComment and UpdateComment use for their arguments.
		Cursor c = database.rawQuery("Select "+ "recipe_name" +" from "+ "shopping" +" where "+ "recipe_name" +"='"+recp_clean+"' and "+ "list"+"='"+cat_clean+"'",null);
		c.moveToFirst();
		
	    if(!c.isAfterLast()){
	         
            result=true;
            c.close();
	    }
	    else{
	            result=false;
	            c.close();
	   }
		
		
		return result;
	}

	public List<Comment> getAllComments() {
		List<Comment> comments = new ArrayList<Comment>();

		// Groups rows by recipe, giving one Comment per recipe, newest first by _id. group_concat
		// joins the lines and flags with commas: for example, "eggs" (0) and "milk" (1) give list
		// "eggs,milk" and check "0,1". _id and url come from one row of the group.
		Cursor cursor = database.rawQuery("Select "+ "_id"+","+"group_concat("+ "list"+") as "+ "list"+"," + "recipe_name"+","+"group_concat("+ "check_bool"+")," + "url" +" from "+ "shopping" +" group by "+ "recipe_name" +" order by "+"_id" +" desc",null);
		
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			Comment comment = cursorToComment(cursor);
			comments.add(comment);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return comments;
	}

	/**
	 * Relies on positions 0 to 4 being id, list, recipe_name, check and url in both queries that
	 * use it.
	 */
	private Comment cursorToComment(Cursor cursor) {
		Comment comment = new Comment();
		comment.setId(cursor.getLong(0));
		comment.setComment(cursor.getString(1));
		comment.setCat(cursor.getString(2));
		comment.setCheck(cursor.getString(3));
		comment.seturl(cursor.getString(4));
		return comment;
	}
}
