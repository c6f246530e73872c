/*
 * One static list shared by the whole process; nothing here orders or limits it.
 */
package com.garrivia.cookbook;

import java.util.ArrayList;

/** The recipes favourited on the TV screens in this run, newest first. */
public class favClass {
	public static ArrayList<Recipe> fav_list = new ArrayList<Recipe>();
}
