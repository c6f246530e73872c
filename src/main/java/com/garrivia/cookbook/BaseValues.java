/*
 * Loads per-install values from the app's private SharedPreferences and builds query strings that
 * carry them together with device and package details. The constructor reads the stored counter
 * and language, creates and persists a device id on first use, and derives an email-like string
 * from that id. getUrlParameters begins its string with ? to start a query, while
 * append_UrlParameters begins with & so it can be added to a URL that already has one. The country
 * helpers read either the configured locale or the telephony service.
 */
package com.garrivia.cookbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.Random;

public class BaseValues {

	public Context mContext;
	public SharedPreferences prefs;

	/**
	 * firsttime is filled from the tutorial key in the constructor; runcount is not loaded from
	 * preferences here.
	 */
	public int firsttime = 0, runcount = 0;

	public int total_appload = 0;
	public String selected_language = "en";

	String possibleEmail = "";

	String android_id = "";

	public BaseValues(Context context) {
		mContext = context;

		// The preferences file is named after the package and is private to the app. The fields
		// below are read once at construction, so values written later are not reflected in them.
		prefs = mContext.getSharedPreferences(mContext.getPackageName(),
				Context.MODE_PRIVATE);
		firsttime = prefs.getInt("tutorial", 0);

		total_appload = prefs.getInt("total_appload", 0);
		selected_language = prefs.getString("lang", "en");
		android_id = prefs.getString("android_id", "");
		if (android_id == null || android_id.isEmpty()) {
			// No stored id yet: build one from the current time in seconds plus a small random suffix
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			// Example: 1234567890 seconds plus a random 42 gives 123456789042. The suffix is 0 to
			// 59, so it adds one or two digits, and the result is stored so later instances reuse
			// it.
			android_id = ts + (new Random().nextInt(60));
			prefs.edit().putString("android_id", android_id).apply();
		}

		// Derived from the id on each construction and never stored itself.
		possibleEmail = android_id + "@cookbook.cookbook";
	}

	public String getUserCountry() {
		String country = mContext.getResources().getConfiguration().locale
				.getCountry();
		return country;
	}

	/**
	 * Returns the SIM's two-letter ISO country in lower case, or else the network's country on
	 * non-CDMA phones. It returns null when neither code has two letters or when the telephony
	 * lookup throws.
	 */
	public String getUserCountry_sin() {
		try {
			final TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country
																	// code is
																	// available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network
																				// country
																				// code
																				// is
																				// available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public String getUrlParameters() {
		String country = mContext.getResources().getConfiguration().locale
				.getCountry();
		String version = "";
		int versioncode = 0;
		PackageInfo pInfo;
		// If the package lookup fails, version stays empty and versioncode stays 0.
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = pInfo.versionName;
			versioncode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// simcountry carries the locale country from getUserCountry. lang is read from preferences
		// on each call rather than taken from selected_language.
		return "?email=" + possibleEmail + "&appname="
				+ mContext.getPackageName() + "&country=" + country
				+ "&devid=" + android_id + "&simcountry=" + getUserCountry()
				+ "&version=" + version + "&versioncode=" + versioncode
				+ "&lang="
				+ prefs.getString("lang", "en") + "&inputlang="
				+ prefs.getString("lang", "en") + "&devtype=tv";
	}
	
	public String append_UrlParameters() {
		String country = mContext.getResources().getConfiguration().locale
				.getCountry();
		String version = "";
		int versioncode = 0;
		PackageInfo pInfo;
		try {
			pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			version = pInfo.versionName;
			versioncode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Carries the same values as getUrlParameters but starts with &, and reports the input
		// language under the key inputlan.
		return "&email=" + possibleEmail + "&appname="
				+ mContext.getPackageName() + "&country=" + country
				+ "&devid=" + android_id + "&simcountry=" + getUserCountry()
				+ "&version=" + version + "&versioncode=" + versioncode
				+ "&inputlan="
				+ prefs.getString("lang", "en") + "&lang="
				+ prefs.getString("lang", "en") + "&devtype=tv";
	}

	public int getruncount() {
		return runcount;
	}

	/**
	 * Increments the in-memory count and persists it asynchronously with apply().
	 */
	public void incr_Total_appload() {
		total_appload++;
		prefs.edit().putInt("total_appload", total_appload).apply();
	}

	/**
	 * Defaults to true when the firstrun key is absent; nothing in this class writes that key.
	 */
	public Boolean isFirstRun() {
		return prefs.getBoolean("firstrun", true);
	}

}
