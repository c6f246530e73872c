/*
 * Shows recipes loaded from the server URL passed in the fragment arguments, translates their
 * names when needed, and lets the user open a recipe or start a new voice search. onCreateView
 * reads the arguments and preferences, shows a progress dialog and starts json_async. Its
 * background step fills the parallel arrays thumburl, realurl, url_array and desc by index.
 * onPostExecute then either reports an empty or failed load, or binds those arrays to the list. A
 * failed load offers a retry that runs the same task again through reloadIfConnected, and a voice
 * result replaces this page with a new instance built on the spoken query.
 */
package com.garrivia.cookbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatToCookResult extends SherlockFragment {

	String ret_string;

	ListView listview_what;
	String android_id;
	private final int REQ_CODE_SPEECH_INPUT = 100;

	String voice_query = new String();

	String locale, cat = "";
	ProgressDialog pd = null;
	JSONArray jarray = null;
	/**
	 * These arrays share one index: entry i of thumburl, realurl, url_array, desc and orginal_desc
	 * all describe item i of the server's list, so the click handler reads them all by list
	 * position.
	 */
	String[] thumburl = new String[1000];
	static Context activity_context;
	SharedPreferences prefs;
	String[] realurl = new String[1000];
	String[] url_array = new String[1000];
	String[] desc = new String[1000];
	String headerT = new String();
	public static Typeface typeface;
	String[] orginal_desc = new String[1000];
	/**
	 * Holds the names in chunks, each a run of names joined with " | ", and each chunk is sent for
	 * translation in its own request. Its 21 slots are reset to "" before every load.
	 */
	String[] name_split = new String[] { "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "" };
	/**
	 * Set by doInBackground and read by onPostExecute: nullpointer_ex marks a network or parse
	 * failure, and jsonempty marks a response whose "list" array could not be read.
	 */
	int nullpointer_ex = 0, jsonempty = 0;
	int img_count = 0;
	String selected_language = "en";
	/**
	 * Set to 1 once a response has a non-empty list; while it stays 0, a successful load ends in
	 * the "No Recipes" dialog.
	 */
	int markerjarray = 0;
	private String post_url = new String();
	int runcount = 0;
	

	public WhatToCookResult() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.what_result_page, container, false);

		prefs = this.getActivity().getSharedPreferences(
				this.getActivity().getPackageName(), Context.MODE_PRIVATE);

		// Kept in a static field so the dialogs and the adapter built in the async callbacks can
		// reach the hosting activity.
		activity_context = getActivity();
		ImageView what_mic = (ImageView) rootView.findViewById(R.id.what_mic);
		what_mic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				promptSpeechInput();
			}
		});

		((MainActivity) getActivity()).IncrRuncount();

		runcount = ((MainActivity) getActivity()).getruncount();

		FlurryAgent.logEvent("Grid Fragment");
		prefs = this.getActivity().getSharedPreferences(
				this.getActivity().getPackageName(), Context.MODE_PRIVATE);

		// Falls back to "DEFAULT" when no language was saved. Any value other than "en", including
		// that fallback, sends the names through translation.
		selected_language = prefs.getString("lang", "DEFAULT");

		android_id = Settings.Secure.getString(getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		locale = getActivity().getResources().getConfiguration().locale
				.getCountry();

		TextView what_text = (TextView) rootView.findViewById(R.id.what_text);
		TextView what_promt_text = (TextView) rootView
				.findViewById(R.id.what_promt_text);
		what_promt_text.setTypeface(getTypeface(getActivity()));
		what_text.setTypeface(getTypeface(getActivity()));

		// With no arguments bundle this throws, and the exception is only logged; post_url and cat
		// then keep their initial values.
		try {
			post_url = this.getArguments().getString("url");
			cat = this.getArguments().getString("cat");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// cat arrives URL-encoded, because the voice path encodes the query, so it is decoded for
		// the title.
		what_text.setText(URLDecoder.decode(cat));

		// The dialog can't be cancelled, so it stays until onPostExecute dismisses it.
		pd = ProgressDialog.show(activity_context, null,
				getString(R.string.loading_cat) + " :- " + headerT, true, false);
		listview_what = (ListView) rootView.findViewById(R.id.whatList);

		new json_async().execute();

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Reacts only on key release, so one press acts once. Popping with a null name and
				// POP_BACK_STACK_INCLUSIVE empties the whole back stack.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

					getFragmentManager().popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
					return true;
				}
				return false;
			}
		});

		return rootView;

	}

	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
		// Both silence lengths are passed in milliseconds.
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);
		intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 20000000);

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				"Tell us what you have in your fridge..?");

		try {
			// The recognizer's answer comes back through onActivityResult under
			// REQ_CODE_SPEECH_INPUT.
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			Toast.makeText(getActivity(), "Device donot support speech",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == Activity.RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first match in the recognizer's result list is used.
				voice_query = result.get(0);

				if (!voice_query.equals(null)) {

					Fragment frag = new WhatToCookResult();
					Bundle args = new Bundle();

					// The spoken text is URL-encoded into the input parameter, and MainActivity's
					// shared URL parameters are appended after it.
					args.putString(
							"url",
							"http://" + CommonUtilities.SERVER_IP + "/cookbook/voice_reverserecipe.php?input="
									+ URLEncoder.encode(voice_query)
									+ MainActivity
											.append_UrlParameters(getActivity()));

					// Stored encoded; the new instance decodes it again for its title.
					args.putString("cat", URLEncoder.encode(voice_query));

					frag.setArguments(args);

					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.layout.slide_in_left,
							R.layout.slide_out_right);
					// Replaces this result page with the new one and records the change on the
					// back stack.
					ft.replace(R.id.frame_container, frag);
					ft.addToBackStack(null);
					ft.commit();

				}
			}
			break;
		}

		}
	}

	/**
	 * Builds the dialog but does not show it; the caller calls show(). Retry goes back through
	 * reloadIfConnected, and Exit finishes the activity.
	 */
	private AlertDialog makeAndShowDialogBox(String string) {
		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
				activity_context)
				.setCancelable(false)
				.setTitle(getString(R.string.no_connection))
				.setMessage(string)
				.setPositiveButton(getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								reloadIfConnected();
							}
						}) // end Button1
				.setNegativeButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								getActivity().finish();
							}
						}).create();

		return myQuittingDialogBox;
	}
	
	/**
	 * With no active network, the no-connection dialog is shown again, so Retry keeps looping
	 * until a network appears. Otherwise a new progress dialog and a new json_async run against
	 * the same post_url.
	 */
	void reloadIfConnected() {

		ConnectivityManager connectivityManager = (ConnectivityManager) activity_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo == null) {
			makeAndShowDialogBox(getString(R.string.no_internet)).show();

		} else {

			try {

				pd = ProgressDialog.show(activity_context, null,
						getString(R.string.loading_cat), true, false);
				new json_async().execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Runs the download and parsing off the main thread. onPreExecute clears the chunks,
	 * doInBackground fills the fields and flags, and onPostExecute turns them into UI on the main
	 * thread.
	 */
	public class json_async extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
			}
			// An unreadable list leaves the page with a toast instead of showing a dialog.
			if (jsonempty == 1) {

				if (pd != null) {
					pd.dismiss();
				}

				Toast.makeText(getActivity(), "No results Found",
						Toast.LENGTH_SHORT).show();

				getActivity().onBackPressed();
			} else if (nullpointer_ex == 1) {
				// The flag is cleared before the dialog so that a retry starts without the old
				// failure state.
				nullpointer_ex = 0;

				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
						activity_context)
						.setCancelable(false)
						.setTitle(getString(R.string.no_connection))
						.setMessage("Network Issue")
						.setPositiveButton(getString(R.string.retry),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										reloadIfConnected();
									}
								}) // end Button1
						.setNegativeButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getActivity().finish();
									}
								}).create();

				myQuittingDialogBox.show();

			} else {

				try {
					// img_count tells the adapter how many leading entries of the 1000-slot arrays
					// are filled.
					listview_what
							.setAdapter(new WhatImageAdapter(activity_context,
									thumburl, desc, img_count));

				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pd != null) {
					pd.dismiss();
				}

				listview_what
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								Fragment frag = new FinalPageFragment();
								Bundle args = new Bundle();

								args.putString("url", url_array[position]);
								args.putString("realurl", realurl[position]);
								args.putString("img_url", thumburl[position]);
								args.putString("header",
										orginal_desc[position]);
								args.putString("cat", cat);
								args.putString("rel", "1");

								frag.setArguments(args);

								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								// The detail page is added and this one hidden, not replaced, so
								// popping the transaction shows this list again without rebuilding
								// it.
								ft.add(R.id.frame_container, frag);
								ft.hide(WhatToCookResult.this);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack(null);
								ft.commit();
							}

						});

				// An empty list still binds an empty adapter, and tapping OK then pops back.
				if (markerjarray == 0) {
					new AlertDialog.Builder(activity_context)
							.setTitle("Oooops")
							.setCancelable(false)
							.setMessage("Sorry.. No Recipes! :(")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											getFragmentManager().popBackStack();
										}
									}).show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Clears the chunks so a retry does not append names to those from an earlier run.
			Arrays.fill(name_split, "");
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpGet http_get = new HttpGet(post_url);
				HttpResponse httpResponse = httpClient.execute(http_get);

				HttpEntity httpEntity = httpResponse.getEntity();

				InputStream is = httpEntity.getContent();

				// The body is decoded as ISO-8859-1 through an 8-character read buffer.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();

				String json = sb.toString();
				JSONObject jObj = new JSONObject(json);
				int listcount = 0;

				// Caps the list at 500 items, even though the other arrays hold 1000.
				String engtemp[] = new String[500];

				// A missing "list" key throws JSONException. On a first load jarray is still null
				// at that point, and the handler below treats that as an empty result.
				jarray = jObj.getJSONArray("list");

				if (jarray.length() > 0) {
					markerjarray = 1;
				}

				for (int i = 0; i < jarray.length() && i < engtemp.length; i++) {
					JSONObject c = jarray.getJSONObject(i);

					thumburl[i] = c.getString("img");

					realurl[i] = URLEncoder.encode(c.getString("url"));

					// Builds the detail URL from the encoded recipe URL, the device ID, the locale
					// country, the package name, the SIM country and the current cat.
					url_array[i] = getString(R.string.main_url) + "?rurl="
							+ URLEncoder.encode(c.getString("url")) + "&devid="
							+ android_id + "&country=" + locale + "&appname="
							+ getActivity().getPackageName() + "&simcountry="
									+ MainActivity.getUserCountry(getActivity())+ "&from="+cat;
					
					engtemp[i] = c.getString("name").replaceAll("'", "");
					// names are batched into "|"-separated chunks for translation
					if (i > (listcount + 1) * 30) {
						// listcount moves on once i exceeds (listcount+1)*30. For example, items
						// 0–30 go to chunk 0, item 31 starts chunk 1 and item 61 starts chunk 2.
						// At most 500 items reach chunk 16, which fits within name_split's 21
						// slots.
						listcount++;
					}
					name_split[listcount] = name_split[listcount]
							+ c.getString("name").replaceAll("'", "") + " | ";
					img_count++;
				}
				// Replaces the running count with the list length, at most engtemp's size.
				img_count = Math.min(jarray.length(), engtemp.length);

				if (!selected_language.equals("en")) {
					try {
						String combinedString = "";

						for (int newi = 0; newi <= listcount; newi++) {

							// Each chunk is one request to a translation web page, with
							// selected_language as the target. FileGetContents returns the raw
							// HTML, or "" if the request fails.
							String ret_string = FileGetContents("https://translate.google.com/m?hl=en&sl=auto&tl="
									+ selected_language
									+ "&ie=UTF-8&prev=_m&q="
									+ URLEncoder.encode(name_split[newi]));

							// The translated text lies between the first class="t0"> marker and
							// the next </div>. If the marker is missing, indexing split_string[1]
							// throws, and the catch below falls back to the English names.
							String[] split_string = ret_string
									.split("class=\"t0\">");
							if (!split_string[1].equals(null)) {

								split_string = split_string[1].split("</div>");
								
								// Unescaped twice so doubly escaped entities come out as text,
								// e.g. "&amp;amp;" becomes "&amp;" and then "&".
								split_string[0] = Html.fromHtml(split_string[0])
										.toString();
								split_string[0] = Html.fromHtml(split_string[0])
										.toString();
								// Replaces the Unicode replacement character, left by bytes that
								// could not be decoded, with a space.
								split_string[0] = split_string[0].replaceAll(
										"\ufffd", " ");

								// The chunks are joined with spaces. Each chunk still ends in " |
								// ", so the split below lines up with the item order.
								combinedString = combinedString + " "
										+ split_string[0];

							}
						}

						// Chunks are rejoined and split back on "|". When the translator dropped a
						// separator, the English names are kept.
						String[] split_string = combinedString.split("\\|");

						desc = split_string.length < img_count ? engtemp : split_string;
						orginal_desc = desc;
					} catch (Exception e) {
						desc = engtemp;
						orginal_desc = desc;
						e.printStackTrace();
					}
				} else {
					desc = engtemp;
					orginal_desc = desc;
				}
			} catch (NullPointerException e) {
				// Only the network, I/O, JSON and fallback handlers set a flag; an encoding error
				// leaves both flags at 0, so onPostExecute shows the list as it stands.
				e.printStackTrace();
				nullpointer_ex = 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				nullpointer_ex = 1;
				e.printStackTrace();
			} catch (IOException e) {
				nullpointer_ex = 1;
				e.printStackTrace();
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
				// If jarray is still null the response had no list, so the page exits; if the list
				// was read, the failure happened inside an item and the retry dialog is offered
				// instead.
				if (jarray == null) {
					jsonempty = 1;
				} else {
					nullpointer_ex = 1;
				}
			} catch (Exception e) {
				// Any other failure, such as getActivity() returning null after the fragment
				// detached, also leads to the retry dialog.
				nullpointer_ex = 1;
			}
			return null;
		}
	}

	/**
	 * Downloads url and returns its body with the line breaks dropped, decoding it with a charset
	 * chosen from selected_language. On a malformed URL or an I/O error it returns whatever was
	 * read so far, which may be "".
	 */
	public String FileGetContents(String url) {
		String return_string = "";
		int index_lan;

		ArrayList<String> lan_names = new ArrayList<String>();
		ArrayList<String> lan_list = new ArrayList<String>();

		// lan_names and lan_list are parallel lists, so the charset for a language code sits at
		// the same index.
		lan_names.add("en");
		lan_list.add("UTF-8");
		lan_names.add("ar");
		lan_list.add("iso-8859-6");
		lan_names.add("pt");
		lan_list.add("ISO-8859-1");
		lan_names.add("es");
		lan_list.add("ISO-8859-1");
		lan_names.add("it");
		lan_list.add("ISO-8859-1");
		lan_names.add("ga");
		lan_list.add("ISO-8859-1");
		lan_names.add("tl");
		lan_list.add("ISO-8859-1");
		lan_names.add("id");
		lan_list.add("ISO-8859-1");
		lan_names.add("de");
		lan_list.add("ISO-8859-1");
		lan_names.add("fr");
		lan_list.add("ISO-8859-1");

		// Only "ar" is read as iso-8859-6. Every other language, listed or not, uses the "en"
		// entry, UTF-8.
		if (selected_language.equals("ar")) {

			index_lan = lan_names.indexOf(selected_language);

		} else {
			index_lan = lan_names.indexOf("en");
		}

		try {
			URL my_url = new URL(url);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					my_url.openStream(), lan_list.get(index_lan)));
			String inputLine;
			while ((inputLine = in.readLine()) != null)
				return_string += inputLine;
			in.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_string;
	}

	/**
	 * Loads the font asset on the first call and caches it in a static field shared by every
	 * instance; later calls ignore mContext.
	 */
	public static Typeface getTypeface(Context mContext) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(),
					"helveticalight.ttf");
		}
		return typeface;
	}

}
