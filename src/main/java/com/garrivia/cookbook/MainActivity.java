/*
 * Runs the phone app. onCreate builds BaseValues, publishes its preferences through appPrefs and
 * reads the push flag; unless the activity is a URL_Intent_Activity, it then sets up the drawer
 * and shows home. displayView swaps the screen in frame_container for a drawer position, and
 * open_push_cat stacks a category grid above it. The static URL helpers each build a fresh
 * BaseValues from the given context, so they need no activity instance.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.net.URLEncoder;

/**
 * Hosts the phone screens in frame_container, with a drawer that opens the top-level ones, and
 * holds the run count and the values the URL builders read.
 */
public class MainActivity extends SherlockFragmentActivity {

	/** The share dialog comes back after this many screens. */
	static final int SHARE_DIALOG_RUNS = 20;

	/** The app's preferences, for the static flash entry methods. */
	static SharedPreferences appPrefs;

	/**
	 * Drawer labels in drawer order. displayView takes its title from this array at the same
	 * position, so the array and the switch must stay in step.
	 */
	public String[] navMenuTitles;
	/** Set when the activity was started for a pushed category; home opens it once loaded. */
	public boolean p_push_cat = false;

	BaseValues baseValues;
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseValues = new BaseValues(this);
		// This is set before the deep-link return so that setsplash_id and getsplashid work there
		// too. Those methods fail with a NullPointerException until some MainActivity has reached
		// this line.
		appPrefs = baseValues.prefs;
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		// Only the key's presence is tested, so an extra put with a null value still counts.
		p_push_cat = getIntent().hasExtra("p_push_cat");

		// A deep link shows only the screen it names, in its own layout.
		if (this instanceof URL_Intent_Activity) {
			// This return leaves mDrawerLayout and mDrawerList null, which is why
			// setHomeTileChecked and onOptionsItemSelected check them.
			return;
		}
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// On recreation the fragment manager restores the shown screen, so home is added only on a
		// fresh start.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/** Shows the drawer entry at position in place of every screen opened so far. */
	void displayView(int position) {
		Fragment fragment;
		// Position 0 and any position outside 1 to 6 get the home screen, but the title lookup
		// below still needs a valid index into navMenuTitles.
		switch (position) {
		case 1:
			fragment = new ExploreFragment();
			break;
		case 2:
			fragment = new FavouritesFragment();
			break;
		case 3:
			fragment = new ShoppingList();
			break;
		case 4:
			fragment = new WhatToCook();
			break;
		case 5:
			fragment = new WhatToCook_fragment();
			break;
		case 6:
			fragment = new TutorialFragment();
			break;
		default:
			fragment = new HomeFragment();
			break;
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Empties the whole back stack, including a grid added by open_push_cat, before the new
		// screen replaces the current one.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		mDrawerList.setItemChecked(position, true);
		setTitle(navMenuTitles[position]);
	}

	public void setHomeTileChecked() {
		if (mDrawerList != null) {
			mDrawerList.setItemChecked(0, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				mDrawerLayout.closeDrawer(mDrawerList);
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The menu key on home goes to the home screen's own key handler. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
		// isVisible is false while home is hidden under a pushed category grid, so the key then
		// gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && current instanceof HomeFragment && current.isVisible()) {
			return ((HomeFragment) current).onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Opens the category the activity was started for, above home. */
	public void open_push_cat() {
		Fragment frag = new GridFragment();
		Bundle args = new Bundle();
		// The grid address is main_url, then the URL parameters, then the encoded category as
		// lurl; a category "a b" is sent as lurl=a+b.
		args.putString("url", getString(R.string.main_url) + getUrlParameters(this) + "&lurl="
				+ URLEncoder.encode(getIntent().getStringExtra("p_push_cat")));
		args.putString("cat", URLEncoder.encode(String.valueOf(getIntent().getStringExtra("title"))));
		frag.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adding and hiding, rather than replacing, keeps the current screen alive under the grid,
		// and the back-stack entry lets back remove the grid and show that screen again.
		// findFragmentById still returns the current screen because this transaction is not yet
		// committed, so some screen must already be in frame_container.
		ft.add(R.id.frame_container, frag);
		ft.hide(getSupportFragmentManager().findFragmentById(R.id.frame_container));
		ft.addToBackStack(null);
		ft.commit();
	}

	public void openslider() {
		startActivity(new Intent(this, Tutorial_Slider.class));
	}

	public void IncrRuncount() {
		// Counts from the stored value rather than the field, so runs from earlier processes add
		// up: a stored 19 becomes 20.
		baseValues.runcount = baseValues.prefs.getInt("runcount", 0) + 1;
		baseValues.prefs.edit().putInt("runcount", baseValues.runcount).apply();
	}

	public int getruncount() {
		return baseValues.getruncount();
	}

	public void ResetRuncount() {
		baseValues.runcount = 0;
		baseValues.prefs.edit().putInt("runcount", 0).apply();
	}

	public boolean DialogCondition() {
		// A count of 19 gives false, and 20 or more gives true until ResetRuncount sets the count
		// back to 0.
		return getruncount() >= SHARE_DIALOG_RUNS;
	}

	public void IncrFavCount() {
		baseValues.prefs.edit().putInt("favcount", baseValues.prefs.getInt("favcount", 0) + 1).apply();
	}

	/** Asks the user to share the app. */
	public void share_dialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.share_app))
				.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_url));
						startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
					}
				})
				.setNegativeButton(getString(R.string.later), null)
				.show();
	}

	public static String getUrlParameters(Context context) {
		return new BaseValues(context).getUrlParameters();
	}

	public static String append_UrlParameters(Context context) {
		return new BaseValues(context).append_UrlParameters();
	}

	/** append_UrlParameters without the device id, for addresses that carry it already. */
	public static String nodevid_getUrlParameters(Context context) {
		BaseValues values = new BaseValues(context);
		// Removes the device-id pair wherever it appears. For android_id "abc", "&x=1&devid=abc"
		// becomes "&x=1", and a string without the pair is returned unchanged.
		return values.append_UrlParameters().replace("&devid=" + values.android_id, "");
	}

	public static String getUserCountry(Context context) {
		return new BaseValues(context).getUserCountry();
	}

	/** Remembers the flash entry whose button was used, so that it is not shown again. */
	public static void setsplash_id(int splash_id) {
		appPrefs.edit().putInt("splash_id", splash_id).apply();
	}

	public static int getsplashid() {
		// Returns -1 when no entry has been stored yet.
		return appPrefs.getInt("splash_id", -1);
	}
}
