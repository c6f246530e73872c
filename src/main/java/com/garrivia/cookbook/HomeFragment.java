/*
 * Builds the cookbook's home screen: a list of recipe category tiles fetched as JSON from a
 * backend, optionally preceded by a one-time promotional flash dialog. onCreateView either shows a
 * first-run language picker or goes straight to reloadIfConnected, which checks the network, shows
 * a progress spinner and starts json_async. That task fills the parallel arrays thumburl,
 * url_array, desc and native_lang plus img_count, which MyCustomAdapter and listner_list then read
 * by position. Category names may be machine-translated in chunks for languages outside a fixed
 * list. The first load in a process also starts push registration through async_gcm, and static
 * flags keep several steps to once per process.
 */
package com.garrivia.cookbook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends SherlockFragment {
	ImageLoader imgLoader;
	ConnectionDetector cd;
	/**
	 * Set in onCreateView from getActivity() and static, so every instance shares it and the
	 * background tasks, dialogs and receiver all use it; code that runs before onCreateView sees
	 * null or the context stored by an earlier instance.
	 */
	static Context activity_context;
	public MyCustomAdapter adaptercustom;
	public int[] recipeMenu;
	View rootView;
	Dialog dialog;
	public static Typeface typeface;
	String userreg_url;
	String get_email;
	public static String gcm_name;
	public static String gcm_email;

	/**
	 * Parallel arrays indexed by tile position: thumburl holds image addresses, url_array the
	 * address passed to the next screen, desc the display name and native_lang a 0/1 flag. They
	 * have a fixed 1000 slots; a tiles array longer than that throws inside the fill loop and ends
	 * in the generic catch, which sets nullpointer_ex.
	 */
	String[] thumburl = new String[1000];

	String[] url_array = new String[1000];
	String[] desc = new String[1000];
	JSONObject jsonstring;

	String[] planets;
	JSONArray jarray = null;

	/**
	 * Number of rows to show; MyCustomAdapter.getCount returns this rather than an array length,
	 * so only slots below it are ever read.
	 */
	int img_count = 0;
	int[] native_lang = new int[1000];

	private ProgressDialog pd = null;
	static int main_ad_bool = 0;
	/**
	 * These are static, so they survive fragment re-creation: gcm_bool limits push registration to
	 * once per process, firstRun limits the flash-entry request to the first json_async run, and
	 * reviewBool limits the rating dialog to the first back press.
	 */
	static int gcm_bool = 0;
	static int firstRun = 0;
	static Boolean reviewBool = false;
	private ListView mainListView;
	SharedPreferences prefs;
	AsyncTask<Void, Void, Void> mRegisterTask;
	// Handle startup data
	String selected_language = "en";
	String adtext = "";
	String adimg = "";
	String splash_tab = "";
	String splash_url = "";
	String name_sug;
	/**
	 * Set to 1 by json_async.doInBackground when a request or parse fails; onPostExecute reads it
	 * to choose the retry dialog and resets it to 0.
	 */
	int nullpointer_ex = 0;
	/**
	 * Flash entry fields, filled from the first element of the startup response's list array;
	 * flashScreen "1" means show the flash dialog, "0" means go straight to the tiles.
	 */
	String flashScreen = "0";
	String flashMessage = new String();
	String flashImage = new String();
	String flashUrl = new String();
	int runcount = 0;
	int splash_id_json = 0;
	/**
	 * Base address of the tiles request, read from the main_url string resource in onCreateView
	 * before any json_async can run.
	 */
	String post_url = new String();

	public void done_menu() {

	}

	public void oncreatefun() {
		reloadIfConnected();
	}

	@Override
	public void onDestroy() {
		// Cancel AsyncTask
		if (mRegisterTask != null) {
			// Stops a pending registration task so it does no more work after the fragment is
			// gone.
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws if the receiver was never registered, which happens when
		// async_gcm did not reach its registerReceiver call; the catch only logs it, so
		// super.onDestroy still runs.
		try {
			// Unregister Broadcast Receiver
			activity_context.unregisterReceiver(mHandleMessageReceiver);

			// Clear internal resources.
			GCMRegistrar.onDestroy(activity_context);

		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Entry point for loading or reloading the tiles. With no active network it shows the
	 * no-connection dialog, whose Retry button calls back here; otherwise it shows the loading
	 * spinner that json_async.onPostExecute later dismisses.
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
						getString(R.string.loading_cat), true);
				new json_async().execute();

				// Register GCM
				if (gcm_bool == 0) {
					new async_gcm().execute();
					gcm_bool = 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Menu reopens the language dialog built in onCreateView; Back finishes the activity only
	 * while the loading spinner is up. Every key returns true, so callers treat all of them as
	 * handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dialog.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (pd.isShowing()) {
				getActivity().finish();
			}
			return true;
		}
		return true;
	}

	/**
	 * Builds but does not show the no-connection dialog; the caller calls show(). It cannot be
	 * cancelled, so the user must pick Retry (rerun reloadIfConnected), Exit (finish the activity)
	 * or Shopping List, which opens ShoppingList.
	 */
	private AlertDialog makeAndShowDialogBox(String msg) {
		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
				activity_context)
				.setCancelable(false)
				.setTitle(getString(R.string.no_connection))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.retry),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								reloadIfConnected();

							}

						})

				.setNegativeButton(getString(R.string.exit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								getActivity().finish();

							}

						}).setNeutralButton("Shopping List", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								// The new screen is added over frame_container and this fragment
								// is hidden rather than replaced, so the home list and its loaded
								// arrays stay in place; addToBackStack lets Back undo the
								// transaction and show home again.
								Fragment frag = new ShoppingList();
								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								ft.add(R.id.frame_container, frag);
								ft.hide(HomeFragment.this);
								ft.setCustomAnimations(
										R.layout.slide_in_left,
										R.layout.slide_out_right);
								ft.addToBackStack(null);
								ft.commit();
							
								
							}
						})
						
				.create();

		return myQuittingDialogBox;

	}

	/**
	 * Builds the rating prompt used on the first back press; Rate opens the app's store page and
	 * Later only closes the dialog.
	 */
	private AlertDialog backfun(String msg) {
		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(getActivity())
				.setCancelable(true).setTitle(getString(R.string.rate_us))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.rate_us),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Uri uri = Uri.parse("market://details?id="
										+ activity_context.getPackageName());
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, uri);
								// Devices with no app for the market scheme throw
								// ActivityNotFoundException; it is ignored, so the dialog just
								// closes.
								try {
									startActivity(goToMarket);
								} catch (ActivityNotFoundException e) {

								}

							}

						})

				.setNegativeButton(getString(R.string.later),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}

						}).create();

		return myQuittingDialogBox;

	}

	/**
	 * Loads the font from assets on the first call and caches it in a static field, so every row
	 * reuses one Typeface instead of reading the asset again.
	 */
	public static Typeface getTypeface(Context mContext) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(),
					"Nexa_Bold.otf");
		}
		return typeface;
	}

	/**
	 * Fetches a page and returns its lines joined with no separator, since readLine strips line
	 * breaks. On a bad address or read error it returns what was read so far, possibly the empty
	 * string. The two lists pair a language code with a charset by index, but only "ar" picks its
	 * own entry; every other selected_language reads with the "en" entry, UTF-8.
	 */
	public String FileGetContents(String url) {
		String return_string = "";
		ArrayList<String> lan_names = new ArrayList<String>();
		ArrayList<String> lan_list = new ArrayList<String>();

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
		lan_names.add("zh-CN");
		lan_list.add("ISO-8859-1");
		lan_names.add("ru");
		lan_list.add("ISO-8859-1");
		lan_names.add("ja");
		lan_list.add("ISO-8859-1");
		lan_names.add("nl");
		lan_list.add("ISO-8859-1");
		
		int index_lan;
		if (selected_language.equals("ar")) {
			index_lan = lan_names.indexOf(selected_language);
		} else {
			index_lan = lan_names.indexOf("en");

		}
		try {
			String inputLine;
			URL my_url = new URL(url);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					my_url.openStream(), lan_list.get(index_lan)));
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

	public void displayInterstitial() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_startup, container, false);

		// Must be set before anything below runs, because reloadIfConnected, the dialogs and the
		// background tasks all use this static context.
		activity_context = getActivity();

		post_url = getString(R.string.main_url);
		// Language picker; it is not cancelable, so on first run pressing done is the only way
		// this fragment starts loading.
		dialog = new Dialog(getActivity());
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.custom);
		dialog.setTitle("Select Language");
		FlurryAgent.logEvent("Home Page");

		((MainActivity) getActivity()).IncrRuncount();
		runcount = ((MainActivity) getActivity()).getruncount();

		// Shared Preferences for First Run
		prefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);

		final Button done_lan = (Button) dialog.findViewById(R.id.buttondone);

		done_lan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				RadioGroup rgroup = (RadioGroup) dialog
						.findViewById(R.id.radioGroup1);
				RadioButton rbut = (RadioButton) dialog.findViewById(rgroup
						.getCheckedRadioButtonId());
				// The checked radio button's tag is saved as the language code and firstrun is
				// cleared, so later launches skip the picker and read "lang" instead. The same
				// code, such as "en" or "ar", is what FileGetContents and the translation step
				// compare against.
				prefs.edit().putString("lang", rbut.getTag().toString())
						.commit();
				prefs.edit().putBoolean("firstrun", false).commit();
				selected_language = rbut.getTag().toString();
				dialog.dismiss();
				oncreatefun();

			}
		});

		// Launch Dialog for First Run
		if (prefs.getBoolean("firstrun", true)) {
			dialog.show();
			
			name_sug = "kickstart";
			userreg_url = "http://www.backend.example/app/recipe/username.php"
					+ MainActivity.getUrlParameters(getActivity())
					+ "&name=" + name_sug;

			get_email = "http://www.backend.example/app/recipe/credentials.php"+
					MainActivity.getUrlParameters(getActivity());
			

			new json_post().execute();
			new json_user_reg().execute();

		} else {
			prefs = getActivity().getSharedPreferences(
					getActivity().getPackageName(), Context.MODE_PRIVATE);
			// The saved language, "en" if none was stored; loading starts at once without the
			// picker.
			selected_language = prefs.getString("lang", "en");
			oncreatefun();

		}

		// Google Ads
		AdView adView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView.loadAd(adRequest2);

		if (main_ad_bool == 0) {
			main_ad_bool = 1;
		}

		if (((MainActivity) getActivity()).DialogCondition()) {
			((MainActivity) getActivity()).ResetRuncount();
			((MainActivity) getActivity()).share_dialog();

		}

		// The root view must be focusable and hold focus for the key listener below to receive
		// Back.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the first Back release per process is intercepted to show the rating
				// dialog; once reviewBool is set, returning false lets Back do its normal work.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !reviewBool) {
					backfun(getString(R.string.rate_love)).show();
					reviewBool = true;
					return true;
				}
				return false;
			}
		});

		return rootView;
	}

	/**
	 * Registered in async_gcm for the display-message action and unregistered in onDestroy; each
	 * broadcast cancels notification id 0 while a wake lock is held.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WakeLocker.acquire(context);
			((NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
			WakeLocker.release();
			return;
		}
	};

	public class async_gcm extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void as) {
			
			
			mRegisterTask = null;

		
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Three outcomes follow the lookup: an empty registration id starts registration with
			// SENDER_ID, an id not yet recorded on the server is sent with the account name and
			// email through ServerUtilities, and otherwise nothing is done. Any exception, such as
			// checkDevice rejecting the device, is printed and the task ends.
			try {

				// Make sure the device has the proper dependencies.
				GCMRegistrar.checkDevice(activity_context);

				// Register custom Broadcast receiver to show messages on
				// activity
				activity_context.registerReceiver(mHandleMessageReceiver,
						new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));

				// Get GCM registration id
				final String regId = GCMRegistrar.getRegistrationId(activity_context);

				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				Account[] accounts = AccountManager.get(getActivity())
						.getAccounts();

				// Every account whose name looks like an email address overwrites gcm_email and
				// gcm_name, so the last match in AccountManager's order wins; with no match both
				// keep their previous values, null on the first run.
				for (Account account : accounts) {
					if (emailPattern.matcher(account.name).matches()) {
						gcm_email = account.name;
						gcm_name = account.name;
					}
				}

				// Check if regid already presents
				if (regId.equals("")) {
					// Register with GCM
					GCMRegistrar.register(activity_context, CommonUtilities.SENDER_ID);

				} else {
					// Device is already registered on GCM Server
					if (GCMRegistrar
							.isRegisteredOnServer(activity_context)) {

						// Skips registration.

					} else {
							// Register on our server
							ServerUtilities.register(activity_context,
									gcm_name, gcm_email, regId);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

	}

	/**
	 * Loads home data in up to two phases on a background thread: on the first run in a process it
	 * fetches the flash entry, and when no flash is to be shown it fetches the tiles.
	 * onPostExecute then shows the flash dialog, the error dialog or the list, in that priority.
	 */
	public class json_async extends AsyncTask<Void, Void, Void> {

		/**
		 * Decoded flash picture and button picture, set only when the flash flag is "1".
		 */
		Bitmap flashbitmap,flashbutton;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void as) {
			// progress dialog
			if (pd != null) {
				// Dismissed before the isAdded check so the spinner never outlives the task, even
				// when the fragment is gone.
				pd.dismiss();
			}
			// Home was left before the load finished: there is nothing to show it on.
			if (!isAdded()) {
				return;
			}
			
			// When the flash dialog is shown, no tiles were fetched in this run, so every way out
			// of it starts json_async again; that second run skips the flash phase because
			// firstRun is already 1.
			if (flashScreen.equals("1")) {
				// Flash screen
				final Dialog flashdialog = new Dialog(getActivity());
				flashdialog.setCancelable(true);
				flashdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				flashdialog.setContentView(R.layout.flash_dialog);
				flashdialog.show();
				
				// Back or an outside tap cancels the dialog, which also reloads the tiles.
				flashdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						flashdialog.dismiss();
						pd = ProgressDialog.show(activity_context, null,
								getString(R.string.loading_cat), true);
						new json_async().execute();

						
					}
				});
				
				ImageView done_flash = (ImageView) flashdialog
						.findViewById(R.id.flashButton);
				ImageView img_flash = (ImageView) flashdialog
						.findViewById(R.id.imageFlash);
				ImageView close_flash = (ImageView) flashdialog
						.findViewById(R.id.flashClose);
				TextView text_flash = (TextView) flashdialog
						.findViewById(R.id.textFlash);
				text_flash.setText(flashMessage);
				img_flash.setImageBitmap(flashbitmap);
				done_flash.setImageBitmap(flashbutton);

				
									
				close_flash.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						flashdialog.dismiss();
						pd = ProgressDialog.show(activity_context, null,
								getString(R.string.loading_cat), true);
						new json_async().execute();

					}
				});

				done_flash.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 1. Open url if requested
						// 2. Open tab if requested
						// 3. Open list if requested
						MainActivity.setsplash_id(splash_id_json);
						// The flash id has just been recorded with MainActivity so the id
						// comparison in doInBackground can hide this entry later. The first
						// non-empty target then wins: url opens in an external viewer, any
						// non-empty fragment value opens ExploreFragment (given attribute as its
						// url when present), and with neither the tiles load here.
						if(!flashUrl.equals(null) && !flashUrl.equals("")){
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(flashUrl));
							activity_context.startActivity(i);

						}else if(!splash_tab.equals(null) && !splash_tab.equals("")){
							// switch between tab fragments
							FlurryAgent.logEvent("Explore From Splash");
							Fragment frag = new ExploreFragment();
							if(splash_url.equals(null) || splash_url.equals(""))
							{
								
							}
							else {
								Bundle args = new Bundle();
								args.putString("url", splash_url);
								frag.setArguments(args);
							}
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.add(R.id.frame_container, frag);
							ft.hide(HomeFragment.this);
							ft.setCustomAnimations(
									R.layout.slide_in_left,
									R.layout.slide_out_right);
							ft.addToBackStack(null);
							ft.commit();
							

						}
						else {
							pd = ProgressDialog.show(activity_context, null,
									getString(R.string.loading_cat), true);
							new json_async().execute();
						}
						
						flashdialog.dismiss();
					}
				});

			} else if (nullpointer_ex == 1) {

				// Reset before the dialog is shown so the next run starts with no error recorded;
				// the dialog offers Retry through reloadIfConnected, or Exit.
				nullpointer_ex = 0;
				AlertDialog myQuittingDialogBox = new AlertDialog.Builder(
						activity_context)
						.setCancelable(false)
						.setTitle(getString(R.string.no_connection))
						.setMessage("Network Issue")
						.setPositiveButton(getString(R.string.retry),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										reloadIfConnected();

									}

								}).setNegativeButton(getString(R.string.exit),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										getActivity().finish();
									}

								}).create();

				// progress dialog
				if (pd != null) {
					pd.dismiss();
				}

				myQuittingDialogBox.show();

			} else {

				try {

					// The list is built from the arrays the background phase filled; url_array
					// only satisfies ArrayAdapter's constructor, since getCount and getView read
					// img_count, desc and thumburl directly.
					mainListView = (ListView) rootView
							.findViewById(R.id.mainListView);
					mainListView.setOnItemClickListener(listner_list);
					adaptercustom = new MyCustomAdapter(getActivity(), 1,
							url_array);
					mainListView.setAdapter(adaptercustom);
					// A tutorial value of 1 opens the help slider and is moved to 2 so it never
					// repeats; 0 or 2 do nothing here.
					if (prefs.getInt("tutorial", 0)==1) {
						// Help Image View Creation
						((MainActivity) getActivity()).openslider();
						prefs.edit().putInt("tutorial", 2).commit();
					}
					// A pending push category flagged on MainActivity is opened once the list
					// exists, and the flag is cleared so it opens only once.
					if(((MainActivity) getActivity()).p_push_cat)
					{
						((MainActivity) getActivity()).open_push_cat();
						((MainActivity) getActivity()).p_push_cat = false;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {

			// Reads JSON from URL
			if (firstRun == 0) {
				// Set before the request, so the flash entry is requested only once per process
				// even if this request fails.
				firstRun = 1;

				try {
					
					String url = "http://backend.example/app/recipe/adnet_cookbook.php"+
					MainActivity.getUrlParameters(getActivity());					
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet http_get = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(http_get);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					// The body is decoded as ISO-8859-1, and each line is kept with a trailing
					// newline before JSON parsing.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					is.close();
					String json1 = sb.toString();

					JSONObject jObj = new JSONObject(json1);
					jsonstring = jObj;

					jarray = jsonstring.getJSONArray("list");
					// Only the first element of list is used. If parsing fails before flag is
					// read, flashScreen stays "0" and the tile phase still runs, but
					// nullpointer_ex is already 1, so onPostExecute shows the network dialog.
					JSONObject c = jarray.getJSONObject(0);

					flashScreen = c.getString("flag");
					String flashbuttonurl = c.getString("button");
					flashImage = c.getString("thumb");
					splash_tab = c.getString("fragment");
					splash_url = c.getString("attribute");
					flashMessage = c.getString("Message");
					flashUrl=c.getString("url");
					splash_id_json = Integer.parseInt(c.getString("id"));
					
					// The flash images are only read, and their addresses only parsed, when the flash
					// entry is on.
					if(flashScreen.equals("1")) {
					URL url_flash = new URL(flashImage);
					InputStream flash_in = url_flash.openConnection().getInputStream();
					flashbitmap = BitmapFactory.decodeStream(flash_in);
					flash_in.close();

					URL url_flash2 = new URL(flashbuttonurl);
					InputStream button_in = url_flash2.openConnection().getInputStream();
					flashbutton = BitmapFactory.decodeStream(button_in);
					button_in.close();
					}
					

				} catch (NullPointerException e) {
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
					nullpointer_ex = 1;
					Log.e("JSON Parser",
							"Error parsing data " + e.toString());
				}catch (Exception e) {
					nullpointer_ex = 1;
				}
				// An entry whose id equals the one MainActivity reports as already seen is not
				// shown again.
				if (splash_id_json == MainActivity.getsplashid()) {
					flashScreen = "0";
				}
			} else {
				// On later runs the flash phase is skipped entirely and the tiles load directly.
				flashScreen = "0";
			}

			if (flashScreen.equals("0")) {
				try {

					
					// 21 accumulators for chunks of names joined with " | "; each chunk becomes
					// one translation request.
					String[] name_split = { "", "", "", "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", "" };

					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet http_get = new HttpGet(post_url
							+ MainActivity.getUrlParameters(getActivity()));
					HttpResponse httpResponse = httpClient.execute(http_get);
					HttpEntity httpEntity = httpResponse.getEntity();
					InputStream is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}

					is.close();
					String json1 = sb.toString();

					JSONObject jObj = new JSONObject(json1);
					jsonstring = jObj;
					String[] engtemp = new String[1000];

					jarray = jsonstring.getJSONArray("tiles");

					int listcount = 0;
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject c = jarray.getJSONObject(i);

						thumburl[i] = (c.getString("thumb"));
						// A hyphen anywhere in the tile's url marks it native_lang 1, which shows
						// the featured badge in its row and is passed on to GridFragment.
						if (c.getString("url").contains("-")) {
							native_lang[i] = 1;
						} else {
							native_lang[i] = 0;
						}

						// Tile 0 keeps only its URL-encoded url, tile 1 gets the favourites
						// address built from the device's ANDROID_ID, and every other tile gets a
						// query on main_url with its encoded url as lurl.
						if (i == 0)
							url_array[i] = URLEncoder.encode(c.getString("url"));
						
						else if (i == 1){
							// Favourites
							String android_id = Settings.Secure.getString(
									getActivity().getContentResolver(),
									Settings.Secure.ANDROID_ID);

							url_array[i] = getString(R.string.fav_receive)
									+ android_id + MainActivity.nodevid_getUrlParameters(getActivity());
						}
						else
							url_array[i] = getString(R.string.main_url)
									+ MainActivity.getUrlParameters(getActivity())
									+ "&lurl=" +URLEncoder.encode(c.getString("url"));

						// Display names drop apostrophes, while name_split receives the unmodified
						// name, so translated text may still contain them.
						engtemp[i] = c.getString("name").replaceAll("'", "");

						// Names are grouped about 70 per chunk: listcount moves on once i passes
						// (listcount + 1) * 70, so i from 0 to 70 go to chunk 0 and 71 to 140 to
						// chunk 1. With the 1000-slot arrays, listcount reaches at most 14, inside
						// name_split's 21 slots.
						if (i > (listcount + 1) * 70) {
							listcount++;
						}

						name_split[listcount] = name_split[listcount]
								+ c.getString("name") + " | ";

					}

					// The count is set only after the loop completes, so an exception inside the
					// loop leaves the previous count.
					img_count = jarray.length();
					String[] split_back = engtemp;

					// These languages use the names as received; others are translated.
					if (selected_language.equals("en")
							|| selected_language.equals("zh-CN")
							|| selected_language.equals("ru")
							|| selected_language.equals("ja")
							|| selected_language.equals("pt")
							|| selected_language.equals("fr")
							|| selected_language.equals("de")
							|| selected_language.equals("ar")
							|| selected_language.equals("nl")
							|| selected_language.equals("it")
							|| selected_language.equals("es")
							) {

						// desc becomes the engtemp array itself, one unpadded name per tile.
						desc = engtemp;

					} else {

						try {

							String combinedString = "";

							// Each chunk is sent to the mobile translation page as one query, and
							// the text after the first class="t0"> marker up to the next </div> is
							// taken as the result. Html.fromHtml is applied twice to decode two
							// levels of HTML escaping, and U+FFFD replacement characters become
							// spaces.
							for (int newi = 0; newi <= listcount; newi++) {
								String get_url = "https://translate.google.com/m?hl=en&sl=auto&tl="
										+ selected_language
										+ "&ie=UTF-8&prev=_m&q="
										+ URLEncoder.encode(name_split[newi]);
								String ret_string = FileGetContents(get_url);
								Log.e("selceted lang", selected_language);

								String[] split_string = ret_string
										.split("class=\"t0\">")[1]
										.split("</div>");

								split_string[0] = Html.fromHtml(
										split_string[0]).toString();

								split_string[0] = Html.fromHtml(
										split_string[0]).toString();

								split_string[0] = split_string[0].replaceAll(
										"\ufffd", " ");
								combinedString = combinedString + " "
										+ split_string[0];

							}

							// Drop the last entry for Turkish
							if (selected_language.equals("tr")) {
								img_count = img_count - 1;
							}

							// The chunks, joined with spaces, are split on the returned "|"
							// separators, so desc[i] lines up with tile i only if the translation
							// keeps every separator. Entries keep their surrounding spaces: " Soup
							// | Cake | " splits into " Soup ", " Cake " and " ".
							String[] split_string = combinedString.split("\\|");

							desc = split_string;
						} catch (Exception e) {
							// Any failure, such as the marker missing from the page so index 1 is
							// out of range, falls back to the untranslated names.
							desc = split_back;
						}
					}

				} catch (NullPointerException e) {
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
					nullpointer_ex = 1;
					Log.e("JSON Parser",
							"Error parsing data " + e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					nullpointer_ex = 1;
				}

			}

			return null;
		}

	}

	private AdapterView.OnItemClickListener listner_list = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {

			// Position 1 is the favourites tile and opens FavouritesFragment; every other
			// position, including 0, opens GridFragment with that tile's address, its URL-encoded
			// name as cat, and its native_lang flag.
			if (position != 1) {
				// Start Flurry Investigation
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Category", desc[position]);
				FlurryAgent.logEvent("Home Category Load", articleParams);
				// End Flurry Investigation

				// switch between tab fragments
				Fragment frag = new GridFragment();
				Bundle args = new Bundle();
				args.putString("url", url_array[position]);
				args.putString("cat", URLEncoder.encode(desc[position]));
				args.putInt("native_lang", native_lang[position]);
				frag.setArguments(args);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(R.id.frame_container, frag);
				ft.hide(HomeFragment.this);
				ft.setCustomAnimations(
						R.layout.slide_in_left,
						R.layout.slide_out_right);
				ft.addToBackStack(null);
				ft.commit();

			}

			// If else loop for My Recipe
			else if (position == 1) {
				// switch between tab fragments
				Fragment frag = new FavouritesFragment();

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.add(R.id.frame_container, frag);
				ft.hide(HomeFragment.this);
				ft.setCustomAnimations(
						R.layout.slide_in_left,
						R.layout.slide_out_right);
				ft.addToBackStack(null);
				ft.commit();
			}

		}

	};

	/**
	 * Only getCount and getView are overridden, so the String[] passed to the constructor decides
	 * nothing that is displayed.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);

		}

		@Override
		public int getCount() {
			return img_count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Setup your custom list row xml
			LayoutInflater inflater = getActivity().getLayoutInflater();

			// Created on first use so the loader is built with a live activity.
			if (imgLoader == null)
				imgLoader = new ImageLoader(getActivity());

			// A fresh row is inflated on every call rather than reusing convertView, so a recycled
			// view with another position's layout is never shown.
			View row;
			ImageView banner;
			TextView label;
			// Row 0 uses the ad layout, row 1 the favourites copy layout, and every other row the
			// regular layout whose featured badge is shown when native_lang is 1.
			if (position == 0) {
				row = inflater.inflate(R.layout.adislayout, null);
				// Google Ads Layout
				label = (TextView) row.findViewById(R.id.textView10012);
				label.setTypeface(getTypeface(getActivity()));
				banner = (ImageView) row.findViewById(R.id.imagead001);

			} else if (position == 1) {

				row = inflater.inflate(R.layout.copysimplerow, null);

				label = (TextView) row.findViewById(R.id.textView1catcopy);
				banner = (ImageView) row.findViewById(R.id.imageViewadimgcatcopy);

			} else {
				row = inflater.inflate(R.layout.simplerow, null);

				label = (TextView) row.findViewById(R.id.textView1cat);
				banner = (ImageView) row.findViewById(R.id.imageViewadimgcat);
				ImageView feature_img = (ImageView) row.findViewById(R.id.featured_in);
				if(native_lang[position]==1)
				{
					feature_img.setVisibility(View.VISIBLE);
				}
			}
			label.setTypeface(getTypeface(getActivity()));
			label.setText(desc[position].toUpperCase());
			// Thumbnails load through ImageLoader, with the arabic drawable shown as placeholder
			// until the image arrives.
			imgLoader.DisplayImage(thumburl[position], R.drawable.arabic, banner);

			return row;
		}
	}

	/**
	 * Fire-and-forget request to the credentials address assembled in onCreateView on first run;
	 * the response is ignored and failures are only printed.
	 */
	public class json_post extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void as) {

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(get_email);
				httpClient.execute(http_get);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

	}
	
	/**
	 * Fire-and-forget request to the username address built on first run with the name kickstart;
	 * the response is ignored and failures are only printed.
	 */
	public class json_user_reg extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Void as) {

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet http_get = new HttpGet(userreg_url);
				httpClient.execute(http_get);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			return null;
		}

	}
	

}
